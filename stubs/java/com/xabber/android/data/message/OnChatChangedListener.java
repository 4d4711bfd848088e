// Stands in for the XMPP client library's chat listener: told of each message added to a chat.
package com.xabber.android.data.message;

import com.xabber.android.data.BaseUIListener;

public interface OnChatChangedListener extends BaseUIListener {
    void onChatChanged(String account, String user, boolean incoming);
}
