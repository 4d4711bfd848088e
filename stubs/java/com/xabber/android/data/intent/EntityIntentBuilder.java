// Stands in for the XMPP client library's EntityIntentBuilder: an intent whose data URI names an account and,
// last, a user, e.g. xmpp://entity/1000%40messaging.example/555123%40messaging.example.
package com.xabber.android.data.intent;

import android.content.Context;
import android.net.Uri;

public class EntityIntentBuilder extends AccountIntentBuilder {
    private String user;

    public EntityIntentBuilder(Context context, Class<?> cls) {
        super(context, cls);
    }

    @Override
    public EntityIntentBuilder setAccount(String account) {
        super.setAccount(account);
        return this;
    }

    public EntityIntentBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    @Override
    protected void appendSegments(Uri.Builder uri) {
        if (user != null) uri.appendPath(user);
    }
}
