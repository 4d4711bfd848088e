/*
 * Runs as a dialog-style screen that lets the user pick one country from a searchable list and
 * hands the pick back to the caller. onCreate loads rows from a string-array resource into
 * CustomListViewValuesArr, binds a CountryAdapter over it and sends row taps to setCountryChecked,
 * which keeps at most one status flag true and records countryCode and countryFlag. Each edit of
 * the search box passes its text to the adapter's getFilter. OK returns the recorded values as
 * "name" and "nickName" extras with RESULT_OK, Cancel returns RESULT_CANCELED, and both then
 * finish.
 */
package com.quavelix.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.CountryAdapter;
import com.quavelix.net.modal.RegisterCountry;
import com.quavelix.net.utils.FontUtils;

import java.util.ArrayList;

public class DialogActivity extends Activity implements View.OnClickListener {
    private Button mOk;
    private Button mCancel;
    private CountryAdapter adapter;
    private ListView lv;

    /**
     * One RegisterCountry per resource row; its status flag marks the selected entry.
     */
    public ArrayList<RegisterCountry> CustomListViewValuesArr;
    private EditText edSearch;
    /**
     * Both stay null until a row is tapped, so pressing OK first returns null extras; every tap
     * resets them to empty strings before setting them.
     */
    private String countryCode;
    private String countryFlag;

    private Typeface myTypeface_lite;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //para hide the title of the screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_box);
        lv = (ListView) findViewById(R.id.lv);
        mOk = (Button) findViewById(R.id.ok);
        mCancel = (Button) findViewById(R.id.cancel);
        edSearch = (EditText) findViewById(R.id.edSearch);
        //getting the fonts of the file
        myTypeface_lite = FontUtils.myTypeface_neue_lite(this);
        mOk.setTypeface(myTypeface_lite);
        mCancel.setTypeface(myTypeface_lite);
        CustomListViewValuesArr = new ArrayList<>();
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // The list is filled before the adapter is built, so the adapter starts with every
        // country.
        setListData();

        Resources res = getResources();

        adapter = new CountryAdapter(DialogActivity.this, CustomListViewValuesArr, res);
        lv.setAdapter(adapter);

        /*
        Item click listener for List
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The "No Data" row of a search that found nothing is no country.
                if (CustomListViewValuesArr.isEmpty()) {
                    return;
                }
                // The code comes from the tapped row's text view, not from the list entry's own
                // code field.
                TextView tv = (TextView) v.findViewById(R.id.yestadayText);
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chk);

                // Tapping a checked row clears the selection; tapping an unchecked one selects it
                // and unchecks all others.
                if (checkBox.isChecked()) {
                    setCountryChecked(position, false, tv.getText().toString());
                } else                 {
                    setCountryChecked(position, true, tv.getText().toString());

                }
                hideSoftKeyBoard();
            }
        });


        /*
         * Enabling Search Filter
         * */
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    // Called on every edit, including when the text is cleared to an empty string.
                    adapter.getFilter(s.toString());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The launching intent is reused as result data, so any extras the caller sent come back
        // alongside "name" and "nickName".
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.ok:
                intent.putExtra("name", countryCode);
                intent.putExtra("nickName", countryFlag);
                setResult(RESULT_OK, intent);
                break;
            case R.id.cancel:
                setResult(RESULT_CANCELED, intent);
                break;
        }

        finish();
    }
    public void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught and printed.
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /****** Function to set data in ArrayList *************/
    public void setListData() {
        //getting the resources from the stringarray of code in Arrays
        String[] countryRows = getResources().getStringArray(R.array.CountryCodes);

        // Each row must hold at least three comma-separated fields, name,nickName,code; a row
        // "A,B,C" gives name A, nickName B and code C, and a row with fewer fields throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < countryRows.length; i++) {
            //here splitting the array into strings for name,code,and the nickname
            String[] fields = countryRows[i].split(",");

            RegisterCountry country = new RegisterCountry();
            country.setName(fields[0]);
            country.setNickName(fields[1]);
            country.setCode(fields[2]);
            country.setStatus(false);
            CustomListViewValuesArr.add(country);
        }
    }


    public void setCountryChecked(int position, boolean status, String code) {
        // Cleared first, so a deselecting tap leaves both values empty.
        countryCode = "";
        countryFlag = "";
        // Clearing every flag before setting one keeps at most one country selected.
        for (int j = 0; j < CustomListViewValuesArr.size(); j++) {
            CustomListViewValuesArr.get(j).setStatus(false);
        }
        if (status) {
            RegisterCountry country = CustomListViewValuesArr.get(position);
            country.setStatus(true);
            countryFlag = country.getNickName();
            countryCode = code;
        }
        // Redraws the rows so the checkboxes match the new flags.
        adapter.notifyDataSetChanged();
    }


}
