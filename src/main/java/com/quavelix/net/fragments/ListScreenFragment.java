/*
 * Gives subclasses a list screen: setupViews builds an adapter of {title, detail} string pairs,
 * binds it to the list, and only then calls onViewReady. A subclass fills or replaces the rows
 * through setRows and handles taps in onRowClick, which receives the row's position.
 */
package com.quavelix.net.fragments;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.utils.FontUtils;

import java.util.List;

/**
 * A screen with a title bar over a list of two-line rows ({title, detail}); a tap on a row goes to
 * onRowClick.
 */
public abstract class ListScreenFragment extends ScreenFragment {

	/**
	 * Null until setupViews runs, so setRows must not be called before then; onViewReady is the
	 * first safe place.
	 */
	private ArrayAdapter<String[]> adapter;

	/** Runs once, when the list is first made. */
	protected abstract void onViewReady();

	protected abstract void onRowClick(int position);

	@Override
	protected int getLayout() {
		return R.layout.screen_list;
	}

	@Override
	protected void setupViews(View view) {
		final Typeface typeface = FontUtils.myTypeface_neue_regular(getParent());
		// Each item must hold at least two strings: index 0 is the title and index 1 is the
		// detail.
		adapter = new ArrayAdapter<String[]>(getParent(), R.layout.screen_list_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one, setting its font and texts
				// again.
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.screen_list_item, parent, false);
				TextView title = (TextView) row.findViewById(R.id.text_view_item_title);
				TextView detail = (TextView) row.findViewById(R.id.text_view_item_detail);
				title.setTypeface(typeface);
				detail.setTypeface(typeface);
				title.setText(getItem(position)[0]);
				detail.setText(getItem(position)[1]);
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.lv_screen);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onRowClick(position);
			}
		});
		// Called last, so a subclass can call setRows from here.
		onViewReady();
	}

	protected void setRows(List<String[]> rows) {
		// Clears and then adds, so the new rows replace the old ones rather than being appended.
		adapter.clear();
		adapter.addAll(rows);
	}
}
