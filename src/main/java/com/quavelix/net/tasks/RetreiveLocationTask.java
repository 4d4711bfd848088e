package com.quavelix.net.tasks;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.quavelix.net.interfaces.RetreiveLocationInterface;
import com.xabber.android.data.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the country of a position in the background and hands back its ISO code ("GB"), as the
 * second field of R.array.CountryCodes holds it; null when there is no position or no answer.
 */
public class RetreiveLocationTask extends AsyncTask<Void, Void, String> {

    private final double latitude;
    private final double longitude;
    private final RetreiveLocationInterface listener;

    public RetreiveLocationTask(double latitude, double longitude, RetreiveLocationInterface listener) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // 0.0/0.0 is what the caller holds when the device had no last known position.
        if ((latitude == 0 && longitude == 0) || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(MyApplication.getInstance(), Locale.ENGLISH)
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return addresses.get(0).getCountryCode().toUpperCase(Locale.ENGLISH);
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(String countryCode) {
        listener.onResult(countryCode);
    }
}
