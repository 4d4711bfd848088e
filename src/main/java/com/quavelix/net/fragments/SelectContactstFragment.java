/*
 * Shows a sectioned, searchable contact list taken from the host activity. The user either picks
 * one number to look up a rate or selects several phone numbers or emails to invite. The mode
 * comes from the static selectionType: "call_rate" gives single select with Done hidden, while
 * "invite_sms" and "invite_email" give multi select. Contacts arrive through onResult, either at
 * once in onCreateView or later in update when the GcmBroadcastReceiver observable fires. onResult
 * starts Poplulate, which sorts the contacts, adds a header row per first letter and installs a
 * new adapter and index bar. The adapter reports selections through the ContactsInterface
 * callback, and Done posts the collected values through InviteBL.sendInvitation.
 */
package com.quavelix.net.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.GcmBroadcastReceiver;
import com.quavelix.net.R;
import com.quavelix.net.adapter.SelectContactsAdapter;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.ContactsInterface;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.SelectContact;
import com.quavelix.net.ui.SelectContactListView;
import com.quavelix.net.ui.SelectContectsView;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SelectContactstFragment extends BaseFragment implements Observer {

    /**
     * Static, so every instance shares it: newInstance(String) overwrites it for all fragments,
     * and the no-argument newInstance keeps whatever was set last. An empty or unknown value
     * matches no mode, so no contacts are loaded in onCreateView or update.
     */
    private static String selectionType = "";
    /**
     * Filled in setupViews; nothing else in this class reads it.
     */
    private Bundle args = new Bundle();

    private SelectContactListView mListView;
    private ProgressBar mLoadingView;
    private View rootView;
    /**
     * The list given to the latest Poplulate run, which sorts it in place.
     */
    private ArrayList<SelectContact> mItems;
    /**
     * Positions in mListItems of the header rows, one per first letter. Poplulate rebuilds it on
     * each run and shares it with the adapter and the index bar.
     */
    private ArrayList<Integer> mListSectionPos;
    /**
     * For each header, the position just after it, that is, the header position plus one.
     */
    private ArrayList<Integer> mListSectionImage;
    private SelectContactsAdapter mAdaptor;
    /**
     * Rows shown in the list: header rows interleaved with copies of the contacts. Poplulate swaps
     * in a new list on each run.
     */
    private ArrayList<SelectContact> mListItems;
    /**
     * Full source list used to clear a search. onResult replaces it only when a new result has a
     * different size.
     */
    private ArrayList<SelectContact> mListItemsAll;
    private TextView mEmptyView;
    private EditText edit_text_search_view;
    private MyApplication myGlobal;
    private ProgressDialog progressDialog;
    /**
     * Values chosen in multi-select mode. The list is handed to the adapter, replaced by the
     * adapter's selectedContacts callback and read by sendInvite.
     */
    private ArrayList<String> selectedContactsList;
    /**
     * Set from the mode before any adapter is built, because setListAdaptor passes it to the
     * adapter.
     */
    private boolean isMultiSelect = false;


    public static SelectContactstFragment newInstance() {
        return new SelectContactstFragment();
    }

    public static SelectContactstFragment newInstance(String contactsSelectionType) {
        SelectContactstFragment fragment = new SelectContactstFragment();
        // Writes the shared static field rather than a fragment argument, so the value is not kept
        // per instance.
        selectionType = contactsSelectionType;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached across view recreation, so the list, search field and selection are
        // set up only once. On later calls the cached view is detached from its old parent before
        // being returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.select_contacts_list, container, false);
            // Must run before onResult, which uses mListItemsAll, mListView and mLoadingView
            // created in setupViews.
            setupViews();
            myGlobal = (MyApplication) getParent().getApplication();

            // Stays empty for an unknown mode, which leads to the spinner branch below.
            ArrayList<SelectContact> arrayList = new ArrayList<>();
            if (!selectionType.isEmpty()) {
                if (selectionType.toString().equalsIgnoreCase("call_rate")) {
                    isMultiSelect = false;
                    arrayList = getParent().getSelectableContacts();
                } else if (selectionType.toString().equalsIgnoreCase("invite_sms")) {
                    isMultiSelect = true;
                    arrayList = getParent().getSelectableContacts();
                } else if (selectionType.toString().equalsIgnoreCase("invite_email")) {
                    isMultiSelect = true;
                    arrayList = getParent().getSelectableEmails();
                }
            }

            // With no contacts yet, the spinner stays up until update delivers a non-empty list.
            if(arrayList != null && arrayList.size() > 0){
                onResult(arrayList);
            }else {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            // Created after onResult is called, but the adapter that receives it is built only in
            // Poplulate.onPostExecute, which runs later on the main thread.
            selectedContactsList = new ArrayList<>();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // Logged on every onCreateView, including when the cached view is reused.
        QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.SelectContactScreenEvent);
        return rootView;
    }

    /**
     * Runs its work on the UI thread. A null or empty result only hides the spinner. For example,
     * with 120 cached contacts a new result of 120 keeps the cached list and re-sorts it, while a
     * result of 121 replaces it.
     */
    private void onResult(final ArrayList<SelectContact> result){
        getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result != null && result.size() != 0) {
                        if (mListItemsAll.size() != result.size()) {
                            mListItemsAll = result;
                        }

                        // Sectioning runs in the background. Poplulate.onPostExecute repeats the
                        // scroll restore below once its new adapter is set.
                        new Poplulate().execute(mListItemsAll);

                        mListView.post(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void run() {
                                // positionContacts and scrollYContacts come from the host
                                // activity: the saved first visible row and its top offset.
                                mListView.setSelectionFromTop(getParent().positionContacts, getParent().scrollYContacts);
                            }
                        });
                    }

                    mLoadingView.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume, so update is only called while the fragment is resumed.
        GcmBroadcastReceiver.getObservable().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        GcmBroadcastReceiver.getObservable().addObserver(this);
    }

    private void setupViews() {
        mListView = (SelectContactListView) rootView.findViewById(R.id.list_view);
        edit_text_search_view = (EditText) rootView.findViewById(R.id.et_search);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);

        myGlobal = (MyApplication) getParent().getApplication();

        args.putString("Display", "All Contacts");

        mItems = new ArrayList<SelectContact>();
        mListSectionPos = new ArrayList<Integer>();
        mListSectionImage = new ArrayList<Integer>();
        mListItems = new ArrayList<SelectContact>();
        mListItemsAll = new ArrayList<SelectContact>();

        // Each edit is forwarded to the adapter's filter by filterTextWatcher.
        edit_text_search_view.addTextChangedListener(filterTextWatcher);

        rootView.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // call_rate picks one contact and navigates away at once, so Done is hidden. Both invite
        // modes need Done to submit their selection.
        if(selectionType.equalsIgnoreCase("call_rate"))
            rootView.findViewById(R.id.ll_done).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.ll_done).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });

        // Created once and reused by showDialog and closeDialog. It cannot be cancelled, so it
        // stays up until a callback or an error path closes it.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage("" + getString(R.string.tv_plz_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Shows the dialog first, so each path closes it again: the empty-selection branch, all three
     * API callbacks and the outer catch. Values are joined with commas into "accounts", so
     * ["441234","449876"] becomes "441234,449876". "type" is "email" only in invite_email mode and
     * "sms" otherwise.
     */
    private void sendInvite() {
        showDialog();
        JSONObject body = new JSONObject();
        try {
            ArrayList<String> sendList = new ArrayList<>();
            if (selectedContactsList.size() > 0) {
                if (selectionType.equalsIgnoreCase("invite_sms")) {
                    for (int i = 0; i < selectedContactsList.size(); i++) {
                        String phoneNumber = selectedContactsList.get(i);
                        try {
                            // If formatting throws, the raw selected number is kept and normalised
                            // below.
                            phoneNumber = QuavelixUtils.formatPhoneNumbers(getParent(), phoneNumber);
                        } catch (Exception e) {
                        }

                        // A number is normalised in this order. Formatting is tried first. Then a
                        // leading "00" is dropped, or a single leading "0" goes through the
                        // country-code check. Then a leading "+" is dropped, and finally special
                        // characters are removed. For example, "00441234" becomes "441234". An
                        // empty number throws on charAt and is caught by the outer handler, which
                        // closes the dialog, so no request is sent.
                        if (phoneNumber.startsWith("00")) {
                            phoneNumber = phoneNumber.substring(2);
                        } else if (phoneNumber.charAt(0) == '0') {
                            phoneNumber = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), phoneNumber);
                        }

                        if (phoneNumber.charAt(0) == '+') {
                            phoneNumber = phoneNumber.substring(1);
                        }

                        phoneNumber = QuavelixUtils.removeSpecialCharacters(phoneNumber.trim());
                        sendList.add(phoneNumber);
                    }
                    // Replaces the selection with the normalised numbers, so the join below and
                    // later reads see the form that is sent.
                    selectedContactsList = sendList;
                }

                // i_account is read from default shared preferences under the key held in the
                // i_customer string resource. A missing entry gives an empty string.
                body.put("i_account", getICustomerFromPreference(getParent().getString(R.string.i_customer)));

                String invitees = "";
                // Starting from an empty string and adding a comma only before later items avoids
                // a leading separator.
                for (int i = 0; i < selectedContactsList.size(); i++) {
                    if (invitees.isEmpty())
                        invitees = selectedContactsList.get(i);
                    else
                        invitees = invitees + "," + selectedContactsList.get(i);
                }

                body.put("accounts", invitees);

                String type;
                if (selectionType.equalsIgnoreCase("invite_email"))
                    type = "email";
                else
                    type = "sms";

                body.put("type", type);

                InviteBL.sendInvitation(getParent(), body, "user/sendInvitation_fixed", new APIResultInterface() {
                    @Override
                    public void onResult(String result) {
                        // The dialog is closed before the response is parsed, so a reply without
                        // "message" still removes it. On success the screen is left through
                        // onBack.
                        try {
                            closeDialog();
                            JSONObject response = new JSONObject(result);
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                            onBack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        // Both failure callbacks only close the dialog and show the text. The
                        // screen stays, and the selection is kept for another try.
                        closeDialog();
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }
                }, false);
            } else {
                closeDialog();
                Toast.makeText(getParent(), "" + getString(R.string.tv_plz_choose_contact), Toast.LENGTH_SHORT).show();
            }

            // Placed after both branches, so the event is recorded even when nothing was selected
            // and only the choose-contact toast appeared.
            QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Invite_Sent);
        } catch (Exception e) {
            closeDialog();
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread so that showDialog and closeDialog can be called from any thread.
     */
    private void showDialog() {
        getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    private void closeDialog() {
        getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private String getICustomerFromPreference(String value) {
        return PreferenceManager.getDefaultSharedPreferences(getParent()).getString(value, "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    /**
     * Pops this fragment when the host stack holds more than one entry, and finishes the activity
     * otherwise. Any exception from hiding the keyboard afterwards is ignored.
     */
    private void onBack() {
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }

        try {
            QuavelixUtils.forceHideKeyboard(getParent());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new adapter over the current mListItems and section lists, so it must run after
     * Poplulate has rebuilt them. The index bar gets the same lists. It is called from
     * Poplulate.onPostExecute, and from QuavelixContactsAsync when no adapter exists yet.
     */
    private void setListAdaptor() {

        mAdaptor = new SelectContactsAdapter(getParent(),
                mListItems, mListSectionPos, mListSectionImage, this, selectionType, isMultiSelect, selectedContactsList, new ContactsInterface() {
            @Override
            public void setContacts(ArrayList<SelectContact> contacts) {

            }

            @Override
            public void setEmails(ArrayList<SelectContact> contacts) {

            }

            @Override
            public void selectedContact(SelectContact selectedContact) {
                // Only single-select mode reacts to a tap. The tapped number is cleaned, this
                // screen is left, and TariffFragment opens with the number.
                if (!isMultiSelect) {
                    String phNumber = selectedContact.getDestinationAddress();

                    try {
                        phNumber = QuavelixUtils.formatPhoneNumbers(getParent(), phNumber);
                    } catch (Exception e) {
                        // Falls back to the raw address, so the special-character removal still
                        // runs on something.
                        phNumber = selectedContact.getDestinationAddress();
                    }
                    phNumber = QuavelixUtils.removeSpecialCharacters(phNumber.trim());
                    onBack();
                    getParent().switchContent(getParent().currentMenu, TariffFragment.newInstance(
                            phNumber, false), false, QuavelixConstants.FragmentAnimation.NONE);
                }
            }

            @Override
            public void selectedContacts(ArrayList<String> selectedContact) {
                // The adapter hands over its list of selected values, which replaces the field
                // that sendInvite reads.
                selectedContactsList = selectedContact;
            }
        });

        mListView.setAdapter(mAdaptor);

        /*
         * Sets up the pinned section header, index bar and preview views.
         */

        
        LayoutInflater inflater = (LayoutInflater) getParent().getSystemService
        		(Context.LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListView, false);
        mListView.setPinnedHeaderView(pinnedHeaderView);

        SelectContectsView indexBarView = (SelectContectsView) inflater.inflate(R.layout.index_bar_view_select_contacts, mListView, false);
        indexBarView.setData(mListView, mListItems, mListSectionPos);
        mListView.setIndexBarView(indexBarView);

        View previewTextView = inflater.inflate(R.layout.preview_view, mListView, false);
        mListView.setPreviewView(previewTextView);
        // The adapter is also the scroll listener, so it sees each scroll of the list.
        mListView.setOnScrollListener(mAdaptor);
    }

    /**
     * Only onTextChanged acts. It passes each change to the adapter's filter and does nothing
     * until the first adapter exists.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            System.out.println("");			
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("");			
        }

        public void onTextChanged(CharSequence str, int start, int before, int count) {
            if(mAdaptor != null){
                mAdaptor.getFilter().filter(str);
            }
        }
    };

    /**
     * Builds the sectioned rows from a contact list into new lists, which onPostExecute hands to a
     * new adapter and index bar.
     */
    private class Poplulate extends AsyncTask<ArrayList<SelectContact>, Void, Void> {

        /**
         * These three helpers make exactly one of list, spinner and empty text visible.
         */
        private void showLoading(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        private void showContent(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        private void showEmptyText(View contentView, View loadingView, View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            showLoading(mListView, mLoadingView, mEmptyView);
            super.onPreExecute();
        }

        @SafeVarargs
		@Override
        protected final Void doInBackground(ArrayList<SelectContact>... params) {
            // The caller's list is sorted in place below. When the call comes from onResult, that
            // list is mListItemsAll itself.
            mItems = params[0];
            if (mItems != null && mItems.size() > 0) {
                // New lists: the shown adapter keeps its own until onPostExecute replaces it.
                mListItems = new ArrayList<SelectContact>();
                mListSectionPos = new ArrayList<Integer>();
                mListSectionImage = new ArrayList<Integer>();
                if (mItems.size() > 1) {
                    Collections.sort(mItems, new SortIgnoreCase());
                }
                String prev_section = "";
                for (int i = 0; i < mItems.size(); i++) {
                    // The section key is the first character of the name, upper-cased in the
                    // default locale, so an empty name makes substring throw. Sorted names "adam",
                    // "Alice", "Bob" give rows [A, adam, Alice, B, Bob], section positions [0, 3]
                    // and image entries [1, 4].
                    String current_section = mItems.get(i).getName().substring(0, 1).toUpperCase(Locale.getDefault());
                    if (!prev_section.equals(current_section)) {
                        SelectContact contacts = new SelectContact();
                        contacts.setName(current_section);
                        contacts.setClicked(false);

                        mListItems.add(contacts);
                        mListSectionPos.add(mListItems.size() - 1);
                        mListSectionImage.add(mListItems.size());
                        // A contact with a null index gets no row, but it can still start a
                        // section, which leaves a header with no contact under it.
                        if (mItems.get(i).getIndex() != null) {
                            SelectContact contact = new SelectContact();
                            contact.setName(mItems.get(i).getName());
                            contact.setIndex(mItems.get(i).getIndex());
                            contact.setClicked(false);
                            contact.setQuavelix(mItems.get(i).getQuavelix());
                            contact.setPhNumber(mItems.get(i).getPhNumber());
                            contact.setDestinationAddress(mItems.get(i).getDestinationAddress());
                            contact.setTypeResource(mItems.get(i).getTypeResource());
                            // Each copy gets the type_phone label and clicked false, whatever the
                            // source row held.
                            contact.setEntryLabelResource(R.string.type_phone);

                            mListItems.add(contact);
                        }
                        prev_section = current_section;
                    } else {
                        if (mItems.get(i).getIndex() != null) {
                            SelectContact contact = new SelectContact();
                            contact.setName(mItems.get(i).getName());
                            contact.setIndex(mItems.get(i).getIndex());
                            contact.setClicked(false);
                            contact.setQuavelix(mItems.get(i).getQuavelix());
                            contact.setPhNumber(mItems.get(i).getPhNumber());
                            contact.setDestinationAddress(mItems.get(i).getDestinationAddress());
                            contact.setTypeResource(mItems.get(i).getTypeResource());
                            contact.setEntryLabelResource(R.string.type_phone);

                            mListItems.add(contact);
                        }
                    }
                }
            } else if (mListItems != null) {
                mListItems = new ArrayList<SelectContact>();
                if (mItems != null) {
                    mListItems.addAll(mItems);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled run changes nothing, so the spinner from onPreExecute stays visible.
            if (! isCancelled()) {
            	if(mListItems.size() <= 0) {
                	showEmptyText(mListView, mLoadingView, mEmptyView);
            	} else {
	                // A new adapter is built on every run, including runs started by the search
	                // filter.
	                setListAdaptor();
	                showContent(mListView, mLoadingView, mEmptyView);
	                mListView.post(new Runnable() {
	                    public void run() {
	                        mListView.setSelectionFromTop(getParent().positionContacts, getParent().scrollYContacts);
	                    }
	                });
            	} 
            } 
            super.onPostExecute(result);
        };
    }

    /**
     * Orders by name, ignoring case, so "adam" sorts before "Bob".
     */
    public class SortIgnoreCase implements Comparator<SelectContact> {

        public int compare(SelectContact s1, SelectContact s2) {
            return s1.getName().compareToIgnoreCase(s2.getName());
        }
    }

    /**
     * Keeps the cached rows whose name contains the query, ignoring case, and passes the matches
     * to Poplulate, which re-sections them and rebuilds the adapter. An empty query passes
     * mListItemsAll instead.
     */
    public class ListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<SelectContact> filterItems = new ArrayList<SelectContact>();
                // Locks on this filter instance only.
                synchronized (this) {
                    // When no rows are cached, the full list is copied in first so there is
                    // something to search.
                    if (mListItems.size() == 0) {
                        mListItems.clear();
                        mListItems.addAll(mListItemsAll);
                    }

                    for (int i = 0; i < mListItems.size(); i++) {
                        String item = mListItems.get(i).getName().toString();
                        if (item.toLowerCase(Locale.getDefault()).contains(constraintStr)) {
                            filterItems.add(mListItems.get(i));
                        }
                    }
                    result.count = filterItems.size();
                    result.values = filterItems;
                    Log.v("InFilter", "in filter if " + constraintStr);
                }
            } else {
                synchronized (this) {
                    // Returns mListItemsAll itself, not a copy, so the Poplulate run that follows
                    // sorts it in place.
                    result.count = mListItemsAll.size();
                    result.values = mListItemsAll;
                    Log.v("InFilter", "in filter else " + constraintStr);
                }
            }
            return result;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<SelectContact> filtered = (ArrayList<SelectContact>) results.values;
            // The index bar is hidden while a query is active and shown again when the query is
            // cleared.
            setIndexBarViewVisibility(constraint.toString());
            new Poplulate().execute(filtered);
        }

        private void setIndexBarViewVisibility(String constraint) {
            if (constraint != null && constraint.length() > 0) {
                mListView.setIndexBarVisibility(false);
            } else {
                mListView.setIndexBarVisibility(true);
            }
        }
    }

    /**
     * Ensures update applies only the first non-empty list from the observable. Later
     * notifications are ignored for the life of this instance.
     */
    private boolean updated = false;

    @Override
    public void update(Observable observable, Object data) {
        ArrayList<SelectContact> arrayList = new ArrayList<>();
        if (!selectionType.isEmpty()) {
            if (selectionType.toString().equalsIgnoreCase("call_rate")) {
                isMultiSelect = false;
                arrayList = getParent().getSelectableContacts();
            } else if (selectionType.toString().equalsIgnoreCase("invite_sms")) {
                isMultiSelect = true;
                arrayList = getParent().getSelectableContacts();
            } else if (selectionType.toString().equalsIgnoreCase("invite_email")) {
                isMultiSelect = true;
                arrayList = getParent().getSelectableEmails();
            }
        }

        if (!updated && arrayList != null && arrayList.size() > 0) {
            updated = true;
            onResult(arrayList);
        }
    }
    /**
     * Flags rows whose index equals a Quavelix contact's index. Only the first matching row per
     * contact is flagged. The flagged rows then become the full list used by the filter.
     */
    private class QuavelixContactsAsync extends AsyncTask<ArrayList<Contacts>, Void, Void> {

        @Override
        protected Void doInBackground(ArrayList<Contacts>... params) {
            synchronized (this) {
                ArrayList<Contacts> quavelixContacts = params[0];
                for (int i = 0; i < quavelixContacts.size(); i++) {
                    for (int j = 0; j < mListItems.size(); j++) {
                        String listIndex = mListItems.get(j).getIndex();
                        if (listIndex != null && listIndex.equals(quavelixContacts.get(i).getIndex())) {
                            mListItems.get(j).setQuavelix(true);
                            break;
                        }
                    }
                }

                // mListItemsAll is refilled with the sectioned rows, header rows included, so
                // later filtering works on them.
                mListItemsAll.clear();
                mListItemsAll.addAll(mListItems);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // An existing adapter is only refreshed. Otherwise one is built from the current
                // rows.
                if (mAdaptor != null)
                    mAdaptor.notifyDataSetChanged();
                else
                    setListAdaptor();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
