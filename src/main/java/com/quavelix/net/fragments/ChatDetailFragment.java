/*
 * Shows one chat conversation and lets the user send text, send images and start calls to that
 * contact. A contact is opened through newInstance(Bundle), which stores the contact's name and
 * number in static fields. onAttach then normalizes the number, and onCreateView builds the
 * messaging addresses from it, loads the stored history into the list and asks the server for the
 * contact's last-seen status. Text is sent through MessageManager and also written through the
 * host activity's setChat. Images are uploaded first, and the returned URL is then sent as an
 * ordinary message. onResume and onPause add and remove the fragment as an observer of
 * GcmBroadcastReceiver, and each notification re-queries last seen.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quavelix.net.GcmBroadcastReceiver;
import com.quavelix.net.R;
import com.quavelix.net.adapter.ChatDetailAdapter;
import com.quavelix.net.bl.ChatBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.SettingsManager;
import com.xabber.android.data.entity.BaseEntity;
import com.xabber.android.data.message.MessageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener, Observer {

	private View view;
	/**
	 * Replaced by a fresh list in setupViews and then by the database read in setListData; the
	 * adapter is built on this list.
	 */
	public ArrayList<Chat> CustomListViewValuesArr;
	private ListView list;

	/**
	 * Static, so every instance shares it, and opening another chat overwrites it. It is set in
	 * newInstance(Bundle), reduced to bare digits in checkNumber and sendMessageText, and used as
	 * the key for history reads, server requests and calls.
	 */
	private static String number;
	private static String headingName;
	private TextView text_view_heading_chat_detail_list;
	private ImageView image_view_send_message, image_view_call_menu,
			image_view_close, image_view_audio, image_view_video,
			iv_back_chat_detail;
	private RelativeLayout rl_bottom_menu, rl_send_message;
	private Typeface myTypeface_neue_lite;
	private MyApplication myApp;
	private ImageButton iv_send_image;
	private LinearLayout llchat_back;
	private ChatDetailAdapter adapter;
	private final static int TOTAL_COUNT = 200;
	private EditText et_mobile_number;
	private TextView txtLastSeen;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	/**
	 * Messaging addresses of the contact (user) and of the signed-in account (account), both built
	 * in setupViews; onCreateView and onResume pass them to setVisibleChat.
	 */
	private static String user, account;
	/**
	 * Path of the most recently cached image. setStructure stores it next to the uploaded URL so
	 * the local copy can be linked to the message.
	 */
	private String imagepath = null;

	/**
	 * Leaves the static number and headingName as the previous newInstance(Bundle) call set them.
	 */
	public static ChatDetailFragment newInstance() {
		return new ChatDetailFragment();
	}

	public static ChatDetailFragment newInstance(Bundle bundle) {
		ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
		// A missing "Number" makes number null, so the first replace throws; the empty catch then
		// leaves number null. Example: "(020) 555-1234" becomes "020 5551234" after the dash and
		// parentheses go, then "0205551234" once spaces are removed.
		headingName = bundle.getString("Name");
		number = bundle.getString("Number");
		try {
			number = number.replace(" x", "");
			number = number.replace("-", "");
			number = number.replace("(", "");
			number = number.replace(")", "");
			number = number.replace(".", "");
			number = number.replace(" ", "");
		} catch (Exception e) {
		}
		return chatDetailFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before super.onAttach, so it works from the activity argument rather than
		// getParent().
		checkNumber(activity);
		super.onAttach(activity);

	}

	/**
	 * Normalizes the static number in place. Example: "0044 20 5551234" loses its spaces, the "00"
	 * prefix becomes "+" giving "+44205551234", and the first character is then dropped to give
	 * "44205551234". A single leading "0" goes through checkIfCountryCodeNotExist instead. The
	 * result is finally passed through getDIDNumber.
	 */
	private void checkNumber(Context activity) {
		if (number != null) {
			if (!number.trim().isEmpty()) {
				number = number.replace(" ", "");
				if (number.startsWith("00")) {
					number = "+" + number.substring(2);
				} else if (number.charAt(0) == '0') {
					number = QuavelixUtils.checkIfCountryCodeNotExist(activity,
							number);
				}
				if (number.contains("+")) {
					StringBuilder sb = new StringBuilder(number);
					number = sb.deleteCharAt(0).toString();
				}
				if (myApp == null) {
					myApp = (MyApplication) activity.getApplicationContext();
				}

				// getParent() is still null here, before super.onAttach.
				number = QuavelixUtils.getDIDNumber(myApp, activity, number);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. On reuse it is first detached from
		// its old parent, because a view can have only one parent. setupViews and setListData
		// still run again each time.
		if (view == null)
			view = inflater.inflate(R.layout.chat_detail_fragment, container,
					false);
		else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		QuavelixGoogleAnalytics.screenTracking(getParent(),QuavelixConstants.QuavelixAnalytics.ChatDetailScreenEvent);

		try {
			// Tells the server this chat was opened; any failure is ignored so the screen still
			// loads.
			sendSipNotification("openchat", number);
		} catch (Exception e) {
		}

		/* Initialize variables */
		setupViews();

		/* Load chat history with this contact */
		setListData();

		// onDestroyView switches the window back to ADJUST_PAN.
		getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		/* Hide the bottom layout while the soft keyboard is shown */
		final View activityRootView = view.findViewById(R.id.rl_main_chat);
		// Hides the host's bottom bar while the keyboard is up. The keyboard is detected from how
		// much shorter this layout is than the root view, minus the bar's own height. Example:
		// root 1920, layout 1400, bar 150 gives 370, which is over 270, so the bar is hidden. The
		// check is skipped during a call.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!QuavelixConstants.inCall) {
							int heightDiff = activityRootView.getRootView()
									.getHeight()
									- activityRootView.getHeight()
									- getParent().getBottomLayoutHeight();
							if (heightDiff > 270) {
								getParent().hideBottomLayout();
							} else {
								getParent().showBottomLayout();
							}
						}
					}
				});
		// Needs account and user, which setupViews sets earlier in this method.
		MessageManager.getInstance().setVisibleChat(
				new BaseEntity(account, user));
		return view;
	}

	private void setupViews() {

		txtLastSeen = (TextView) view.findViewById(R.id.txt_last_seen);
		list = (ListView) view.findViewById(R.id.lv_detail_chat);
		image_view_send_message = (ImageView) view
				.findViewById(R.id.image_view_send_message);
		image_view_call_menu = (ImageView) view
				.findViewById(R.id.image_view_call_menu);
		image_view_close = (ImageView) view.findViewById(R.id.image_view_close);
		image_view_audio = (ImageView) view.findViewById(R.id.image_view_audio);
		image_view_video = (ImageView) view.findViewById(R.id.image_view_video);
		iv_back_chat_detail = (ImageView) view
				.findViewById(R.id.iv_back_chat_detail);
		// Overwrites any myApp that checkNumber already set.
		myApp = (MyApplication) getParent().getApplicationContext();
		iv_send_image = (ImageButton) view.findViewById(R.id.iv_chat_image);
		rl_bottom_menu = (RelativeLayout) view.findViewById(R.id.rl_bottom_menu);
		rl_send_message = (RelativeLayout) view
				.findViewById(R.id.rl_send_message);
		llchat_back = (LinearLayout) view.findViewById(R.id.llchat_back);
		text_view_heading_chat_detail_list = (TextView) view
				.findViewById(R.id.text_view_heading_chat_detail_list);
		et_mobile_number = (EditText) view.findViewById(R.id.et_mobile_number);

		CustomListViewValuesArr = new ArrayList<Chat>();
		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
		text_view_heading_chat_detail_list
				.setTypeface(myTypeface_neue_lite);
		et_mobile_number.setTypeface(myTypeface_neue_lite);

		image_view_call_menu.setOnClickListener(this);
		image_view_send_message.setOnClickListener(this);
		image_view_close.setOnClickListener(this);
		image_view_audio.setOnClickListener(this);
		image_view_video.setOnClickListener(this);
		iv_back_chat_detail.setOnClickListener(this);
		llchat_back.setOnClickListener(this);
		iv_send_image.setOnClickListener(this);

		if (headingName != null && headingName.length() > 0) {
			try {
				/* Replace a numeric heading with the matching contact name */
				if (QuavelixUtils.isNumeric(headingName)) {
					for (int i = 0; i < ((MyApplication) getParent()
							.getApplicationContext()).getMyQuavelixContacts()
							.size(); i++) {
						if (headingName.equalsIgnoreCase(((MyApplication) getParent()
								.getApplicationContext()).getMyQuavelixContacts()
								.get(i).getDID())) {
							headingName = ((MyApplication) getParent()
									.getApplicationContext()).getMyQuavelixContacts()
									.get(i).getName();
						}
					}
				}
			} catch (Exception e) {
			}
			text_view_heading_chat_detail_list.setText(headingName);
		}

		// The local address is the DID that the chat account signs in with.
		account = getICustomerFromPreference(getString(R.string.did))
				+ "@messaging.example";
		user = number + "@messaging.example";

		getLastSeen(getParent());

		try {
			QuavelixUtils.clearNotification(getParent(), 2);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the contact's number and the stored i_customer value to user/lastseenon. Only a
	 * successful result is handled, by onLastSeenResponse; both failure callbacks do nothing, so
	 * the label keeps its previous text.
	 */
	private void getLastSeen(Context context) {

		JSONObject body = new JSONObject();
		try {
			body.put("did", number);
			body.put("i_account",
					getICustomerFromPreference(context
							.getString(R.string.i_customer)));

			ChatBL.getLastSeen(getParent(), body, "user/lastseenon",
					new APIResultInterface() {

						@Override
						public void onResult(String Result) {
							onLastSeenResponse(Result);
						}

						@Override
						public void onFailure(String errorResponse) {

						}

						@Override
						public void onFailureMessage(String Result) {

						}
					}, false);

		} catch (Exception e) {

		}

	}

	/**
	 * Reads status and is_online; anything other than status 1 leaves the label untouched, and
	 * JSON or other errors are swallowed.
	 */
	private void onLastSeenResponse(String resultResponse) {

		try {
			JSONObject response = new JSONObject(resultResponse);
			int status = response.getInt("status");
			if (status == 1) {
				JSONObject result = response.getJSONObject("result");
				final int isOnline = result.getInt("is_online");
				if (isOnline == 1) {
					getParent().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txtLastSeen.setText("online");
						}
					});

				} else {
					/* Convert the server's UTC time to local time */
					String dateFromServer = result.getString("last_seen");
					// Example: a last_seen of 14:30:00 UTC is shown as 16:30:00 on a device two
					// hours ahead. An unparseable value leaves parsed null, the format call then
					// throws, and the label is cleared.
					SimpleDateFormat sourceFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date parsed = null;

					try {
						parsed = sourceFormat.parse(dateFromServer);
					} catch (Exception e) {

					}

					TimeZone tz = TimeZone.getDefault();
					SimpleDateFormat destFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					destFormat.setTimeZone(tz);
					String txtLastSeenString = "";

					try {
						txtLastSeenString = destFormat.format(parsed);
					} catch (Exception e) {

					}
					if (!txtLastSeenString.isEmpty()) {
						txtLastSeen.setText("Last seen at "
								+ txtLastSeenString);
					} else {
						txtLastSeen.setText("");
					}

				}

			}
		} catch (JSONException jse) {
		} catch (Exception e) {
		}

	}

	/**
	 * Loads the history stored under the current number and puts it on a new adapter, which also
	 * receives the number and resources.
	 */
	public void setListData() {

		CustomListViewValuesArr = (ArrayList<Chat>) readChatFromDataBaseName();

		Resources res = getResources();

		adapter = new ChatDetailAdapter(getParent(), CustomListViewValuesArr, res,
				number);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Re-reads the history on each tap and indexes it by the tapped position,
					// which relies on the stored order matching the adapter's.
					ArrayList<Chat> chatList = (ArrayList<Chat>) readChatFromDataBaseName();

					/* Open image messages in the image pager */
					if (chatList.get(position).getMessage().contains("http")&& chatList.get(position).getMessage().contains("##image##")) {
						Bundle b = new Bundle();
						b.putInt("ClickId", chatList.get(position).getId());
						b.putString("Name", number);

						getParent().switchContent(getParent().currentMenu,ImagePagerFragment.newInstance(b), true,QuavelixConstants.FragmentAnimation.NONE);
					}

				} catch (Exception e) {

				}
			}
		});

		// Skipped for an empty list, where the last position would be -1.
		if (CustomListViewValuesArr.size() > 0) {
			scrollMyListViewToBottom();
		}
	}

	private void scrollMyListViewToBottom() {

		list.setSelection(adapter.getCount() - 1);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-reads the history so messages stored while paused appear. updateChat does nothing
		// until setListData has created the adapter.
		updateChat();
		try {
			/* When chatDetailFragment on screen set visible chat */
			MessageManager.getInstance().setVisibleChat(new BaseEntity(account, user));

			/* Register observer for push updates */
			GcmBroadcastReceiver.getObservable().addObserver(this);
		} catch (Exception e) {
		}

	}

	/**
	 * True when the text contains at least one digit anywhere: "abc1" gives true, while "abc" and
	 * "" give false.
	 */
	private boolean isNumeric(String data) {

		Pattern p = Pattern.compile("[0-9]");
		Matcher m = p.matcher(data);

		Boolean res = false;

		if (m.find()) {
			res = true;
		}
		return res;

	}

	/**
	 * Starts an outgoing audio call only when no call is connected and the number has a digit. The
	 * user's own phone number is normalized like the contact's, except that a "00" prefix is
	 * removed without adding "+". An empty own number makes charAt(0) throw, which the catch
	 * swallows, so nothing happens.
	 */
	private void dialCall() {

		if (!myApp.isCallConnected()) {

			if (isNumeric(number)) {

				try {

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getParent());
					String ownNumber = prefs.getString(
							getString(R.string.phone_number), "");
					String did = prefs.getString(getString(R.string.did), "");

					if (ownNumber != null) {

						ownNumber = ownNumber.replace(" x", "");
						ownNumber = ownNumber.replace("-", "");
						ownNumber = ownNumber.replace("(", "");
						ownNumber = ownNumber.replace(")", "");
						ownNumber = ownNumber.replace(".", "");
						ownNumber = ownNumber.replace(" ", "");
					}

					if (ownNumber.startsWith("00")) {
						ownNumber = ownNumber.substring(2);
					} else if (ownNumber.charAt(0) == '0') {
						ownNumber = QuavelixUtils.checkIfCountryCodeNotExist(
								getParent(), ownNumber);
					}

					if (ownNumber.charAt(0) == '+') {
						StringBuilder sb = new StringBuilder(ownNumber);
						ownNumber = sb.deleteCharAt(0).toString();
					}

					/* Block calls to the user's own number */
					if (!ownNumber.equalsIgnoreCase(number)
							&& !ownNumber.contains(number)) {

						// A second refusal path, decided by isSameDID from the contact number and
						// the stored DID.
						boolean isSameDID = QuavelixUtils.isSameDID(
								((MyApplication) getParent()
										.getApplicationContext()), number, did);

						if (!isSameDID) {
							Bundle args = new Bundle();
							args.putString("Name", headingName);
							args.putString("Phone", number);
							args.putBoolean("flag", false);
							args.putString("Status", "outgoing");

							getParent().switchContent(
									getParent().currentMenu,
									AudioCallFragment.newInstance(args), true,
									QuavelixConstants.FragmentAnimation.NONE);
						} else {
							Toast.makeText(
									getParent(),
									""
											+ getString(R.string.tv_cant_call_urself),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								getParent(),
								""
										+ getString(R.string.tv_cant_call_urself),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			} else {
				Toast.makeText(getParent(),
						"" + getString(R.string.tv_call_not_supported),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getParent(),
					"" + getString(R.string.tv_quavelix_line_busy),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.llchat_back:
			onBack();
			break;

		case R.id.iv_back_chat_detail:
			onBack();

			break;

		case R.id.image_view_call_menu:
			if (number != null) {
				if (!number.isEmpty()) {
					dialCall();
				}
			}
			break;

		case R.id.image_view_send_message:
			if (number != null) {
				if (!number.isEmpty()) {
					// Whitespace-only input is ignored here; the untrimmed text is passed on, and
					// sendMessage trims it.
					if (((et_mobile_number.getText().toString().trim()
							.length()) > 0)) {
						String sendText = et_mobile_number.getText()
								.toString();
						setSMS(sendText);
						QuavelixGoogleAnalytics.eventTracking(getParent(),QuavelixConstants.QuavelixAnalytics.Chat,
								QuavelixConstants.QuavelixAnalytics.AChatDetails,QuavelixConstants.QuavelixAnalytics.ChatDetailsMsg);
					}

				}
			}
			break;

		case R.id.iv_chat_image:
			if (number != null) {
				if (!number.isEmpty()) {
					showImageChooser();
				}
			}
			break;

		case R.id.image_view_close:
			// setVisibilityBottomMenu(true) hides the call menu, and enableView with false
			// re-enables the send row's children.
			setVisibilityBottomMenu(true);
			enableView(rl_send_message, false);
			break;

		case R.id.image_view_audio:

			setVisibilityBottomMenu(true);
			enableView(rl_send_message, false);

			if (!myApp.isCallConnected()) {
				Bundle args = new Bundle();
				args.putString("Name", headingName);
				// Unlike dialCall, this path runs the number through checkIfCountryCodeNotExist
				// and skips the own-number check.
				args.putString("Phone", QuavelixUtils.checkIfCountryCodeNotExist(getActivity(), number));
				args.putBoolean("flag", false);
				args.putString("Status", "outgoing");

				getParent().switchContent(getParent().currentMenu, AudioCallFragment.newInstance(args), true, QuavelixConstants.FragmentAnimation.NONE);
			} else {
				Toast.makeText(
						getParent(),
						""
								+ getString(R.string.tv_quavelix_line_busy),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.image_view_video:
			setVisibilityBottomMenu(true);
			enableView(rl_send_message, false);

			if (!myApp.isCallConnected()) {
				Bundle arg = new Bundle();
				arg.putString("Name", headingName);
				arg.putString("Phone", QuavelixUtils.checkIfCountryCodeNotExist(
						getActivity(), number));
				arg.putBoolean("flag", false);
				arg.putString("Status", "outgoing");

				getParent().switchContent(getParent().currentMenu,
						VideoCallFragment.newInstance(arg), true,
						QuavelixConstants.FragmentAnimation.NONE);
			} else {
				Toast.makeText(getParent(),
						"" + getString(R.string.tv_quavelix_line_busy),
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Clears the visible chat before leaving. It pops the fragment stack when more than one
	 * fragment is on it, otherwise it finishes the activity.
	 */
	private void onBack() {

		if (MessageManager.getInstance() != null) {
			MessageManager.getInstance().removeVisibleChat();
		}

		if (getParent().stackSize() > 1) {
			getParent().popFragments();

		} else {
			getParent().finish();

		}

		/* Close Keyboard Once Go back Screen */
		hideSoftKeyBoard();

	}

	public void showImageChooser() {
		// Item index 0 is the camera and 1 is the gallery; performImgPicAction depends on this
		// order.
		CharSequence items[] = new CharSequence[] { ""
				+ getString(R.string.tv_camera),
				"" + getString(R.string.tv_gallery) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performImgPicAction(which);
			}
		});
		builder.show();
	}

	/**
	 * Uploads the file as multipart fields fileUpload, sender (the stored phone number) and
	 * receiver (the contact). A dialog that cannot be cancelled is shown until one of the three
	 * callbacks closes it.
	 */
	private void sendImage(File file) {

		final ProgressDialog progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage("" + getString(R.string.tv_uploading));
		progressDialog.setCancelable(false);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(60000);

		// Http Request Params Object
		RequestParams params = new RequestParams();
		String sender = getICustomerFromPreference(getString(R.string.phone_number));
		String receiver = number;
		try {
			params.put("fileUpload", file);
			params.put("sender", sender);
			params.put("receiver", receiver);
		} catch (Exception e) {
		}

		try {
			progressDialog.show();
			ChatBL.uploadImage(getParent(), params, "user/uploadFile2",
					new APIResultInterface() {
						@Override
						public void onResult(String Result) {
							closeDialog(progressDialog);
							onImageUpload(Result);
						}

						@Override
						public void onFailure(String errorResponse) {
							closeDialog(progressDialog);
						}

						@Override
						public void onFailureMessage(String Result) {
							closeDialog(progressDialog);

						}
					}, false);

			// Recorded as soon as the upload is started, before any result is known.
			QuavelixGoogleAnalytics
					.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Picture_Sent);

		} catch (Exception e) {

		}

	}

	/**
	 * On status 1, "result" holds the uploaded image URL, which goes through setSMS like typed
	 * text. Any other status shows the server's "message" field.
	 */
	private void onImageUpload(String Result) {

		try {

			JSONObject json = new JSONObject(Result);

			if (json.getInt("status") == 1) {
				String url = json.getString("result");

				/* Send the uploaded image URL as a chat message */
				setSMS(url);
				QuavelixGoogleAnalytics.eventTracking(getParent(),QuavelixConstants.QuavelixAnalytics.Chat,
						QuavelixConstants.QuavelixAnalytics.AChatDetails,QuavelixConstants.QuavelixAnalytics.ChatDetailsPic);
			} else {

				Toast.makeText(getActivity(), json.getString("message"),Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException jse) {
		}
	}

	/**
	 * Dismisses only a showing dialog, and swallows errors such as the window already being gone.
	 */
	private void closeDialog(ProgressDialog progressDialog) {
		try {
			if (progressDialog != null)
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
		} catch (Exception anfe) {
		}
	}

	/**
	 * Index 1 opens an image picker: GET_CONTENT above KitKat, otherwise PICK on external media.
	 * Any other index opens the camera. Results arrive in onActivityResult under the matching
	 * request code.
	 */
	private void performImgPicAction(int position) {

		if (position == 1) {
			Intent intent;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			} else {
				intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, ""
					+ getString(R.string.tv_select_picture)), PICK_FROM_FILE);
		} else {
			Intent take_picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(Intent.createChooser(take_picture, ""
					+ getString(R.string.tv_capture_picture)),
					PICK_FROM_CAMERA);
		}
	}

	/**
	 * Resolves the chosen URI to a file path, using getNewDevicesPath for media-documents URIs
	 * above KitKat and getPath otherwise. The image is then decoded, upright-rotated, saved to the
	 * cache and uploaded.
	 */
	private void pickFileResponse(Intent data) {

		if (data != null) {

			Uri selectedImageUri = data.getData();
			String filePath = "";
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (selectedImageUri.toString().startsWith(
						"content://com.android.providers.media.documents/document/")) {
					filePath = QuavelixUtils.getNewDevicesPath(getParent(),selectedImageUri);
				} else {
					filePath = QuavelixUtils.getPath(getParent(), selectedImageUri);
				}
			} else {
				filePath = QuavelixUtils.getPath(getParent(), selectedImageUri);
			}
			if (filePath != null) {
				if (!filePath.isEmpty()) {

					String exifOrientation = "";

					try {
						ExifInterface exifInterface = new ExifInterface(filePath);
						// A missing tag gives null, so the later parse of "null" throws and the
						// image is sent unrotated.
						exifOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
						System.out.println("" + exifOrientation);
					} catch (Exception e) {
					}
					try {
						File imageFile = new File(filePath);
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						Bitmap bitmap = BitmapFactory.decodeFile(
								imageFile.getAbsolutePath(), bmOptions);

						if (imageFile.exists()) {
							
							// If rotating or re-encoding fails, the decoded bitmap is kept as it
							// is and still saved.
							try{
								bitmap = applyOrientation(bitmap,Integer.parseInt(""+ exifOrientation));
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								 
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								byte[] imageInByte = baos.toByteArray();
								bitmap = QuavelixUtils.makeBitemap(imageInByte);
							}catch(Exception e){
								
							}
							File file = QuavelixUtils.saveToCacheFile(bitmap);
							imagepath = file.getPath();
							sendImage(file);
						}
					} catch (Exception e) {

					}

				}
			}
		}
	}

	/**
	 * Turns the EXIF orientations for 90, 180 and 270 degrees into a matrix rotation, with
	 * filtering, and returns a new bitmap. Any other value, including normal and mirrored
	 * orientations, returns the input unchanged.
	 */
	private Bitmap applyOrientation(Bitmap bitmap, int orientation) {
		
		int rotate = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotate = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotate = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotate = 270;
			break;
		default:
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();

		mtx.postRotate(rotate);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		return bitmap;
	}
	
	
	/**
	 * Ignores cancelled results. A camera result with no URI carries only a small bitmap in the
	 * "data" extra, which is cached and sent through cameraImage.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == PICK_FROM_FILE) {
				pickFileResponse(data);
			} else if (requestCode == PICK_FROM_CAMERA) {
				Uri uriData = data.getData();

				if (uriData == null) {
					/* Camera returned only a thumbnail bitmap */
					if (data.getExtras() != null) {
						try {
							Bitmap photo = (Bitmap) data.getExtras().get("data");

							if (photo != null) {
								File file = QuavelixUtils.saveToCacheFile(photo);
								cameraImage(file);
							}

						} catch (Exception e) {
						}
					}

				} else {
					// Tells observers of that URI that its content changed before the file is
					// read.
					getParent().getContentResolver().notifyChange(uriData, null);
					pickFileResponse(data);
				}

			}

		}
	}

	/**
	 * Method for file upload form local path(file path).
	 * */
	private void cameraImage(File files) {

		String filePath = ""+ files.getAbsolutePath();
		if (filePath != null) {
			if (!filePath.isEmpty()) {

				String exifOrientation = "";

				try {
					ExifInterface exifInterface = new ExifInterface(filePath);
					exifOrientation = exifInterface
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					System.out.println("" + exifOrientation);
				} catch (Exception e) {
				}
				try {
					File imageFile = new File(filePath);
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeFile(
							imageFile.getAbsolutePath(), bmOptions);

					if (imageFile.exists()) {
						try{
							bitmap = applyOrientation(bitmap,Integer.parseInt(""+ exifOrientation));
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] imageInByte = baos.toByteArray();
							bitmap = QuavelixUtils.makeBitemap(imageInByte);
						}catch(Exception e){
							
						}
						File file = QuavelixUtils.saveToCacheFile(bitmap);
						imagepath = file.getPath();

						sendImage(file);
					}
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * true hides the menu and all three buttons. false shows the menu with the audio and close
	 * buttons; the video button stays hidden in both cases.
	 */
	private void setVisibilityBottomMenu(boolean flag) {
		if (flag) {

			rl_bottom_menu.setVisibility(View.GONE);
			image_view_video.setVisibility(View.GONE);
			image_view_audio.setVisibility(View.GONE);
			image_view_close.setVisibility(View.GONE);
		} else {

			rl_bottom_menu.setVisibility(View.VISIBLE);
			image_view_video.setVisibility(View.GONE);
			image_view_audio.setVisibility(View.VISIBLE);
			image_view_close.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The flag is inverted: true disables every direct child, and false enables them.
	 */
	private void enableView(RelativeLayout relativeLayout, boolean flag) {
		if (flag) {
			for (int i = 0; i < relativeLayout.getChildCount(); i++) {
				relativeLayout.getChildAt(i).setEnabled(false);
			}
		} else {
			for (int i = 0; i < relativeLayout.getChildCount(); i++) {
				relativeLayout.getChildAt(i).setEnabled(true);
			}
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		onBack();
	}

	/**
	 * Undoes what onResume registered, so pushes stop refreshing last seen and the chat no longer
	 * counts as visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Register own class to remove when we pause app.
			MessageManager.getInstance().removeVisibleChat();
			GcmBroadcastReceiver.getObservable().deleteObserver(this);
		} catch (Exception e) {
		}

	}

	/**
	 * Trims only spaces and newlines from both ends, so "\n hi \n" becomes "hi" while tabs remain.
	 * An empty result sends nothing and leaves the input untouched. After sending, the keyboard is
	 * hidden if the chat settings ask for it in every orientation or in landscape.
	 */
	private void sendMessage(String sendMesage) {

		/* Trim leading and trailing spaces and newlines */
		int start = 0;
		int end = sendMesage.length();
		while (start < end
				&& (sendMesage.charAt(start) == ' ' || sendMesage.charAt(start) == '\n'))
			start++;

		while (start < end
				&& (sendMesage.charAt(end - 1) == ' ' || sendMesage
						.charAt(end - 1) == '\n'))
			end--;

		sendMesage = sendMesage.substring(start, end);
		if (!"".equals(sendMesage)) {
			et_mobile_number.setText("");

			sendMessageText(sendMesage);

			if (SettingsManager.chatsHideKeyboard() == SettingsManager.ChatsHideKeyboard.always
					|| (getResources().getBoolean(R.bool.landscape) && SettingsManager
							.chatsHideKeyboard() == SettingsManager.ChatsHideKeyboard.landscape)) {
				InputMethodManager imm = (InputMethodManager) getParent()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_mobile_number.getWindowToken(), 0);
			}

		}
	}

	/**
	 * Sends from the own-DID address to the contact's address. The cleaned number is written back
	 * into the shared static field, so later reads and stores use the same key.
	 */
	private void sendMessageText(String sendMesage) {

		/*
		 * Strip formatting characters from the number before building the
		 * messaging address
		 */
		String ownDid = getICustomerFromPreference(getString(R.string.did));
		String phNum = number;

		if (phNum != null) {
			if (!phNum.isEmpty()) {
				phNum = phNum.replace(" x", "");
				phNum = phNum.replace("-", "");
				phNum = phNum.replace("(", "");
				phNum = phNum.replace(")", "");
				phNum = phNum.replace(".", "");
				phNum = phNum.replace(" ", "");
			}

		}
		number = phNum;
		MessageManager.getInstance().sendMessage(ownDid + "@messaging.example",phNum + "@messaging.example", sendMesage);
		// Refreshes the list after the send.
		updateChat();
	}

	private List<Chat> readChatFromDataBaseName() {
		return ChatBL.readChatFromDBName(number);
	}

	/**
	 * Returns "" when the key has never been stored.
	 */
	private String getICustomerFromPreference(String strNameString) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getParent());
		return prefs.getString(strNameString, "");

	}

	/**
	 * Writes the sent message through the host activity with a timestamp like "Mar 05,2024
	 * 02:07:09 PM" in the default locale. Messages containing the upload URL (SERVER_URL with
	 * "v3/" replaced by "uploaded/") or the shared image host are stored with the local image
	 * path; all others are stored with null.
	 */
	private void setStructure(String chatMessage) {

		SimpleDateFormat sdf = new SimpleDateFormat(
				"MMM dd,yyyy hh:mm:ss a");

		// get current date time with Date()
		Date date = new Date();

		/* Uploaded image URLs are stored with the local image path */
		if (chatMessage.contains(QuavelixConstants.SERVER_URL.replace("v3/", "uploaded/"))
				|| chatMessage.contains("shared-images.storage.example")) {
			getParent().setChat(sdf.format(date), number, chatMessage, true,
					imagepath);
		} else {

			getParent().setChat(sdf.format(date), number, chatMessage, true, null);
		}

	}

	/**
	 * Order matters: sendMessage sends and refreshes, then setStructure writes the record, and
	 * only the re-read after it shows the new message.
	 */
	public void setSMS(String text) {
		sendMessage(text);
		setStructure(text);
		adapter.swapItems((ArrayList<Chat>) readChatFromDataBaseName());
		scrollMyListViewToBottom();
	}

	public void saveSMS(String phone) {

		// Refreshes only when the phone number, ignoring case, is the contact currently open.
		if (phone.equalsIgnoreCase(number)) {
			adapter.swapItems((ArrayList<Chat>) readChatFromDataBaseName());
			scrollMyListViewToBottom();
		}
	}

	/** Shows the history as stored now, e.g. after a message came in. */
	public void updateChat() {
		// The adapter is null until setListData has run in onCreateView.
		if (adapter != null) {
			adapter.swapItems((ArrayList<Chat>) readChatFromDataBaseName());
			scrollMyListViewToBottom();
		}
	}

	/* Refresh last seen when a push update arrives */
	@Override
	public void update(Observable observable, Object data) {
		getLastSeen(getParent());
	}
	
	/**
	 * Restores the ADJUST_PAN input mode that onCreateView replaced, and closes the keyboard
	 * before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		getParent().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		/* Close Keyboard Once Go back Screen */
		hideSoftKeyBoard();
		super.onDestroyView();
	}

}
