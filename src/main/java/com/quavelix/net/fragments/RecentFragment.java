/*
 * Shows the recent-calls list, or past calls when built with the "past_calls" flag, in a swipeable
 * ListView with an empty state, a clear-all confirmation and back navigation. onCreateView reuses
 * one inflated tree. setupViews binds the widgets and fonts, setListData loads rows through
 * RecentsBL into CustomListViewValuesArr and picks list or empty state, and then SwipeListView is
 * started with this fragment as its callback. Row clicks and the call dialog use positions as
 * indexes into CustomListViewValuesArr. Back pops the parent's fragment stack, or finishes the
 * activity when one fragment remains.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.RecentAdapter;
import com.quavelix.net.bl.RecentsBL;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.ui.SwipeDetector;
import com.quavelix.net.ui.SwipeListView;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends BaseFragment implements IOnBackPressed, SwipeListView.SwipeListViewCallback {

	/**
	 * Kept across onCreateView calls, so the same inflated tree is returned each time the
	 * fragment's view is rebuilt.
	 */
	private View view;
	private ListView list;
	private RecentAdapter adapter;
	/**
	 * Replaced on every setListData call; row positions from the list and the dialog index into
	 * it.
	 */
	public ArrayList<Recents> CustomListViewValuesArr;
	private SwipeDetector swipeDetector;
	private TextView text_view_heading_recent_list;	
	private TextView empty_view;
	private TextView empty_view_text;
	private TextView txt_ClearList;
	private Typeface myTypeface_neue_lite, myTypeface_neue_regular;
	private ImageButton ibBack;
	/**
	 * Set only by newInstance(Bundle); it picks which records RecentsBL reads, shows the back
	 * button and swaps the heading text.
	 */
	private boolean isPastCall = false;

	public static RecentFragment newInstance() {
		return new RecentFragment();
	}

	/**
	 * The bundle must not be null; getBoolean returns false for an absent key, so a bundle without
	 * "past_calls" gives the plain recents mode.
	 */
	public static RecentFragment newInstance(Bundle bundle) {
		RecentFragment f = new RecentFragment();
		f.isPastCall = bundle.getBoolean("past_calls");
		return f;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate only once; on later calls setupViews and setListData still run again, so widgets
		// are rebound and the database is re-read.
		if (view == null) {

			view = inflater.inflate(R.layout.recent_fragment, container, false);

		} else {
			// "view" may still be attached to the previous view hierarchy,
			// so remove it before it is re-attached to the current one
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);

			}
		}

		QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.RecentsScreenEvent);

		// setupViews must come first because setListData and the getListView callback both use the
		// list and empty-state views it binds.
		setupViews();						
		setListData();
		SwipeListView swipeListView = new SwipeListView(getParent(),this);
		swipeListView.exec();		

		// Attaching onClick listeners

		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();				
			}
		});


		txt_ClearList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlert();
			}
		});


		return view;
	}


	private void setupViews() {

		list = (ListView) view.findViewById( R.id.lv_recent );
		text_view_heading_recent_list 	= (TextView)view.findViewById(R.id.text_view_heading_recent_list);
		empty_view 	= (TextView)view.findViewById(R.id.empty_view);
		empty_view_text 	= (TextView)view.findViewById(R.id.empty_view_text);
		txt_ClearList = (TextView) view.findViewById( R.id.text_view_heading_clearList );
		// Only a placeholder; setListData replaces it right after with the database result.
		CustomListViewValuesArr = new ArrayList<Recents>();
		ibBack =(ImageButton)view.findViewById(R.id.iv_back_recents);
		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());		

		text_view_heading_recent_list.setTypeface(myTypeface_neue_lite);
		empty_view.setTypeface(myTypeface_neue_regular);
		empty_view_text.setTypeface(myTypeface_neue_lite);
		swipeDetector = new SwipeDetector();	
		
		// In recents mode the back button and heading keep whatever the layout defines.
		if (isPastCall) {
			ibBack.setVisibility(View.VISIBLE);
			text_view_heading_recent_list.setText(""+getString(R.string.more_list_past_calls));
		}
		
		// Clear notification
		try{
			QuavelixUtils.clearNotification(getParent(), 1);
		}catch(Exception e){}

	}


	public void setListData() {
		// The cast requires RecentsBL to hand back an ArrayList; any other List type throws
		// ClassCastException here.
		CustomListViewValuesArr = (ArrayList<Recents>) readRecentsFromDataBase();

		// Null and empty results are treated alike. The clear action is made INVISIBLE rather than
		// GONE, so it keeps its space in the heading layout.
		if(CustomListViewValuesArr!=null && CustomListViewValuesArr.size()>0 ){

			list.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
			empty_view_text.setVisibility(View.GONE);
			txt_ClearList.setVisibility(View.VISIBLE);
			Resources res =getResources();
			// A new adapter is built on each load with rows present; when there are no rows the
			// adapter field keeps its earlier value, which is null on a first load.
			adapter = new RecentAdapter(getParent(), CustomListViewValuesArr, res, empty_view, empty_view_text);
			list.setAdapter( adapter  );

		}else{

			list.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			empty_view_text.setVisibility(View.VISIBLE);
			txt_ClearList.setVisibility(View.INVISIBLE);
		} 

	}



	/**
	 * Not cancelable, so the dialog closes only through its clear or cancel button.
	 */
	private void showAlert(){
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setCancelable(false);
		adb.setTitle(""+getString(R.string.tv_want_clear_recents));
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) { 				
				// Only the stored rows and the view visibility change here;
				// CustomListViewValuesArr and the adapter keep their entries until setListData
				// runs again.
				DatabaseManager.getInstance().deleteAllRecentList();	
				list.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
				empty_view_text.setVisibility(View.VISIBLE);
				txt_ClearList.setVisibility(View.INVISIBLE);
				dialog.dismiss();

			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();

			}
		};
		adb.setPositiveButton(""+getString(R.string.tv_clear_all_recents), clearListener);
		adb.setNegativeButton(""+getString(R.string.tv_cancel), cancelListener);

		adb.show();
		
	}


	@Override
	public void onPause() {
		super.onPause();		

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// With two fragments stacked, the top one is popped and the previous screen shows; with
		// one, the whole activity is closed.
		if (getParent().stackSize()>1) {
			getParent().popFragments();
		} else {

			getParent().finish();
		}	  				
	}

	/**
	 * isPastCall is passed through, so the same fragment serves both the recents and past-calls
	 * lists.
	 */
	private List<Recents> readRecentsFromDataBase() {


		return RecentsBL.readRecentsFromDataBase(isPastCall);
	}

	@Override
	public ListView getListView() {
		return list;
	}

	@Override
	public void onSwipeItem(boolean isRight, int position) {
		adapter.onSwipeItem(isRight, position);
	}

	@Override
	public void onItemClickListener(ListAdapter adapter, int position) {
		// The position is used as an index into CustomListViewValuesArr, so the adapter's row
		// order must match that list. Once the last row is deleted, the blank row calls no one.
		if (position < CustomListViewValuesArr.size()) {
			getParent().startAudioFragment(CustomListViewValuesArr.get(position).getName(),CustomListViewValuesArr.get(position).getNumber(),"outgoing");
		}
	}



	/**
	 * position must be a valid index into CustomListViewValuesArr, since the name is read from it
	 * before the dialog is even built.
	 */
	public void showCallDialog(final int position){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=li.inflate(R.layout.recent_dialog, null);    
		TextView tvCallAudio =(TextView)dialogView.findViewById(R.id.tvcallAudio);
		TextView tvName =(TextView)dialogView.findViewById(R.id.tvusername);
		TextView tvCallVideo =(TextView)dialogView.findViewById(R.id.tvcallVideo);
		TextView tvCancel =(TextView)dialogView.findViewById(R.id.tvCancel);


		tvName.setText(CustomListViewValuesArr.get(position).getName());

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setView(dialogView);


		// Created rather than shown at once, so the button listeners below can capture this
		// instance and dismiss it.
		final AlertDialog alertDialog = builder.create();

		tvCallAudio.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); 
				// The entry is read when the button is clicked, not when the dialog was built, so
				// it reflects CustomListViewValuesArr at click time.
				getParent().startAudioFragment(CustomListViewValuesArr.get(position).getName(),CustomListViewValuesArr.get(position).getNumber(),"outgoing");

			}});

		tvCallVideo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss(); 
				getParent().startVideoFragment(CustomListViewValuesArr.get(position).getName(),CustomListViewValuesArr.get(position).getNumber());

			}});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();                           
			}
		});	





		alertDialog.show();


	}



}
