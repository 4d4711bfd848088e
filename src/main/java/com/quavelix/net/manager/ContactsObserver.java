/*
 * Reacts to content-change notifications by asking the held MainActivity to update its contacts;
 * the Handler given to the constructor sets the thread onChange runs on.
 */
package com.quavelix.net.manager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.quavelix.net.MainActivity;

public class ContactsObserver extends ContentObserver{
	private MainActivity context;
	public ContactsObserver(MainActivity context,Handler handler) {
		super(handler);
		this.context=context;
	}
	
	
	@Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
        Log.e("","~~~~~~"+selfChange);
        restartContactsService();
    }

	private void restartContactsService() {
		context.updateContacts();
		
	}


	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Log.e("","~~~~~~"+selfChange);
		restartContactsService();
		
	}

}
