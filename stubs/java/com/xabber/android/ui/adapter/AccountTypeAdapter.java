// Stands in for the XMPP client library's AccountTypeAdapter: the account types for a spinner, by name.
package com.xabber.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xabber.android.data.account.AccountManager;
import com.xabber.android.data.account.AccountType;

import java.util.List;

/**
 * Lists AccountManager's account types, here only plain XMPP, each shown by name in the platform's
 * simple spinner row, with its position as its id.
 */
public class AccountTypeAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AccountType> accountTypes;

    public AccountTypeAdapter(Activity activity) {
        this.activity = activity;
        accountTypes = AccountManager.getInstance().getAccountTypes();
    }

    @Override
    public int getCount() {
        return accountTypes.size();
    }

    @Override
    public AccountType getItem(int position) {
        return accountTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
