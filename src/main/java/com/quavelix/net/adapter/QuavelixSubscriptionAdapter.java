package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.SubscriptionPlan;

import java.util.ArrayList;

/**
 * Lists SubscriptionPlan items using the quavelix_subscription_listview_item layout. Each row shows
 * the plan name and its minimum period.
 */
public class QuavelixSubscriptionAdapter extends BaseAdapter{


    private Activity activity;
    private ArrayList data;
    public Resources res;
    private LayoutInflater inflater = null;
    private SubscriptionPlan tempValues = null;
    private Typeface myTypeface_neue_regular;


    public QuavelixSubscriptionAdapter(Activity context, ArrayList dataList,
                                     Resources resLocal) {
        activity = context;
        data = dataList;
        res = resLocal;


        // For Font
        myTypeface_neue_regular = Typeface.createFromAsset(context.getAssets(),
                "helveticaneue.otf");

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }


    @Override
    public int getCount() {
        // An empty list reports one row so the list can show "No Data" instead of nothing.
        return data.size() <= 0 ? 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent, so the root's layout_* attributes are ignored.
            vi = inflater.inflate(R.layout.quavelix_subscription_listview_item, null);

            holder = new ViewHolder();

            holder.text_view_week_cost = (TextView) vi.findViewById(R.id.text_view_week_cost);
            holder.text_view_subscription_name = (TextView) vi.findViewById(R.id.text_view_subscription_name);


            // Typefaces are set only when a row is created; recycled rows keep them.
            holder.text_view_week_cost.setTypeface(myTypeface_neue_regular);
            holder.text_view_subscription_name.setTypeface(myTypeface_neue_regular);



            /**
             * Set ViewHolder in Tag
             */

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        // Placeholder row for an empty list; only the cost view gets text.
        if (data.size() <= 0) {
            holder.text_view_week_cost.setText("No Data");

        } else {
            /***** Get each Model object from Arraylist ********/
            // The list must hold SubscriptionPlan objects, or this cast throws. A null or empty
            // name or minimum period is skipped, leaving the view's current text.
            tempValues = (SubscriptionPlan) data.get(position);

            /************  Set Model values in Holder elements ***********/


            if (tempValues.getName() != null && tempValues.getName().length() > 0) {
                holder.text_view_subscription_name.setText(tempValues.getName());

            }


            if (tempValues.getMinimum_period() != null &&  tempValues.getMinimum_period().length() > 0) {
                // The minimum period is appended as text, so "3" is shown as "3 Minimum Month".
                holder.text_view_week_cost.setText(tempValues.getMinimum_period() + " Minimum Month");

            }
        }




        return vi;
    }

    /*********
     * Create a holder Class to contain inflated xml file elements
     *********/
    public static class ViewHolder {

        public TextView text_view_subscription_name;
        public TextView text_view_week_cost;

    }
}
