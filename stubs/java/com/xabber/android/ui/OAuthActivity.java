// Stands in for the XMPP client library's OAuth sign-in screen, by the calls that read its result. No account
// type here signs in with OAuth (AccountProtocol.isOAuth is false), so the screen itself is never opened.
package com.xabber.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xabber.android.data.account.AccountProtocol;

public class OAuthActivity extends Activity {
    private static final String EXTRA_PROTOCOL = "com.xabber.android.ui.OAuthActivity.PROTOCOL";
    private static final String EXTRA_TOKEN = "com.xabber.android.ui.OAuthActivity.TOKEN";
    private static final String EXTRA_INVALIDATED = "com.xabber.android.ui.OAuthActivity.INVALIDATED";

    public static Intent createIntent(Context context, AccountProtocol protocol) {
        return new Intent(context, OAuthActivity.class).putExtra(EXTRA_PROTOCOL, protocol.name());
    }

    /** Whether the sign-in was given up. */
    public static boolean isInvalidated(Intent intent) {
        return intent.getBooleanExtra(EXTRA_INVALIDATED, false);
    }

    /** The token that the sign-in gave, or null. */
    public static String getToken(Intent intent) {
        return intent.getStringExtra(EXTRA_TOKEN);
    }
}
