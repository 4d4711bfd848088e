/*
 * Lists recent calls held in data as Recents objects. Each row shows a resolved contact name, the
 * call type as text and as an icon, and the call time. An empty list still yields one placeholder
 * row, which blanks its views and shows the two empty views passed in. onSwipeItem marks at most
 * one row in DELETE_POS to show its delete button, and deleteItem removes that row from both data
 * and the database before redrawing.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.ui.DateHelper;
import com.quavelix.net.utils.FontUtils;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;

public class RecentAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	/**
	 * Raw list whose elements are cast to Recents in getView and deleteItem. It is held by
	 * reference, so removals here change the caller's list.
	 */
	public ArrayList data;
	private LayoutInflater inflater = null;
	public Resources res;
	/**
	 * Reused for whichever row getView is currently binding.
	 */
	private Recents tempValues = null;
	private final int INVALID = -1;
	/**
	 * Index of the one row showing its delete button, or INVALID (-1) when no row does.
	 */
	protected int DELETE_POS = INVALID;
	private Typeface myTypeface_neue_regular;
	private View empty_view, empty_view_text;

	public RecentAdapter(Activity parentActivity, ArrayList recents,
			Resources resLocal, View emptyView, View emptyViewText) {
		activity = parentActivity;
		data = recents;
		res = resLocal;
		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.empty_view = emptyView;
		this.empty_view_text = emptyViewText;
	}

	public int getCount() {
		// Reports one row when data is empty, so getView still runs and can show the empty-state
		// views.
		if (data.size() <= 0) {
			return 1;
		} else {
			return data.size();
		}
	}

	public Object getItem(int position) {
		// Returns the position itself, not a Recents object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView text_view_call_name;
		public TextView text_view_call_Type, text_view_call_time;
		public ImageView iv_call_type;
		public Button btnDelete;
		public View view_line_recents;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.recent_listview_item, null);

			holder = new ViewHolder();

			holder.text_view_call_name = (TextView) vi
					.findViewById(R.id.text_view_call_name);
			holder.text_view_call_Type = (TextView) vi
					.findViewById(R.id.text_view_call_Type);
			holder.text_view_call_time = (TextView) vi
					.findViewById(R.id.text_view_call_time);
			holder.btnDelete = (Button) vi.findViewById(R.id.btdelete);
			holder.iv_call_type = (ImageView) vi.findViewById(R.id.iv_call_type);
			holder.view_line_recents=vi.findViewById(R.id.view_line_recents);

			// Typefaces are set only at inflation, because recycled views keep them.
			holder.text_view_call_name.setTypeface(myTypeface_neue_regular);
			holder.text_view_call_Type.setTypeface(myTypeface_neue_regular);
			holder.text_view_call_time.setTypeface(myTypeface_neue_regular);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Placeholder path: the single row's views are blanked or hidden, and the external empty
		// views are made visible.
		if (data.size() <= 0) {
			holder.text_view_call_name.setText("");
			holder.text_view_call_Type.setText("");
			holder.btnDelete.setVisibility(View.GONE);
			holder.text_view_call_time.setText("");
			holder.iv_call_type.setVisibility(View.GONE);
			holder.view_line_recents.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			empty_view_text.setVisibility(View.VISIBLE);
		}

		else {

			tempValues = (Recents) data.get(position);
			String name = "";
			try {
				String num = tempValues.getNumber();
				// A leading plus sign is dropped before comparing with contact DIDs, for example
				// +123 becomes 123.
				if (num.charAt(0) == '+') {
					num = new StringBuilder(num).deleteCharAt(0).toString();
				}
				// First tries the app's contact list for a DID equal to the stripped number.
				for (int i = 0; i < ((MyApplication) activity
						.getApplicationContext()).getMyQuavelixContacts().size(); i++) {
					if (((MyApplication) activity.getApplicationContext())
							.getMyQuavelixContacts().get(i).getDID()
							.equals("" + num)) {
						name = ((MyApplication) activity
								.getApplicationContext()).getMyQuavelixContacts()
								.get(i).getName();
						break;
					}
				}
				// Next asks the application for a name using the original number, plus sign
				// included.
				if (name.isEmpty()) {
					name = ((MyApplication) activity.getApplicationContext())
							.getContactName(tempValues.getNumber());
				}
				// If both lookups yield an empty name, the row shows the raw number.
				if (name.isEmpty()) {
					name = tempValues.getNumber();
				}
			} catch (Exception e) {
				// Any exception in the lookups, such as charAt on an empty number, also falls back
				// to the raw number.
				name = tempValues.getNumber();
			}

			holder.text_view_call_name.setText(name);
			// Only these five call type strings set an icon. Any other value leaves the icon's
			// background unchanged.
			if (tempValues.getCallType().equals("Missed")) {
				holder.iv_call_type.setBackgroundResource(R.drawable.misscall);
			} else if (tempValues.getCallType().equals("Incoming")) {
				holder.iv_call_type.setBackgroundResource(R.drawable.incomming);
			} else if (tempValues.getCallType().equals("Outgoing")) {
				holder.iv_call_type.setBackgroundResource(R.drawable.outgoing);
			} else if (tempValues.getCallType().equals("Unanswered")) {
				holder.iv_call_type
						.setBackgroundResource(R.drawable.unanswered);
			} else if (tempValues.getCallType().equals("Failed")) {
				holder.iv_call_type
						.setBackgroundResource(R.drawable.call_failed);
			}

			// Only the row at DELETE_POS shows its delete button, so a notifyDataSetChanged after
			// a swipe moves the button to the marked row.
			if (DELETE_POS == position) {
				holder.btnDelete.setVisibility(View.VISIBLE);

			} else {
				holder.btnDelete.setVisibility(View.GONE);

			}
			holder.text_view_call_Type.setText(tempValues.getCallType());
			holder.text_view_call_time.setText(DateHelper.getDisplayDate(
					tempValues.getTime(), "hh:mm aa"));
			holder.view_line_recents.setVisibility(View.VISIBLE);
			holder.iv_call_type.setVisibility(View.VISIBLE);
		}

		// The listener is replaced on every bind so that it captures the row's current position.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItem(position);
			}
		});

		return vi;
	}

	/**
	 * A left swipe marks the row for deletion, replacing any earlier mark. A right swipe clears
	 * the mark only if it is on that same row. The redraw updates which delete button is visible.
	 */
	public void onSwipeItem(boolean isRight, int position) {
		if (!isRight) {
			DELETE_POS = position;
		} else {
			if (DELETE_POS == position) {
				DELETE_POS = INVALID;
			}
		}
		notifyDataSetChanged();

	}

	/**
	 * The record's id is read at pos, but the list removal uses DELETE_POS. The delete button is
	 * only visible on the DELETE_POS row, so both refer to the same row when this is called from
	 * that button.
	 */
	public void deleteItem(int pos) {
		Recents recent = (Recents) data.get(pos);
		data.remove(DELETE_POS);
		DELETE_POS = INVALID;
		// Removes the stored call by id, then redraws, which shows the placeholder row if the list
		// is now empty.
		DatabaseManager.getInstance().deleteRecentById(recent.getRecentId());
		notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		Log.v("CustomAdapter", "=====Row button clicked");
	}

	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
		}

	}
}
