/*
 * Shows a detail screen whose heading is the "Name" passed in; when that name is "VOIP Settings"
 * (case ignored) it fills a list with codec and audio-feature labels and hands them to
 * VoipSettingAdapter along with this fragment. Choices are stored as booleans in the default
 * SharedPreferences, keyed by the same label strings. setSettingSIPSdk copies those booleans into
 * the PortSipSdk held by the application object, both on each change through
 * setValueFromPreference and again on every pause. Default choices are written once, guarded by a
 * "firstTime" flag. The back row and the back key both pop the parent's fragment stack, or finish
 * the activity when only one fragment is left.
 */
package com.quavelix.net.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.quavelix.net.R;
import com.quavelix.net.adapter.VoipSettingAdapter;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.utils.FontUtils;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;

public class MoreDetailFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {

    /**
     * Static, so every instance shares it. Each call to newInstance(Bundle) overwrites it, and
     * newInstance() leaves the last value in place. onCreateView sets it again from the fragment's
     * arguments, which the system keeps when it restores the fragment.
     */
    private static String name;
    /**
     * Filled by setListData in display order; the option labels are the same strings
     * setValueInPreference and setSettingSIPSdk use as preference keys.
     */
    public ArrayList<String> CustomListViewValuesArr;
    private View view;
    private Typeface myTypeface_neue_medium, myTypeface_neue_lite, myTypeface_neue_regular;
    private TextView text_view_heading_detail_more;
    private VoipSettingAdapter voipSettingAdapter;
    private ListView lv_voip_setting;
    private LinearLayout llMoreDetail_back;
    /**
     * Set in setupViews from the application object; onPause and setValueFromPreference push the
     * stored settings into it, so setupViews must have run before either.
     */
    private PortSipSdk mSipSdk;

    public MoreDetailFragment() {
    }

    public static MoreDetailFragment newInstance() {
        MoreDetailFragment moreDetailFragment = new MoreDetailFragment();
        return moreDetailFragment;
    }

    public static MoreDetailFragment newInstance(Bundle bundle) {
        MoreDetailFragment moreDetailFragment = new MoreDetailFragment();

        // The bundle must not be null. The name is kept in the static field and in the fragment's
        // arguments.
        name = bundle.getString("Name");
        moreDetailFragment.setArguments(bundle);

        return moreDetailFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            name = getArguments().getString("Name");
        }
        // The view is built only once per fragment instance, so setupViews and setValueSIPAccount
        // run once: the list is not filled twice, and the heading keeps the name seen at first
        // creation.
        if (view == null) {

            view = inflater.inflate(R.layout.more_detail_fragment, container, false);
            setupViews();
            setValueSIPAccount();

        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before being returned; without this, adding it to the new container throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void setupViews() {
        text_view_heading_detail_more = (TextView) view.findViewById(R.id.text_view_heading_detail_more);
        llMoreDetail_back = (LinearLayout) view.findViewById(R.id.llMoreDetail_back);
        lv_voip_setting = (ListView) view.findViewById(R.id.lv_voip_setting);

        CustomListViewValuesArr = new ArrayList<String>();

        // The application context is cast to MyApplication to reach the SDK instance it holds.
        mSipSdk = ((MyApplication) getParent().getApplicationContext()).getPortSIPSDK();

        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
        myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());
        text_view_heading_detail_more.setTypeface(myTypeface_neue_lite);

        // The heading shows the name as given, with no lookup or formatting.
        text_view_heading_detail_more.setText(name);

        llMoreDetail_back.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same pop-or-finish rule as the back row in onClick.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reapplying every stored choice on pause leaves the SDK matching what is saved when the
        // user leaves this screen.
        setSettingSIPSdk(getParent(), mSipSdk);
    }

    /**
     * Appends without clearing, giving 26 entries: three section labels (audio, audio feature,
     * video), each placed before the options of its group. A second call would list everything
     * twice.
     */
    public void setListData() {
        CustomListViewValuesArr.add(this.getString(R.string.audio));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_ISACWB));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_OPUS));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_G722));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_SPEEXWB));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_PCMA));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_SPEEX));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_GSM));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_G729));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_ISACSWB));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_AMR));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_PCMU));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_AMRWB));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_ILBC));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_DTMF));
        CustomListViewValuesArr.add(this.getString(R.string.string_audiofeature));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_VAD));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_AGC));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_AEC));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_ANS));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_CNG));
        CustomListViewValuesArr.add(this.getString(R.string.string_video));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_H263));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_VP8));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_H264));
        CustomListViewValuesArr.add(this.getString(R.string.MEDIA_H26398));
    }

    /**
     * Overwrites every codec and feature key unconditionally, so a direct call resets the user's
     * choices. Traced through setSettingSIPSdk, these defaults add audio codecs 18, 8 and 0 in
     * that order, turn VAD, AEC, ANS and AGC on and CNG off, and add video codec 125 only.
     */
    public static void setValueInPreference(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.MEDIA_G722), false);
        editor.putBoolean(context.getString(R.string.MEDIA_G729), true);
        editor.putBoolean(context.getString(R.string.MEDIA_AMR), false);
        editor.putBoolean(context.getString(R.string.MEDIA_AMRWB), false);
        editor.putBoolean(context.getString(R.string.MEDIA_GSM), false);
        editor.putBoolean(context.getString(R.string.MEDIA_PCMA), true);
        editor.putBoolean(context.getString(R.string.MEDIA_PCMU), true);
        editor.putBoolean(context.getString(R.string.MEDIA_SPEEX), false);
        editor.putBoolean(context.getString(R.string.MEDIA_SPEEXWB), false);
        editor.putBoolean(context.getString(R.string.MEDIA_ILBC), false);
        editor.putBoolean(context.getString(R.string.MEDIA_ISACWB), false);
        editor.putBoolean(context.getString(R.string.MEDIA_ISACSWB), false);
        editor.putBoolean(context.getString(R.string.MEDIA_OPUS), false);
        editor.putBoolean(context.getString(R.string.MEDIA_DTMF), false);

        editor.putBoolean(context.getString(R.string.MEDIA_VAD), true);
        editor.putBoolean(context.getString(R.string.MEDIA_AEC), true);
        editor.putBoolean(context.getString(R.string.MEDIA_ANS), true);
        editor.putBoolean(context.getString(R.string.MEDIA_AGC), true);
        editor.putBoolean(context.getString(R.string.MEDIA_CNG), false);

        editor.putBoolean(context.getString(R.string.MEDIA_H263), false);
        editor.putBoolean(context.getString(R.string.MEDIA_H26398), false);
        editor.putBoolean(context.getString(R.string.MEDIA_H264), true);
        editor.putBoolean(context.getString(R.string.MEDIA_VP8), false);
        editor.commit();
    }

    /** Stores the default choices once: at the first SIP login (PortSipLogin) or the first visit here. */
    public static void setDefaultValues(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing flag reads as false, which is what lets the defaults be written on the first
        // call.
        boolean firstTime = prefs.getBoolean("firstTime", false);

        // On first use, store the default codec and audio feature settings
        if (!firstTime) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", true);

            setValueInPreference(context);
            // setValueInPreference commits the defaults on its own editor before this flag is
            // committed; if the flag never gets stored, the next call writes the defaults again.
            editor.commit();
        }
    }

    /**
     * Commits the single key, then reapplies the whole configuration to the SDK, so a change takes
     * effect at once instead of waiting for onPause. The adapter receives this fragment as an
     * argument.
     */
    public void setValueFromPreference(String key, boolean bool) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getParent());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, bool);
        editor.commit();
        setSettingSIPSdk(getParent(), mSipSdk);
    }

    public boolean getValueFromPreference(String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getParent());
        // Keys that were never stored read as false, so an option without a stored value shows as
        // off.
        return prefs.getBoolean(key, false);
    }


    public void setValueSIPAccount() {

        // name must not be null here, since equalsIgnoreCase is called on it; any other name hides
        // the list and leaves the screen with only its heading.
        if (name.equalsIgnoreCase("VOIP Settings")) {
            setListData();

            voipSettingAdapter = new VoipSettingAdapter(getParent(), CustomListViewValuesArr, getResources(),this);
            lv_voip_setting.setAdapter(voipSettingAdapter);

            // Runs after the adapter is attached, and stores the defaults only on the first visit;
            // later visits keep whatever the user chose.
            setDefaultValues(getParent());
        } else {
            lv_voip_setting.setVisibility(View.GONE);
        }

    }

    public static void setSettingSIPSdk(Context context, PortSipSdk mSipSdk) {
        SharedPreferences mpreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The audio list is cleared and then rebuilt from the stored flags, so a flag turned off
        // drops its codec. The order of the checks below fixes the order in which codecs are
        // added.
        mSipSdk.clearAudioCodec();
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_G722), false)) {
            mSipSdk.addAudioCodec(9);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_G729), false)) {
            mSipSdk.addAudioCodec(18);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_AMR), false)) {
            mSipSdk.addAudioCodec(98);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_AMRWB), false)) {
            mSipSdk.addAudioCodec(99);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_GSM), false)) {
            mSipSdk.addAudioCodec(3);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_PCMA), false)) {
            mSipSdk.addAudioCodec(8);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_PCMU), false)) {
            mSipSdk.addAudioCodec(0);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_SPEEX), false)) {
            mSipSdk.addAudioCodec(100);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_SPEEXWB), false)) {
            mSipSdk.addAudioCodec(102);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_ILBC), false)) {
            mSipSdk.addAudioCodec(97);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_ISACWB), false)) {
            mSipSdk.addAudioCodec(103);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_ISACSWB), false)) {
            mSipSdk.addAudioCodec(104);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_OPUS), false)) {
            mSipSdk.addAudioCodec(105);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_DTMF), false)) {
            mSipSdk.addAudioCodec(101);
        }

        // Each feature is set on both branches, so every call overwrites the earlier state without
        // a clear step.
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_VAD), false)) {
            mSipSdk.enableVAD(true);
        } else {
            mSipSdk.enableVAD(false);
        }

        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_AEC), false)) {
            mSipSdk.enableAEC(1);
        } else {
            mSipSdk.enableAEC(0);
        }

        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_ANS), false)) {
            mSipSdk.enableANS(1);
        } else {
            mSipSdk.enableANS(0);
        }

        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_AGC), false)) {
            mSipSdk.enableAGC(1);
        } else {
            mSipSdk.enableAGC(0);
        }

        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_CNG), false)) {
            mSipSdk.enableCNG(true);
        } else {
            mSipSdk.enableCNG(false);
        }

        // The video list is rebuilt the same way as the audio list: cleared, then one codec added
        // for each flag that is on.
        mSipSdk.clearVideoCodec();
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_H263), false)) {
            mSipSdk.addVideoCodec(34);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_H26398), false)) {
            mSipSdk.addVideoCodec(115);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_H264), false)) {
            mSipSdk.addVideoCodec(125);
        }
        if (mpreferences.getBoolean(context.getString(R.string.MEDIA_VP8), false)) {
            mSipSdk.addVideoCodec(120);
        }

        // Fixed values, the same on every call and not read from preferences.
        mSipSdk.setRtpPortRange(2000, 3000, 3002, 4000);

        // The str_pracktitle key is not among the defaults written by setValueInPreference, so
        // this reads false until something stores that key.
        mSipSdk.enableReliableProvisional(mpreferences.getBoolean(context.getString(R.string.str_pracktitle), false));

    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener in this class. It uses the same
        // pop-or-finish rule as onBackPressed but does not call super.
        switch (v.getId()) {
            case R.id.llMoreDetail_back:
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
                break;
            default:
                break;
        }
    }
}
