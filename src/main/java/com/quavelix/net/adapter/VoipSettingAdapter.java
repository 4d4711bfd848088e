/*
 * Backs a list of VoIP settings in which each string in the data list becomes one row. Strings
 * that match one of three resource labels are drawn as section headings, and all other strings are
 * drawn as a name with a toggle. The toggle reads its state from the hosting MoreDetailFragment
 * through getValueFromPreference and writes it back through setValueFromPreference, keyed by the
 * row's string. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavelix.net.R;
import com.quavelix.net.fragments.MoreDetailFragment;

import java.util.ArrayList;

public class VoipSettingAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Raw list whose elements are cast to String each time getView reads them, so every element
     * must be a String.
     */
    private ArrayList data;
    private LayoutInflater inflater = null;
    public Resources res;
    MoreDetailFragment fragment;
    Typeface myTypeface_neue_regular;
    Typeface myTypeface_neue_lite;
    Typeface myTypeface_neue_medium;
    /**
     * Holds the row currently being bound and is overwritten on each getView call, so it only ever
     * has the most recently bound row's text.
     */
    String tempValues = null;
    int i = 0;

    /**
     * The three fonts are loaded from assets once here rather than once per row, and a missing
     * asset file makes createFromAsset throw during construction.
     */
    public VoipSettingAdapter(Activity activity, ArrayList settings, Resources resLocal, MoreDetailFragment fragment) {
        this.activity = activity;
        data = settings;
        res = resLocal;
        this.fragment = fragment;
        myTypeface_neue_medium = Typeface.createFromAsset(activity.getAssets(), "helveticaneue-medium.otf");
        myTypeface_neue_regular = Typeface.createFromAsset(activity.getAssets(), "helveticaneue.otf");
        myTypeface_neue_lite = Typeface.createFromAsset(activity.getAssets(), "helveticaneue-light.otf");

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // An empty list still reports one row so that getView can show a single "No Data"
        // placeholder; for example, size 0 gives 1 and size 5 gives 5.
        if (data.size() <= 0) {
            return 1;
        } else {
            return data.size();
        }
    }

    public Object getItem(int position) {
        // Returns the position itself, not the setting string, so callers that need the string
        // must read the data list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView text;
        RelativeLayout rl_tv_heading;
        public ToggleButton checkBox;
        public TextView text_view_heading;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;

        // Child views are looked up and fonts set only when a row is first inflated, because a
        // recycled view keeps both and brings its holder back from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.voip_setting_item, null);

            holder = new ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.text_view_voip_name);
            holder.text_view_heading = (TextView) vi.findViewById(R.id.text_view_heading);
            holder.checkBox = (ToggleButton) vi.findViewById(R.id.checkbox_voip_setting);
            holder.rl_tv_heading = (RelativeLayout) vi.findViewById(R.id.rl_tv_heading);
            holder.text.setTypeface(myTypeface_neue_lite);
            holder.text_view_heading.setTypeface(myTypeface_neue_medium);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();

        }
        if (data.size() <= 0) {
            holder.text.setText("No Data");
        } else {
            tempValues = (String) data.get(position);

            // A row whose text equals, ignoring case, the video, audio-feature or audio string
            // resource is a heading. Both branches set all four visibilities because a recycled
            // view may come from the other kind of row.
            if (tempValues.equalsIgnoreCase(activity.getString(R.string.string_video)) || tempValues.equalsIgnoreCase(activity.getString(R.string.string_audiofeature)) || tempValues.equalsIgnoreCase(activity.getString(R.string.audio))) {
                holder.text_view_heading.setText(tempValues);
                holder.text_view_heading.setVisibility(View.VISIBLE);
                holder.rl_tv_heading.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.rl_tv_heading.setVisibility(View.GONE);
                holder.text_view_heading.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.text.setText(tempValues);

                // The checked state is re-applied on every bind so that a recycled toggle does not
                // keep the state of the row it last showed.
                if (fragment.getValueFromPreference(tempValues)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // A new listener replaces the one left from the view's earlier row, which ties the
                // toggle to this position.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The name is read from data at click time rather than from tempValues,
                        // which by then holds whichever row was bound last. The ToggleButton has
                        // already flipped when onClick runs, so isChecked gives the new state to
                        // store.
                        String name = (String) data.get(position);

                        if (holder.checkBox.isChecked()) {
                            fragment.setValueFromPreference(name, true);
                        } else {
                            fragment.setValueFromPreference(name, false);
                        }

                    }
                });
            }

        }
        return vi;
    }
}
