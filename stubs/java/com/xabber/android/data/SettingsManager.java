// Stands in for the XMPP client library's SettingsManager: the app has no screen for these settings, so
// each keeps its default.
package com.xabber.android.data;

public class SettingsManager {
    /** When the chat screen hides the keyboard after a message is sent. */
    public enum ChatsHideKeyboard {
        always, landscape, never
    }

    /** Whether the contact list shows the account panel; account sign-in goes on while it does. */
    public static boolean contactsShowPanel() {
        return true;
    }

    public static ChatsHideKeyboard chatsHideKeyboard() {
        return ChatsHideKeyboard.landscape;
    }
}
