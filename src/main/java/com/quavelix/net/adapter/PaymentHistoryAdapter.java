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
import com.quavelix.net.utils.FontUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/****** Adapter class extends with BaseAdapter ******/
public class PaymentHistoryAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList data;
	private LayoutInflater inflater=null;
	public int res;

	private Typeface myTypeface_neue_regular;


	/*************  Constructor *****************/
	public PaymentHistoryAdapter(Activity a, int item_res, ArrayList<XdrList> xdrList) {

		/********** Take passed values **********/
		activity = a;
		data=xdrList;
		res=item_res;

		myTypeface_neue_regular     =   FontUtils.myTypeface_neue_regular(activity);

		/***********  Layout inflator to call external xml layout () ***********/
		inflater = ( LayoutInflater )activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}

	/******** What is the size of Passed Arraylist Size ************/
	public int getCount() {
		
		// One row is reported when empty. That row is inflated but given no text.
		if(data.size()<=0)
			return 1;
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/********* Create a holder Class to contain inflated xml file elements *********/
	public static class ViewHolder{

		public TextView tvName;
		public TextView tvDay;
		public TextView tvTime;
		public TextView tvCash;

	}


	/******** in each View we need to set a value to right box ********/
	public View getView(int position, View convertView, ViewGroup parent) {

		/****** Inflate the item layout for each row ( Called by Android for each row ) *****/
		View vi = convertView;
		ViewHolder holder;

		if(convertView==null){

			vi = inflater.inflate(res, null);

			/******* View Holder Object to contain XML file elements *****/
			holder = new ViewHolder();

			holder.tvName = (TextView) vi.findViewById(R.id.txt_name);
			holder.tvDay = (TextView) vi.findViewById(R.id.txt_day);
			holder.tvCash = (TextView) vi.findViewById(R.id.txt_cash);
			holder.tvTime = (TextView) vi.findViewById(R.id.txt_time);



			holder.tvName.setTypeface(myTypeface_neue_regular);
			holder.tvDay.setTypeface(myTypeface_neue_regular);
			holder.tvCash.setTypeface(myTypeface_neue_regular);
			holder.tvTime.setTypeface(myTypeface_neue_regular);


			/************  Set holder as the view's tag ************/
			vi.setTag( holder );
		}else
			holder=(ViewHolder)vi.getTag();

		if ( data.size()>0){

			/*****  Get each Model Object ******/
			XdrList xdrListItem = (XdrList) data.get( position );

			holder.tvName.setText( xdrListItem.getCLD() );
			double amount = xdrListItem.getCharged_amount();

			// The amount is shown without sign, e.g. -2.5 becomes "$ 2.5" and -3 becomes "$ 3.0".
			if(amount<0){
				amount=amount*-1;
			}
			holder.tvCash.setText("$ "+amount);
			// setTime returns "" on failure, so the day and time fields are set only when a "T"
			// separator is present.
			String time = setTime(xdrListItem.getUnix_connect_time());
			if(!time.isEmpty()){
				if(time.contains("T")){
				String[] arr = time.split("T");
				holder.tvDay.setText(arr[0]);
				holder.tvTime.setText(arr[1]);
				}
			}
		}
		return vi;

	}


	// Formats a unix time in seconds as "date T time"
	private String setTime(long unixTime)
	{
		String dateTime = "";
		// Converts seconds to milliseconds, e.g. 1 becomes 1000.
		long timeInMilli  = unixTime*1000;
		try{
			// Formats in the device's default time zone and locale.
			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(timeInMilli);
			System.out.println(current.getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(current.getTime());
			System.out.println(date);
			SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
			String time    = sdfHour.format(current.getTime());
			System.out.println(time);
			// Produces "yyyy-MM-ddTHH:mm:ss", which getView splits on "T" into day and time.
			dateTime = date+"T"+time;
		}catch(Exception e){

		}
		return dateTime;

	}


}
