/*
 * Holds the app's server endpoints and fixed web pages, process-wide mutable state that screens,
 * services and the calling and chat code read and write directly, the bottom-tab and
 * fragment-transition enums, and the analytics event strings. The four endpoints take a JVM system
 * property when one is set and a built-in default otherwise, and stay non-final so code can
 * reassign them later. The mutable fields are plain statics with no locking; each starts at the
 * value shown whenever the process starts, and nothing in this class saves it.
 */
package com.quavelix.net.utils;

/**
 * App-wide settings and the state that screens, services and the SIP/XMPP glue share.
 */
public class QuavelixConstants {

    // The app server (every app-server path is relative to it), the currency feed and the Skrill page.
    public static String SERVER_URL = System.getProperty("quavelix.server", "https://api.voip-service.example/v3/");
    /**
     * Like its neighbours, read from its property only at class initialization, so setting the
     * property afterwards changes nothing. The default ends in an open date= parameter, so text
     * appended to this string becomes that parameter's value.
     */
    public static String CURRENCY_URL = System.getProperty("quavelix.currency", "https://finance.yahoo.com/connection/currency-converter-cache?bypass=true&date=");
    public static String SKRILL_URL = System.getProperty("quavelix.skrill", "https://pay.skrill.com");
    // The Instagram API that the social feed reads.
    public static String INSTAGRAM_URL = System.getProperty("quavelix.instagram", "https://api.instagram.com/v1");

    /**
     * Final, unlike the endpoints above, so no system property or assignment can redirect these
     * three pages; the compiler also copies such constant strings into the classes that use them,
     * so those classes must be recompiled after a change.
     */
    public static final String ABOUT_US_URL = "https://www.voip-service.example/about-us";
    public static final String FEEDBACK_URL = "https://www.voip-service.example/feedback";
    public static final String PRIVACY_POLICY_URL = "https://www.voip-service.example/privacy-policy";

    // Chat peer taken from a notification, and whether the app was opened from one.
    public static String NOTIF_DATA = "";
    /**
     * Like every mutable field here, it lives only in memory and returns to its initial value
     * whenever the process restarts.
     */
    public static boolean COMING_FROM_NOTIF = false;
    // XMPP chat is online.
    public static boolean IS_ONLINE = false;
    // The contacts list must (re)load.
    public static boolean IS_FIRSTTIME_LOAD = true;
    // Message for the call dialog; "" when there is none.
    public static String description = "";
    // Current page of the contacts pager and of the history pager.
    public static int currenTab = 0;
    public static int currenHistoryTab = 0;
    // The calls history must (re)load.
    public static boolean loadCalls = true;
    // A call screen is active.
    public static boolean inCall = false;

    // SIP registrar; MoreFragment and MainActivity switch it to the secure one.
    public static String sipServerAddress = "sip.voip.example";
    /**
     * 5060 is the standard SIP port for UDP and TCP; SIP over TLS conventionally uses 5061, so a
     * change of registrar may also need this port changed.
     */
    public static int sipServerPort = 5060;

    // Account limits, as GetBalanceService reads them from the server.
    public static double currentBalance = 0;
    /**
     * Each current value sits directly above its limit; all start at 0 and are plain doubles, so
     * decimal amounts such as 0.10 are not stored exactly and comparisons near a limit are best
     * made with a small tolerance.
     */
    public static double limitBalance = 0;
    public static double currentSpending = 0;
    public static double limitSpending = 0;
    public static double currentOutgoing = 0;
    public static double limitOutgoing = 0;
    public static double currentDailyTransaction = 0;
    public static double limitDailyTransaction = 0;

    // Bottom tabs; each name keys a fragment stack (toString() is the enum's own, compared with ==).
    public enum SliderMenu {
        /**
         * ordinal() runs from 0 for CONTACTS to 5 for SETTING in declaration order, and toString()
         * gives the constant's name, so reordering changes ordinals and renaming changes the stack
         * keys.
         */
        CONTACTS, KEYPAD, CHAT, SOCIAL, RECENTS, SETTING
    }

    // Transition of a pushed fragment.
    public enum FragmentAnimation {
        NONE, SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN
    }

    // Adjust event tokens.
    public static class AdjustAnalytics {
        public static final String App_Launch = "app_launch";
        public static final String Account_Delete = "account_delete";
        public static final String Invite_Received = "invite_received";
        public static final String Invite_Sent = "invite_sent";
        public static final String Picture_Sent = "picture_sent";
        /**
         * The amount uses an underscore for the decimal point: purchase_5_00 stands for 5.00 and
         * purchase_1_00 for 1.00.
         */
        public static final String Purchase_1_00 = "purchase_1_00";
        public static final String Purchase_5_00 = "purchase_5_00";
        public static final String Purchase_10_00 = "purchase_10_00";
        public static final String Rate_Lookup = "rate_lookup";
        public static final String Voice_Call = "voice_call";
    }

    // Analytics screen names, event categories, actions and labels.
    public static class QuavelixAnalytics {
        public static final String MoreScreenEvent = "More Screen";
        public static final String CreditCardScreenEvent = "Credit Card Screen";
        public static final String RecentsScreenEvent = "Recents Screen";
        public static final String ChatDetailScreenEvent = "Chat Detail Screen";
        public static final String InviteScreenEvent = "Invite Screen";
        public static final String DialerScreenEvent = "Dialer Screen";
        public static final String BuyCreditMainScreenEvent = "Buy Credit Screen";
        public static final String ContactDetailScreenEvent = "Contact Detail Screen";
        public static final String PaymentRechargeScreenEvent = "Payment Recharge Screen";
        public static final String PaymentShareScreenEvent = "Payment Share Screen";
        public static final String SelectContactScreenEvent = "Select Contact Screen";
        public static final String CallingRatesScreenEvent = "Calling Rates Screen";
        public static final String ProfileScreenEvent = "Profile Screen";

        public static final String CallLength = "Call Length";
        public static final String ATime = "Time";
        /**
         * Call1 to Call9 read "1 min" to "9 min" and CallGreater10 reads "10+ min", giving ten
         * duration labels; a 12-minute call fits only the last.
         */
        public static final String Call1 = "1 min";
        public static final String Call2 = "2 min";
        public static final String Call3 = "3 min";
        public static final String Call4 = "4 min";
        public static final String Call5 = "5 min";
        public static final String Call6 = "6 min";
        public static final String Call7 = "7 min";
        public static final String Call8 = "8 min";
        public static final String Call9 = "9 min";
        public static final String CallGreater10 = "10+ min";
        public static final String CallQuality = "Call Quality";
        public static final String ASuccess = "Success";
        public static final String AppCallSuccess = "Call Success";
        public static final String CallDestination = "Call Destination";
        public static final String AOutgoingUnknownCall = "Outgoing Unknown Call";
        public static final String AOutgoingCall = "Outgoing Call";
        public static final String AIncomingCall = "Incoming Call";
        public static final String AutoInviteCategory = "Auto Invite";
        public static final String AutoInvitePopupAction = "Auto Invite Popup";
        public static final String AutoInviteYes = "Yes";
        public static final String AutoInviteNo = "No";
        /**
         * Category and action carry the same text; only the label, "Call Not Connected", differs.
         */
        public static final String SlowNetOrPortBlockCategory = "Slow Network Or Port Block";
        public static final String SlowNetOrPortBlockAction = "Slow Network Or Port Block";
        public static final String SlowNetOrPortBlockLabel = "Call Not Connected";
        public static final String DialerScreen = "Dialer";
        public static final String ACallAction = "Call";
        public static final String Calling = "Calling";
        public static final String CallFailed = "Call Failed";
        public static final String Chat = "Chat";
        public static final String AChatDetails = "Chat Details";
        public static final String ChatDetailsMsg = "Message";
        public static final String ChatDetailsPic = "Picture";
        public static final String LowBalanceCategory = "Low Balance";
        public static final String LowBalanceAction = "Low Balance Popup";
        public static final String CallerIDCategory = "Caller ID";
        public static final String EnableCallerIDAction = "Enable Caller ID";
        public static final String EnableCallerIDValue = "Enabled";
        public static final String DisbleCallerIDAction = "Disable Caller ID";
        public static final String DisbleCallerIDValue = "Disabled";
        public static final String SecureSipCategory = "Secure SIP";
        public static final String EnableSecureSipAction = "Enable Secure SIP";
        /**
         * Both Enable values share the text "Enabled" and both Disble values "Disabled", so only
         * the category string tells a caller-ID change from a secure-SIP one.
         */
        public static final String EnableSecureSipValue = "Enabled";
        public static final String DisbleSecureSipAction = "Disable Secure SIP";
        public static final String DisbleSecureSipValue = "Disabled";
        public static final String LimitCategory = "Limit Exceeded";
        public static final String AppPaymentSuccess = "Payment Success";
        public static final String AppPaymentFailure = "Payment Failure";
    }
}
