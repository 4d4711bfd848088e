/*
 * Shows the titles of ContactGroup entries as list rows, starting with an empty list until
 * setGroupListEntries supplies one; getCount, getItem and getView all read that current list.
 */
package com.quavelix.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ContactGroup> mEntries = new ArrayList<ContactGroup>();

    public GroupListAdapter(Context mContext) {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public ContactGroup getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Takes layout parameters from parent without adding the row to it, since the list
            // adds the row itself.
            view = mInflater.inflate(R.layout.group_list_item, parent, false);
        } else {
            view = convertView;
        }
        ContactGroup item = getItem(position);
        ((TextView) view.findViewById(R.id.group_item_name)).setText(item.getTitle());
        return view;
    }

    /**
     * Stores the caller's list, not a copy, and does not redraw, so call notifyDataSetChanged
     * afterwards for attached views to show it. A null list makes getCount throw
     * NullPointerException.
     */
    public void setGroupListEntries(List<ContactGroup> entries) {
        mEntries = entries;
    }

}
