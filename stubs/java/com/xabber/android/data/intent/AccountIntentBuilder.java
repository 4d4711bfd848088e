// Stands in for the XMPP client library's AccountIntentBuilder: an intent whose data URI names an account,
// one URI-encoded path segment ("@" as "%40").
package com.xabber.android.data.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AccountIntentBuilder {
    private final Context context;
    private final Class<?> cls;
    private String account;

    public AccountIntentBuilder(Context context, Class<?> cls) {
        this.context = context;
        this.cls = cls;
    }

    public AccountIntentBuilder setAccount(String account) {
        this.account = account;
        return this;
    }

    /** The segments after the account's. */
    protected void appendSegments(Uri.Builder uri) {
    }

    public Intent build() {
        Intent intent = cls == null ? new Intent() : new Intent(context, cls);
        Uri.Builder uri = new Uri.Builder().scheme("xmpp").authority("entity");
        if (account != null) uri.appendPath(account);
        appendSegments(uri);
        return intent.setData(uri.build());
    }
}
