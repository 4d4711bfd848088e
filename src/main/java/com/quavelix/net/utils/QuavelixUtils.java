package com.quavelix.net.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavelix.net.ConfirmActivity;
import com.quavelix.net.GcmBroadcastReceiver;
import com.quavelix.net.R;
import com.quavelix.net.manager.ConnectionManager;
import com.quavelix.net.modal.Contacts;
import com.xabber.android.data.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Static helpers shared by the screens, services and managers.
 */
public class QuavelixUtils {

    // Public half of the sign-up key pair (X.509, Base64); the app server holds the private half.
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhI/NYtTi/CljnI/L6oIvVmoibNqkLRJjIgsI/oznh0U+Z7U1zfFcBh4yJsg9j7zZSpH8+hJ8uWSfEuhGLjjoPTu9BvZ/9A0A4yzfVPCME+0p6U9XK1hE9+E03hLhSeG0YbIsuAXJ0GHmIhhbUj3DFRSCdTp0+zsRl00Sjf/xCsDrAKHujhM3iXcp+ap6A/53LXE1HNV8iH5NuUFDY3MqQ3euNA964KYOegJqMg/EC06LVbd7k/+UYAxQESpNWwBYxuIJYOVmVLkHphudxBTcoOsgTLzLwXmAqF3dIQYp7eW45hjzkCCtjR02FNV6hCwT8yAMySJ7zsk4YJE3l8SWQIDAQAB";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    // 2048-bit key: PKCS#1 v1.5 takes at most 245 plain bytes and gives 256 cipher bytes per block.
    private static final int RSA_PLAIN_BLOCK = 245;
    private static final int RSA_CIPHER_BLOCK = 256;
    // Largest side of a bitmap that makeBitemap gives back.
    private static final int MAX_IMAGE_SIDE = 1024;
    private static final String COUNTRY_CODE_KEY = "country_code";

    // ---- preferences ----

    public static String getValueFromPreference(Context context, String key) {
        return GcmBroadcastReceiver.getICustomerFromPreference(context, key);
    }

    public static String getICustomerFromPreference(Context context, String key) {
        return GcmBroadcastReceiver.getICustomerFromPreference(context, key);
    }

    public static void updatePreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    // The X-API-KEY value given at sign-up; "" before that.
    public static String getAccessToken(Context context) {
        return getValueFromPreference(context, context.getString(R.string.access_token));
    }

    // Forgets the user: the default preferences and the app settings file.
    public static void clearPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        context.getSharedPreferences("QUAVELIX_PREF", Context.MODE_PRIVATE).edit().clear().commit();
    }

    // The profile picture that ProfileActivity saves.
    public static void deleteProfile() {
        new File(Environment.getExternalStorageDirectory(), "Quavelix/ProfilePic.jpg").delete();
    }

    // ---- server, network, device ----

    public static String getHttpURLByCallId(String apiCallName) {
        return QuavelixConstants.SERVER_URL + apiCallName;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionManager.getInstance().isNetworkAvailable(context);
    }

    // The device id, or the Android id where the platform withholds it.
    public static String getIMEI(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id != null && !id.isEmpty()) {
                return id;
            }
        } catch (SecurityException e) {
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getApplicationVersion(Context context) {
        return ConfirmActivity.getApplicationVersion(context);
    }

    // ---- hashing and the sign-up encryption ----

    // 32 lowercase hex digits.
    public static String makeMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The sign-up body for the server: UTF-8, encrypted in 245-byte blocks with the public key, Base64.
    public static String RSAEncrypt(String plain) throws Exception {
        byte[] out = rsa(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), RSA_PLAIN_BLOCK);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    // The server's sign-up result: Base64 of 256-byte blocks made with the private key.
    public static String RSADecrypt(String encrypted) throws Exception {
        byte[] out = rsa(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP), RSA_CIPHER_BLOCK);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] rsa(int mode, byte[] input, int block) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }

    // ---- phone numbers ----

    // Keeps '+' and digits.
    public static String removeSpecialCharacters(String number) {
        return number.replaceAll("[^+0-9]", "");
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    // Registration stores the calling code ("44"); libphonenumber wants its region ("GB"), "ZZ" if none.
    public static String getCountryCodeFromPreference(Context context, String key) {
        String code = getValueFromPreference(context, key).replaceAll("[^0-9]", "");
        int callingCode = code.isEmpty() || code.length() > 3 ? 0 : Integer.parseInt(code);
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(callingCode);
    }

    // A national number's trunk 0 gives way to the user's calling code: "07700900123" -> "447700900123".
    public static String checkIfCountryCodeNotExist(Context context, String number) {
        if (number != null && number.startsWith("0") && !number.startsWith("00")) {
            String code = getValueFromPreference(context, COUNTRY_CODE_KEY).replaceAll("[^0-9]", "");
            if (!code.isEmpty()) {
                return code + number.substring(1);
            }
        }
        return number;
    }

    // International form ("+447700900123"); throws on text that is no phone number.
    public static String formatPhoneNumbers(Context context, String number) throws NumberParseException {
        return PhoneNumberUtil.getInstance().format(parse(context, number), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    // A valid number in international form; any other number as given.
    public static String checkPhoneNumber(Context context, String number) throws NumberParseException {
        Phonenumber.PhoneNumber parsed = parse(context, number);
        return PhoneNumberUtil.getInstance().isValidNumber(parsed)
                ? PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164) : number;
    }

    public static boolean isValidPhoneNumber(Context context, String number) {
        try {
            return PhoneNumberUtil.getInstance().isValidNumber(parse(context, number));
        } catch (NumberParseException e) {
            return false;
        }
    }

    // Read in the user's own region when it has no '+'.
    private static Phonenumber.PhoneNumber parse(Context context, String number) throws NumberParseException {
        return PhoneNumberUtil.getInstance().parse(number, getCountryCodeFromPreference(context, COUNTRY_CODE_KEY));
    }

    // The DID of the app user who has this phone number; any other number (or a DID) comes back as given.
    public static String getDIDNumber(MyApplication application, Context context, String number) {
        if (number == null || number.isEmpty()) {
            return number;
        }
        String wanted = internationalDigits(context, number);
        for (Contacts contact : application.getMyQuavelixContacts()) {
            if (contact.getDID() != null && contact.getPhNumber() != null
                    && internationalDigits(context, contact.getPhNumber()).equals(wanted)) {
                return contact.getDID();
            }
        }
        return number;
    }

    // Whether the number is, or belongs to, the user's own DID.
    public static boolean isSameDID(MyApplication application, String number, String ownDid) {
        return ownDid != null && !ownDid.isEmpty() && ownDid.equals(getDIDNumber(application, application, number));
    }

    // Digits with the calling code first: "+44 7700", "0044 7700" and "07700" all give "447700" (for "44").
    private static String internationalDigits(Context context, String number) {
        String digits = removeSpecialCharacters(number).replace("+", "");
        if (digits.startsWith("00")) {
            return digits.substring(2);
        }
        return checkIfCountryCodeNotExist(context, digits);
    }

    // The name of the device contact with this number, null if none.
    public static String getContactNameByNumber(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return queryFirst(context, uri, ContactsContract.PhoneLookup.DISPLAY_NAME, null, null);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- images and files ----

    // Decodes JPEG/PNG bytes, halved until no side exceeds MAX_IMAGE_SIDE.
    public static Bitmap makeBitemap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // Writes the bitmap as a JPEG into the app's cache directory.
    public static File saveToCacheFile(Bitmap bitmap) throws IOException {
        File file = new File(MyApplication.getInstance().getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    // File path of a picked image (a media or file URI), null if unknown.
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryFirst(context, uri, MediaStore.Images.Media.DATA, null, null);
    }

    // File path of an image picked through the documents provider ("image:<id>").
    public static String getNewDevicesPath(Context context, Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        return queryFirst(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID + "=?", new String[]{id.substring(id.indexOf(':') + 1)});
    }

    // The column of the first row that the query finds, null if none.
    private static String queryFirst(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- keyboard, notifications, dialogs ----

    public static void forceHideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openKeyboard(Context context, View view) {
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // Shows the keyboard for the focused view, or for the window once it gets focus.
    public static void openForcedKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void clearNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    // Asks for a store rating; "Rate now" and "No, thanks" end the asking ("showRateUs" false).
    public static void showRateUsDialog(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage("Enjoying " + activity.getString(R.string.app_name) + "? Please rate us on the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("showRateUs", false).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("showRateUs", false).commit();
                    }
                })
                .show();
    }
}
