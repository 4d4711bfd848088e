// Stands in for the XMPP client library's UI listener type: what MyApplication's UI listener lists hold.
package com.xabber.android.data;

public interface BaseUIListener {
}
