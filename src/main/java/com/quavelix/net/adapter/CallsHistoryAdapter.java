/*
 * Binds call-history records to list rows. Each record's direction picks the icon and which number
 * is shown, and the number may then be swapped for a contact's phone number. The duration, charge,
 * date and time are filled in after that. getView reads the record list, calls checkDidNumber only
 * after the number text is set, and uses getTime and setTime to format the billed quantity and the
 * connect time. Rows keep a ViewHolder in the view's tag, so the icon and text views are looked up
 * once per inflated row.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.XdrList;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter to display call history
 */
public class CallsHistoryAdapter extends BaseAdapter  {

	private Activity activity;
	/**
	 * Raw list of XdrList records; getView casts each element back to XdrList.
	 */
	private ArrayList data;
	 
    private  LayoutInflater inflater=null;

    //Font

	private  Typeface myTypeface_neue_medium,myTypeface_neue_regular;

    private int index = 0;
   /**
    * Layout resource id inflated for every row; it must contain every view id that getView looks
    * up.
    */
   public int res;
	 
	public CallsHistoryAdapter(Activity a,int itemRes, ArrayList<XdrList> history) {
		activity = a;
        data = history;
        res = itemRes;
		myTypeface_neue_medium= FontUtils.myTypeface_neue_medium(a);
		myTypeface_neue_regular=FontUtils.myTypeface_neue_regular(a);
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, and getView binds nothing into that row.
		return data.size() <= 0 ? 1 : data.size();
	 
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView tvCash, tvNumber, tvDuration, tvTime, tvDay;
		public ImageView ivCallType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the root view's layout_* attributes from the XML are
			// not applied.
			vi = inflater.inflate(res, null);
			holder = new ViewHolder();
        holder.ivCallType = (ImageView) vi.findViewById(R.id.iv_call_type);
        holder.tvNumber = (TextView) vi.findViewById(R.id.txt_number);
        holder.tvDuration = (TextView) vi.findViewById(R.id.txt_duration);
        holder.tvDay = (TextView) vi.findViewById(R.id.txt_day);
        holder.tvCash = (TextView) vi.findViewById(R.id.txt_cash);
        holder.tvTime = (TextView) vi.findViewById(R.id.txt_time);

        // Set fonts of textviews
        holder.tvNumber.setTypeface(myTypeface_neue_regular);
        holder.tvDuration.setTypeface(myTypeface_neue_regular);
        holder.tvDay.setTypeface(myTypeface_neue_regular);
        holder.tvCash.setTypeface(myTypeface_neue_regular);
        holder.tvTime.setTypeface(myTypeface_neue_regular);
 
			vi.setTag(holder);
        
		}

		else {
			holder = (ViewHolder) vi.getTag();

		}
		if (data.size() <= 0) {
			System.out.println("");

		} else {
            XdrList xdrListItem = (XdrList) data.get(position);

            // A call whose CLI equals the account id (ignoring case) or contains it was made by
            // the user: the outgoing icon and CLD. Any other call came in: the incoming icon and CLI.
            if (xdrListItem.getAccount_id().equalsIgnoreCase(xdrListItem.getCLI()) ||
                xdrListItem.getCLI().contains(xdrListItem.getAccount_id())) {
                holder.ivCallType.setImageResource(R.drawable.outgoing_call_icon);         
                holder.tvNumber.setText(xdrListItem.getCLD());
            } else {            
                holder.ivCallType.setImageResource(R.drawable.incoming_call_icon);          
                holder.tvNumber.setText(xdrListItem.getCLI());
            } 
            // Must run after tvNumber is set, because it reads the displayed number back from the
            // view.
            checkDidNumber(holder);
            holder.tvDuration.setText(getTime(xdrListItem.getCharged_quantity()));  
            holder.tvCash.setText("$ "+ xdrListItem.getCharged_amount()) ;
            
            
            String callcreatedate = setTime(xdrListItem.getUnix_connect_time());
            // Only a non-empty result that holds the separator is split; setTime returns an empty
            // string on failure, and then the day and time labels are not touched.
            if(!callcreatedate.isEmpty() && callcreatedate.contains("T")){   
                String[] date = callcreatedate.split("T");
                holder.tvDay.setText(date[0]);
                holder.tvTime.setText(date[1]);
            }
		}        
        return vi;
	}

    
    
    /**
     * Multiplies Unix seconds by 1000 to get milliseconds and formats them in the device's default
     * time zone as a date, the letter T and a 24-hour time. Neither pattern contains a T, so
     * splitting on T gives exactly two parts. Any exception yields an empty string.
     */
    private String setTime(long unixTime) {
        String output = "";
        long timeInMilli = unixTime * 1000L;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMilli);
            System.out.println(calendar.getTime());
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
            String dateFormatted = formatDate.format(calendar.getTime());
            System.out.println(dateFormatted);
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
            String timeFormatted = formatTime.format(calendar.getTime());
            System.out.println(timeFormatted);
            output = dateFormatted + "T" + timeFormatted;
            
        } catch (Exception e) {
        }
        return output;
    }
    
    /**
     * When QuavelixUtils.isNumeric accepts the shown number, scans the app-wide contact list for
     * the first entry whose DID, as text, equals it ignoring case, and replaces the text with that
     * contact's phone number. With no match, or on any exception, the text stays as it was.
     */
    private  void checkDidNumber(ViewHolder holder) {
        try{
            if(QuavelixUtils.isNumeric(holder.tvNumber.getText().toString())){
                if(((MyApplication)activity.getApplicationContext()).getMyQuavelixContacts().size() > 0){
                    for (int j = 0; j < ((MyApplication)activity.getApplicationContext()).getMyQuavelixContacts().size(); j++) {                        
                        if(holder.tvNumber.getText().toString().equalsIgnoreCase(""+((MyApplication)activity.getApplicationContext()).getMyQuavelixContacts().get(j).getDID())){
                            holder.tvNumber.setText(((MyApplication)activity.getApplicationContext()).getMyQuavelixContacts().get(j).getPhNumber());
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){
        }
      
    }
    
    /**
     * Truncates the quantity to whole seconds, then splits it into hours, minutes and seconds with
     * no zero padding. For example, 3725 gives 1, 2 and 5, so "1:2:5 hr"; 125 gives "2:5 min"; and
     * 45.9 truncates to "45 sec".
     */
    private String getTime(double iTime) {
        int time=(int)iTime;
        String sTime="";
        int timeInHour = time / 3600;
        int timeInMin = (time % 3600) / 60;
        int timeInSec = time % 60;     

        if (timeInHour > 0)
            sTime = (timeInHour + ":" + timeInMin + ":" + timeInSec +" hr");
        else if (timeInMin > 0)
            sTime = (timeInMin + ":" + timeInSec + " min");
        else
            sTime = (timeInSec + " sec");
        return sTime ;    
    }
    
   
}
