/*
 * Hosts the app's whole screen flow: a six-tab footer, a content frame, and one Stack<Fragment>
 * per SliderMenu value in stacks, with currentMenu choosing the live stack. switchContent and
 * pushFragments push onto that stack and replace the frame. popFragments, onlypopFragment and the
 * per-fragment Back handlers reached from onBackPressed unwind it. onCreate must run
 * intializeWidget, setListner and startApp in that order before anything reads stacks, then starts
 * services, GCM registration, the contacts observer and the async currency and contact fetches.
 * Call state drives the calling bar and chronometer; onResume and onStop report online status and
 * re-register SIP and chat as needed.
 */
package com.quavelix.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.portsip.PortSipSdk;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.notice.Notice;
import com.quavelix.net.bl.CallerIdBL;
import com.quavelix.net.bl.GcmRegisterBL;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.fragments.AboutUsFragment;
import com.quavelix.net.fragments.AudioCallFragment;
import com.quavelix.net.fragments.BuyCreditFragment;
import com.quavelix.net.fragments.CashUFragment;
import com.quavelix.net.fragments.ChatDetailFragment;
import com.quavelix.net.fragments.ChatFragment;
import com.quavelix.net.fragments.ContactsFragment;
import com.quavelix.net.fragments.CreditCardInfoFragment;
import com.quavelix.net.fragments.CreditPaymentFragment;
import com.quavelix.net.fragments.DetailContactFragment;
import com.quavelix.net.fragments.Feedback;
import com.quavelix.net.fragments.HistoryFragment;
import com.quavelix.net.fragments.ImagePagerFragment;
import com.quavelix.net.fragments.InstagramDetailItem;
import com.quavelix.net.fragments.InstagramRegistrationFragment;
import com.quavelix.net.fragments.InviteFragment;
import com.quavelix.net.fragments.KeypadFragment;
import com.quavelix.net.fragments.MakePaymentFragment;
import com.quavelix.net.fragments.MoreDetailFragment;
import com.quavelix.net.fragments.MoreFragment;
import com.quavelix.net.fragments.MyPlansListFragment;
import com.quavelix.net.fragments.NewPostFragment;
import com.quavelix.net.fragments.PaymentFragment;
import com.quavelix.net.fragments.PaymentTypeFragment;
import com.quavelix.net.fragments.PrivacyPolicyFragment;
import com.quavelix.net.fragments.ProfileFragment;
import com.quavelix.net.fragments.PromotionFragment;
import com.quavelix.net.fragments.RecentFragment;
import com.quavelix.net.fragments.SelectContactstFragment;
import com.quavelix.net.fragments.SkrillFragment;
import com.quavelix.net.fragments.SocialFeedDetailFragment;
import com.quavelix.net.fragments.SocialFeedListFragment;
import com.quavelix.net.fragments.SubscriptionListFragment;
import com.quavelix.net.fragments.TariffFragment;
import com.quavelix.net.fragments.QuavelixCreditFragment;
import com.quavelix.net.fragments.QuavelixListContactsFragment;
import com.quavelix.net.fragments.QuavelixProductsFragment;
import com.quavelix.net.fragments.QuavelixSubscribeDetail;
import com.quavelix.net.fragments.VideoCallFragment;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.ChatListener;
import com.quavelix.net.interfaces.ContactsInterface;
import com.quavelix.net.interfaces.CurrencyConverterInterface;
import com.quavelix.net.manager.ContactsObserver;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.manager.RegistrationManager;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.modal.ChatName;
import com.quavelix.net.modal.CurrencyConverter;
import com.quavelix.net.modal.Feed;
import com.quavelix.net.modal.Resource;
import com.quavelix.net.modal.SelectContact;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.tasks.ContactsTask;
import com.quavelix.net.tasks.CurrencyTask;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixConstants.FragmentAnimation;
import com.quavelix.net.utils.QuavelixConstants.SliderMenu;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.message.MessageManager;
import com.xabber.android.data.message.OnChatChangedListener;
import com.xabber.android.data.roster.PresenceManager;
import com.xabber.android.data.roster.RosterManager;
import com.xabber.android.ui.adapter.AccountTypeAdapter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import static com.quavelix.net.utils.QuavelixConstants.COMING_FROM_NOTIF;
import static com.quavelix.net.utils.QuavelixConstants.IS_FIRSTTIME_LOAD;
import static com.quavelix.net.utils.QuavelixConstants.IS_ONLINE;
import static com.quavelix.net.utils.QuavelixConstants.NOTIF_DATA;
import static com.quavelix.net.utils.QuavelixConstants.currenHistoryTab;
import static com.quavelix.net.utils.QuavelixConstants.currenTab;
import static com.quavelix.net.utils.QuavelixConstants.description;
import static com.quavelix.net.utils.QuavelixConstants.sipServerAddress;
import static com.quavelix.net.utils.QuavelixConstants.sipServerPort;

public class MainActivity extends AppCompatActivity implements android.view.View.OnClickListener, ChatListener,
        OnChatChangedListener {

    // Utilities
    public HashMap<String, Stack<Fragment>> stacks;
    /**
     * Holds only the first ContactsFragment, keyed by the CONTACTS menu name followed by the fully
     * qualified ContactsFragment class name; startApp, setChatTab and setChatTabViaPush build the
     * same key to read it back.
     */
    public HashMap<String, Fragment> allFragments;
    /**
     * Name of the active tab's SliderMenu value and key into stacks. It stays null until startApp
     * takes its normal path or setChatTab sets it, so stackSize returns 0 in that window.
     */
    public String currentMenu;

    // Fragments
    private Fragment content, frag;

    // TextViews and ImageViews
    private TextView textViewHome, textViewKeypad, textViewChat, textViewSocial, textViewRecents, textViewMore,
            text_view_calling;
    private ImageView imageViewHome, imageViewKeypad, imageViewChat, imageViewSocial, imageViewRecents, imageViewMore;

    // Layouts
    private LinearLayout linearLayoutContacts, linearLayoutKeypad, linearLayoutChat, linearLayoutSocial,
            linearLayoutRecents, linearLayoutMore, bottomLayout;
    /**
     * Looked up from the same view id as bottomLayout in setListner, so both fields refer to the
     * one footer view.
     */
    public LinearLayout layoutFooter;
    public View foterLine;
    // Fonts
    private Typeface myTypeface_neue_regular;

    private GoogleCloudMessaging gcm;
    private String SENDER_ID;

    private String regid;
    private final String TAG = MainActivity.class.toString();

    private Spinner accountTypeView;
    /**
     * The default ringtone URI is resolved at field initialisation; intializeWidget turns it into
     * the ring field.
     */
    private Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    private Ringtone ring;

    private final int MENU_QUIT = 0;
    private RelativeLayout callingBar;
    private Chronometer chrono;
    private String name;
    private String id;
    /**
     * The position and scrollY fields are set back to 0 together when the Contacts tab is chosen
     * and when Back reaches a ContactsFragment.
     */
    public int positionContacts = 0;
    public int positionQuavelix = 0;
    public int positionFavourite = 0;
    public int scrollYContacts = 0;
    public int scrollYQuavelix = 0;
    public int scrollYFavourite = 0;
    public boolean scrollStatus = false;
    public String number = "";
    public boolean statusPaymentNumber = false;
    public boolean statusPaymentReSubscribe = false;
    /**
     * Set only by pushes: a SLIDE_LEFT push records SLIDE_RIGHT and a SLIDE_UP push records
     * SLIDE_DOWN; NONE and SLIDE_RIGHT leave it alone. Pops read it to choose push-down versus
     * slide-right animations, and nothing resets it after a pop.
     */
    public FragmentAnimation fragmentAnimation;
    public Feed feedDetailNode;
    private PortSipLogin portSipLogin;
    /**
     * offline fills mSipSdk from MyApplication before it unregisters.
     */
    private PortSipSdk mSipSdk, sdk;
    /**
     * Null until the CurrencyTask callback arrives; until then getCurrencyConverter returns null
     * and getMultiplyFactor returns 1.
     */
    private CurrencyConverter currencyConverter;
    /**
     * Both lists stay null until ContactsTask calls back, and the public getters return them as
     * they are.
     */
    private ArrayList<SelectContact> selectContacts;
    private ArrayList<SelectContact> selectEmails;

    /**
     * The process-wide handler found when onCreate ran; exceptionHandler forwards crashes to it
     * and onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Kept so onDestroy can unregister the same instance that setContactsObserver registered.
     */
    private ContactsObserver contactsObserver;

    /**
     * Installed process-wide in onCreate. finish() sits in finally so that the activity closes
     * even if collecting device details throws; the crash then goes on to the handler that this
     * one replaced.
     */
    Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Device fields are read only to build a report line; the crash itself is logged with
            // its stack trace below.
            try {
                String deviceOS = Build.VERSION.RELEASE;
                String device = Build.DEVICE;
                String model = Build.MODEL;
                String product = Build.PRODUCT;

                String s = "<html><h1>Phone info : " + device + " OS: " + deviceOS + " model: " + model + " product: "
                        + product + "\nApplication Version: " + QuavelixUtils.getApplicationVersion(getApplicationContext());
                Log.e(TAG, "UncaughtException: ", ex);
            } catch (Exception err) {
                // If collecting the device details throws, this still logs the original crash's
                // message alongside the new error.
                Log.e(TAG, "Error, " + ex.getMessage(), err);
            } finally {
                finish();
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The order of steps matters: views are bound before listeners and tab colours use them,
     * stacks exist before any notification routing, and DatabaseManager is ready before the
     * services and the chat listener can write to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here because registerInBackground passes it to GCM and may run later on a
        // background thread.
        SENDER_ID = getResources().getString(R.string.sender_id);
        // Shared marker set to this activity's name while it is created or resumed; onPause clears
        // it to an empty string.
        MyApplication.notification_data = "MainActivity";
        // The previous handler is saved before replacing it, so the crash path can chain to it and
        // onDestroy can restore it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        setContentView(R.layout.activity_main);
        // Must come before setListner, which attaches listeners to the layouts found here, and
        // before startApp, which recolours textViewHome.
        intializeWidget();
        // Shared static flag that is set to true on every creation of this activity.
        IS_FIRSTTIME_LOAD = true;
        setupActionBar();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            bundle.toString();
        }
        // Also assigns bottomLayout, which showBottomLayout, hideBottomLayout and
        // getBottomLayoutHeight depend on.
        setListner();
        // Builds stacks and shows the first screen; onClick, onResume and every stack helper fail
        // with a null map if this has not run.
        startApp();

        // Analytics setup is wrapped so that any failure in it cannot stop start-up.
        try {
            setAppseeSettings();
        } catch (Exception e) {
        }

        // Initialised before the services start and before the message listener below can reach
        // setChat, which calls DatabaseManager.getInstance.
        DatabaseManager.init(this);
        startService(new Intent(this, GetBalanceService.class));
        startService(new Intent(this, QuavelixContactsService.class));
        // Hands this activity, as a ChatListener, to the message manager so that incoming messages
        // arrive through setChat.
        MessageManager.getInstance().startListener(this);

        // GCM is set up only when checkPlayServices returns true; otherwise that method has
        // already shown a repair dialog or finished the activity.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            QuavelixUtils.getICustomerFromPreference(getApplicationContext(), getString(R.string.i_customer));
            regid = getRegistrationId(this);

            // getRegistrationId returns an empty string both when nothing is stored and after an
            // app version change, so registration runs again in either case.
            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        // May show the call dialog when a description arrives through the intent or the shared
        // constant.
        callingDialog();

        // A failure while registering the contacts observer is swallowed so the rest of onCreate
        // still runs.
        try {
            setContactsObserver();
        } catch (Exception e) {
        }
        // The contact, currency, update and rate-us checks all run last; the first three deliver
        // their results later through callbacks.
        fetchSelectableContacts();
        getCurrencies();
        checkUpdateApp();
        checkRateUsStatus();
    }

    private void setAppseeSettings() {
        setUserId();
    }

    /**
     * Tags the EasyTracker with the value QuavelixUtils.getIMEI returns as the user id and sends a
     * UX Sign In event. It runs on every onCreate through setAppseeSettings.
     */
    public void setUserId() {
        Tracker t = EasyTracker.getInstance(this);
        t.set("&uid", QuavelixUtils.getIMEI(this));
        t.send(MapBuilder.createEvent("UX", "Sign In", null, null).build());
    }

    /**
     * Configures the update checker to report with a dialog after two successful checks; any
     * exception from it is ignored.
     */
    private void checkUpdateApp() {
        try {
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.setNotice(Notice.DIALOG);
            updateChecker.setSuccessfulChecksRequired(2);
            updateChecker.start();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the asynchronous currency fetch; the callback only stores the result, so readers must
     * tolerate null until it lands.
     */
    private void getCurrencies() {

        try {
            CurrencyTask currencyTask = new CurrencyTask(new CurrencyConverterInterface() {
                @Override
                public void onGetCurrenciesList(CurrencyConverter responseObject) {
                    currencyConverter = responseObject;
                }
            });
            currencyTask.getCurrencies();
        } catch (Exception e) {
        }

    }

    /**
     * Returns null unless the converter, its list and the list's resources are all present, so
     * callers must null-check the result.
     */
    public List<Resource> getCurrencyConverter() {
        List<Resource> resources = null;
        if (currencyConverter != null && currencyConverter.getList() != null &&
                currencyConverter.getList().getResources() != null) {
            resources = currencyConverter.getList().getResources();
        }
        return resources;
    }

    /**
     * Despite the name, returns the ISO 4217 currency code of the configuration locale; a de_DE
     * locale gives EUR. Currency.getInstance throws for a locale with no country, such as plain
     * en, and the catch then falls back to USD.
     */
    public String getCurrentLocale() {
        String currencyCode = "USD";
        try {
            Locale current = getResources().getConfiguration().locale;
            Currency currency = Currency.getInstance(current);
            currencyCode = currency.getCurrencyCode();
        } catch (Exception e) {
            currencyCode = "USD";
        }
        return currencyCode;
    }

    /**
     * Takes the price of the first resource whose symbol matches getCurrentLocale's code, ignoring
     * case. For example, a symbol of eur with price 0.92 and code EUR gives 0.92. A missing field
     * or an unparsable price throws inside the try and leaves the factor at 0.
     */
    public double getMultiplyFactor() {
        double multiplyFactor = 0;
        try {
            if (getCurrencyConverter() != null && getCurrencyConverter().size() > 0) {
                for (int i = 0; i < getCurrencyConverter().size(); i++) {
                    if (getCurrencyConverter().get(i).getResource().getFields().getSymbol() != null &&
                            getCurrencyConverter().get(i).getResource().getFields().getSymbol().equalsIgnoreCase("" + getCurrentLocale())) {
                        multiplyFactor = Double.parseDouble(getCurrencyConverter().get(i).getResource().getFields().getPrice());
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Written as not greater than zero so that 0, negative prices and NaN all fall back to 1;
        // a price of 0 yields 1, not 0.
        if (!(multiplyFactor > 0)) {
            multiplyFactor = 1;
        }
        return multiplyFactor;

    }

    /**
     * Visibility changes swallow exceptions, which covers calls made before setListner has
     * assigned bottomLayout.
     */
    public void showBottomLayout() {
        try {
            bottomLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideBottomLayout() {
        try {
            bottomLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 until the footer has been laid out; unlike show and hide, this is not guarded
     * against an unassigned bottomLayout.
     */
    public int getBottomLayoutHeight() {
        return bottomLayout.getHeight();
    }

    /**
     * Restarts the contacts service: stop now, start again 5000 ms later. The Handler binds to the
     * calling thread's Looper, so this must be called from a thread that has one, such as the main
     * thread.
     */
    public void updateContacts() {
        stopService(new Intent(this, QuavelixContactsService.class));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(MainActivity.this, QuavelixContactsService.class));
            }
        }, 5000);
    }

    /**
     * The handler passed to ContactsObserver only logs messages; returning false lets Handler's
     * own handleMessage run as well.
     */
    private void setContactsObserver() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.i("handler: ", "handler " + msg.toString());
                // Returning false marks the message as not handled by this callback.
                return false;
            }
        });

        // Register ContentObserver; onDestroy unregisters it
        contactsObserver = new ContactsObserver(this, handler);

        // notifyForDescendants is true, so changes under any URI below Contacts.CONTENT_URI are
        // reported. The immediate notifyChange names this observer as the originator, so the
        // observer hears it only if it opts into self notifications.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // content changed
        getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, contactsObserver);
    }

    private void setBilling() {
    }

    /**
     * Runs the dialog path only when the intent has extras or the shared description is not empty.
     * If extras exist but description is empty, neither inner branch runs.
     */
    public void callingDialog() {
        if (getIntent().getExtras() != null || !description.isEmpty()) {
            // Intent path: needs a description extra and a non-empty shared description; the
            // message comes from the extra, and the shared value is left as it is.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("description") && !description.isEmpty()) {
                String message = getIntent().getStringExtra("description");
                MyApplication.getInstance().setMainActivityContext(this);
                MyApplication.getInstance().showcallDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton("" + getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton("" + getString(R.string.txt_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create();

            } else if (!description.isEmpty()) {
                // Shared-constant path: the message is copied, then description is cleared so this
                // branch fires only once per value set.
                String message = description;
                MyApplication.getInstance().setMainActivityContext(this);
                MyApplication.getInstance().showcallDialog();
                // Both branches point MyApplication at this activity before showcallDialog, then
                // build an AlertDialog whose yes and no buttons only cancel it.
                description = "";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton("" + getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton("" + getString(R.string.txt_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create();

            }
        }
    }

    /**
     * activityStart here pairs with activityStop in onStop, so EasyTracker sees the visible span
     * of this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    private void setupActionBar() {
    }

    /**
     * Logs the Base64 of a SHA digest (SHA-1 in the JCA naming) for each signing certificate of
     * this package. Lookup and digest errors are ignored.
     */
    private void gettingKeyHashes() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.quavelix.net",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new MessageDigest is created per signature, so each hash covers one
                // certificate only.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // Registration runs on an AsyncTask because gcm.register blocks on the network; the three
        // null arguments are unused Void parameters.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }

                    // regid is assigned before sendRegistrationIdToBackend, which reads the field
                    // rather than a parameter.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // Both the backend send and storeRegistrationId run on the background thread,
                    // after a successful register.
                    sendRegistrationIdToBackend();
                    // Persist the regID - no need to register again.
                    storeRegistrationId(MainActivity.this, regid);
                } catch (IOException ex) {
                    // On IOException nothing is stored, so the next onCreate finds an empty id and
                    // tries again.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            // The outcome message is dropped; success or failure leaves no trace on screen.
            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /*
     * Sends the registration ID to the backend.
     */
    private void sendRegistrationIdToBackend() {
        // Posts device_token, device_type android and i_account to user/registerDevice. The
        // i_account value is read from preferences under the i_customer key. Every callback
        // ignores its response, and JSON or call errors are swallowed, so a failed send is not
        // retried until registration runs again.
        JSONObject body = new JSONObject();
        try {
            body.put("device_token", regid);
            body.put("device_type", "android");
            body.put("i_account", QuavelixUtils.getICustomerFromPreference(getApplicationContext(),
                    getString(R.string.i_customer)));
            GcmRegisterBL.sendRegistrationIdToBackend(this, body, "user/registerDevice", new APIResultInterface() {

                @Override
                public void onResult(String response) {
                }

                @Override
                public void onFailure(String response) {
                }

                @Override
                public void onFailureMessage(String response) {

                }
            }, false);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // commit writes synchronously, which is acceptable here because registerInBackground calls
        // this from its worker thread.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = QuavelixUtils.getApplicationVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // The version is saved with the id so that getRegistrationId can discard the id after an
        // update.
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A missing stored version defaults to Integer.MIN_VALUE, which never equals a real
        // version code. Example: an id saved at version 12 read under version 13 returns an empty
        // string and forces re-registration.
        int currentVersion = QuavelixUtils.getApplicationVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // A private file named after this class's simple name, separate from the default
        // SharedPreferences used elsewhere in this activity.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Called through the UI listener added in onResume and removed in onPause. Only an open
     * ChatDetailFragment on top of the current tab is refreshed.
     */
    @Override
    public void onChatChanged(String account, String user, boolean incoming) {

        // lastElement throws NoSuchElementException on an empty stack, and this method does not
        // catch it.
        frag = stacks.get(currentMenu).lastElement();
        if (frag instanceof ChatDetailFragment) {
            ((ChatDetailFragment) frag).updateChat();
        }
    }

    // Initializes the widgets of the app
    private void intializeWidget() {

        // Imageview Initialize
        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewKeypad = (ImageView) findViewById(R.id.imageViewKeypad);
        imageViewChat = (ImageView) findViewById(R.id.imageViewChat);
        imageViewSocial = (ImageView) findViewById(R.id.imageViewSocial);
        imageViewRecents = (ImageView) findViewById(R.id.imageViewRecents);
        imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
        // Calling Typeface to change the font of the textviews
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(this);
        // Each footer label gets the regular font; the calling bar's text uses it too.
        textViewHome = (TextView) findViewById(R.id.textViewHome);
        textViewKeypad = (TextView) findViewById(R.id.textViewKeypad);
        textViewChat = (TextView) findViewById(R.id.textViewChat);
        textViewSocial = (TextView) findViewById(R.id.textViewSocial);
        textViewRecents = (TextView) findViewById(R.id.textViewRecents);
        textViewMore = (TextView) findViewById(R.id.textViewMore);
        text_view_calling = (TextView) findViewById(R.id.text_view_calling);
        textViewHome.setTypeface(myTypeface_neue_regular);
        textViewKeypad.setTypeface(myTypeface_neue_regular);
        textViewChat.setTypeface(myTypeface_neue_regular);
        textViewSocial.setTypeface(myTypeface_neue_regular);
        textViewRecents.setTypeface(myTypeface_neue_regular);
        textViewMore.setTypeface(myTypeface_neue_regular);
        text_view_calling.setTypeface(myTypeface_neue_regular);
        // Layout initialize
        layoutFooter = (LinearLayout) findViewById(R.id.relativeLayoutFooter);
        // The footer line view is exposed publicly alongside layoutFooter.
        foterLine = findViewById(R.id.drawLine);

        linearLayoutContacts = (LinearLayout) findViewById(R.id.linearLayoutContacts);
        linearLayoutKeypad = (LinearLayout) findViewById(R.id.linearLayoutKeypad);
        linearLayoutChat = (LinearLayout) findViewById(R.id.linearLayoutChat);
        linearLayoutSocial = (LinearLayout) findViewById(R.id.linearLayoutSocial);
        linearLayoutRecents = (LinearLayout) findViewById(R.id.linearLayoutRecents);
        linearLayoutMore = (LinearLayout) findViewById(R.id.linearLayoutMore);
        // The chronometer and calling text share the calling bar; setTextView switches which of
        // the two is visible.
        chrono = (Chronometer) findViewById(R.id.chrono);
        callingBar = (RelativeLayout) findViewById(R.id.rl_is_calling);
        // Hidden at start: only showNotifcationBar makes it visible, and taps on it reach
        // onClick's rl_is_calling case.
        callingBar.setVisibility(View.GONE);
        callingBar.setOnClickListener(this);
        // The ringtone is resolved once from the default URI captured in the field initialiser.
        ring = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
    }

    // Sets on click listener to the footer layouts
    private void setListner() {
        // Uses the same view id as layoutFooter in intializeWidget.
        bottomLayout = (LinearLayout) findViewById(R.id.relativeLayoutFooter);
        linearLayoutContacts.setOnClickListener(this);
        linearLayoutKeypad.setOnClickListener(this);
        linearLayoutChat.setOnClickListener(this);
        linearLayoutSocial.setOnClickListener(this);
        linearLayoutRecents.setOnClickListener(this);
        linearLayoutMore.setOnClickListener(this);
    }

    /**
     * Each footer tab either pops the call screen, when that tab is already current, or switches
     * to it. Switching clears the stack of the tab being left, so returning to a tab always starts
     * at its root.
     */
    @Override
    public void onClick(View v) {

        // Dispatch is by view id; ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            // Tapping the calling bar opens the call screen through callAudioCalling with flag
            // false.
            case R.id.rl_is_calling:
                callAudioCalling(false);
                break;

            // The Contacts tab is the only one whose stack holds just its root fragment, without a
            // placeholder beneath it.
            case R.id.linearLayoutContacts:

                // When the tapped tab is already current, the only effect is to pop an
                // AudioCallFragment if one is on top.
                if (currentMenu == SliderMenu.CONTACTS.toString()) {
                    popCallScreen();
                    showNotifcationBar();
                } else {
                    // showNotifcationBar posts its check, so it reads the stack after this handler
                    // has pushed the new screen; its place within the branch does not change the
                    // result.
                    showNotifcationBar();
                    currenTab = 0;
                    currenHistoryTab = 0;
                    positionContacts = 0;
                    positionQuavelix = 0;
                    positionFavourite = 0;
                    scrollYContacts = 0;
                    scrollYQuavelix = 0;
                    scrollYFavourite = 0;
                    changeTabColor(textViewHome);
                    changeTabItemContacts();

                    // The leaving tab's stack is cleared before currentMenu moves, so the old
                    // tab's screens are dropped and not kept for later.
                    stacks.get(currentMenu).clear();
                    currentMenu = SliderMenu.CONTACTS.toString();
                    Bundle args = new Bundle();
                    args.putBoolean("status", true);
                    // The status argument set to true is the same one startApp passes to the
                    // initial ContactsFragment.
                    switchContent(currentMenu, ContactsFragment.newInstance(args), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            // The Keypad, Chat, Social, Recents and More branches share one pattern: recolour,
            // clear the old stack, switch menu, push a placeholder, then show the tab root.
            case R.id.linearLayoutKeypad:

                if (currentMenu == SliderMenu.KEYPAD.toString()) {
                    popCallScreen();
                    showNotifcationBar();
                } else {
                    showNotifcationBar();
                    changeTabItemKeypad();
                    changeTabColor(textViewKeypad);
                    // Clears the tab being left, then moves currentMenu to KEYPAD.
                    stacks.get(currentMenu).clear();
                    currentMenu = SliderMenu.KEYPAD.toString();
                    // A bare ContactsFragment placeholder sits under the tab root so that
                    // popFragments, which reads index size minus 2, has an entry below the root.
                    // Popping from the root therefore shows a ContactsFragment inside this tab.
                    stacks.get(currentMenu).push(new ContactsFragment());
                    switchContent(currentMenu, KeypadFragment.newInstance(), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            case R.id.linearLayoutChat:

                if (currentMenu == SliderMenu.CHAT.toString()) {
                    popCallScreen();
                    showNotifcationBar();
                } else {
                    showNotifcationBar();
                    changeTabItemChat();
                    changeTabColor(textViewChat);
                    stacks.get(currentMenu).clear();
                    currentMenu = SliderMenu.CHAT.toString();
                    stacks.get(currentMenu).push(new ContactsFragment());
                    switchContent(currentMenu, ChatFragment.newInstance(), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            case R.id.linearLayoutSocial:

                if (currentMenu == SliderMenu.SOCIAL.toString()) {
                    popCallScreen();
                    showNotifcationBar();
                } else {
                    showNotifcationBar();
                    changeTabItemSocial();
                    changeTabColor(textViewSocial);
                    stacks.get(currentMenu).clear();
                    currentMenu = SliderMenu.SOCIAL.toString();
                    stacks.get(currentMenu).push(new ContactsFragment());
                    switchContent(currentMenu, SocialFeedListFragment.newInstance(), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            case R.id.linearLayoutRecents:

                if (currentMenu == SliderMenu.RECENTS.toString()) {
                    popCallScreen();
                    showNotifcationBar();

                } else {
                    showNotifcationBar();
                    changeTabItemRecents();
                    changeTabColor(textViewRecents);
                    stacks.get(currentMenu).clear();
                    currentMenu = SliderMenu.RECENTS.toString();
                    stacks.get(currentMenu).push(new ContactsFragment());
                    switchContent(currentMenu, RecentFragment.newInstance(), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            case R.id.linearLayoutMore:

                // The More tab maps to SliderMenu.SETTING, not a MORE value.
                if (currentMenu == SliderMenu.SETTING.toString()) {
                    popCallScreen();
                    showNotifcationBar();
                } else {
                    changeTabItemMore();
                    changeTabColor(textViewMore);
                    stacks.get(currentMenu).clear();
                    // Here the bar check comes after the clear, but since it is posted the outcome
                    // matches the other branches.
                    showNotifcationBar();
                    currentMenu = SliderMenu.SETTING.toString();
                    stacks.get(currentMenu).push(new ContactsFragment());
                    switchContent(currentMenu, MoreFragment.newInstance(), true, FragmentAnimation.NONE);
                    hideKeyboardManually();
                }
                break;

            default:
                break;
        }
    }

    // Pushing home fragment at the first screen
    public void startApp() {

        // Both maps are rebuilt from scratch each time, and every SliderMenu value gets an empty
        // stack so that stacks.get never returns null for a known menu.
        allFragments = new HashMap<String, Fragment>();
        stacks = new HashMap<String, Stack<Fragment>>();

        for (SliderMenu menu : SliderMenu.values()) {
            stacks.put(menu.toString(), new Stack<Fragment>());
        }

        Bundle args = new Bundle();
        args.putBoolean("status", true);

        ContactsFragment contactsFragment = ContactsFragment.newInstance(args);
        // The key is the CONTACTS name directly followed by the class's fully qualified name.
        allFragments.put(SliderMenu.CONTACTS.toString() + ContactsFragment.class.getName().toString(), contactsFragment);
        // Path 1 is the normal Contacts start; path 2 is taken when getNewIntent has flagged a
        // notification.
        int switchToFragment = 1;
        // The flag is cleared here so that the onResume that follows does not route the same
        // notification again.
        if (COMING_FROM_NOTIF) {
            COMING_FROM_NOTIF = false;
            switchToFragment = 2;
        }
        switch (switchToFragment) {
            case 1:
                currentMenu = SliderMenu.CONTACTS.toString();
                content = allFragments.get(SliderMenu.CONTACTS.toString() + ContactsFragment.class.getName().toString());
                // Colour and icon are set directly, not through changeTabColor, so the other tabs
                // keep the colours the layout gave them.
                textViewHome.setTextColor(getResources().getColor(R.color.backgound_app_blue));
                imageViewHome.setImageResource(R.drawable.contacts_c);
                stacks.get(currentMenu).push(content);
                // The first screen is pushed by hand and shown with replace, which matches what
                // switchContent would do.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, content).commit();
                break;

            case 2:
                // openChat reaches setChatTab with currentMenu still null, which then sets up the
                // Contacts tab before switching to Chat.
                openChat();
                break;
        }
    }

    /**
     * Reads a string from the default SharedPreferences and returns an empty string when the key
     * is missing; used here for the did and i_customer keys.
     */
    private String getICustomerFromPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    /**
     * Opens the chat named by NOTIF_DATA. When it is empty nothing happens, and any exception is
     * swallowed.
     */
    private void openChat() {
        COMING_FROM_NOTIF = false;
        try {

            // NOTIF_DATA is the number taken from the notification URI in getNewIntent.
            if (!NOTIF_DATA.isEmpty()) {
                String name;
                String phoneNumber = NOTIF_DATA;
                // The contact name is looked up from the number; an empty result falls back to the
                // number itself.
                name = MyApplication.getInstance().getContactName(phoneNumber);
                if (name.isEmpty()) {
                    name = phoneNumber;
                }
                try {

                    ArrayList<String> selectedGroups = new ArrayList<>();
                    // Adds the sender to the roster and asks for a presence subscription, with
                    // both ids built from this account's did preference and the sender number.
                    RosterManager.getInstance().createContact(getICustomerFromPreference
                            (getString(R.string.did)) + "@messaging.example", NOTIF_DATA + "@messaging.example", "", selectedGroups);

                    PresenceManager.getInstance().requestSubscription(getICustomerFromPreference
                            (getString(R.string.did)) + "@messaging.example", NOTIF_DATA + "@messaging.example");
                } catch (NetworkException e) {
                    // A NetworkException from either roster call is reported to MyApplication, and
                    // the chat screen still opens below.
                    MyApplication.getInstance().onError(e);
                }

                // Opens the chat detail screen under the Chat tab for this name and number.
                setChatTab(name, phoneNumber);
            }
        } catch (Exception e) {

        }
    }

    // Used for starting activity for result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not handled here go to super, so other results follow the default
        // FragmentActivity path.
        switch (requestCode) {

            // Results for code 140 are passed by hand to whatever fragment fills content_frame,
            // and only when RESULT_OK; cancelled results are dropped.
            case 140:
                if (resultCode == RESULT_OK) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;

            // 9000 is the request code passed to getErrorDialog in checkPlayServices. A
            // RESULT_CANCELED result closes the activity.
            case 9000:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // It checks if Google Play services is available so as to use GCM
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. Runs in onCreate and again on every onResume, so the
        // repair dialog can appear again each time the activity resumes while the problem remains.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-recoverable error shows the Play Services dialog with request code 9000,
            // which onActivityResult handles.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                // An unrecoverable device finishes the activity but still returns false to the
                // caller.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when there is no stack for currentMenu, which includes a null currentMenu since
     * HashMap.get(null) returns null here.
     */
    public int stackSize() {
        return stacks.get(currentMenu) != null ? stacks.get(currentMenu).size() : 0;
    }

    // This method is called with every fragment push to the stack
    public void switchContent(String tag, Fragment fragment, boolean shouldAdd, FragmentAnimation anim) {
        // content records the newest screen. With shouldAdd false the frame is replaced without a
        // stack entry, so Back then acts on the entry that was on top before.
        content = fragment;
        pushFragments(tag, fragment, shouldAdd, anim);

    }

    /**
     * Like pushFragments, but it adds instead of replacing, so the previous fragment stays in
     * content_frame underneath. onlypopFragment is the matching pop that reveals it again.
     */
    public void pushFragmentsRemaininstack(String tag, Fragment fragment, boolean shouldAdd, FragmentAnimation anim) {
        // The stack push happens before the try, so if the transaction fails the stack holds an
        // entry that never reached the screen.
        content = fragment;
        if (shouldAdd)
            stacks.get(tag).push(fragment);
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // SLIDE_LEFT enters from the right and records SLIDE_RIGHT; SLIDE_UP records
            // SLIDE_DOWN so that the pop plays the push-down animations.
            if (anim == FragmentAnimation.SLIDE_LEFT) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentAnimation = FragmentAnimation.SLIDE_RIGHT;
            }
            if (anim == FragmentAnimation.SLIDE_RIGHT) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }
            if (anim == FragmentAnimation.SLIDE_UP) {
                ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
                        R.anim.push_up_in, R.anim.push_up_out);
                fragmentAnimation = FragmentAnimation.SLIDE_DOWN;
            }

            // add with no tag and no back-stack entry: the activity's own stacks, not the
            // FragmentManager back stack, track navigation.
            ft.add(R.id.content_frame, fragment);

            ft.commit();

        } catch (Exception e) {
            // Transaction errors are logged and swallowed.
            Log.e(TAG, "pushFragment() error", e);
        }
    }

    /**
     * Shared by switchContent: an optional stack push, animations chosen as in
     * pushFragmentsRemaininstack, then a replace of content_frame.
     */
    private void pushFragments(String tag, Fragment fragment, boolean shouldAdd, FragmentAnimation anim) {
        if (shouldAdd)
            stacks.get(tag).push(fragment);
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (anim == FragmentAnimation.SLIDE_LEFT) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentAnimation = FragmentAnimation.SLIDE_RIGHT;
            }
            if (anim == FragmentAnimation.SLIDE_RIGHT) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }
            if (anim == FragmentAnimation.SLIDE_UP) {
                ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
                        R.anim.push_up_in, R.anim.push_up_out);
                fragmentAnimation = FragmentAnimation.SLIDE_DOWN;
            }

            // replace removes whatever was in the frame, including fragments that
            // pushFragmentsRemaininstack added beneath.
            ft.replace(R.id.content_frame, fragment).commit();

        } catch (Exception e) {
            Log.e(TAG, "pushFragment() error", e);
        }
    }

    // This method is used to go one fragment back from currently loaded fragment
    public void onlypopFragment() {

        // Needs at least two entries: with a single entry the index is -1 and elementAt throws
        // ArrayIndexOutOfBoundsException before anything is popped.
        int indx = stacks.get(currentMenu).size() - 2;
        Fragment fragment = stacks.get(currentMenu).elementAt(indx);
        stacks.get(currentMenu).pop();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // SLIDE_DOWN, left by a SLIDE_UP push, plays push-down; any other value plays slide-right.
        if (fragmentAnimation == FragmentAnimation.SLIDE_DOWN) {
            ft.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out,
                    R.anim.push_down_in, R.anim.push_down_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Only the fragment currently on show is removed and nothing new is added, so a fragment
        // added beneath it with pushFragmentsRemaininstack becomes visible again.
        Fragment oldFrag = manager.findFragmentById(R.id.content_frame);
        if (oldFrag != null) {
            ft.remove(oldFrag);
        }

        ft.commit();

    }

    // This method is used to pop one fragment out of the stack
    public void popFragments() {

        // Same precondition as onlypopFragment: the stack needs two or more entries. Example:
        // [ContactsFragment, KeypadFragment, AudioCallFragment] gives index 1, so KeypadFragment
        // replaces the frame and AudioCallFragment is popped.
        int indx = stacks.get(currentMenu).size() - 2;
        Fragment fragment = stacks.get(currentMenu).elementAt(indx);
        stacks.get(currentMenu).pop();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (fragmentAnimation == FragmentAnimation.SLIDE_DOWN) {
            ft.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out,
                    R.anim.push_down_in, R.anim.push_down_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // The entry below the old top is shown with a plain replace in a new transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

    }

    // This method is called if back button press
    @Override
    public void onBackPressed() {

        // With an empty stack Back is logged and ignored; this method never calls
        // super.onBackPressed itself.
        try {
            frag = stacks.get(currentMenu).lastElement();
        } catch (NoSuchElementException nse) {
            Log.e(TAG, nse.toString(), nse);
            // Returning here leaves the screen and stacks unchanged.
            return;
        }
        try {
            // While MyApplication's dialog is showing, Back is swallowed so that the dialog stays
            // up.
            if (MyApplication.getInstance() != null &&
                    MyApplication.getInstance().dialog != null
                    && MyApplication.getInstance().dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {

        }
        // Posted check: it runs after the fragment's own Back handling has changed the stack.
        showNotifcationBar();
        // Listed fragment types handle Back themselves; for a ContactsFragment the scroll state is
        // reset first.
        if (frag instanceof ContactsFragment) {

            currenTab = 0;
            currenHistoryTab = 0;
            positionContacts = 0;
            positionQuavelix = 0;
            positionFavourite = 0;
            scrollYContacts = 0;
            scrollYQuavelix = 0;
            scrollYFavourite = 0;

            ((ContactsFragment) frag).onBackPressed();

        } else if (frag instanceof DetailContactFragment) {
            ((DetailContactFragment) frag).onBackPressed();

        } else if (frag instanceof ChatDetailFragment) {
            ((ChatDetailFragment) frag).onBackPressed();
        } else if (frag instanceof AudioCallFragment) {
            ((AudioCallFragment) frag).onBackPressed();
        } else if (frag instanceof VideoCallFragment) {
            ((VideoCallFragment) frag).onBackPressed();
        } else if (frag instanceof MoreDetailFragment) {
            ((MoreDetailFragment) frag).onBackPressed();
        } else if (frag instanceof PaymentFragment) {
            ((PaymentFragment) frag).onBackPressed();

        } else if (frag instanceof SubscriptionListFragment) {
            ((SubscriptionListFragment) frag).onBackPressed();

        } else if (frag instanceof MyPlansListFragment) {
            ((MyPlansListFragment) frag).onBackPressed();

        } else if (frag instanceof QuavelixSubscribeDetail) {
            ((QuavelixSubscribeDetail) frag).onBackPressed();

        } else if (frag instanceof CreditCardInfoFragment) {
            ((CreditCardInfoFragment) frag).onBackPressed();

        } else if (frag instanceof InstagramDetailItem) {
            ((InstagramDetailItem) frag).onBackPressed();

        } else if (frag instanceof MakePaymentFragment) {
            ((MakePaymentFragment) frag).onBackPressed();

        } else if (frag instanceof PromotionFragment) {
            ((PromotionFragment) frag).onBackPressed();

        } else if (frag instanceof Feedback) {
            ((Feedback) frag).onBackPressed();

        } else if (frag instanceof InstagramRegistrationFragment) {
            ((InstagramRegistrationFragment) frag).onBackPressed();

        } else if (frag instanceof SocialFeedListFragment) {
            ((SocialFeedListFragment) frag).onBackPressed();

        } else if (frag instanceof SocialFeedDetailFragment) {
            ((SocialFeedDetailFragment) frag).onBackPressed();

        } else if (frag instanceof NewPostFragment) {
            ((NewPostFragment) frag).onBackPressed();

        } else if (frag instanceof PrivacyPolicyFragment) {
            ((PrivacyPolicyFragment) frag).onBackPressed();

        } else if (frag instanceof AboutUsFragment) {
            ((AboutUsFragment) frag).onBackPressed();

        } else if (frag instanceof ImagePagerFragment) {
            ((ImagePagerFragment) frag).onBackPressed();

        } else if (frag instanceof HistoryFragment) {
            ((HistoryFragment) frag).onBackPressed();

        } else if (frag instanceof PaymentTypeFragment) {
            ((PaymentTypeFragment) frag).onBackPressed();

        } else if (frag instanceof CreditPaymentFragment) {
            ((CreditPaymentFragment) frag).onBackPressed();
        } else if (frag instanceof QuavelixListContactsFragment) {
            ((QuavelixListContactsFragment) frag).onBackPressed();
        } else if (frag instanceof TariffFragment) {
            ((TariffFragment) frag).onBackPressed();
        } else if (frag instanceof BuyCreditFragment) {
            ((BuyCreditFragment) frag).onBackPressed();
        } else if (frag instanceof ProfileFragment) {
            ((ProfileFragment) frag).onBackPressed();
        } else if (frag instanceof SelectContactstFragment) {
            ((SelectContactstFragment) frag).onBackPressed();
        } else if (frag instanceof InviteFragment) {
            ((InviteFragment) frag).onBackPressed();
        } else if (frag instanceof QuavelixCreditFragment) {
            ((QuavelixCreditFragment) frag).onBackPressed();
        } else if (frag instanceof CashUFragment) {
            ((CashUFragment) frag).onBackPressed();
        } else if (frag instanceof SkrillFragment) {
            ((SkrillFragment) frag).onBackPressed();
        } else if (frag instanceof QuavelixProductsFragment) {
            ((QuavelixProductsFragment) frag).onBackPressed();
        } else {
            // Any unlisted top fragment, such as the Keypad, Chat or Recents roots, sends the user
            // to a fresh Contacts tab.
            currenTab = 0;
            currenHistoryTab = 0;
            positionContacts = 0;
            positionQuavelix = 0;
            positionFavourite = 0;
            changeTabColor(textViewHome);
            changeTabItemContacts();
            // Clears the old tab's stack before switching, as the Contacts tab click does.
            stacks.get(currentMenu).clear();
            currentMenu = SliderMenu.CONTACTS.toString();
            // The contacts service is stopped on this path and is not restarted here.
            stopService(new Intent(MainActivity.this, QuavelixContactsService.class));
            Bundle args = new Bundle();
            args.putBoolean("status", true);
            switchContent(currentMenu, ContactsFragment.newInstance(args), true, FragmentAnimation.NONE);
        }
        // The keyboard is hidden after every handled Back except the early returns.
        hideKeyboardManually();
    }

    /**
     * Hides the keyboard through QuavelixUtils and ignores any failure.
     */
    private void hideKeyboardManually() {
        try {
            QuavelixUtils.forceHideKeyboard(this);
        } catch (Exception e) {
        }
    }

    // This method is called to reset the color of textviews
    private void changeTabColor(TextView textView) {
        // All six labels are greyed first and the chosen one is painted blue last; this order
        // matters because the chosen label is also one of the six.
        textViewHome.setTextColor(getResources().getColor(R.color.Silver_home));
        textViewKeypad.setTextColor(getResources().getColor(R.color.Silver_home));
        textViewChat.setTextColor(getResources().getColor(R.color.Silver_home));
        textViewSocial.setTextColor(getResources().getColor(R.color.Silver_home));
        textViewRecents.setTextColor(getResources().getColor(R.color.Silver_home));
        textViewMore.setTextColor(getResources().getColor(R.color.Silver_home));
        // The argument must be one of the six footer labels for the highlight to show in the
        // footer.
        textView.setTextColor(getResources().getColor(R.color.backgound_app_blue));
    }

    // Changes the drawable images
    private void changeTabItemContacts() {
        // Each changeTabItem method resets all six icons; the Contacts variant selects only the
        // contacts_c drawable.
        imageViewHome.setImageResource(R.drawable.contacts_c);
        imageViewKeypad.setImageResource(R.drawable.keypad_n);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_n);
        imageViewRecents.setImageResource(R.drawable.recent_n);
        imageViewMore.setImageResource(R.drawable.more_n);
    }

    // Changes the drawable images
    private void changeTabItemKeypad() {
        imageViewHome.setImageResource(R.drawable.contacts_n);
        imageViewKeypad.setImageResource(R.drawable.keypad_c);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_n);
        imageViewRecents.setImageResource(R.drawable.recent_n);
        imageViewMore.setImageResource(R.drawable.more_n);
    }

    // Changes the drawable images
    public void changeTabItemChat() {
        imageViewHome.setImageResource(R.drawable.contacts_n);
        imageViewKeypad.setImageResource(R.drawable.keypad_n);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_n);
        imageViewRecents.setImageResource(R.drawable.recent_n);
        imageViewMore.setImageResource(R.drawable.more_n);
    }

    // Changes the drawable images
    private void changeTabItemSocial() {
        imageViewHome.setImageResource(R.drawable.contacts_n);
        imageViewKeypad.setImageResource(R.drawable.keypad_n);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_c);
        imageViewRecents.setImageResource(R.drawable.recent_n);
        imageViewMore.setImageResource(R.drawable.more_n);
    }

    // Changes the drawable images
    private void changeTabItemRecents() {
        imageViewHome.setImageResource(R.drawable.contacts_n);
        imageViewKeypad.setImageResource(R.drawable.keypad_n);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_n);
        imageViewRecents.setImageResource(R.drawable.recent_c);
        imageViewMore.setImageResource(R.drawable.more_n);
    }

    // Changes the drawable images
    private void changeTabItemMore() {
        imageViewHome.setImageResource(R.drawable.contacts_n);
        imageViewKeypad.setImageResource(R.drawable.keypad_n);
        imageViewChat.setImageResource(R.drawable.chats_n);
        imageViewSocial.setImageResource(R.drawable.social_n);
        imageViewRecents.setImageResource(R.drawable.recent_n);
        imageViewMore.setImageResource(R.drawable.more_c);
    }

    /**
     * Opens a chat detail under the Chat tab and builds the stack [ContactsFragment, ChatFragment,
     * ChatDetailFragment]. popFragments from the detail then shows ChatFragment at index size
     * minus 2.
     */
    public void setChatTab(String name, String number) {

        // When no tab is set yet, as on the notification path from startApp, Contacts is set up
        // first so that the clear below has a stack to work on.
        if (currentMenu == null) {
            currentMenu = SliderMenu.CONTACTS.toString();
            content = allFragments.get(SliderMenu.CONTACTS.toString() + ContactsFragment.class.getName().toString());
            textViewHome.setTextColor(getResources().getColor(R.color.backgound_app_blue));
            imageViewHome.setImageResource(R.drawable.contacts_c);
            stacks.get(currentMenu).push(content);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, content).commit();
        }

        // The detail fragment reads the Name and Number keys.
        Bundle args = new Bundle();
        args.putString("Name", name);
        args.putString("Number", number);

        changeTabItemChat();
        changeTabColor(textViewChat);
        // The previous tab's stack is emptied before the Chat stack is filled.
        stacks.get(currentMenu).clear();
        currentMenu = SliderMenu.CHAT.toString();
        // Both lower entries are new, argument-free instances that are shown only if a pop reaches
        // them.
        stacks.get(currentMenu).push(new ContactsFragment());
        stacks.get(currentMenu).push(new ChatFragment());
        switchContent(currentMenu, ChatDetailFragment.newInstance(args), true, FragmentAnimation.NONE);
    }

    /**
     * Shows the contact's name when a Quavelix contact's DID equals the sender. Otherwise the sender
     * number itself is used as the name.
     */
    private void setChatTabViaPush(String sender) {
        // The fallback name is the raw sender string; a matched contact replaces it.
        String name = "" + sender;
        // The DID comparison is exact and case-sensitive, and the first match ends the search.
        if (((MyApplication) getApplicationContext()).getMyQuavelixContacts() != null &&
                ((MyApplication) getApplicationContext()).getMyQuavelixContacts().size() > 0) {
            for (int i = 0; i < ((MyApplication) getApplicationContext()).getMyQuavelixContacts().size(); i++) {
                if (((MyApplication) getApplicationContext()).getMyQuavelixContacts().get(i).getDID().equals("" + sender)) {
                    name = ((MyApplication) getApplicationContext()).getMyQuavelixContacts().get(i).getName();
                    break;
                }
            }
        }

        // Same first-tab setup and Chat stack layout as setChatTab.
        if (currentMenu == null) {
            currentMenu = SliderMenu.CONTACTS.toString();
            content = allFragments.get(SliderMenu.CONTACTS.toString() + ContactsFragment.class.getName().toString());
            textViewHome.setTextColor(getResources().getColor(R.color.backgound_app_blue));
            imageViewHome.setImageResource(R.drawable.contacts_c);
            stacks.get(currentMenu).push(content);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, content).commit();
        }

        Bundle args = new Bundle();
        args.putString("Name", name);
        // The number passed on is always the raw sender, even when a contact name was found.
        args.putString("Number", sender);

        changeTabItemChat();
        changeTabColor(textViewChat);
        stacks.get(currentMenu).clear();
        currentMenu = SliderMenu.CHAT.toString();
        stacks.get(currentMenu).push(new ContactsFragment());
        stacks.get(currentMenu).push(new ChatFragment());
        switchContent(currentMenu, ChatDetailFragment.newInstance(args), true, FragmentAnimation.NONE);
    }

    @Override
    protected void onResume() {
        // This listener registration pairs with the removal in onPause, so onChatChanged fires
        // only while the activity is resumed.
        MyApplication.getInstance().addUIListener(OnChatChangedListener.class, this);
        ((MyApplication) getApplicationContext()).setMainActivity(this);
        // Restores the marker that onPause cleared.
        MyApplication.notification_data = "MainActivity";
        // Runs on every resume, which can show the Play Services dialog again.
        checkPlayServices();
        // Must precede registerChat below, which is passed the spinner that this call binds.
        checkAccountType();
        // A notification flagged by getNewIntent takes priority. Otherwise a chat_push extra opens
        // that chat.
        if (COMING_FROM_NOTIF) {
            openChat();
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("chat_push") != null) {
            // onNewIntent calls setIntent, so this reads the newest intent. The extra is not
            // removed, so later resumes with the same intent open the chat again.
            String chat = (String) getIntent().getExtras().get("chat_push");
            if (chat != null && !chat.isEmpty()) {
                setChatTabViaPush(chat);
            }
        }

        // SIP is re-registered whenever MyApplication reports offline, and chat whenever IS_ONLINE
        // is false.
        if (!MyApplication.getInstance().isOnline()) {
            RegistrationManager.registerSip(portSipLogin, this);
        }
        if (!IS_ONLINE) {
            RegistrationManager.registerChat(this, accountTypeView);
        }
        // Reports online status 1 here; onStop reports 0.
        sendKeepAlive(this, 1);
        Adjust.onResume();
        // super.onResume is called after all of the app's own resume work.
        super.onResume();
    }

    private void showPaymentAskDialog() {
        // Full-screen, no-title theme; the transparent window background set below makes the popup
        // layout look like a floating card.
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.low_balance_popup);
        dialog.getWindow().setTitleColor(Color.TRANSPARENT);
        // Not cancelable, so Back and outside taps do nothing; only Yes or Cancel close it.
        dialog.setCancelable(false);
        // getIdentifier returns 0 when the platform has no titleDivider, findViewById(0) then
        // gives null, and the tint is skipped.
        int divierId = dialog.getContext().getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        }

        TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_header);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        // Fonts are applied only when intializeWidget has loaded the typeface.
        if (myTypeface_neue_regular != null) {
            tvHeader.setTypeface(myTypeface_neue_regular);
            tvTitle.setTypeface(myTypeface_neue_regular);
            tvYes.setTypeface(myTypeface_neue_regular);
            tvCancel.setTypeface(myTypeface_neue_regular);
        }

        // Yes dismisses, opens the products screen, then records a Yes analytics event.
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPaymentScreen();
                QuavelixGoogleAnalytics.eventTracking(MainActivity.this, QuavelixConstants.QuavelixAnalytics.LowBalanceCategory, QuavelixConstants.QuavelixAnalytics.LowBalanceAction, "Yes");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                QuavelixGoogleAnalytics.eventTracking(MainActivity.this, QuavelixConstants.QuavelixAnalytics.LowBalanceCategory, QuavelixConstants.QuavelixAnalytics.LowBalanceAction, "No");
            }
        });

        // Clears the window's background so that only the layout draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Repeats the non-cancelable setting after show.
        dialog.setCancelable(false);
    }

    /**
     * Pushes the products screen onto the current tab's stack; any failure is ignored.
     */
    private void openPaymentScreen() {
        try {
            switchContent(currentMenu, QuavelixProductsFragment.newInstance(), true, FragmentAnimation.NONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the low-balance prompt, then asks MyApplication to refresh the current balance;
     * exceptions from either step are swallowed.
     */
    public void openRechargeScreen() {
        try {

            showPaymentAskDialog();
            ((MyApplication) getApplicationContext()).quavelixCurrentBalance();
        } catch (Exception e) {

        }
    }


    /**
     * Rebinds the account-type spinner on every resume with a new adapter and selection 0. When
     * nothing is selected it falls back to 0.
     */
    private void checkAccountType() {
        try {
            accountTypeView = (Spinner) findViewById(R.id.account_type);
            accountTypeView.setAdapter(new AccountTypeAdapter(this));
            accountTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Selecting any item does nothing; only the no-selection case resets to the
                    // first entry.
                    accountTypeView.setSelection(0);
                }
            });
            accountTypeView.setSelection(0);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onStop() {
        // Sends status 0 before super.onStop, while the activity is still fully available.
        sendKeepAlive(this, 0);
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Posts online_status (1 on resume, 0 on stop) and i_account from the default preferences to
     * user/keepalive. Responses are ignored and JSON or call errors are swallowed.
     */
    private void sendKeepAlive(Context context, int keepAlive) {
        JSONObject body = new JSONObject();
        try {
            // The int is sent as it is: 1 means resumed and 0 means stopped.
            body.put("online_status", keepAlive);
            body.put("i_account", getICustomerFromPreference(getString(R.string.i_customer)));
            GcmRegisterBL.sendKeepAlive(context, body, "user/keepalive", new APIResultInterface() {

                @Override
                public void onResult(String response) {
                }

                @Override
                public void onFailure(String response) {
                }

                @Override
                public void onFailureMessage(String response) {

                }
            }, false);
        } catch (Exception e) {

        }
    }

    /**
     * Default SharedPreferences int that reads 0 when the key is missing.
     */
    private int getIntFromPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0);
    }

    /**
     * Defaults to true, so a key that was never written counts as enabled.
     */
    private boolean getBooleanValueFromPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true);
    }

    // Switches to secure SIP unless that has already been done
    public void registerAccount() {

        // Runs setSecureSip only until DataPreference records success; errors, including
        // preference access, are ignored.
        try {
            if (!DataPreference.getInstance(this).isSipPers()) {
                setSecureSip();
            }
        } catch (Exception e) {

        }
    }

    // Requests the secure voice policy from the backend and re-registers SIP on success
    private void setSecureSip() {
        // Sends i_account and override y to user/voice_serv_policy. A JSON error is only printed,
        // and the call still goes out with whatever the body holds.
        JSONObject body = new JSONObject();
        try {
            body.put("i_account", QuavelixUtils.getICustomerFromPreference(this, getString(R.string.i_customer)));
            body.put("override", "y");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Failures leave the SIP preference false, so the next registerAccount call tries again.
        CallerIdBL.secureSip(this, body, "user/voice_serv_policy", new APIResultInterface() {

            @Override
            public void onResult(String response) {
                // Unregisters first so that the new server settings take effect on a fresh
                // registration.
                offline();
                // Marks the switch as done before re-registering, so registerAccount does not
                // repeat it.
                DataPreference.getInstance(MainActivity.this).
                        setSipPers(true);
                sipServerAddress = "securesip.voicechat.example";
                // The shared SIP address and port constants change for the whole process, and
                // every later registerSip uses them.
                sipServerPort = 17002;
                // Registers again right away with the new server values.
                RegistrationManager.registerSip(portSipLogin, MainActivity.this);
            }


            @Override
            public void onFailure(String errorResponse) {

            }


            @Override
            public void onFailureMessage(String errorMessage) {

            }
        }, false);

    }

    /**
     * Unregisters only when MyApplication reports online, then marks it offline so that onResume's
     * check will register again.
     */
    private void offline() {
        mSipSdk = ((MyApplication) getApplicationContext()).getPortSIPSDK();
        if (((MyApplication) getApplicationContext()).isOnline()) {
            mSipSdk.unRegisterServer();
            ((MyApplication) getApplicationContext()).setOnlineState(false);
        }

    }

    @Override
    protected void onPause() {
        // Removing the listener here stops onChatChanged from touching fragments while the
        // activity is paused.
        MyApplication.getInstance().removeUIListener(OnChatChangedListener.class, this);
        ((MyApplication) getApplicationContext()).setMainActivity(this);
        // Cleared to an empty string until onResume or onCreate sets it back to MainActivity.
        MyApplication.notification_data = "";
        Adjust.onPause();
        super.onPause();
    }

    /**
     * Android pauses an activity before delivering a new intent, so onResume runs after this and
     * sees the updated intent and flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent in onResume reads the new extras.
        setIntent(intent);
        getNewIntent(intent);
    }

    /**
     * Reads the chat number from a notification intent's data.
     *
     * @param intent
     */
    private void getNewIntent(Intent intent) {
        // Takes the text after the last slash and before the last percent sign. For example,
        // x/y/12345%40z gives 12345.
        if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
            String notifData = intent.getDataString();

            // With no slash, or no percent sign after it, NOTIF_DATA keeps its previous value.
            if (notifData.contains("/")) {
                int index = notifData.lastIndexOf("/");
                notifData = notifData.substring(index + 1);
                // lastIndexOf means the cut happens at the final percent sign when several are
                // present.
                if (notifData.contains("%")) {
                    int index2 = notifData.lastIndexOf("%");
                    NOTIF_DATA = notifData.substring(0, index2);
                }
            }

            // Any non-empty data URI sets the flag, even when NOTIF_DATA was not updated above.
            COMING_FROM_NOTIF = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer instance that setContactsObserver registered.
        if (contactsObserver != null) {
            getContentResolver().unregisterContentObserver(contactsObserver);
        }
        // The old handler is restored only if ours is still installed, so a handler installed
        // later elsewhere is not overwritten.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onDestroy();
    }

    // Shows the bar during a call, once the screen that the tab or Back leads to is not the call screen
    public void showNotifcationBar() {
        // Returns early before intializeWidget has bound the bar.
        if (callingBar == null) {
            return;
        }
        // Posted to the bar's queue so that it runs after the caller finishes changing stacks and
        // reads the final top.
        callingBar.post(new Runnable() {
            @Override
            public void run() {
                MyApplication myApplication = ((MyApplication) getApplicationContext());
                Stack<Fragment> stack = stacks.get(currentMenu);
                // Shows the bar and goes full screen while a call is connected or connecting,
                // unless an AudioCallFragment is on top. An empty stack counts as not on the call
                // screen, and a VideoCallFragment on top still shows the bar.
                if ((myApplication.isCallConnected() || myApplication.isCallConnecting())
                        && (stack.isEmpty() || !(stack.lastElement() instanceof AudioCallFragment))) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    callingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // This method is used to hide the bar which is shown during a call
    public void hideNotifcationBar() {
        // Hides the bar only when no call is connected; a call that is still connecting does not
        // keep the bar up here.
        MyApplication myApplication = ((MyApplication) getApplicationContext());
        // Leaves full-screen mode before hiding, the reverse of showNotifcationBar.
        if ((!myApplication.isCallConnected())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (callingBar != null)
                callingBar.setVisibility(View.GONE);
        }
    }

    // This method is used to hide the bar which is shown during a call
    public void hideNotifcationBarMainActivity() {
        // The opposite test to hideNotifcationBar: it hides while a call is connected or
        // connecting, as when the call screen is about to take over.
        MyApplication myApplication = ((MyApplication) getApplicationContext());
        if (myApplication.isCallConnected()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (callingBar != null)
                callingBar.setVisibility(View.GONE);
        }
        // A separate check, so a call that is both connected and connecting just repeats the same
        // hide steps.
        if (myApplication.isCallConnecting()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (callingBar != null)
                callingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the call screen for the ongoing call in the current tab. An empty stack logs and
     * returns, and the bar has already been hidden by then.
     */
    public void callAudioCalling(boolean flag) {

        MyApplication myApplication = ((MyApplication) getApplicationContext());
        // Hidden first because the call screen replaces the bar as the call's display.
        hideNotifcationBarMainActivity();

        // For audio calls, nothing is pushed if either call screen is already on top; for video,
        // only a VideoCallFragment on top blocks the push.
        if (!myApplication.isVideoType()) {
            Fragment frag;
            try {
                frag = stacks.get(currentMenu).lastElement();
            } catch (NoSuchElementException nse) {
                Log.e(TAG, nse.toString(), nse);
                return;
            }
            if (!(frag instanceof VideoCallFragment) && !(frag instanceof AudioCallFragment)) {
                Bundle args = new Bundle();
                // StartTime is the chronometer's elapsed time, which lets the call screen continue
                // the running count.
                args.putLong("StartTime", getTime());
                args.putBoolean("flag", flag);
                args.putString("Status", "outgoing");
                switchContent(currentMenu, AudioCallFragment.newInstance(args), true, FragmentAnimation.NONE);
            }


        } else {
            Fragment frag;
            try {
                frag = stacks.get(currentMenu).lastElement();
            } catch (NoSuchElementException nse) {
                Log.e(TAG, nse.toString(), nse);
                return;
            }
            // An AudioCallFragment on top does not block this, so a video screen can be pushed
            // over it.
            if (!(frag instanceof VideoCallFragment)) {

                Bundle args = new Bundle();
                args.putLong("StartTime", getTime());
                args.putBoolean("flag", flag);
                args.putString("Status", "outgoing");
                switchContent(currentMenu, VideoCallFragment.newInstance(args), true, FragmentAnimation.NONE);
            }
        }
    }

    /**
     * Resets the base to now, so the display starts at 00:00:00 and ticks show elapsed time in
     * hh:mm:ss form.
     */
    public void startChronometer() {
        chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // Elapsed ms since the base. Example: 3,725,000 ms gives h=1, then 125,000 ms
                // remain, so m=2 and s=5, and the display reads 01:02:05.
                long time = SystemClock.elapsedRealtime() - cArg.getBase();
                // Hours are not capped, so past 99 the hh part simply has more digits.
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                cArg.setText(hh + ":" + mm + ":" + ss);
            }
        });
        // The base is set after the listener is in place, so the first tick already uses this
        // format.
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.start();
    }

    /**
     * Milliseconds since the chronometer's current base; startChronometer resets that base to the
     * moment of call connection.
     */
    public long getTime() {
        return SystemClock.elapsedRealtime() - chrono.getBase();
    }

    public void setName(String callerName) {
        name = callerName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the calling text as currently shown, which setTextView sets for every status other
     * than connected or failed.
     */
    public String getTextViewText() {
       return text_view_calling.getText().toString();
    }
    /**
     * Compares the text with two localised strings, ignoring case. Connected starts and shows the
     * chronometer, hides the text and clears connecting. Failure hides the chronometer and bar and
     * clears connecting. Anything else shows the text and hides the chronometer.
     */
    public void setTextView(String text) {
        MyApplication myApplication = ((MyApplication) getApplicationContext());
       // Only this branch starts the chronometer, so getTime counts from connection, not from
       // dialling.
       if (text.equalsIgnoreCase("" + getString(R.string.tv_call_is_connected))) {
            startChronometer();
            chrono.setVisibility(View.VISIBLE);
            text_view_calling.setVisibility(View.GONE);
            myApplication.setCallConnecting(false);
        } else if (text.equalsIgnoreCase("" + getString(R.string.tv_call_failure))) {
           // The call bar is hidden through the connected-or-connecting test while connecting is
           // still true.
           chrono.setVisibility(View.GONE);
           hideNotifcationBarMainActivity();
           myApplication.setCallConnecting(false);
       } else {
           // Status text other than connected or failure replaces the label; a visible chronometer
           // is hidden.
           text_view_calling.setText(text);

            if (chrono.getVisibility() == View.VISIBLE)
                chrono.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when an AudioCallFragment is on top. With a lower entry it pops back to it; as the
     * only entry it finishes the activity. Example: [ContactsFragment, AudioCallFragment] has size
     * 2, so ContactsFragment is shown.
     */
    private void popCallScreen() {

        Fragment frag;
        try {
            frag = stacks.get(currentMenu).lastElement();
        } catch (NoSuchElementException nse) {
            Log.e(TAG, nse.toString(), nse);
            return;
        }
        // Other top fragments, VideoCallFragment included, are left in place.
        if (frag instanceof AudioCallFragment) {
            // stackSize reads the same stack, so a size above 1 meets popFragments' two-entry
            // precondition.
            if (stackSize() > 1) {
                popFragments();
            } else {
                finish();
            }
        }

    }

    /**
     * Incoming call screen; StartTime here is the current elapsedRealtime, not the chronometer's
     * elapsed time.
     */
    public void startAudioFragment(String name, String number) {
        Bundle args = new Bundle();
        // Passing elapsedRealtime as StartTime differs from callAudioCalling, which passes elapsed
        // milliseconds.
        args.putLong("StartTime", SystemClock.elapsedRealtime());
        args.putBoolean("flag", false);
        args.putString("Name", name);
        args.putString("Phone", number);
        args.putString("Status", "Incoming");
        switchContent(currentMenu, AudioCallFragment.newInstance(args), true, FragmentAnimation.NONE);
    }

    /**
     * Same as the two-argument version, but the caller supplies the Status string.
     */
    public void startAudioFragment(String name, String number, String status) {
        Bundle args = new Bundle();
        args.putLong("StartTime", SystemClock.elapsedRealtime());
        args.putBoolean("flag", false);
        args.putString("Name", name);
        args.putString("Phone", number);
        args.putString("Status", status);
        switchContent(currentMenu, AudioCallFragment.newInstance(args), true, FragmentAnimation.NONE);
    }

    /**
     * The number passes through checkIfCountryCodeNotExist before it reaches the video screen; the
     * audio variants pass it unchanged.
     */
    public void startVideoFragment(String name, String number) {
        Bundle args = new Bundle();
        args.putLong("StartTime", SystemClock.elapsedRealtime());
        args.putBoolean("flag", false);
        args.putString("Name", name);
        args.putString("Phone", QuavelixUtils.checkIfCountryCodeNotExist(this, number));
        args.putString("Status", "Incoming");
        switchContent(currentMenu, VideoCallFragment.newInstance(args), true, FragmentAnimation.NONE);
    }


    /**
     * Returns the current wall-clock time in milliseconds since the epoch.
     */
    public long getCurrentTime() {
        return new Date().getTime();

    }


    public void setId(String Id) {
        id = Id;
    }

    public String getId() {
        return id;
    }

    /**
     * Wipes recent and favourite data through DatabaseManager, then deletes the database file
     * itself, in that order. It then opens RegistrationActivity with CLEAR_TOP and finishes, so
     * Back cannot return here.
     */
    public void lanuchRegistrationActivity() {
        DatabaseManager.getInstance().deleteAllRecentList();
        DatabaseManager.getInstance().deleteAllFavouriteList();
        // Deleted after the table clears, which go through DatabaseManager's own access to the
        // file.
        deleteDatabase("Quavelix.sqlite");
        Intent mainActivityIntent = new Intent(MainActivity.this, RegistrationActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // Finishing after startActivity lets the push-up transition play over this activity.
        finish();

    }

    /**
     * Thin wrapper so that fragments can read string arrays through the activity.
     */
    public String[] getStringsArr(int arrayId) {
        return getResources().getStringArray(arrayId);
    }

    public void setScrollStatus(boolean ScrollStatus) {
        scrollStatus = ScrollStatus;
    }

    public boolean getScrollStatus() {
        return scrollStatus;
    }

    public void setNumber(String Number) {
        number = Number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumberState(boolean Status) {
        statusPaymentNumber = Status;
    }

    public boolean getNumberState() {
        return statusPaymentNumber;
    }

    public void setStatusPaymentReSubscribe(boolean Status) {
        statusPaymentReSubscribe = Status;
    }

    public boolean getStatusPaymentReSubscribe() {
        return statusPaymentReSubscribe;
    }

    // Stores a chat message in the thread of its number and refreshes
    // the chat screen that is currently shown.
    @Override
    public void setChat(String date, String number, String message, boolean isOutGoing, String path) {

        // Messages are threaded by number. A number with no existing name row gets a ChatName
        // entry first, then the message.
        if (DatabaseManager.getInstance().checkIfNameExists(number)) {
            Chat chat = new Chat();
            chat.setDate(date);
            chat.setThreadID(number);
            // A message that contains the server's upload path or the shared image host is stored
            // with a ##image## prefix, which marks it as an image.
            chat.setMessage(((message.contains(QuavelixConstants.SERVER_URL.replace("v3/", "uploaded/")) || message.contains("shared_images.s3-dallas.voicechat.example")) ? "##image##" + message : message));
            chat.setIsOutGoing(isOutGoing);
            if (path != null) {
                chat.setPath(path);
            }
            DatabaseManager.getInstance().addChatList(chat);
            Log.e("mytag", "i am in if of set chat");
        } else {
            // First message from a new number: the name row is created with the number as its
            // name.
            ChatName chatName = new ChatName();
            chatName.setName(number);
            DatabaseManager.getInstance().addChatNameList(chatName);
            Chat chat = new Chat();
            chat.setDate(date);
            chat.setThreadID(number);
            chat.setMessage(((message.contains(QuavelixConstants.SERVER_URL.replace("v3/", "uploaded/")) || message.contains("shared_images.s3-dallas.voicechat.example")) ? "##image##" + message : message));
            chat.setIsOutGoing(isOutGoing);
            DatabaseManager.getInstance().addChatList(chat);
            Log.e("mytag", "i am in else of set chat");
        }
        // After storing, the on-screen chat view is refreshed. An empty stack logs and returns,
        // and the message is still saved.
        Fragment frag;
        try {
            frag = stacks.get(currentMenu).lastElement();
        } catch (NoSuchElementException nse) {
            Log.e(TAG, nse.toString(), nse);
            return;
        }
        // ChatFragment reloads its list and ChatDetailFragment is told the number; other screens
        // are left as they are.
        if (frag instanceof ChatFragment) {
            ((ChatFragment) frag).setListData();
        } else if (frag instanceof ChatDetailFragment) {
            ((ChatDetailFragment) frag).saveSMS(number);
        }

    }


    /**
     * Loads phone contacts and emails asynchronously; each callback stores its list and notifies
     * GcmBroadcastReceiver's observable so that observers can refresh.
     */
    private void fetchSelectableContacts() {
        try {
            ContactsTask contactsTask = new ContactsTask();
            contactsTask.fetchContacts(this, new ContactsInterface() {
                @Override
                public void setContacts(ArrayList<SelectContact> contacts) {
                    // Assigned on the callback's thread; getSelectableContacts returns null until
                    // this runs.
                    selectContacts = contacts;
                    // The same change notice follows both the contacts and the emails result.
                    GcmBroadcastReceiver.getObservable().connectionChanged();
                }

                @Override
                public void setEmails(ArrayList<SelectContact> contacts) {
                    selectEmails = contacts;
                    GcmBroadcastReceiver.getObservable().connectionChanged();
                }

                @Override
                public void selectedContact(SelectContact selectedContact) {

                }

                @Override
                public void selectedContacts(ArrayList<String> selectedContact) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns null before fetchSelectableContacts' callback has delivered.
     */
    public ArrayList<SelectContact> getSelectableContacts() {
        return selectContacts;
    }

    public ArrayList<SelectContact> getSelectableEmails() {
        return selectEmails;
    }


    /**
     * Counts creations while showRateUs is true, its default. Counts 0 to 3 are stored as 1 to 4
     * on the first four runs; the fifth run reads 4, resets to 0 and shows the dialog, so it
     * appears on every fifth onCreate.
     */
    private void checkRateUsStatus() {
        // Setting showRateUs to false stops both counting and the dialog.
        if (getBooleanValueFromPreference("showRateUs")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // The check is for exactly 4, so a stored value above 4 would never trigger the dialog
            // and would keep climbing.
            if (getIntFromPreference("launchCount") == 4) {
                editor.putInt("launchCount", 0);
                editor.commit();
                QuavelixUtils.showRateUsDialog(this);
            } else {
                // The count is read again here, not reused, and then written back with one added.
                editor.putInt("launchCount", getIntFromPreference("launchCount") + 1);
                editor.commit();
            }

        }
    }

}
