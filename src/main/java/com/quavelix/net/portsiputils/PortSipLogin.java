package com.quavelix.net.portsiputils;

import android.content.Context;

import com.portsip.PortSipSdk;
import com.quavelix.net.R;
import com.quavelix.net.fragments.MoreDetailFragment;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

/**
 * Registers the signed-up user with the SIP server that QuavelixConstants names. The result comes
 * back to MyApplication, the SDK's event listener.
 */
public class PortSipLogin {

    // The domain of the SIP addresses that calls are made to.
    private static final String SIP_DOMAIN = "voip.example";
    private static final int REGISTER_EXPIRES = 3600;

    // The SIP account is the user's DID, with the session id that sign-up gave as its password.
    public PortSipLogin(Context context) {
        String did = QuavelixUtils.getValueFromPreference(context, context.getString(R.string.did));
        String phoneNumber = QuavelixUtils.getValueFromPreference(context, context.getString(R.string.phone_number));
        String password = QuavelixUtils.getValueFromPreference(context, context.getString(R.string.sessionid));

        PortSipSdk sdk = ((MyApplication) context.getApplicationContext()).getPortSIPSDK();
        int result = sdk.setUser(did, phoneNumber, did, password, SIP_DOMAIN,
                QuavelixConstants.sipServerAddress, QuavelixConstants.sipServerPort);
        if (result == 0) {
            // The VOIP settings (the defaults until the user picks) go to the engine with the login.
            MoreDetailFragment.setDefaultValues(context);
            MoreDetailFragment.setSettingSIPSdk(context, sdk);
            sdk.registerServer(REGISTER_EXPIRES);
        }
    }
}
