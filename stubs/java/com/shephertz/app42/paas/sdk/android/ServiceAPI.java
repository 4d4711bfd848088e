// Stands in for the App42 cloud API's entry point: builds its services (nothing here is signed with the keys).
package com.shephertz.app42.paas.sdk.android;

import com.shephertz.app42.paas.sdk.android.social.SocialService;

public class ServiceAPI {
    public ServiceAPI(String apiKey, String secretKey) {
    }

    public SocialService buildSocialService() {
        return new SocialService();
    }
}
