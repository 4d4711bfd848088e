/*
 * Drives a phone dialpad screen. Each key's touch listener plays a DTMF tone on press, highlights
 * the key, and on release restores its colour and appends the key's character to the number
 * display; the minus button deletes one character per tap, or keeps deleting while held. The call
 * button runs call(), which rejects the user's own number or DID and validates the text with
 * libphonenumber. It retries with a leading "+" if the first check fails, resolves a display name,
 * stacks a fresh keypad, and switches to the audio call fragment. The video key runs a zoom-in
 * then zoom-out animation whose end opens the video call fragment, with animAudioVideo choosing
 * the target. The zero key also feeds a gesture detector, so a long press types "+" instead of
 * "0".
 */
package com.quavelix.net.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.quavelix.net.R;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.ui.GifView;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

/**
 * The fragment is its own click, animation, gesture and validation listener; onCreateView and
 * intializeWidget register it with the widgets, the gesture detector, the animations and the
 * Validator.
 */
public class KeypadFragment extends BaseFragment implements IOnBackPressed,
View.OnClickListener, Animation.AnimationListener, GestureDetector.OnGestureListener,
Validator.ValidationListener {

	/**
	 * Keypad cells. Their touch listeners in setListner do the tone, highlight and typing work;
	 * their click listeners reach onClick, which has no case for them and falls to default.
	 */
	private RelativeLayout rl_firt_click, rl_second_click, rl_third_click,
	rl_fourth_click, rl_fifth_click;
	private RelativeLayout rl_six_click, rl_seven_click, rl_eight_click,
	rl_nine_click, rl_zero_click;
	private RelativeLayout rl_star_click, rl_hash_click, rl_dialler_call,rl_audio_click,rl_video_click;
	/**
	 * Digit labels, switched to the app blue on press and back to white on release.
	 */
	private TextView text_view_dialler_first, text_view_dialler_second,
	text_view_dialler_third, text_view_dialler_fouth,
	text_view_dialler_fifth, text_view_dialler_six,
	text_view_dialler_seven, text_view_dialler_eight,
	text_view_dialler_nine, text_view_dialler_zero,
	text_view_dialler_star, text_view_dialler_hash;
	/**
	 * Letter labels exist for keys 2 to 9 and 0 only, so keys 1, star and hash recolour just their
	 * digit label.
	 */
	private TextView text_view_dialler_second_alphabatics,
	text_view_dialler_third_alphabatics,
	text_view_dialler_fourth_alphabatics,
	text_view_dialler_fifth_alphabatics,
	text_view_dialler_six_alphabatics,
	text_view_dialler_seven_alphabatics,
	text_view_dialler_eight_alphabatics,
	text_view_dialler_nine_alphabatics,
	text_view_dialler_zero_alphabatics;
	/**
	 * Saripaar applies the rules by their order value: required first, then numeric (as a long),
	 * then a length of 10 to 14 characters. The results arrive in onValidationSucceeded and onValidationFailed.
	 */
	@Required(order = 1)
	@TextRule(order = 3, minLength = 10, maxLength = 14, message = "Enter valid Phone Number")
	@NumberRule(order = 2, type = NumberRule.NumberType.LONG, message = "Enter Phone Number in Numeric")
	private AutofitTextView text_view_dialler;
	/**
	 * Filled once by setBalance when the widgets are initialised.
	 */
	private TextView text_view_dialler_current_balance_heading,
	text_view_dialler_current_balance;
	private ImageView iv_minus, iv_call, iv_plus,ivCallMovable;
	/**
	 * Inflated on the first onCreateView and kept, so later calls look widgets up again in the
	 * same hierarchy.
	 */
	private View view;
	/**
	 * A new Timer is made for each long press of minus and cancelled on release; a cancelled Timer
	 * cannot be scheduled again, which is why it is never reused.
	 */
	private Timer myTimer;
	private Validator validator;
	private Typeface myTypeface_neue_lite, myTypeface_neue_medium;
	/**
	 * Both report to onAnimationEnd, which chains zoom-in into zoom-out and opens a call screen
	 * when zoom-out ends.
	 */
	private Animation animZoomIn, animZoomOut;
	private float topMargin = 0;
	private LinearLayout  ll_main_view;
	/**
	 * Stays null if construction failed, and every key checks for null before playing a tone.
	 */
	private ToneGenerator _toneGenerator;
	/**
	 * Set by the video cell's click; onAnimationEnd reads it to animate the video or audio cell
	 * and pick the call screen, then clears it after zoom-out.
	 */
	private boolean animAudioVideo = false;
	/**
	 * True only between a long press of minus and the next ACTION_UP, so the touch listener
	 * cancels myTimer only when one was started.
	 */
	private boolean statusLongPress = false;
	/**
	 * Cleared by onDown and set by onLongPress while the zero key is held; the zero key's
	 * ACTION_UP branch reads it to type "+" or "0".
	 */
	private boolean mLongClicked = false;
	private GifView gifView;
	private TextView tvCallRates;
	/**
	 * Result slot shared by isNumberValid and the validator callbacks; call() sets it and reads it
	 * straight after.
	 */
	private boolean isValidNumber =false;

	private MyApplication myApp;

	/**
	 * Receives only the zero key's touch events, delivering them to this fragment's
	 * OnGestureListener methods.
	 */
	private GestureDetectorCompat mDetector;

	public static KeypadFragment newInstance() {
		return new KeypadFragment();
	}

	public static KeypadFragment newInstance(Bundle bundle) {
		return new KeypadFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Order matters: the view must exist before intializeWidget looks up widgets, and
	 * intializeWidget must run before setListner attaches listeners to those widgets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the caller attaches the returned view to the container.
		if (view == null)
			view = inflater.inflate(R.layout.keypad_fragment, container, false);
		else {
			// A reused "view" may still be attached to a previous hierarchy,
			// so detach it before it is returned again
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		// intialize the Google analytics for tracking the screen
		QuavelixGoogleAnalytics.screenTracking(getParent(),
				QuavelixConstants.QuavelixAnalytics.DialerScreenEvent);

		// With this fragment as listener, onDown, onLongPress and onSingleTapUp handle the zero
		// key's press, hold and release.
		mDetector = new GestureDetectorCompat(getParent(), this);
		intializeWidget();
		setListner();
		validator = new Validator(this);
		validator.setValidationListener(this);

		return view;
	}

	/**
	 * Looks up every widget from "view", loads the zoom animations and fonts, builds the tone
	 * generator, and then shows the balance.
	 */
	private void intializeWidget() {
		rl_firt_click = (RelativeLayout) view.findViewById(R.id.rl_firt_click);
		rl_second_click = (RelativeLayout) view
				.findViewById(R.id.rl_second_click);
		rl_third_click = (RelativeLayout) view
				.findViewById(R.id.rl_third_click);
		rl_fourth_click = (RelativeLayout) view
				.findViewById(R.id.rl_fourth_click);
		rl_fifth_click = (RelativeLayout) view
				.findViewById(R.id.rl_fifth_click);
		rl_six_click = (RelativeLayout) view.findViewById(R.id.rl_six_click);
		rl_seven_click = (RelativeLayout) view
				.findViewById(R.id.rl_seven_click);
		rl_eight_click = (RelativeLayout) view
				.findViewById(R.id.rl_eight_click);
		rl_nine_click = (RelativeLayout) view.findViewById(R.id.rl_nine_click);
		rl_zero_click = (RelativeLayout) view.findViewById(R.id.rl_zero_click);
		rl_star_click = (RelativeLayout) view.findViewById(R.id.rl_star_click);
		rl_hash_click = (RelativeLayout) view.findViewById(R.id.rl_hash_click);
		rl_dialler_call = (RelativeLayout) view
				.findViewById(R.id.rl_dialler_call);
		rl_audio_click=(RelativeLayout) view.findViewById(R.id.rl_audio_click);
		rl_video_click=(RelativeLayout) view.findViewById(R.id.rl_video_click);
		// The click on this cell is handled in onClick, which starts the zoom animation that leads
		// to the video call screen.
		rl_video_click.setOnClickListener(this);


		tvCallRates=(TextView)view.findViewById(R.id.tv_call_rates);
		tvCallRates.setOnClickListener(this);

		text_view_dialler_first = (TextView) view
				.findViewById(R.id.text_view_dialler_first);
		text_view_dialler_second = (TextView) view
				.findViewById(R.id.text_view_dialler_second);
		text_view_dialler_third = (TextView) view
				.findViewById(R.id.text_view_dialler_third);
		text_view_dialler_fouth = (TextView) view
				.findViewById(R.id.text_view_dialler_fouth);
		text_view_dialler_fifth = (TextView) view
				.findViewById(R.id.text_view_dialler_fifth);
		text_view_dialler_six = (TextView) view
				.findViewById(R.id.text_view_dialler_six);
		text_view_dialler_seven = (TextView) view
				.findViewById(R.id.text_view_dialler_seven);
		text_view_dialler_eight = (TextView) view
				.findViewById(R.id.text_view_dialler_eight);
		text_view_dialler_nine = (TextView) view
				.findViewById(R.id.text_view_dialler_nine);
		text_view_dialler_zero = (TextView) view
				.findViewById(R.id.text_view_dialler_zero);
		text_view_dialler_star = (TextView) view
				.findViewById(R.id.text_view_dialler_star);
		text_view_dialler_hash = (TextView) view
				.findViewById(R.id.text_view_dialler_hash);

		text_view_dialler_second_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_second_alphabatics);

		text_view_dialler_third_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_third_alphabatics);

		text_view_dialler_fourth_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_fourth_alphabatics);

		text_view_dialler_fifth_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_fifth_alphabatics);

		text_view_dialler_six_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_six_alphabatics);

		text_view_dialler_seven_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_seven_alphabatics);

		text_view_dialler_eight_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_eight_alphabatics);

		text_view_dialler_nine_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_nine_alphabatics);

		text_view_dialler_zero_alphabatics = (TextView) view
				.findViewById(R.id.text_view_dialler_zero_alphabatics);

		text_view_dialler_current_balance = (TextView) view
				.findViewById(R.id.text_view_dialler_current_balance);
		text_view_dialler_current_balance_heading = (TextView) view
				.findViewById(R.id.text_view_dialler_current_balance_heading);
		text_view_dialler = (AutofitTextView) view.findViewById(R.id.text_view_dialler);
		

		animZoomIn = AnimationUtils.loadAnimation(getParent(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getParent(),
				R.anim.zoom_out);
		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
		myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());
		text_view_dialler_current_balance_heading
		.setTypeface(myTypeface_neue_lite);
		text_view_dialler_current_balance.setTypeface(myTypeface_neue_medium);
		
		text_view_dialler.setTypeface(myTypeface_neue_lite);
		gifView = (GifView) view.findViewById(R.id.gifview);
		iv_minus = (ImageView) view.findViewById(R.id.iv_minus);
		iv_plus = (ImageView) view.findViewById(R.id.iv_plus);
		iv_call = (ImageView) view.findViewById(R.id.iv_call);
		ivCallMovable=(ImageView)view.findViewById(R.id.ivCallMovable);
		ll_main_view = (LinearLayout) view.findViewById(R.id.ll_main_view);

		// Creating a ToneGenerator can throw, for example when no audio resources are free. The
		// field then stays null and every key skips its tone.
		myApp = (MyApplication) getParent().getApplicationContext();
		try {
			_toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		} catch (Exception e) {
		}
		// The GIF view starts fully transparent.
		gifView.setAlpha(0);

		setBalance();
		animZoomIn.setAnimationListener(this);
		animZoomOut.setAnimationListener(this);


	}



	/**
	 * Reads the balance string from the application object, multiplies it by the parent's factor,
	 * and prefixes the currency text from getCurrentLocale. For example, balance "2.5" with factor
	 * 1.2 shows "<currency> 3.00". A negative balance skips the multiply; concatenating the double
	 * 0.00 gives the text "0.0", so it shows "<currency> 0.0". A balance that is not a number
	 * makes Double.parseDouble throw, and nothing here catches it.
	 */
	private void setBalance() {
		String balance=((MyApplication)getParent().getApplicationContext()).getCurrentBalance();
		String currLocale=getParent().getCurrentLocale();
		double multiplyFactor=getParent().getMultiplyFactor();

		if (Double.parseDouble(balance) < 0) {
			String mNewBalance=currLocale+" "+0.00;
			text_view_dialler_current_balance.setText(mNewBalance);
		} else {
			double account_balance = Double.parseDouble(balance);

			// The "0.00" pattern always prints two decimals and at least one integer digit,
			// rounding half-even by default; a product of 0.125 prints as "0.12".
			DecimalFormat df = new DecimalFormat("0.00");
			df.setMaximumFractionDigits(2);
			account_balance=account_balance*multiplyFactor;
			balance = df.format(account_balance);
			String mNewBalance=currLocale+" "+balance;
			text_view_dialler_current_balance.setText(mNewBalance);
		}

	}

	private void setListner() {
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);

		// Returning true consumes the long click, so the release does not also fire onClick and
		// delete one more character.
		iv_minus.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				statusLongPress = true;

				myTimer = new Timer();
				setTimerDeleteChar();

				return true;
			}
		});
		// Returns false so the click and long-click handling of the button still receive the
		// events.
		iv_minus.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP)
						&& statusLongPress) {
					statusLongPress = false;
					// Stops the repeating delete; the next long press creates a new Timer.
					myTimer.cancel();

				}
				return false;
			}
		});

		rl_firt_click.setOnClickListener(this);
		// Every digit key follows this pattern: ACTION_DOWN plays a 200 ms DTMF tone and
		// highlights the label, and ACTION_UP restores white and appends the character.
		// setOnClickListener makes the cell clickable, so the cell's own touch handling claims the
		// gesture and ACTION_UP still reaches this listener even though it returns false. Only
		// ACTION_UP appends, so a cancelled gesture adds nothing.
		rl_firt_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_1,
								200);
					}
					text_view_dialler_first.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_first.setTextColor(getResources()
							.getColor(R.color.white));
					// Appends to whatever the display holds; setListner puts no length limit on
					// typing.
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "1");
				}
				return false;
			}
		});

		rl_second_click.setOnClickListener(this);
		// Same as key 1, but also recolours the letter label under the digit.
		rl_second_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_2,
								200);
					}
					text_view_dialler_second.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_second_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_second.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_second_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "2");

				}
				return false;

			}
		});
		rl_third_click.setOnClickListener(this);
		rl_third_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_3,
								200);
					}
					text_view_dialler_third.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_third_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_third.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_third_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "3");
				}
				return false;
			}
		});

		rl_fourth_click.setOnClickListener(this);
		rl_fourth_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_4,
								200);
					}
					text_view_dialler_fouth.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_fourth_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_fouth.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_fourth_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "4");

				}
				return false;

			}
		});

		rl_fifth_click.setOnClickListener(this);
		rl_fifth_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_5,
								200);
					}
					text_view_dialler_fifth.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_fifth_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_fifth.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_fifth_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "5");
				}
				return false;
			}
		});

		rl_six_click.setOnClickListener(this);
		rl_six_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_6,
								200);
					}
					text_view_dialler_six.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_six_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_six.setTextColor(getResources().getColor(
							R.color.white));
					text_view_dialler_six_alphabatics.setTextColor(getResources().getColor(
							R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "6");

				}
				return false;

			}
		});
		rl_seven_click.setOnClickListener(this);
		rl_seven_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_7,
								200);
					}
					text_view_dialler_seven.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_seven_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_seven.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_seven_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "7");

				}
				return false;

			}
		});

		rl_eight_click.setOnClickListener(this);
		rl_eight_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_8,
								200);
					}
					text_view_dialler_eight.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_eight_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_eight.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_eight_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "8");

				}
				return false;

			}
		});

		rl_nine_click.setOnClickListener(this);
		rl_nine_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_9,
								200);
					}
					text_view_dialler_nine.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
					text_view_dialler_nine_alphabatics.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_nine.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_nine_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "9");

				}
				return false;

			}
		});

		rl_zero_click.setOnClickListener(this);
		// Has no ACTION_DOWN branch because onDown, reached through mDetector, plays the tone and
		// highlights the key. If the key is held past the long-press timeout, onLongPress sets
		// mLongClicked before release and "+" is typed; a normal tap leaves it cleared by onDown
		// and types "0".
		rl_zero_click.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (mLongClicked && event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_zero.setTextColor(getResources()
							.getColor(R.color.white));
					text_view_dialler_zero_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "+");
					Log.e("", "Longpress up detected");
				} else if (!mLongClicked
						&& event.getAction() == MotionEvent.ACTION_UP) {

					text_view_dialler_zero.setTextColor(getResources().getColor(
							R.color.white));
					text_view_dialler_zero_alphabatics.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "0");

				}
				// The UP branch above runs before the detector sees the event, so the flag it
				// reads was set during the hold. The detector's return value becomes this
				// listener's result.
				return mDetector.onTouchEvent(event);
			}
		});

		rl_star_click.setOnClickListener(this);
		rl_star_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TONE_DTMF_S is the star tone; the hash key below uses TONE_DTMF_P, the pound
				// tone.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_S,
								200);
					}
					text_view_dialler_star.setTextColor(getResources()
							.getColor(R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_star.setTextColor(getResources()
							.getColor(R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "*");
				}
				return false;
			}
		});

		rl_hash_click.setOnClickListener(this);
		rl_hash_click.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {


					if (_toneGenerator != null) {
						_toneGenerator.startTone(ToneGenerator.TONE_DTMF_P,
								200);
					}
					text_view_dialler_hash.setTextColor(getResources().getColor(
							R.color.backgound_app_blue));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					text_view_dialler_hash.setTextColor(getResources().getColor(
							R.color.white));
					String str = text_view_dialler.getText().toString();
					text_view_dialler.setText(str + "#");
				}
				return false;
			}

		});

		iv_call.setOnClickListener(this);

	}

	/**
	 * The digit cells also reach here, but no case matches them, so only the buttons below do
	 * anything on click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_plus:
			// An empty display does nothing; otherwise the typed text goes to the system
			// new-contact screen.
			if (text_view_dialler.getText().toString().length() > 0){
				addtoContactList(text_view_dialler.getText().toString());
			}

			break;

		// A single tap removes one character; holding the button uses the timer path set up in
		// setListner instead.
		case R.id.iv_minus:
			removeCharTextView();
			break;

		case R.id.iv_call:
			call();
			break;

		case R.id.rl_video_click:
			// The zoom ends in onAnimationEnd, which opens the video call screen.
			animAudioVideo = true;
			rl_video_click.startAnimation(animZoomIn);
			break;
			
		case R.id.tv_call_rates:
			// Opens the products fragment in the current menu.
			getParent().switchContent(getParent().currentMenu, QuavelixProductsFragment.newInstance(), true,QuavelixConstants.FragmentAnimation.NONE);
			break;

		default:
			break;
		}

	}
	/**
	 * Checks run in this order: text is non-empty, the number is not the user's own, not the
	 * user's own DID, valid for libphonenumber, free of "#", and no call is already connected. The
	 * first failing check shows a toast or the failure view and stops. Any exception thrown inside
	 * ends the call attempt after printing its stack trace.
	 */
	private void call(){
		try {
			if (text_view_dialler.getText().length() > 0) {

				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getParent());
				String number=prefs.getString(getString(R.string.phone_number), "");
				
				String ownDID=prefs.getString(getString(R.string.did), "");

				String dialedNumber=text_view_dialler.getText().toString();
				String tempNumber=dialedNumber;
				try {
					// Formats and strips the dialled text so it can be compared with the stored
					// own number; if either step throws, the raw text is compared.
					tempNumber=QuavelixUtils.formatPhoneNumbers(getParent(), tempNumber);
					tempNumber=QuavelixUtils.removeSpecialCharacters(tempNumber);
				} catch (Exception e1) {
				}
				
				// Rejected when the normalised text equals the own number ignoring case, or
				// contains it anywhere.
				if(tempNumber.equalsIgnoreCase(number) || tempNumber.contains(number)){
					Toast.makeText(getParent(), "" + getString(R.string.tv_cant_call_urself),
							Toast.LENGTH_SHORT).show();
				}else{
					// The DID check gets the raw dialled text, not the normalised one.
					if(QuavelixUtils.isSameDID((MyApplication)getParent().getApplicationContext(),dialedNumber, ownDID)){
						Toast.makeText(getParent(), "" + getString(R.string.tv_cant_call_urself), Toast.LENGTH_SHORT).show();
					}else{
						// isNumberValid sets isValidNumber synchronously, so the next line reads
						// its result.
						isNumberValid();
						if(isValidNumber){
							// A "#" anywhere in the text blocks the call with the invalid-number
							// toast, even when libphonenumber accepted it.
							if(!text_view_dialler.getText().toString().contains("#")){
								// Only one call at a time: a connected call gets the line-busy
								// toast instead.
								if (!myApp.isCallConnected()) {
									if (!text_view_dialler.getText().toString().equals("")) {
										// Name lookup first asks the device contacts. If that
										// yields null or empty, the text without a leading "+" is
										// compared with each app contact's DID as text, for
										// example "+4412345" is compared as "4412345".
										String _name = QuavelixUtils.getContactNameByNumber(
												getActivity(), text_view_dialler.getText()
												.toString());
										
										try {
											if (_name == null || _name.isEmpty()) {
												String numQuavelix=""+text_view_dialler.getText().toString();
												if(numQuavelix.charAt(0)=='+'){
													StringBuilder sb = new StringBuilder(numQuavelix);
													numQuavelix=sb.deleteCharAt(0).toString();
												}

												// Stops at the first matching DID; an exception from
												// the contact list is swallowed and the name found
												// so far is kept.
												for (int i = 0; i < myApp.getMyQuavelixContacts()
														.size(); i++) {

													String num = myApp
															.getMyQuavelixContacts().get(i)
															.getDID()
															+ "";

													if (num.equals(numQuavelix + "")) {

														_name = myApp.getMyQuavelixContacts().get(i)
																.getName();
														break;
													}
												}
											}
										} catch (Exception e) {
										}
										Bundle args = new Bundle();
										args.putLong("StartTime", getParent().getTime());
										args.putString("Status", "outgoing");
										args.putBoolean("flag", false);
										// Only null falls back to the number, so an empty name
										// from both lookups is passed on as empty.
										if (_name == null) {
											args.putString("Name", text_view_dialler
													.getText().toString());
										} else {
											args.putString("Name", _name);
										}

										args.putString("Phone", text_view_dialler
												.getText().toString());

										((MyApplication) getParent()
												.getApplicationContext())
												.setName(text_view_dialler.getText()
														.toString());

										// The pushed entry is a new KeypadFragment, not this
										// instance, so it inflates its own view when shown.
										getParent().stacks.get(
												getParent().currentMenu).push(
												KeypadFragment.newInstance());
										
										getParent().switchContent(
												getParent().currentMenu,
												AudioCallFragment.newInstance(args),
												true,
												QuavelixConstants.FragmentAnimation.NONE);


										// Logs a dialler call event to analytics after switching
										// screens.
										QuavelixGoogleAnalytics.eventTracking(
												getParent(),
												QuavelixConstants.QuavelixAnalytics.DialerScreen,
												QuavelixConstants.QuavelixAnalytics.ACallAction,
												QuavelixConstants.QuavelixAnalytics.Calling
												);

									}
								} else {
									Toast.makeText(getParent(),
											"" + getString(R.string.tv_quavelix_line_busy),
											Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getParent(), "" + getString(R.string.tv_invalid_num),
										Toast.LENGTH_SHORT).show();
							}
						}else{
							// Retry validation with a leading "+" for numbers typed without it
							try {
								// The country comes from the network's ISO code, upper-cased; when
								// that is empty, the stored country code preference is used
								// instead.
								String countryID=((TelephonyManager) getParent().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
								if(countryID.equals("")){
									countryID=QuavelixUtils.getCountryCodeFromPreference(getParent(), "country_code");
								}
								PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
								// With a leading "+", libphonenumber reads the country code from
								// the digits themselves: "4412345678" is parsed as "+4412345678",
								// and countryID only matters for numbers without one.
								String tempNum="+"+text_view_dialler.getText().toString();
								Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(tempNum, countryID);
								if(phoneNumber != null && !phoneNumber.toString().isEmpty()) {
									if(phoneUtil.isValidNumber(phoneNumber)) {
										isValidNumber =true;
									} else {
										isValidNumber =false;
									}

								}else{
									isValidNumber =false;
								}
							} catch (NumberParseException e){
								// isValidNumber is already false in this branch, so a parse
								// failure leaves the call refused.
								System.err.println("NumberParseException was thrown: " + e.toString());
							} catch (Exception e) {
							}

							if(isValidNumber){
								if(!text_view_dialler.getText().toString().contains("#")){
									if (!myApp.isCallConnected()) {
										if (!text_view_dialler.getText().toString().equals("")) {
											String _name = QuavelixUtils.getContactNameByNumber(
													getActivity(), text_view_dialler.getText()
													.toString());
											
											try {
												if (_name == null || _name.isEmpty()) {

													String numQuavelix=""+text_view_dialler.getText().toString();
													if(numQuavelix.charAt(0)=='+'){
														StringBuilder sb = new StringBuilder(numQuavelix);
														numQuavelix=sb.deleteCharAt(0).toString();
													}

													for (int i = 0; i < myApp.getMyQuavelixContacts()
															.size(); i++) {

														String num = myApp
																.getMyQuavelixContacts().get(i)
																.getDID()
																+ "";

														if (num.equals(numQuavelix + "")) {

															_name = myApp.getMyQuavelixContacts().get(i)
																	.getName();
															break;
														}
													}
												}
											} catch (Exception e) {
											}
											Bundle args = new Bundle();
											args.putLong("StartTime", getParent().getTime());
											args.putString("Status", "outgoing");
											args.putBoolean("flag", false);
											if (_name == null) {
												args.putString("Name", text_view_dialler
														.getText().toString());
											} else {
												args.putString("Name", _name);
											}
											// Unlike the first branch, which passes the text as
											// typed, this path sends the "+"-prefixed form as the
											// phone number.
											String phoneNum="+"+text_view_dialler.getText().toString();
											args.putString("Phone", phoneNum);

											((MyApplication) getParent()
													.getApplicationContext())
													.setName(text_view_dialler.getText()
															.toString());

											getParent().stacks.get(
													getParent().currentMenu).push(
													KeypadFragment.newInstance());
											
											getParent().switchContent(
													getParent().currentMenu,
													AudioCallFragment.newInstance(args),
													true,
													QuavelixConstants.FragmentAnimation.NONE);


											QuavelixGoogleAnalytics.eventTracking(
													getParent(),
													QuavelixConstants.QuavelixAnalytics.DialerScreen,
													QuavelixConstants.QuavelixAnalytics.ACallAction,
													QuavelixConstants.QuavelixAnalytics.Calling
													);

										}
									} else {
										Toast.makeText(getParent(),
												"" + getString(R.string.tv_quavelix_line_busy),
												Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(getParent(), "" + getString(R.string.tv_invalid_num),
											Toast.LENGTH_SHORT).show();
								}
								
							}else{
								// Both validation attempts failed: the application's call-end view
								// is shown with "fail" and an analytics failure event is logged.
								if(myApp != null){
									myApp.showCallEndView("fail","");
								}
								
								QuavelixGoogleAnalytics.eventTracking(
										getParent(),
										QuavelixConstants.QuavelixAnalytics.DialerScreen,
										QuavelixConstants.QuavelixAnalytics.ACallAction,
										QuavelixConstants.QuavelixAnalytics.CallFailed+" "+"Invalid Number"
										);
							}

						}

					}


				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores its result in isValidNumber rather than returning it. The text is parsed in the
	 * numbering plan of the network country, falling back to the stored country code. A
	 * NumberParseException sets false; any other exception leaves the previous value unchanged.
	 */
	private void isNumberValid(){

		try {
			String countryID=((TelephonyManager) getParent().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
			
			if(countryID.equals("")){
				countryID=QuavelixUtils.getCountryCodeFromPreference(getParent(), "country_code");
			}
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(text_view_dialler.getText().toString(), countryID);

			// A parsed number whose string form is empty counts as invalid.
			if(phoneNumber != null && !phoneNumber.toString().isEmpty()) {
				if(phoneUtil.isValidNumber(phoneNumber)) {

					isValidNumber =true;
				} else {
					isValidNumber =false;
				}

			}else{
				isValidNumber =false;
			}
		} catch (NumberParseException e){
			isValidNumber =false;
			System.err.println("NumberParseException was thrown: " + e.toString());
		} catch (Exception e) {
		}

	}
	
	/**
	 * After the base handling, pops one fragment from the parent's stack while more than one entry
	 * is on it; otherwise the host activity finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getParent().stackSize() > 1) {

			getParent().popFragments();

		} else {
			getParent().finish();
		}
	}

	/**
	 * Returns the horizontal centre of the view in its parent's coordinates, truncated to int: x
	 * 100.7 and width 51 give 100 + 25 = 125.
	 */
	private int getCenterPoint(ImageView iv) {

		int centerPointX = ((int) iv.getX()) + (iv.getWidth() / 2);


		return centerPointX;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Two-stage chain: when zoom-in ends, the same cell zooms out, and when zoom-out ends, the
	 * chosen call screen opens, provided no call is connected and the display is not empty.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animZoomIn) {
			if (!animAudioVideo) {
				rl_audio_click.startAnimation(animZoomOut);
			}else if(animAudioVideo){
				rl_video_click.startAnimation(animZoomOut);
			}

		} else if (animation == animZoomOut) {
			if (!animAudioVideo) {
				if (!myApp.isCallConnected()) {


					// Returning here also skips the reset of animAudioVideo at the end of this
					// branch.
					if (text_view_dialler.getText().toString().equals(""))
						return;

					String _name = QuavelixUtils.getContactNameByNumber(
							getActivity(), text_view_dialler.getText()
							.toString());
					Bundle args = new Bundle();
					args.putLong("StartTime", getParent().getTime());
					args.putString("Status", "Incoming");
					args.putBoolean("flag", false);
					if (_name == null) {
						args.putString("Name", text_view_dialler
								.getText().toString());
					} else {
						args.putString("Name", _name);
					}
					args.putString("Phone","+001234567890");
					((MyApplication) getParent()
							.getApplicationContext()).setName(text_view_dialler.getText().toString());
					getParent().switchContent(
							getParent().currentMenu,
							AudioCallFragment.newInstance(args), true,
							QuavelixConstants.FragmentAnimation.NONE);

				} else {
					Toast.makeText(getParent(),
							"" + getString(R.string.tv_quavelix_line_busy),
							Toast.LENGTH_SHORT).show();
				}
			}
			else if(animAudioVideo){
				if (!myApp.isCallConnected()) {


					if (text_view_dialler.getText().toString().equals(""))
						return;

					String _name = QuavelixUtils.getContactNameByNumber(
							getActivity(), text_view_dialler.getText()
							.toString());
					Bundle args = new Bundle();
					// Same bundle keys as the audio path, but the typed text is sent as the phone
					// number and VideoCallFragment is opened.
					args.putLong("StartTime", getParent().getTime());
					args.putString("Status", "Incoming");
					args.putBoolean("flag", false);
					if (_name == null) {
						args.putString("Name", text_view_dialler
								.getText().toString());
					} else {
						args.putString("Name", _name);
					}
					args.putString("Phone", text_view_dialler
							.getText().toString());
					myApp.setName(text_view_dialler.getText().toString());
					getParent().switchContent(
							getParent().currentMenu,
							VideoCallFragment.newInstance(args), true,
							QuavelixConstants.FragmentAnimation.NONE);
				} else {
					Toast.makeText(getParent(),
							"" + getString(R.string.tv_quavelix_line_busy),
							Toast.LENGTH_SHORT).show();
				}

			}
			
			
			// Clears the choice after zoom-out, so the next zoom-in end animates the audio cell
			// unless the video click sets the flag again.
			animAudioVideo = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Does nothing on an empty display, so repeated timer ticks after the text is gone are
	 * harmless.
	 */
	private void removeCharTextView() {

		String str = text_view_dialler.getText().toString();

		if (str.length() > 0) {
			text_view_dialler.setText(str.substring(0, str.length() - 1));

		}

	}

	/**
	 * No initial delay, then a fixed delay of 200 ms: holding minus for one second removes about
	 * five or six characters, until onTouch cancels the timer on release.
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
	 * The TimerTask runs on the timer's thread, and the display may only be changed on the UI
	 * thread, so the deletion is posted there.
	 */
	private void UpdateGUI() {
		getParent().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeCharTextView();
			}
		});
	}

	/**
	 * Opens the system screen for inserting a new contact with the number filled in, and sets the
	 * shared IS_FIRSTTIME_LOAD flag. Any exception, such as no activity handling the intent, is
	 * swallowed.
	 */
	public void addtoContactList(String mobile) {
		try{
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);    
			getParent().startActivity(intent);
			QuavelixConstants.IS_FIRSTTIME_LOAD = true;
		}catch(Exception e){
		}
	}

	/**
	 * A failure on the annotated TextView, or on any view other than a CheckBox, clears
	 * isValidNumber; only a CheckBox failure shows the rule's message as a toast.
	 */
	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();
		if (failedView instanceof TextView) {
			isValidNumber =false;
		} else if (failedView instanceof CheckBox) {
			Toast.makeText(getParent(), message, Toast.LENGTH_SHORT).show();
		} else {
			isValidNumber =false;
		}

	}

	@Override
	public void onValidationSucceeded() {
		// Called by the Validator when every rule passes.
		isValidNumber =true;
		
	}

	public void onValidationCancelled() {
	}

	public void preValidation() {
	}

	/**
	 * Only the zero key's detector calls this. It clears the long-press flag at the start of each
	 * press, plays DTMF 0 and highlights the key; returning false leaves the gesture to the cell's
	 * own touch handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mLongClicked = false;

		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			if (_toneGenerator != null) {
				_toneGenerator.startTone(ToneGenerator.TONE_DTMF_0,
						200);
			}
			text_view_dialler_zero.setTextColor(getResources().getColor(
					R.color.backgound_app_blue));
			text_view_dialler_zero_alphabatics.setTextColor(getResources()
					.getColor(R.color.backgound_app_blue));
		}

		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Restores the zero key's colours on a quick tap; the zero key's touch listener also does this
	 * on ACTION_UP.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {

			text_view_dialler_zero.setTextColor(getResources().getColor(
					R.color.white));
			text_view_dialler_zero_alphabatics.setTextColor(getResources()
					.getColor(R.color.white));
		}
		return false;
	}

	/**
	 * Scrolls and flings are ignored, so a dragged press on the zero key still ends in its
	 * ACTION_UP branch.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/**
	 * Fires while the finger is still down, before ACTION_UP, which lets the zero key's release
	 * branch type "+" instead of "0".
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		mLongClicked = true;

		Log.e("", "Longpress detected");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	
}
