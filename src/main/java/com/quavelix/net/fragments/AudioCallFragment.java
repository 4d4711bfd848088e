/*
 * Runs the screen for one voice call placed or answered through PortSipSdk. When the view is
 * created it checks connectivity, and for numbers that are not Quavelix contacts it also checks
 * balance and spending. It then finds the views, starts the connecting-dots animation and dials on
 * line index 0. Status texts arrive through a broadcast receiver that is registered in onResume
 * and removed in onPause. showTips turns these texts into the looping ringtone, the running
 * chronometer or hangUp. Static fields filled by newInstance(Bundle) carry the name, number,
 * status, id, start time and flag, so newInstance must run before the view is created. When a view
 * is destroyed after hangUp, the chronometer text is parsed into analytics events and may lead to
 * an invite. The keypad sends DTMF on the session on screen.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.portsip.PortSipSdk;
import com.quavelix.net.R;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.bl.LimitExceedBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.portsiputils.Line;
import com.quavelix.net.portsiputils.Session;
import com.quavelix.net.ui.CircleImageView;
import com.quavelix.net.ui.GifView;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the gesture listener so that mDetector, which is fed by the zero key's touch
 * listener, can call back into onDown, onSingleTapUp and onLongPress. The back-press interface
 * lets the host activity send the back key to onBackPressed.
 */
public class AudioCallFragment extends BaseFragment implements
		IOnBackPressed, View.OnClickListener,GestureDetector.OnGestureListener {
	/**
	 * Holds the one instance that getInstance creates.
	 */
	private static AudioCallFragment audioCallFragment;
	/**
	 * Creates the instance on the first call and returns that same object on later calls. Unlike
	 * newInstance(Bundle), it does not touch the static call details.
	 */
	private static AudioCallFragment getInstance() {
		if (audioCallFragment == null) {
			audioCallFragment = new AudioCallFragment();
		}
		return audioCallFragment;
	}
	private AudioManager audioManager;
	private View view;//get view..
	/**
	 * Set to true in setAnimationCalling when the dialled number matched a Quavelix contact. While
	 * it is true, checkInviteStatus offers no invite.
	 */
	private boolean isQuavelixCall=false;
	/**
	 * Set by checkInviteStatus just before the invite popup opens. checkCallTime then skips the
	 * call-end view for that call and clears the flag again.
	 */
	private boolean isAutoInviteShowing=false;
	/**
	 * The dial target that setAnimationCalling builds as digits plus an '@' suffix. sendInvite,
	 * localCall and checkCallTime cut it at the '@'. It stays null when no outgoing dial was
	 * prepared, for example on an incoming call.
	 */
	private String callTo;
	/**
	 * loadRingSound sets volume to actVolume divided by maxVolume, the current music-stream level
	 * as a fraction. For example, level 6 of 15 gives 0.4.
	 */
	private float actVolume, maxVolume, volume;
	private int counter;
	private PortSipSdk mPortSipSdk;
	private Line[] lines = null;
	private int _CurrentlyLine = 0;
	private boolean isSpeakerEnable=true;
	private boolean isMicEnable=true;
	private ImageView image_Speaker,image_mic,image_dialer,image_view_call_hangup;
	/**
	 * True only while a long press on the delete key has a deletion timer running. The ACTION_UP
	 * handler cancels myTimer only when this is set.
	 */
	private boolean statusLongPress=false;
	
	private RelativeLayout rl_calling,rl_layout_bottom,rl_layout_top;
	private CircleImageView iv_first_image,iv_second_image,iv_third_image;
	private ImageView image_view_background,iv_call,iv_minus;
	private TextView text_view_calling,text_view_caller_name,text_view_dialler_second_alphabatics,
	text_view_dialler_third_alphabatics,
    text_view_dialler_first,
    text_view_dialler_second,
    text_view_dialler_third,
    text_view_dialler_fouth,
    text_view_dialler_fifth,
    text_view_dialler_six,
    text_view_dialler_seven,
    text_view_dialler_eight,
    text_view_dialler_nine,
    text_view_dialler_zero,
    text_view_dialler_hash,
    text_view_dialler_star,
    text_hideDialer,
    text_view_dialler_fourth_alphabatics,text_view_dialler,
	text_view_dialler_fifth_alphabatics,
	text_view_dialler_six_alphabatics,
	text_view_dialler_seven_alphabatics,
	text_view_dialler_eight_alphabatics,
	text_view_dialler_nine_alphabatics,
	text_view_dialler_zero_alphabatics;
	private Typeface myTypeface_neue_lite,myTypeface_neue_regular;
	private RelativeLayout rl_firt_click,rl_second_click,rl_third_click,rl_fourth_click,rl_fifth_click,
    rl_six_click,rl_seven_click,rl_eight_click,rl_nine_click,rl_zero_click,
    rl_hash_click,rl_star_click;
	/**
	 * Static, so it outlives the fragment. It holds the call's elapsed milliseconds from the
	 * "StartTime" bundle value. The chronometer base is set to now minus this value, so the timer
	 * shown continues from there instead of restarting at zero.
	 */
	private static long stoppedMilliseconds = 0;
	private Chronometer stopWatch ;
	private Timer myTimer;
	/**
	 * hangUp sets this to true. The delayed Quavelix dial, localCall and the immediate dial check
	 * it so that no call starts after the user has hung up. onDestroyView checks it before it runs
	 * checkCallTime.
	 */
	private boolean isCallEnd=false;
	private MyApplication myApp;//application object
	/**
	 * The session that DTMF digits are sent on. setupViews copies it from the line, and it is
	 * replaced whenever this screen dials successfully.
	 */
	private long sessionId;
	/**
	 * Static call details written by newInstance(Bundle) and read by the instance that is shown.
	 * Because they are shared by every instance, a value missing from a later bundle keeps the
	 * earlier call's value.
	 */
	private static String  Phone,name,status,id;
	/**
	 * When true, setAnimationCalling and setChronometer show the running timer and then hang up
	 * after 800 ms instead of dialing.
	 */
	private static boolean flag=false;
	private ToneGenerator _toneGenerator;
	private LinearLayout rlkeypad;
	/**
	 * Set by onLongPress and cleared by onDown on each new touch. On release, the zero key reads
	 * it to choose between adding '+' and sending digit 0.
	 */
	private boolean mLongClicked=false;
	private GestureDetectorCompat mDetector; 
	private GifView gifView;
	private Handler animationHandler = new Handler();//the connecting dots' steps


	/**
	 * Attach.
	 *
	 * @param activity the activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * New instance.
	 *
	 * @return the audio call fragment
	 */
	public static AudioCallFragment newInstance() {
		// Leaves the static call details as they are, so this screen uses whatever the last bundle
		// stored.
		return new AudioCallFragment();
	}
	/**
	 * Writes the bundle's values into the static fields that every instance shares, then returns a
	 * fresh fragment. A null bundle changes nothing.
	 */
	public static AudioCallFragment newInstance(Bundle bundle) {
		AudioCallFragment fragment = new AudioCallFragment();
		// Each string is copied only when present, so a bundle with no "Name" keeps the previous
		// name. "Id" is the exception: a missing id is reset to "".
		if(bundle!=null){
			if (bundle.getString("Name")!=null) {
				name = bundle.getString("Name");
			}
			// A StartTime of 0 means the key was absent or zero. In that case stoppedMilliseconds
			// keeps its previous value.
			if (bundle.getLong("StartTime")!=0) {
				stoppedMilliseconds = bundle.getLong("StartTime");
			}
			// Always overwritten, and getBoolean gives false when the key is missing.
			flag = bundle.getBoolean("flag");
			if (bundle.getString("Status")!=null) {
				status=bundle.getString("Status");
			}

			if (bundle.getString("Phone")!=null) {
				Phone=bundle.getString("Phone");
			}
			if (bundle.getString("Id")!=null) {
				id=bundle.getString("Id");
			}
			else{
				id="";
			}
		}

		return fragment;
	}

	/**
	 * Activity created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * Create view.
	 *
	 * @param inflater the inflater
	 * @param container the container
	 * @param savedInstanceState the saved instance state
	 * @return the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused when the fragment's view is created
		// again. A view can have only one parent, so the reused view is first detached from its
		// old container before it is returned.
		if (view == null) {
			// Do initilize view...
			view = inflater.inflate(R.layout.audio_call_fragment, container, false);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		myApp=(MyApplication)getParent().getApplicationContext();
		// With no network, the code reports the slow-net event, shows the failure call-end view
		// and registers the account again. It then leaves this screen by popping the fragment when
		// others are stacked below it, or by finishing the activity when it is the last one.
		if (!myApp.isOnline()) {
			QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.SlowNetOrPortBlockCategory, QuavelixConstants.QuavelixAnalytics.SlowNetOrPortBlockAction,""+ QuavelixConstants.QuavelixAnalytics.SlowNetOrPortBlockLabel);
			myApp.showCallEndView("fail_port","");
			getParent().registerAccount();
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			}
			else{
				getParent().finish();
			}
		}
		else{
		// Calls to Quavelix numbers skip the balance and spending checks below, and so does a call
		// that is already up (an answered incoming call, or the call gone back to from the bar).
		boolean callUp = myApp.isCallConnected() || myApp.isCallConnecting();
		if(callUp || findNumberInQuavelix(Phone)){
			try {
				// Every call starts with ping status 0. The delayed Quavelix dial in
				// setAnimationCalling reads it.
				DataPreference.getInstance(getParent()).setPingStatus(0);
			} catch (Exception e) {
			}
			// isCallEnd is cleared before setAnimationCalling so that its dial guards allow the
			// call.
			isCallEnd=false;
			QuavelixConstants.inCall = true;
			if (!callUp) {
				sendSipNotification("calling", Phone);
			}
			// The order matters: setupViews fills stopWatch, mPortSipSdk, lines and the text views
			// that setAnimationCalling uses, and intializeWidget finds the keypad views that
			// setListner attaches handlers to. mDetector must exist before setListner, because the
			// zero key's touch listener feeds it.
			loadRingSound();//Load Ring Sound...
			setupViews();//get names and initilize view..
			setAnimationCalling();//set animation..
			mDetector = new GestureDetectorCompat(getParent(), this); 
			intializeWidget();
			setListner();
		}else{
			// The threshold is strict: a balance of 0.02 opens the recharge screen and closes this
			// one, while 0.03 passes on to the spending check.
			if (QuavelixConstants.currentBalance<0.03) {
				getParent().openRechargeScreen();
				if (getParent().stackSize() > 1) {
					getParent().popFragments();
				}
				else{
					getParent().finish();
				}
			}
			else if (QuavelixConstants.currentSpending>=QuavelixConstants.limitSpending) {
				Toast.makeText(getParent(), ""+ getResources().getString(R.string.txt_spending_limit),
						Toast.LENGTH_SHORT).show();
				LimitExceedBL.limitExceeded(getParent(), "spending");
				if (getParent().stackSize() > 1) {
					getParent().popFragments();
				}
				else{
					getParent().finish();
				}
			} 	else {
				try {
					DataPreference.getInstance(getParent()).setPingStatus(0);
				} catch (Exception e) {
				}
			isCallEnd=false;
			QuavelixConstants.inCall = true;
			// Unlike the branch above, this path always sends the "calling" notification, because
			// a call that is already up never reaches it.
			sendSipNotification("calling", Phone);
			loadRingSound();//Load Ring Sound...
			setupViews();//get names and initilize view..
			setAnimationCalling();//set animation..
			mDetector = new GestureDetectorCompat(getParent(), this); 
			intializeWidget();
			setListner();
			}
		} 
		}
		return view;
	}

	/**
	 * Load ring sound.
	 */
	private void loadRingSound() {
		// Reads the current and maximum music-stream volume and resets counter. Setting the
		// volume-control stream makes the hardware volume keys adjust the music stream while this
		// screen is in front.
		audioManager = (AudioManager) getParent().getSystemService(Context.AUDIO_SERVICE);
		actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = actVolume / maxVolume;
		getParent().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		counter=0;
	}

	/** play sound */
	private MediaPlayer mp;
	 /**
	  * Creates the player only when none exists, so repeated "Ringing" statuses do not start
	  * overlapping ringtones. The ringtone loops until stopSound releases it. Any exception is
	  * swallowed, and the call goes on without a ringtone.
	  */
	 public void playSound()
     {
	 	try {
			// MediaPlayer.create returns an already prepared player, so start can follow at once.
			if(mp==null){
				mp = MediaPlayer.create(getParent(), R.raw.ringtone);
            	mp.start();
            	mp.setLooping(true);

 			
	 	}
	 	} catch (Exception e) {
		}
     }

	 /** stop sound */
	 public void stopSound()
     {
	 	try {
 			// The player is released and set to null, so a later playSound can create a new one.
 			// With no player, this method does nothing.
 			if (mp!=null) {
	    	  	mp.stop();
	    	  	mp.reset();
	    		 mp.release();
	    		 mp=null;
	 			
			}
 		
	 	} catch (Exception e) {
		}
     }
	

	/**
	 * Setup views.
	 */

	 
	

	private void setupViews() {
		// Hides the activity footer for the length of the call; hangUp shows it again.
		getParent().layoutFooter.setVisibility(View.GONE);
		myApp=(MyApplication)getParent().getApplicationContext();//initilize application object
		// Registers this fragment with the application so that it can be found and driven while
		// the call runs.
		myApp.setChronometer(AudioCallFragment.this);//set chronometer
		stopWatch = (Chronometer) view.findViewById(R.id.chrono);//get chronometer
		stopWatch.setText("00:00:00");//set text
		rl_calling=(RelativeLayout)view.findViewById(R.id.rl_calling);//get layout
		text_view_calling=(TextView)view.findViewById(R.id.text_view_calling);//get textview
		text_view_caller_name=(TextView)view.findViewById(R.id.text_view_caller_name);//get textview
		image_view_call_hangup=(ImageView)view.findViewById(R.id.image_view_call_hangup);//get imageView
		image_view_background=(ImageView)view.findViewById(R.id.image_view_background);//get imageView
		iv_first_image=(CircleImageView)view.findViewById(R.id.iv_first_image);//get imageview
		iv_second_image=(CircleImageView)view.findViewById(R.id.iv_second_image);//get imageview
		iv_third_image=(CircleImageView)view.findViewById(R.id.iv_third_image);//get imageview
		image_Speaker=(ImageView)view.findViewById(R.id.calling_img_speaker);//get imageview
		image_mic=(ImageView)view.findViewById(R.id.calling_img_mute);//get imageview
		image_dialer=(ImageView)view.findViewById(R.id.calling_img_dialer);//get imageview
		rl_layout_bottom=(RelativeLayout)view.findViewById(R.id.calling_layout_bottom);//get layout
		rl_layout_top=(RelativeLayout)view.findViewById(R.id.calling_layout_top);//get layout
		rl_layout_bottom.setVisibility(View.VISIBLE);
		rl_layout_top.setVisibility(View.VISIBLE);
		// ImageView.setAlpha(int) takes 0 to 255, so 50 leaves the background about one fifth
		// opaque.
		image_view_background.setAlpha(50);//set alpha
		// The static call details are pushed into the application and the activity. hangUp and the
		// recent-calls entry later read them from there, not from this fragment.
		if (name!=null) {
			myApp.setName(name);//set name string
		}
		if (id!=null) {
			getParent().setId(id);//set id string
		}
		if (Phone!=null) {
			myApp.setNumber(Phone);//set number String
		}
		mPortSipSdk=myApp.getPortSIPSDK();//get portSipsdk object
		lines=myApp.getLines();//get Lines.
		sessionId=lines[_CurrentlyLine].getSessionId();//the call on screen, 0 until one is placed
		// Turns the loudspeaker on to match isSpeakerEnable's initial true. After this, the
		// speaker button toggles the flag and the SDK together.
		mPortSipSdk.setLoudspeakerStatus(true);//set loudspeaker status
		myTypeface_neue_lite=FontUtils.myTypeface_neue_lite(getParent());
		myTypeface_neue_regular=FontUtils.myTypeface_neue_regular(getParent());
		text_view_calling.setTypeface(myTypeface_neue_regular);
        text_view_caller_name.setTypeface(myTypeface_neue_regular);
        stopWatch.setTypeface(myTypeface_neue_regular);
		image_view_call_hangup.setOnClickListener(this);
		if (name!=null&&name.length()>0) {
			text_view_caller_name.setText(name);//set name text
		}
	}

	

	/**
	 * Creates the method for on click.
	 *
	 * @param v the v
	 */
	@Override
	public void onClick(View v) {
		// Both the end-call image and the keypad's call image hang up the call. The keypad digit
		// views are registered here too, but they have no case, so their clicks do nothing and
		// their touch listeners do the work.
		switch (v.getId()) {
		case R.id.calling_img_speaker:
			// isSpeakerEnable always mirrors the last state given to the SDK. The first tap
			// therefore turns the loudspeaker off, because setupViews turned it on.
			if (isSpeakerEnable) {
				isSpeakerEnable=false;
				image_Speaker.setImageResource(R.drawable.speaker);
				mPortSipSdk.setLoudspeakerStatus(false);
			}
			else{
				isSpeakerEnable=true;
				image_Speaker.setImageResource(R.drawable.speaker_c);
				mPortSipSdk.setLoudspeakerStatus(true);
			}
			break;
		case R.id.calling_img_mute:
			
			// isMicEnable true means the microphone is live. A tap mutes it and shows the muted
			// icon, and a second tap unmutes it. hangUp unmutes the microphone regardless.
			if (isMicEnable) {
				isMicEnable=false;
				image_mic.setImageResource(R.drawable.mute_c);
				mPortSipSdk.muteMicrophone(true);
			}
			else{
				isMicEnable=true;
				image_mic.setImageResource(R.drawable.mute);
				mPortSipSdk.muteMicrophone(false);
			}
			break;
		case R.id.calling_img_dialer:
			isDialerShown();
			break;
			case R.id.image_view_call_hangup:
			hangUp();//hangUp call
			break;
			case R.id.iv_minus:
			  removeCharTextView();
			break;
			case R.id.iv_call:
			  hangUp();
			break;
			 case R.id.text_view_dialler_hide:
			 rl_layout_top.setVisibility(View.VISIBLE);
			 rl_layout_bottom.setVisibility(View.VISIBLE);
			 rlkeypad.setVisibility(View.GONE);
			 break;
		}
	}

	/**
	 * Swaps the keypad with the top and bottom call controls. The controls become INVISIBLE rather
	 * than GONE, so they keep their space in the layout while the keypad covers them.
	 */
	private void isDialerShown() {
		if(rlkeypad.getVisibility()==View.GONE){
			rlkeypad.setVisibility(View.VISIBLE);
			rl_layout_top.setVisibility(View.INVISIBLE);
			rl_layout_bottom.setVisibility(View.INVISIBLE);
		}
		else{
			rl_layout_top.setVisibility(View.VISIBLE);
			rl_layout_bottom.setVisibility(View.VISIBLE);
			rlkeypad.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the method for on destroy view.
	 */
	
	
	@Override
	public void onDestroyView() {
		// Cleared first, so the in-call flag is off even if the steps below throw. checkCallTime
		// reads the chronometer before the view goes away, once the call has ended (not when the
		// screen is only left for another tab).
		QuavelixConstants.inCall=false;
		try {
			// Passing null drops every step of the connecting-dots chain queued on
			// animationHandler, so the old view's dots stop changing.
			animationHandler.removeCallbacksAndMessages(null);
			if (isCallEnd) {
				checkCallTime();
			}
 			stopSound();
		} catch (Exception e) {
		}
 		super.onDestroyView();
	}
		/**
		 * Parses the chronometer's "hh:mm:ss" text into three numbers and reports one call-length
		 * bucket, plus the success and first-call events. It shows the call-end view and, for
		 * calls of at least one minute, runs the invite check. For example, "00:12:05" gives
		 * {0,12,5}: the minutes are 10 or more, so it reports Call5 and runs checkInviteStatus,
		 * reports success because there is a whole minute, and shows "00:12:05". A number that
		 * fails to parse ends the method silently through the outer catch.
		 */
		private void checkCallTime() {
			try {
				// The text must contain ':' and split into exactly three parts. Otherwise, such as
				// before the first tick wrote the formatted time, nothing is reported.
				if(stopWatch.getText().toString().contains(":")) {
			String[] arr = stopWatch.getText().toString().split(":");
			
			// The checks run in order and only the first match counts: one or more hours, then 30,
			// 20, 15, 10, 6 and 1 minutes, then 16 and 1 seconds. Only the hour and minute buckets
			// run the invite check.
			if (arr.length==3) {
				int[] time=new int[3];
				for (int i = 0; i < arr.length; i++) {
					time[i]=Integer.parseInt(arr[i]);
				}
				// An all-zero time, meaning a call that never ran, reports nothing at all.
				if (time[0]!=0 ||time[1]!=0||time[2]!=0) {
					if (time[0]>=1) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call9);
					
						checkInviteStatus();
					}
					else if (time[1]>=30) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call8);
						checkInviteStatus();
					}

					else if (time[1]>=20) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call7);
						checkInviteStatus();
					}
					else if (time[1]>=15) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call6);
						checkInviteStatus();
					}
					else if (time[1]>=10) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call5);
						checkInviteStatus();
					}
					else if (time[1]>=6) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call4);
						checkInviteStatus();
					}
					else if (time[1]>=1) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call3);
						checkInviteStatus();
					}
					else if (time[2]>=16) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call2);
					}
					else if (time[2]>=1) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallLength, QuavelixConstants.QuavelixAnalytics.ATime,""+ QuavelixConstants.QuavelixAnalytics.Call1);
					}
					// A call counts as a success once it reaches 10 seconds. For example,
					// "00:00:09" is not a success, but "00:01:00" is, because any whole minute
					// qualifies.
					if (time[0]>=1||time[1]>=1||time[2]>=10) {
						QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallQuality, QuavelixConstants.QuavelixAnalytics.ASuccess,""+ QuavelixConstants.QuavelixAnalytics.CallGreater10);
						QuavelixGoogleAnalytics.AppseeEventTracking(QuavelixConstants.QuavelixAnalytics.AppCallSuccess);
					}
					// Any call of at least one second shows the success call-end view, unless the
					// invite popup was opened during this same method.
					if (time[0]>=1||time[1]>=1||time[2]>=1) {
						if (!isAutoInviteShowing) {
							// The "00" pattern pads each part to two digits, so 5 becomes "05",
							// and the view gets a fresh "hh:mm:ss" string.
							DecimalFormat df = new DecimalFormat("00");
							df.setMaximumFractionDigits(0);
							String t0=df.format(time[0]);
							String t1=df.format(time[1]);
							String t2=df.format(time[2]);
						myApp.showCallEndView("success","" +
								""+t0 +":"+t1+":"+t2+"");
						}
						// The first-call preference is set once, so "First Call Completed" is
						// reported only for the first call that runs for one second or more.
						if (!DataPreference.getInstance(myApp).isFirstCall()) {
							DataPreference.getInstance(myApp).setFirstCall(true);
							QuavelixGoogleAnalytics.eventTracking(getParent(), "First Call", "First Call Completed","");
						}
					}
					// Cleared here so that the next call's check starts from false, whether or not
					// checkInviteStatus ran.
					isAutoInviteShowing=false;
					if (time[0]>=1||time[1]>=1||time[2]>=1) {
					if (status!=null) {
						if (status.equalsIgnoreCase("outgoing")) {
							PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
							try {
								// Takes the digits before '@' in callTo and makes them start with
								// '+'. The parse uses an empty default region, so the country code
								// must be carried in the number itself. For example, "+4420..."
								// yields country code 44. If callTo is null or has no '@', the
								// exception is printed and no destination event is sent.
								String num=callTo.substring(0,callTo.indexOf("@"));
								if (!num.startsWith("+")) {
									num ="+"+num;
								}
								Phonenumber.PhoneNumber numberProto = phoneUtil.parse(num, "");
								int countryCode = numberProto.getCountryCode();
								// The label is the country name from the string array followed by
								// the code in brackets, e.g. code 44 gives "<name> (44)". A code
								// with no name is reported as an unknown destination.
								String countryName = getCountryName(countryCode)+" ("+countryCode+")";
								if (getCountryName(countryCode).isEmpty()) {
									QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallDestination, QuavelixConstants.QuavelixAnalytics.AOutgoingUnknownCall,""+num);
								
								}
								else{
									QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallDestination, QuavelixConstants.QuavelixAnalytics.AOutgoingCall,""+ countryName);
								}
								
							} catch (Exception e) {
								System.err.println("Exception was thrown: " + e.toString());
							}

						}
						if (status.equalsIgnoreCase("Incoming")) {
							String num=Phone;//the caller; callTo is set for outgoing calls only
							QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallDestination, QuavelixConstants.QuavelixAnalytics.AIncomingCall,""+ num);
						
						}
					}
					}
				}
			}
			
				}
			} catch (Exception e) {
			}
		}
		/**
		 * Only outgoing calls to non-Quavelix numbers can lead to an invite. The popup is shown at
		 * most once, because its preference is cleared before it shows. After that, an invite is
		 * sent only if auto-invite is on.
		 */
		private void checkInviteStatus() {
			// The flag is reset first, so it ends up true only when the popup actually opens
			// below.
			isAutoInviteShowing=false;
			if (!isQuavelixCall) {
				if (status!=null) {
					if (status.equalsIgnoreCase("outgoing")) {
						if (DataPreference.getInstance(getParent()).isShowInvitePopup()) {
							isAutoInviteShowing=true;
							DataPreference.getInstance(getParent()).setShowInvitePopup(false);
							showInvitePopup();
						}
						else if (DataPreference.getInstance(getParent()).isAutoInvite()) {
							sendInvite();
						}
					}
				}
			}
		}
		/**
		 * Builds the auto-invite dialog with transparent title and background, which the user
		 * cannot dismiss without choosing. Yes turns auto-invite on, reports it and sends an
		 * invite for this call at once. No turns auto-invite off, so checkInviteStatus sends
		 * nothing on later calls.
		 */
		private void showInvitePopup() {
			final Dialog dialog = new Dialog(getParent());
			dialog.setContentView(R.layout.dialog_auto_invite);
			dialog.getWindow().setTitleColor(Color.TRANSPARENT);
			// Made non-cancelable here and again after show, so neither the back key nor a tap
			// outside closes it; one of the two buttons must be pressed.
			dialog.setCancelable(false);
			// Finds the platform's title divider by resource name. When the name is not found, no
			// view comes back and the recolouring is skipped.
			int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(divierId);
			if (divider != null) {
				divider.setBackgroundColor(getParent().getResources().getColor(R.color.transparent));
			}
			TextView tvGrowHeader = (TextView) dialog
					.findViewById(R.id.tv_grow_network_header);
			TextView tvGrowBody = (TextView) dialog
					.findViewById(R.id.tv_grow_network_body);
			tvGrowHeader.setTypeface(myTypeface_neue_regular);
			tvGrowBody.setTypeface(myTypeface_neue_regular);
			Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
			Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
			btnYes.setTypeface(myTypeface_neue_regular);
			btnNo.setTypeface(myTypeface_neue_regular);
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DataPreference.getInstance(getParent()).setAutoInvite(true);
					QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.AutoInviteCategory, QuavelixConstants.QuavelixAnalytics.AutoInvitePopupAction,""+ QuavelixConstants.QuavelixAnalytics.AutoInviteYes);
					
					sendInvite();
					dialog.dismiss();

				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					DataPreference.getInstance(getParent()).setAutoInvite(false);
					QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.AutoInviteCategory, QuavelixConstants.QuavelixAnalytics.AutoInvitePopupAction,""+ QuavelixConstants.QuavelixAnalytics.AutoInviteNo);
					dialog.dismiss();

				}
			});
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			dialog.show();
			dialog.setCancelable(false);
		}
		/**
		 * Sends an SMS invitation to the number dialled on this call. The number is normalised
		 * first: a "00" prefix is dropped with no '+' added, a single leading '0' goes through
		 * checkIfCountryCodeNotExist, a leading '+' is removed and special characters are
		 * stripped. For example, "0044201234@…" becomes "44201234". The callbacks are empty, so
		 * the result is not used. Any exception, such as a null callTo, is printed and no request
		 * is made.
		 */
		private void sendInvite() {
			JSONObject body = new JSONObject();
			try {
				String num=callTo.substring(0,callTo.indexOf("@"));
				if (num.startsWith("00")) {
					num = "" + num.substring(2);
				} else if (num.charAt(0) == '0') {
					num = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), num);
				}
				// This also catches a '+' that checkIfCountryCodeNotExist may have put in front,
				// so the account number is sent as digits without '+'.
				if (num.charAt(0) == '+') {
					num = new StringBuilder(num).deleteCharAt(0).toString();
				}
				num = QuavelixUtils.removeSpecialCharacters(num.trim());
				body.put("i_account", QuavelixUtils.getICustomerFromPreference(getParent(), getParent().getString(R.string.i_customer)));
				body.put("accounts", num);
				body.put("type", "sms");
				// The trailing false is passed through to InviteBL.sendInvitation unchanged.
				InviteBL.sendInvitation(getParent(), body, "user/sendInvitation_fixed", new APIResultInterface() {
					@Override
					public void onResult(final String result) {

					}

					@Override
					public void onFailure(final String response) {

					}

					@Override
					public void onFailureMessage(final String response) {

					}
				}, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Looks up the country name for a dialling code in the CountryCodes string array. Each
		 * entry is split on commas, field three (trimmed) is compared with the code, and field one
		 * is returned from the first match. It returns "" when nothing matches, which
		 * checkCallTime reports as an unknown destination. Every entry needs at least three
		 * fields.
		 */
		private String getCountryName(int countryCode) {

			String countryFullName = "";
			String cCode = countryCode + "";
			String[] rl = getParent().getResources().getStringArray(R.array.CountryCodes);

			for (int i = 0; i < rl.length; i++) {
				String[] g = rl[i].split(",");
				// The code is compared as text, so 44 matches a third field of "44" but not "+44"
				// or "044".
				if (g[2].trim().equals(cCode)) {
					countryFullName = g[0];
					break;
				}
			}

			return countryFullName;
		}
	/**
	 * Hides the keypad if it is shown, otherwise hangs up the call.
	 */
	@Override
	public void onBackPressed() {
		if (rlkeypad!=null && rlkeypad.getVisibility()==View.VISIBLE) {
			rl_layout_top.setVisibility(View.VISIBLE);
			rl_layout_bottom.setVisibility(View.VISIBLE);
			rlkeypad.setVisibility(View.GONE);
		}
		else{
			hangUp();
		}
		
	}
	
	
	
	/**
	 * Sets the animation calling.
	 */
	private void setAnimationCalling() {
		// Picks one of four paths. With flag false and no call connected or connecting, it starts
		// a new dial. With flag false and a call connecting, it restores the dots and the last
		// status text. With flag false and a call connected, it shows the running timer. With flag
		// true, it shows the timer and then hangs up after 800 ms.
		if(!flag){
			if (!myApp.isCallConnected()) {			
				if (!myApp.isCallConnecting()) {

					// Marked as connecting before anything is dialed. A view created again for
					// this call then takes the "connecting" path and does not dial a second time.
					myApp.setCallConnecting(true);
					stopWatch.setVisibility(View.INVISIBLE);
					iv_first_image.setVisibility(View.INVISIBLE);
					iv_second_image.setVisibility(View.INVISIBLE);
					iv_third_image.setVisibility(View.INVISIBLE);
					startAnimation();


					// Offline here shows the slow-network tip and registers the account again, and
					// it does not dial.
					if(!myApp.isOnline()){
						this.showTips(getString(R.string.tv_slow_net_issue) + "");
						getParent().registerAccount();
					}else{
						boolean tellCall = false;
						if(findNumberInQuavelix(Phone)){
							tellCall=true;
							isQuavelixCall=true;
							// Removes " x", '-', '(', ')', '.' and spaces. For example, "(020)
							// 123-456" becomes "020123456".
							String Call_To = Phone.replace(" x", "").replace("-","").replace("(", "").replace(")", "").replace(".","").replace(" ","");
							try {
								ArrayList<Contacts> quavelixContacts=myApp.getMyQuavelixContacts();
									if (quavelixContacts.size()>0) {
										for (int i = 0; i < quavelixContacts.size(); i++) {
											// Matches by contact name, not by number. The first
											// Quavelix contact whose name equals the name for this
											// number supplies the DID to dial.
											if(quavelixContacts.get(i).getName().equals(myApp.getContactName(Call_To))){
											Call_To = quavelixContacts.get(i).getDID();
												break;
										
										}
									}
								}
							} catch (Exception e) {
							}
							// Quavelix targets end up without a leading '+', while other numbers
							// below are made to start with '+'.
							if (Call_To.startsWith("00")) {
								// For example, a DID of "0044201234" becomes "+44201234" here and
								// then "44201234" after the '+' is dropped below, before the '@'
								// suffix is added.
								Call_To = "+" + Call_To.substring(2);
							} else if (Call_To.charAt(0) == '0') {
								Call_To = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), Call_To);
							}
							if (Call_To.charAt(0)=='+') {
								 Call_To = new StringBuilder(Call_To).deleteCharAt(0).toString();
							}
							 Call_To=Call_To+"@voip.example";
							 callTo=Call_To;	
						}else{
							tellCall = false;
							String Call_To = Phone.replace(" x", "").replace("-","").replace("(", "").replace(")", "").replace(".","").replace(" ","");
							// Other numbers are normalised to start with '+'. For example,
							// "0044201234" becomes "+44201234", and a bare "44201234" also becomes
							// "+44201234". A single leading '0' is passed to
							// checkIfCountryCodeNotExist first.
							if (Call_To.startsWith("00")) {
								Call_To = "+" + Call_To.substring(2);
							} else if (Call_To.charAt(0) == '0') {
								Call_To = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), Call_To);
							}
							// Adds the '+' only when the normalisation above did not already
							// produce one.
							if (Call_To.charAt(0)!='+') {
								 Call_To = "+"+Call_To;
							}
							 Call_To=Call_To+"@voip.example";
							 callTo=Call_To;	

						}
						
					
						// Both branches above always set callTo, so the "phone empty" tip shows
						// only if normalisation produced an empty target.
						if(callTo!=null  &&  callTo.length()>0){
							final Session currentLine = myApp.findSessionByIndex(_CurrentlyLine);
							// The line must have no active session and no pending incoming call.
							// Otherwise the "line busy" tip shows and nothing is dialed.
							if (currentLine.getSessionState() == false &&
									currentLine.getRecvCallState() == false) {
								if (mPortSipSdk.isAudioCodecEmpty()) {
									this.showTips(getString(R.string.tv_audio_codec_empty) + "");
								} else {

									//do call here
									Log.v("CallerNumber", "number:" + callTo);
									// Numbers that are not Quavelix contacts are dialed at once,
									// unless the user has already hung up.
									if(!tellCall){
										if(!isCallEnd){
										final long sessionId = mPortSipSdk.call(callTo, true, isVideoCall());
											// A session id of zero or less means the SDK could not
											// start the call. The "Call failure" tip then matches
											// in showTips, which calls hangUp. On success, the id
											// is stored on the Session, which hangUp later uses to
											// end the call, and on this fragment, where the keypad
											// uses it for DTMF.
											if (sessionId <= 0) {
												this.showTips("Call failure");
											} else {
												logCallEvent();
												this.sessionId = sessionId;
												currentLine.setSessionId(sessionId);
												currentLine.setSessionState(true);
												currentLine.setVideoState(isVideoCall());
												myApp.setCurrentLine(lines[_CurrentlyLine]);
												this.showTips(" Calling");
												mPortSipSdk.setLoudspeakerStatus(true);
											}
										}
									}else{
										// Waits 9 s before dialing a Quavelix number. onCreateView
										// reset the ping status to 0. If it is still 0 after the
										// wait, the user is offered a call to the contact's phone
										// number instead.
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											public void run() {
												if(DataPreference.getInstance(getParent()).getPingStatus()==0){
													if (!isCallEnd) {
														try {
															showLocalCallDialog(currentLine);
														} catch (Exception e) {
														}
													}
												}
												else{
													// A non-zero ping status after the wait means the
													// Quavelix target answered, so the DID target built
													// above is dialed, with the same success and failure
													// handling as the immediate dial.
													if (!isCallEnd) {
														final long sessionId = mPortSipSdk.call(callTo, true, isVideoCall());
														if (sessionId <= 0) {
															AudioCallFragment.this.showTips("Call failure");
														} else {
															logCallEvent();
															AudioCallFragment.this.sessionId = sessionId;
															currentLine.setSessionId(sessionId);
															currentLine.setSessionState(true);
															currentLine.setVideoState(isVideoCall());
															myApp.setCurrentLine(lines[_CurrentlyLine]);
															AudioCallFragment.this.showTips(" Calling");
															mPortSipSdk.setLoudspeakerStatus(true);
														}
													}
												}
											}
										}, 9000);
									}
								}
							}else{
								this.showTips(getString(R.string.tv_line_busy) + "");
							}
						}else{
							this.showTips(getString(R.string.tv_phone_empty) + "");
						}
					}
				}else{
					// The text shown is taken from the activity, so the last status before the
					// view was created again stays on screen.
					if (myApp.isCallConnecting()) {
						stopWatch.setVisibility(View.INVISIBLE);
						iv_first_image.setVisibility(View.INVISIBLE);
						iv_second_image.setVisibility(View.INVISIBLE);
						iv_third_image.setVisibility(View.INVISIBLE);
						text_view_calling.setText(getParent().getTextViewText());
						startAnimation();
					}
				}
			}else{
				// A connected outgoing call sets its base to now minus stoppedMilliseconds, so the
				// timer continues from the time passed in the bundle. The incoming branch below
				// starts from zero and also stops the ringtone.
				if (status.equalsIgnoreCase("outgoing")) {
					rl_calling.setVisibility(View.GONE);//set layout visibility
					iv_first_image.setVisibility(View.GONE);
					iv_second_image.setVisibility(View.GONE);
					iv_third_image.setVisibility(View.GONE);
					text_view_caller_name.setVisibility(View.VISIBLE);
					text_view_caller_name.setText(myApp.getName());
					stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

						@Override
						public void onChronometerTick(Chronometer cArg) {
							// Formats elapsed milliseconds as hh:mm:ss. For example, 3,725,000 ms
							// gives h = 1, m = 125,000 / 60,000 = 2 and s = 5,000 / 1,000 = 5,
							// shown as "01:02:05". Hours of 100 or more print with more digits.
							long time = SystemClock.elapsedRealtime()
									- cArg.getBase();
							int h   = (int)(time /3600000);
							int m = (int)(time - h*3600000)/60000;
							int s= (int)(time - h*3600000- m*60000)/1000 ;
							String hh = h < 10 ? "0"+h: h+"";
							String mm = m < 10 ? "0"+m: m+"";
							String ss = s < 10 ? "0"+s: s+"";
							cArg.setText(hh+":"+mm+":"+ss);
						}
					});
					// With a stoppedMilliseconds of 65,000, the first tick already shows
					// "00:01:05".
					stopWatch.setBase(SystemClock.elapsedRealtime() - stoppedMilliseconds);


					stopWatch.start();
					stopWatch.setVisibility(View.VISIBLE);
				}
				// Checked separately from "outgoing" with no else between them. A status that
				// matches neither, such as "Missed", shows no timer here.
				if(status.equalsIgnoreCase("Incoming")){
					stopSound();
					rl_calling.setVisibility(View.GONE);//set layout visibility
					iv_first_image.setVisibility(View.GONE);
					iv_second_image.setVisibility(View.GONE);
					iv_third_image.setVisibility(View.GONE);
					text_view_caller_name.setVisibility(View.VISIBLE);
					text_view_caller_name.setText(name);
					stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

						@Override
						public void onChronometerTick(Chronometer cArg) {
							long time = SystemClock.elapsedRealtime()
									- cArg.getBase();
							int h   = (int)(time /3600000);
							int m = (int)(time - h*3600000)/60000;
							int s= (int)(time - h*3600000- m*60000)/1000 ;
							String hh = h < 10 ? "0"+h: h+"";
							String mm = m < 10 ? "0"+m: m+"";
							String ss = s < 10 ? "0"+s: s+"";
							cArg.setText(hh+":"+mm+":"+ss);
						}
					});
					// An incoming call on this path times from the moment the view is set up, not
					// from a time passed in the bundle.
					stopWatch.setBase(SystemClock.elapsedRealtime());//get currect Time
					stopWatch.start();//start watch..
					stopWatch.setVisibility(View.VISIBLE);
				}
			}

		}
		else{
			// The flag=true path shows the running timer with the caller's name and then ends the
			// call after 800 ms through hangUp.
			rl_calling.setVisibility(View.GONE);//set layout visibility
			iv_first_image.setVisibility(View.GONE);
			iv_second_image.setVisibility(View.GONE);
			iv_third_image.setVisibility(View.GONE);
			text_view_caller_name.setVisibility(View.VISIBLE);
			text_view_caller_name.setText(myApp.getName());
			stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

				@Override
				public void onChronometerTick(Chronometer cArg) {
					long time = SystemClock.elapsedRealtime()
							- cArg.getBase();
					int h   = (int)(time /3600000);
					int m = (int)(time - h*3600000)/60000;
					int s= (int)(time - h*3600000- m*60000)/1000 ;
					String hh = h < 10 ? "0"+h: h+"";
					String mm = m < 10 ? "0"+m: m+"";
					String ss = s < 10 ? "0"+s: s+"";
					cArg.setText(hh+":"+mm+":"+ss);
				}
			});
			stopWatch.setBase(SystemClock.elapsedRealtime() - stoppedMilliseconds);
			stopWatch.start();
			stopWatch.setVisibility(View.VISIBLE);
			// A new Handler is used here, not animationHandler, so onDestroyView's
			// removeCallbacksAndMessages does not cancel this delayed hangUp.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					hangUp();
				}
			}, 800);
		}
	}

	/** Whether this screen's calls carry video; VideoCallFragment says yes. */
	protected boolean isVideoCall() {
		return false;
	}

	/**
	 * Called after a successful dial in setAnimationCalling only; localCall dials without logging
	 * this event.
	 */
	private void logCallEvent() {
        QuavelixGoogleAnalytics.eventCallTracking(getParent());
        QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Voice_Call);
	}


	/**
	 * Asks whether to call the contact's phone number instead of the Quavelix DID. The dialog
	 * cannot be cancelled; Yes dismisses it and runs localCall, and No dismisses it and hangs up.
	 */
	private void showLocalCallDialog(final Session currentLine) {
		LayoutInflater layoutInflater = (LayoutInflater) getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.dialog_number_call, null);
		Button btnNo=(Button)layout.findViewById(R.id.btn_no);
		Button btnYes=(Button)layout.findViewById(R.id.btn_yes);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				localCall(currentLine);


			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				hangUp();

			}
		});
	}

	/**
	 * Re-dials using the phone number of the Quavelix contact whose DID matches the digits in
	 * callTo. If no contact matches, the DID digits themselves are normalised again and dialed.
	 * Nothing happens once the call has ended.
	 */
	private void localCall(Session currentLine) {
		if (!isCallEnd) {
			String numFromDid = "";
			try {
				// Takes the digits before '@', then swaps them for the phone number of the first
				// contact whose DID equals them, compared without regard to case.
				numFromDid=callTo.substring(0,callTo.indexOf("@"));
				for (int i = 0; i < myApp.getMyQuavelixContacts().size(); i++) {
					if (numFromDid.equalsIgnoreCase(""+ myApp.getMyQuavelixContacts().get(i).getDID())) {
						numFromDid=""+ myApp.getMyQuavelixContacts().get(i).getPhNumber();
						break;
					}
				}
			} catch (Exception e) {
			}
			try {
				// Uses the same normalisation as the Quavelix branch: "00" becomes '+', a leading
				// '0' goes through checkIfCountryCodeNotExist, and the '+' is then dropped. For
				// example, "0044201234" becomes "44201234@…".
				if (!numFromDid.isEmpty()) {

					if (numFromDid.startsWith("00")) {
						numFromDid = "+" + numFromDid.substring(2);
					} else if (numFromDid.charAt(0) == '0') {
						numFromDid = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), numFromDid);
					}
					if (numFromDid.charAt(0) == '+') {
						numFromDid = new StringBuilder(numFromDid).deleteCharAt(0).toString();
					}
					numFromDid = numFromDid + "@voip.example";
					callTo = numFromDid;
				}
			} catch (Exception e) {
			}
			// Uses the same result handling as the other dials, but it does not call logCallEvent.
			final long sessionId = mPortSipSdk.call(callTo, true, isVideoCall());
			if (sessionId <= 0) {
				showTips("Call failure");
			} else {
				this.sessionId = sessionId;
				currentLine.setSessionId(sessionId);
				currentLine.setSessionState(true);
				currentLine.setVideoState(isVideoCall());
				myApp.setCurrentLine(lines[_CurrentlyLine]);
				showTips(" Calling");
				mPortSipSdk.setLoudspeakerStatus(true);
			}
		}
	}

	/**
	 * Sets the chronometer.
	 */
	public void setChronometer() {
		if(!flag){
			if (status.equalsIgnoreCase("outgoing")) {
				rl_calling.setVisibility(View.GONE);//set layout visibility
				iv_first_image.setVisibility(View.GONE);
				iv_second_image.setVisibility(View.GONE);
				iv_third_image.setVisibility(View.GONE);
				text_view_caller_name.setVisibility(View.VISIBLE);
				text_view_caller_name.setText(myApp.getName());
				stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer cArg) {
						long time = SystemClock.elapsedRealtime()
								- cArg.getBase();
						int h   = (int)(time /3600000);
						int m = (int)(time - h*3600000)/60000;
						int s= (int)(time - h*3600000- m*60000)/1000 ;
						String hh = h < 10 ? "0"+h: h+"";
						String mm = m < 10 ? "0"+m: m+"";
						String ss = s < 10 ? "0"+s: s+"";
						cArg.setText(hh+":"+mm+":"+ss);
					}
				});
				stopWatch.setBase(SystemClock.elapsedRealtime() - stoppedMilliseconds);


				stopWatch.start();
				stopWatch.setVisibility(View.VISIBLE);
			}
			// An incoming call restarts the timer from zero, while the outgoing case above
			// continues from stoppedMilliseconds.
			if(status.equalsIgnoreCase("Incoming")){
				rl_calling.setVisibility(View.GONE);//set layout visibility
				iv_first_image.setVisibility(View.GONE);
				iv_second_image.setVisibility(View.GONE);
				iv_third_image.setVisibility(View.GONE);
				text_view_caller_name.setVisibility(View.VISIBLE);
				text_view_caller_name.setText(name);
				stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer cArg) {
						long time = SystemClock.elapsedRealtime()
								- cArg.getBase();
						int h   = (int)(time /3600000);
						int m = (int)(time - h*3600000)/60000;
						int s= (int)(time - h*3600000- m*60000)/1000 ;
						String hh = h < 10 ? "0"+h: h+"";
						String mm = m < 10 ? "0"+m: m+"";
						String ss = s < 10 ? "0"+s: s+"";
						cArg.setText(hh+":"+mm+":"+ss);
					}
				});
				stopWatch.setBase(SystemClock.elapsedRealtime());//get currect Time
				stopWatch.start();//start watch..
				stopWatch.setVisibility(View.VISIBLE);
			}
	}
	else{
		// With flag set, the timer continues from stoppedMilliseconds and the call is hung up 800
		// ms later on a separate Handler.
		rl_calling.setVisibility(View.GONE);//set layout visibility
		iv_first_image.setVisibility(View.GONE);
		iv_second_image.setVisibility(View.GONE);
		iv_third_image.setVisibility(View.GONE);
		text_view_caller_name.setVisibility(View.VISIBLE);
		text_view_caller_name.setText(myApp.getName());
		stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer cArg) {
				long time = SystemClock.elapsedRealtime()
						- cArg.getBase();
				int h   = (int)(time /3600000);
				int m = (int)(time - h*3600000)/60000;
				int s= (int)(time - h*3600000- m*60000)/1000 ;
				String hh = h < 10 ? "0"+h: h+"";
				String mm = m < 10 ? "0"+m: m+"";
				String ss = s < 10 ? "0"+s: s+"";
				cArg.setText(hh+":"+mm+":"+ss);
			}
		});
		stopWatch.setBase(SystemClock.elapsedRealtime() - stoppedMilliseconds);
		stopWatch.start();
		stopWatch.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				hangUp();
			}
		}, 800);

	}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Status broadcasts arrive only between onResume and onPause, so while the screen is not
		// in front the texts and showTips reactions are missed. The registration and removal must
		// stay paired, because unregistering a receiver that is not registered throws.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(MyApplication.SESSION_CHANG);
		getParent().registerReceiver(mReceiver, mIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getParent().unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Returning false leaves flings unhandled; only the zero key's touches reach this
		// detector.
		return false;
	}


	//Animation
	public void startAnimation(){
		// Each 800 ms step shows one more dot. After the third, all are hidden and the cycle
		// restarts, 3.2 s per round. The chain runs on animationHandler until onDestroyView stops
		// it; a view created again starts a new chain.
		animationHandler.postDelayed(new Runnable() 
		{ 
			public void run() 
			{ 
				iv_first_image.setVisibility(View.VISIBLE);
				animationHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						iv_second_image.setVisibility(View.VISIBLE);
						animationHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								iv_third_image.setVisibility(View.VISIBLE);
								animationHandler.postDelayed(new Runnable()
								{
									public void run()
									{
										iv_first_image.setVisibility(View.INVISIBLE);
										iv_second_image.setVisibility(View.INVISIBLE);
										iv_third_image.setVisibility(View.INVISIBLE);
										// Restarting after the reset adds another 800 ms delay
										// before the first dot, so one round of the dots takes
										// four steps.
										startAnimation();
									}
								}, 800);

							}
						}, 800);

					}
				}, 800);

			} 
		}, 800);
	}

	/**
	 * Shows the status text and then reacts to certain texts, compared without regard to case.
	 * "Ringing" starts the looping ringtone, "Call is connected" switches to the timer, and "Call
	 * closed" and "call failure" hang up. The dial code's own "Call failure" tip therefore also
	 * ends the call. Before setupViews has found text_view_calling, every status is ignored.
	 */
	public void showTips(String  title){
		if(text_view_calling != null){
			text_view_calling.setText(title);
			// playSound creates a player only when none is playing, so repeated "Ringing"
			// broadcasts leave a single ringtone.
			if(title.equalsIgnoreCase("Ringing")){
				try {
					playSound();
				} catch (Exception e) {
				}
			}

			if(title.equalsIgnoreCase("Call is connected")){
				stopSound();
				// Clearing the connecting flag here means a view created again later takes the
				// "connected" path in setAnimationCalling and does not show the dots.
				myApp.setCallConnecting(false);
				getParent().startChronometer();
				rl_calling.setVisibility(View.GONE);//set layout visibility
				stopWatch.setVisibility(View.VISIBLE);
				text_view_caller_name.setVisibility(View.VISIBLE);
				image_view_call_hangup.setVisibility(View.VISIBLE);
				iv_first_image.setVisibility(View.GONE);
				iv_second_image.setVisibility(View.GONE);
				iv_third_image.setVisibility(View.GONE);
				stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer cArg) {
						long time = SystemClock.elapsedRealtime()
								- cArg.getBase();
						int h   = (int)(time /3600000);
						int m = (int)(time - h*3600000)/60000;
						int s= (int)(time - h*3600000- m*60000)/1000 ;
						String hh = h < 10 ? "0"+h: h+"";
						String mm = m < 10 ? "0"+m: m+"";
						String ss = s < 10 ? "0"+s: s+"";
						cArg.setText(hh+":"+mm+":"+ss);
					}
				});
				// The local timer starts from zero at connection time. The activity's chronometer
				// is started separately just above.
				stopWatch.setBase(SystemClock.elapsedRealtime());//get currect Time
				stopWatch.start();
			}else if(title.equalsIgnoreCase("Call closed")){
				hangUp();
			}else if(title.equalsIgnoreCase("call failure")){
				hangUp();
			}
		}
	}


	/**
	 * Ends the call from any state. It marks the call ended, releases the application's ringtone,
	 * stats callback and phone, stops this screen's ringtone, restores the footer and unmutes
	 * speaker and microphone. A pending incoming call is rejected; otherwise an active session is
	 * hung up. The screen is then closed, and a call that was still connecting and never connected
	 * is saved to recents as "Outgoing".
	 */
	public void hangUp(){
		// Set first, so the 9-second delayed dial and localCall see the call as ended even if a
		// later step throws. onDestroyView, which runs when the screen closes below, then sees it
		// and runs checkCallTime.
		isCallEnd=true;
		try {
			myApp.removeStatsCallback();
			myApp.stopRingTone();
			myApp.releasePhone();
		} catch (Exception e) {
		}
		stopSound();
		getParent().layoutFooter.setVisibility(View.VISIBLE);
		getParent().foterLine.setBackgroundColor(getResources().getColor(R.color.Silver_home));
		Session currentLine = myApp.findSessionByIndex(_CurrentlyLine);
		// Unmuting both resets the SDK, so the next call does not start muted even if the user
		// muted this one.
		mPortSipSdk.muteSpeaker(false);
		mPortSipSdk.muteMicrophone(false);
		getParent().hideNotifcationBarMainActivity();
		// A pending incoming call on the line takes precedence over an outgoing session: it is
		// rejected and the line is reset.
		if(currentLine.getRecvCallState() == true){
			// 486 Busy Here
			mPortSipSdk.rejectCall(currentLine.getSessionId(),486);
			currentLine.reset();
			showTips(" Rejected call");
			// Only a call left connecting and never connected goes to recents as "Outgoing". A
			// connected call is not saved here.
			if (myApp.isCallConnecting()&&!myApp.isCallConnected()) {
				myApp.saveRecentObjectInDB(myApp.getName(),
						getParent().getId(), "Outgoing", myApp.getNumber());
			}
			myApp.setCallConnecting(false);
			myApp.setCallConnected(false);
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			}
			else{
				getParent().finish();
			}
		}else{
			// With no active session, such as a call whose dial failed or was still waiting on the
			// 9-second delay, nothing is sent to the SDK and the screen just closes.
			if(currentLine.getSessionState() == true){
				mPortSipSdk.hangUp(currentLine.getSessionId());
				currentLine.reset();
				showTips("Hang up");
			}
			// Here the screen is closed before the recents entry is saved and the flags are
			// cleared, the reverse of the reject branch above.
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			}
			else{
				getParent().finish();
			}
			
			if (myApp.isCallConnecting()&&!myApp.isCallConnected()) {
				myApp.saveRecentObjectInDB(myApp.getName(),
						getParent().getId(), "Outgoing", myApp.getNumber());
			}
			myApp.setCallConnecting(false);
			myApp.setCallConnected(false);
			// The balance refresh runs only on this branch; a rejected incoming call does not
			// refresh it.
			try {
				((MyApplication) getParent().getApplicationContext()).quavelixCurrentBalance();

			} catch (Exception e) {
			}
		}
		
		
	}

	/**
	 * Returns true when the number belongs to a Quavelix contact. First it compares each Quavelix
	 * contact's device phone numbers, after removing formatting and one leading '0'. An exact
	 * match, or either number containing the other, counts, but only when the search is longer
	 * than 8 characters. Example: "+4412345678" contains "12345678" from a stored "012345678".
	 * Then it compares the number without '+' with each DID. Any exception counts as no match.
	 */
	public boolean findNumberInQuavelix(String numberSearch) {
		int i=0;

		try {
			// Uses the same formatting removal as the dial code, so "(020) 123-456" is compared as
			// "020123456".
			numberSearch = numberSearch.replace(" x", "");
			numberSearch = numberSearch.replace("-", "");
			numberSearch = numberSearch.replace("(", "");
			numberSearch = numberSearch.replace(")", "");
			numberSearch = numberSearch.replace(".", "");
			numberSearch = numberSearch.replace(" ", "");
		
		ArrayList<Contacts> arrayList = myApp.getMyQuavelixContacts();
		for (i = 0; i < arrayList.size(); i++) {
			final ArrayList<String> arrayListNumber = new ArrayList<String>();
			final String[] projection = new String[]{
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE,

			};
			// Each Quavelix contact's getIndex value is used as a device contact id to read that
			// contact's phone numbers. A cursor that returns no row adds no numbers.
			Cursor phone = getParent().managedQuery(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ "=?",

					new String[] { arrayList.get(i).getIndex() },
					null);
			if (phone.moveToFirst()) {

				final int contactNumberColumnIndex = phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				while (!phone.isAfterLast()) {

					String number = phone.getString(contactNumberColumnIndex);
					number = number.replace(" x", "");
					number = number.replace("-", "");
					number = number.replace("(", "");
					number = number.replace(")", "");
					number = number.replace(".", "");
					number = number.replace(" ", "");
					arrayListNumber.add(number);
					phone.moveToNext();
				}
			}

			for (int j = 0; j < arrayListNumber.size(); j++) {
				String number = arrayListNumber.get(j);

				// Only the copy used for the contains checks loses its leading '0'. The equality
				// check compares against the stored number unchanged.
				if (number.charAt(0) == '0')  {
					StringBuilder stringBuilder = new StringBuilder(number);
					stringBuilder.deleteCharAt(0);
					number = stringBuilder.toString();
					Log.v("CallerNumber", number);
				}

				// The length limit applies to all three checks, so a search of 8 characters or
				// fewer never matches in this phase, even an exact one.
				if ((numberSearch.equalsIgnoreCase(arrayListNumber.get(j)) ||
						numberSearch.contains(number) ||
								number.contains(numberSearch)) && numberSearch.length() > 8) {
					return true;
				}


			}
		}
		}

		catch (Exception e){

		}


		// The second phase runs when the first found no match or threw. The search without a
		// leading '+' must equal a contact's DID exactly. For example, "+44201234" matches a DID
		// of "44201234".
		try {
			String numQuavelix=""+numberSearch;
			if (numQuavelix.charAt(0)=='+') {
				StringBuilder stringBuilder=new StringBuilder(numQuavelix);
				stringBuilder.deleteCharAt(0);
				numQuavelix=stringBuilder.toString();
			}
			for (i = 0; i < myApp.getMyQuavelixContacts().size(); i++) {
				if ((myApp.getMyQuavelixContacts().get(i).getDID().equals(""+numQuavelix))) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
		
	}

	/**
	 * Passes the intent's "description" extra to showTips, so every status change the application
	 * broadcasts updates this screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			showTips(intent.getStringExtra("description"));
			
		}
	};
	
	
	
	
	/* Check for keypad work*/
	 private void intializeWidget() {
		 // Finds the keypad views and starts with the keypad hidden, so isDialerShown's first tap
		 // shows it.
		 rlkeypad=(LinearLayout)view.findViewById(R.id.dialer_main_view);
		 rlkeypad.setVisibility(View.GONE);
		 rl_firt_click=(RelativeLayout)view.findViewById(R.id.rl_firt_click);
		 rl_second_click=(RelativeLayout)view.findViewById(R.id.rl_second_click);
		 rl_third_click=(RelativeLayout)view.findViewById(R.id.rl_third_click);
		 rl_fourth_click=(RelativeLayout)view.findViewById(R.id.rl_fourth_click);
		 rl_fifth_click=(RelativeLayout)view.findViewById(R.id.rl_fifth_click);
		 rl_six_click=(RelativeLayout)view.findViewById(R.id.rl_six_click);
		 rl_seven_click=(RelativeLayout)view.findViewById(R.id.rl_seven_click);
		 rl_eight_click=(RelativeLayout)view.findViewById(R.id.rl_eight_click);
		 rl_nine_click=(RelativeLayout)view.findViewById(R.id.rl_nine_click);
		 rl_zero_click=(RelativeLayout)view.findViewById(R.id.rl_zero_click);
		 rl_star_click=(RelativeLayout)view.findViewById(R.id.rl_star_click);
		 rl_hash_click=(RelativeLayout)view.findViewById(R.id.rl_hash_click);
		 text_view_dialler_first=(TextView)view.findViewById(R.id.text_view_dialler_first);
		 text_view_dialler_second=(TextView)view.findViewById(R.id.text_view_dialler_second);
		 text_view_dialler_third=(TextView)view.findViewById(R.id.text_view_dialler_third);
		 text_view_dialler_fouth=(TextView)view.findViewById(R.id.text_view_dialler_fouth);
		 text_view_dialler_fifth=(TextView)view.findViewById(R.id.text_view_dialler_fifth);
		 text_view_dialler_six=(TextView)view.findViewById(R.id.text_view_dialler_six);
		 text_view_dialler_seven=(TextView)view.findViewById(R.id.text_view_dialler_seven);
		 text_view_dialler_eight=(TextView)view.findViewById(R.id.text_view_dialler_eight);
		 text_view_dialler_nine=(TextView)view.findViewById(R.id.text_view_dialler_nine);
		 text_view_dialler_zero=(TextView)view.findViewById(R.id.text_view_dialler_zero);
		 text_view_dialler_star=(TextView)view.findViewById(R.id.text_view_dialler_star);
		 text_view_dialler_hash=(TextView)view.findViewById(R.id.text_view_dialler_hash);
		 text_hideDialer=(TextView)view.findViewById(R.id.text_view_dialler_hide);
		 text_view_dialler_second_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_second_alphabatics);
		 text_view_dialler_third_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_third_alphabatics);
		 text_view_dialler_fourth_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_fourth_alphabatics);
		 text_view_dialler_fifth_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_fifth_alphabatics);
		 text_view_dialler_six_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_six_alphabatics);
		 text_view_dialler_seven_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_seven_alphabatics);
		 text_view_dialler_eight_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_eight_alphabatics);
		 text_view_dialler_nine_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_nine_alphabatics);
		 text_view_dialler_zero_alphabatics=(TextView)view.findViewById(R.id.text_view_dialler_zero_alphabatics);
		 text_view_dialler=(TextView)view.findViewById(R.id.text_view_dialler);
		 myTypeface_neue_lite=FontUtils.myTypeface_neue_lite(getParent());
		 text_view_dialler.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_first.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_second.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_third.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_fouth.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_fifth.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_six.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_seven.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_eight.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_nine.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_zero.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_star.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_hash.setTypeface(myTypeface_neue_lite);
		 text_hideDialer.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_second_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_third_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_fourth_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_fifth_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_six_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_seven_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_eight_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_nine_alphabatics.setTypeface(myTypeface_neue_lite);
		 text_view_dialler_zero_alphabatics.setTypeface(myTypeface_neue_lite);
		 gifView=(GifView)view.findViewById(R.id.gifview);
		iv_minus=(ImageView)view.findViewById(R.id.iv_minus);
		iv_call=(ImageView)view.findViewById(R.id.iv_call);
        myApp=(MyApplication)getParent().getApplicationContext();
		 try {
			 // Creation can fail and leave null, which every key checks before playing a tone.
			 _toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		 } catch (Exception e) {
		 }
	       // The gif view is fully transparent, so it takes no visible part in the screen.
	       gifView.setAlpha(0.0f);
	 }

	 /**
	  * Attaches the click handlers for the call controls and the keypad. The digit keys work
	  * through touch listeners that highlight on press and, on release, add the digit and send
	  * DTMF. The delete key removes one character per tap, and a long press keeps deleting until
	  * release.
	  */
	 private void setListner() {
		 iv_minus.setOnClickListener(this);
		 text_hideDialer.setOnClickListener(this);
		 image_dialer.setOnClickListener(this);
		 image_mic.setOnClickListener(this);
		 image_Speaker.setOnClickListener(this);
		 // A long press starts a repeating deletion. Returning true consumes the long click, so
		 // the normal click does not remove an extra character when the key is released.
		 iv_minus.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				statusLongPress=true;
				 // A new Timer is made for each long press, because a cancelled java.util.Timer
				 // cannot schedule again.
				 myTimer = new Timer();
				setTimerDeleteChar();
				return true;
			}
		});
		 // Only ACTION_UP after a long press cancels the timer. Returning false keeps the normal
		 // click and long-click handling working.
		 iv_minus.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (statusLongPress) {
						statusLongPress=false;
						myTimer.cancel();
					}
	}
				return false;
			}
		});
		 rl_firt_click.setOnClickListener(this);
		 rl_firt_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 // ACTION_DOWN plays a 200 ms local tone and highlights the key. ACTION_UP
					 // restores the colour, adds the digit to the display and sends it on the
					 // call's session.
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			               if (_toneGenerator!=null) {
								_toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 200);
							}
			                text_view_dialler_first.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_first.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"1");
			             // DTMF goes out on the session of the call on screen. Event codes match the
			             // digit for 0 to 9, star uses 10 and hash uses 11.
			             mPortSipSdk.sendDtmf(sessionId, 0, 1 , 160, true);
			 }
					// Returning false leaves the touch unconsumed, so the view's own click
					// handling still runs. That click has no effect, because onClick has no case
					// for these ids.
					return false;
				}
			});
		 rl_second_click.setOnClickListener(this);
		 rl_second_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			               if (_toneGenerator!=null) {
								_toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 200);
							}
			               text_view_dialler_second.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			                text_view_dialler_second_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_second.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_second_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"2");
			             // The SDK's return code is logged only for the 2 key.
			             int response = mPortSipSdk.sendDtmf(sessionId, 0, 2, 160, true);
			             Log.i("", ""+response);
}
					return false;
				}
			});
		 rl_third_click.setOnClickListener(this);
		 rl_third_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 if (_toneGenerator!=null) {
								_toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 200);
								}
			               text_view_dialler_third.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_third_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_third.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_third_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"3");
			             mPortSipSdk.sendDtmf(sessionId, 0, 3, 160, true);
}
					return false;
				}
			});
		 rl_fourth_click.setOnClickListener(this);
		 rl_fourth_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			               if (_toneGenerator!=null) {
								_toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 200);
								}
			                text_view_dialler_fouth.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			                text_view_dialler_fourth_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_fouth.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_fourth_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"4");
			             mPortSipSdk.sendDtmf(sessionId, 0, 4, 160, true);
}
					return false;
				}
			});
		 rl_fifth_click.setOnClickListener(this);
		 rl_fifth_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 200);
							}
			               text_view_dialler_fifth.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_fifth_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_fifth.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_fifth_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"5");
			             mPortSipSdk.sendDtmf(sessionId, 0, 5, 160, true);
}
					return false;
				}
			});
		 rl_six_click.setOnClickListener(this);
		 rl_six_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 200);
							}
			               text_view_dialler_six.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_six_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_six.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_six_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"6");
			             mPortSipSdk.sendDtmf(sessionId, 0, 6, 160, true);
}
					return false;
				}
			});
		 rl_seven_click.setOnClickListener(this);
		 rl_seven_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 200);
							}
			               text_view_dialler_seven.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_seven_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_seven.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_seven_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"7");
			             mPortSipSdk.sendDtmf(sessionId, 0, 7, 160, true);
}
					return false;
				}
			});
		 rl_eight_click.setOnClickListener(this);
		 rl_eight_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 200);
							}
			               text_view_dialler_eight.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_eight_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_eight.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_eight_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"8");
			             mPortSipSdk.sendDtmf(sessionId, 0, 8, 160, true);
}
					return false;
				}
			});
		 rl_nine_click.setOnClickListener(this);
		 rl_nine_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 200);
							}
			               text_view_dialler_nine.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			               text_view_dialler_nine_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_nine.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_nine_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"9");
			             mPortSipSdk.sendDtmf(sessionId, 0, 9, 160, true);
}
					return false;
				}
			});
		 rl_zero_click.setOnClickListener(this);
		 rl_zero_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The zero key's press is handled by onDown through mDetector. On release, a
					// long press adds '+' to the display and sends no DTMF, while a short press
					// adds '0' and sends digit 0.
					if (mLongClicked && event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_zero.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_zero_alphabatics.setTextColor(getResources().getColor(R.color.white));
			             String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"+");
			             Log.e("","Longpress up detected");
					}
					
					else if (!mLongClicked && event.getAction() == MotionEvent.ACTION_UP){
						 text_view_dialler_zero.setTextColor(getResources().getColor(R.color.white));
						 text_view_dialler_zero_alphabatics.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"0");
			             mPortSipSdk.sendDtmf(sessionId, 0, 0, 160, true);
}
					
					// The detector must see every event, including the release, to track long
					// presses. Its result is returned as the listener's result.
					return mDetector.onTouchEvent(event); 
				}
			});
		 rl_star_click.setOnClickListener(this);
		 rl_star_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 200);
							}
			               text_view_dialler_star.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_star.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"*");
			             // Star is sent as event 10, matching the code noted at the 1 key.
			             mPortSipSdk.sendDtmf(sessionId, 0, 10, 160, true);
}
					return false;
				}
			});
		 rl_hash_click.setOnClickListener(this);
		 rl_hash_click.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
			              if (_toneGenerator!=null) {
							_toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 200);
							}
			               text_view_dialler_hash.setTextColor(getResources().getColor(R.color.backgound_app_blue));
			          }
					 if (event.getAction() == MotionEvent.ACTION_UP) {
						 text_view_dialler_hash.setTextColor(getResources().getColor(R.color.white));
						 String str=text_view_dialler.getText().toString();
			             text_view_dialler.setText(str+"#");
			             // Hash is sent as event 11.
			             mPortSipSdk.sendDtmf(sessionId, 0, 11, 160, true);
}
					return false;
				}
			});
		 iv_call.setOnClickListener(this);
	}
	 
	/**
	 * Drops the last character and does nothing on empty text. For example, "123" becomes "12".
	 */
	private void removeCharTextView() {
		String text=text_view_dialler.getText().toString();
		if (text.length()>0) {
			text_view_dialler.setText(text.substring(0, text.length()-1));
		}
		 
	}
	
	 /**
	  * Runs at once and then every 200 ms until the timer is cancelled on release. Holding for one
	  * second removes about six characters.
	  */
	 private void setTimerDeleteChar() {
		myTimer.schedule(new TimerTask() {						
			@Override
			public void run() {
				UpdateGUI();
			}
		}, 0, 200);
	}
	 
	 /**
	  * The Timer runs on its own thread, so the deletion is posted to the UI thread, where the
	  * text view may be changed.
	  */
	 private void UpdateGUI() {
		 getParent().runOnUiThread(new Runnable() {
			public void run() {
				removeCharTextView();
			}
		});
	}
	/**
	 * Called for each new touch on the zero key. It clears mLongClicked, plays the zero tone and
	 * highlights the key.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mLongClicked=false;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (_toneGenerator!=null) {
				_toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 200);
			}
             text_view_dialler_zero.setTextColor(getResources().getColor(R.color.backgound_app_blue));
             text_view_dialler_zero_alphabatics.setTextColor(getResources().getColor(R.color.backgound_app_blue));
       }
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Restores the zero key's colour after a tap. The release handler in the touch listener
		// does the same.
		if (e.getAction() == MotionEvent.ACTION_UP) {
					 text_view_dialler_zero.setTextColor(getResources().getColor(R.color.white));
					 text_view_dialler_zero_alphabatics.setTextColor(getResources().getColor(R.color.white));
		 }
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		// Read at the next ACTION_UP, which then adds '+' instead of '0'. The detector raises this
		// before the finger is lifted.
		mLongClicked=true;
	}
	
	
}
