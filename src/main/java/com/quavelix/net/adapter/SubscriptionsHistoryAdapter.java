/*
 * Shows a history of XdrList records, one per row, with a name, the charged amount after a dollar
 * sign, and the connect time split into a day field and a time field. The row layout comes in as a
 * resource id from the caller and must contain the four text views looked up in getView. Rows are
 * recycled through a ViewHolder kept in each row's tag, and the Unix connect time is turned by
 * setTime into one date-and-time string that getView splits back into its two parts.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.XdrList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SubscriptionsHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList data;

    private LayoutInflater inflater = null;
    public int res;
    Typeface myTypeface_neue_medium;
    Typeface myTypeface_neue_regular;


    int i = 0;

    public SubscriptionsHistoryAdapter(Activity context, int resLocal,
                                       ArrayList<XdrList> dataList) {
        activity = context;
        data = dataList;
        res = resLocal;



        // For Font
        myTypeface_neue_medium = Typeface.createFromAsset(context.getAssets(),
                "helveticaneue-medium.otf");
        myTypeface_neue_regular = Typeface.createFromAsset(context.getAssets(),
                "helveticaneue.otf");

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the list is not blank; getView then leaves that
        // row's text as inflated.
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

            // With a null parent, the layout params set on the layout's root element are not
            // applied.
            vi = inflater.inflate(res, null);

            holder = new ViewHolder();

            holder.tvName = (TextView) vi.findViewById(R.id.txt_name);
            holder.tvDay = (TextView) vi.findViewById(R.id.txt_day);
            holder.tvCash = (TextView) vi.findViewById(R.id.txt_cash);
            holder.tvTime = (TextView) vi.findViewById(R.id.txt_time);


            holder.tvName.setTypeface(myTypeface_neue_regular);
            holder.tvDay.setTypeface(myTypeface_neue_regular);
            holder.tvCash.setTypeface(myTypeface_neue_regular);
            holder.tvTime.setTypeface(myTypeface_neue_regular);
            /**
             * Set ViewHolder in Tag
             */

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();


        // The item is read only when data exists; positions run from 0 to size minus 1, matching
        // getCount.
        if(data.size()>0)
        {

            XdrList xdrListItem = (XdrList) data.get(position);


            /**
             * Set item views based on you views and data model
             */
            holder.tvName.setText(xdrListItem.getCLD());

            holder.tvCash.setText("$ " + xdrListItem.getCharged_amount());

            String connectTime = setTime(xdrListItem.getUnix_connect_time());


            // An empty string means formatting failed; the day and time views then keep whatever a
            // recycled row last showed.
            if (!connectTime.isEmpty()) {

                if (connectTime.contains("T")) {

                    // Neither pattern produces a T, so the split always gives exactly two parts:
                    // the yyyy-MM-dd date and the HH:mm:ss time.
                    String[] arr = connectTime.split("T");

                    holder.tvDay.setText(arr[0]);
                    holder.tvTime.setText(arr[1]);
                }
            }
        }

        return vi;
    }

    /**
     * Formats a Unix time in seconds as date and time joined by "T"
     *
     * @param unixTime
     * @return date string
     */
    private String setTime(long unixTime) {

        String dateTime = "";
        // Input is whole seconds since the epoch; multiplying by 1000 gives milliseconds, so 90
        // becomes 90000. Both formats use the device's default time zone and locale.
        long timeInMilli = unixTime * 1000;

        try {
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(timeInMilli);

            System.out.println(current.getTime());

            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatDate.format(current.getTime());
            System.out.println(date);

            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
            String time = formatTime.format(current.getTime());
            System.out.println(time);

            dateTime = date + "T" + time;

        } catch (Exception ex) {

        }


        return dateTime;

    }

    public static class ViewHolder {

        public TextView tvName;
        public TextView tvDay;
        public TextView tvTime;
        public TextView tvCash;

    }

}
