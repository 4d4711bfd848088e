package com.xabber.android.data;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;
import com.quavelix.net.ContinueActivity;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.Splash;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.fragments.AudioCallFragment;
import com.quavelix.net.fragments.VideoCallFragment;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.portsiputils.Line;
import com.quavelix.net.portsiputils.Session;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.ui.Global;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: it holds the SIP engine and is its listener, keeps the current call, the
 * balance and the contact lists, and hands SIP and chat events to the screens.
 */
public class MyApplication extends Global implements OnPortSIPEvent {

	/** Broadcast of a call's progress; its "description" is the text that the call screen shows. */
	public static final String SESSION_CHANG = "com.quavelix.net.SESSION_CHANG";
	// The progress texts that the call screen acts on.
	private static final String RINGING = "Ringing";
	private static final String CONNECTED = "Call is connected";
	private static final String CLOSED = "Call closed";
	private static final String FAILURE = "Call failure";

	/** "MainActivity" while MainActivity is in front, "" otherwise. */
	public static String notification_data = "";

	private static MyApplication instance;

	// The chat is online while the account's connection is logged in.
	private static final ConnectionCreationListener CHAT_STATE = new ConnectionCreationListener() {
		@Override
		public void connectionCreated(XMPPConnection connection) {
			connection.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void authenticated(XMPPConnection connection, boolean resumed) {
					QuavelixConstants.IS_ONLINE = true;
				}

				@Override
				public void connectionClosed() {
					QuavelixConstants.IS_ONLINE = false;
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					QuavelixConstants.IS_ONLINE = false;
				}
			});
		}
	};

	/** The incoming call dialog. */
	public Dialog dialog;

	private PortSipSdk portSipSdk;
	private final Line[] lines = {new Line()};
	// The line of the current call, and whether an incoming call there has video.
	private Line currentLine;
	private boolean incomingVideo;
	private boolean online;
	private boolean callConnected;
	private boolean callConnecting;
	private String name;
	private String number;
	// Until the server tells it, as GetBalanceService stores a negative one.
	private String currentBalance = "0.0";
	private ArrayList<Contacts> myQuavelixContacts = new ArrayList<Contacts>();
	private final Map<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>> uiListeners =
			new HashMap<Class<? extends BaseUIListener>, Collection<? extends BaseUIListener>>();

	private MainActivity mainActivity;
	private MainActivity mainActivityContext;
	private Splash splashActivity;
	private ContinueActivity continueActivity;
	// The screen of the current call, told of its progress while it is in front.
	private AudioCallFragment callScreen;
	private Ringtone ringtone;
	private Handler handler;

	public static MyApplication getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		portSipSdk = new PortSipSdk();
		portSipSdk.setOnPortSIPEvent(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		XMPPConnectionRegistry.addConnectionCreationListener(CHAT_STATE);
	}

	// ---- activities that SIP events go to ----

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public void setMainActivityContext(MainActivity activity) {
		mainActivityContext = activity;
	}

	public void setSplashActivity(Splash activity) {
		splashActivity = activity;
	}

	public void setContinueActivity(ContinueActivity activity) {
		continueActivity = activity;
	}

	public <T extends BaseUIListener> void addUIListener(Class<T> cls, T listener) {
		listeners(cls).add(listener);
	}

	public <T extends BaseUIListener> void removeUIListener(Class<T> cls, T listener) {
		listeners(cls).remove(listener);
	}

	/** A copy, so that a listener may remove itself while it is told. */
	public <T extends BaseUIListener> Collection<T> getUIListeners(Class<T> cls) {
		return new ArrayList<T>(listeners(cls));
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseUIListener> Collection<T> listeners(Class<T> cls) {
		Collection<T> collection = (Collection<T>) uiListeners.get(cls);
		if (collection == null) {
			collection = new ArrayList<T>();
			uiListeners.put(cls, collection);
		}
		return collection;
	}

	public void onError(NetworkException e) {
		onError(e.getResourceId());
	}

	public void onError(int resourceId) {
		Toast.makeText(this, getString(resourceId), Toast.LENGTH_LONG).show();
	}

	// ---- SIP registration ----

	public PortSipSdk getPortSIPSDK() {
		return portSipSdk;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnlineState(boolean online) {
		this.online = online;
	}

	@Override
	public void onRegisterSuccess(String reason, int code) {
		registered(true, reason, code);
	}

	@Override
	public void onRegisterFailure(String reason, int code) {
		registered(false, reason, code);
	}

	/** The SIP server's answer goes to the sign-in screen that waits for it. */
	private void registered(final boolean ok, final String reason, final int code) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				setOnlineState(ok);
				if (isShown(splashActivity)) {
					if (ok) {
						splashActivity.onRegisterSuccess(reason, code);
					} else {
						splashActivity.onRegisterFailure(reason, code);
					}
				}
				if (isShown(continueActivity)) {
					if (ok) {
						continueActivity.onRegisterSuccess(reason, code);
					} else {
						continueActivity.onRegisterFailure(reason, code);
					}
				}
			}
		});
	}

	// ---- the current call ----

	public Line[] getLines() {
		return lines;
	}

	public Session findSessionByIndex(int index) {
		return lines[index];
	}

	public void setCurrentLine(Line line) {
		currentLine = line;
	}

	public boolean isCallConnected() {
		return callConnected;
	}

	public void setCallConnected(boolean connected) {
		callConnected = connected;
	}

	public boolean isCallConnecting() {
		return callConnecting;
	}

	public void setCallConnecting(boolean connecting) {
		callConnecting = connecting;
	}

	public boolean isVideoType() {
		return callScreen instanceof VideoCallFragment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** The call screen registers itself here; removeStatsCallback lets it go at hang-up. */
	public void setChronometer(AudioCallFragment screen) {
		callScreen = screen;
	}

	public void removeStatsCallback() {
		callScreen = null;
	}

	public void stopRingTone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	/** Gives the audio back to the phone after a call. */
	public void releasePhone() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
	}

	/** kind: "success" (with the call's length), "fail" or "fail_port". */
	public void showCallEndView(String kind, String duration) {
		String text;
		if (kind.equals("success")) {
			text = getString(R.string.call_ended, duration);
		} else if (kind.equals("fail_port")) {
			text = getString(R.string.tv_slow_net_issue);
		} else {
			text = getString(R.string.tv_call_failure);
		}
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void saveRecentObjectInDB(String name, String id, String type, String number) {
		Recents recents = new Recents();
		recents.setName(name);
		recents.setContactId(id);
		recents.setCallType(type);
		recents.setNumber(number);
		recents.setTime(System.currentTimeMillis());
		DatabaseManager.init(this);
		DatabaseManager.getInstance().addRecentsList(recents);
	}

	@Override
	public void onInviteIncoming(final long sessionId, final String callerDisplayName, final String caller,
								 final boolean existsVideo) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				String callerName = getContactName(caller);
				if (callerName.isEmpty()) {
					callerName = callerDisplayName == null || callerDisplayName.isEmpty() ? caller : callerDisplayName;
				}
				Line line = lines[0];
				// One line: a second call gets "busy" and counts as missed.
				if (line.getSessionState() || line.getRecvCallState() || callConnecting) {
					portSipSdk.rejectCall(sessionId, 486);
					saveRecentObjectInDB(callerName, "", "Missed", caller);
					return;
				}
				line.setSessionId(sessionId);
				line.setRecvCallState(true);
				line.setVideoState(existsVideo);
				setCurrentLine(line);
				setName(callerName);
				setNumber(caller);
				incomingVideo = existsVideo;
				ringtone = RingtoneManager.getRingtone(MyApplication.this,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				if (ringtone != null) {
					ringtone.play();
				}
				QuavelixConstants.description = getString(R.string.incoming_call_description, callerName);
				if (isShown(mainActivity)) {
					setMainActivityContext(mainActivity);
					showcallDialog();
				}
				if (!notification_data.equals("MainActivity")) {
					// MainActivity shows the dialog as it starts (callingDialog) or comes to the front.
					startActivity(new Intent(MyApplication.this, MainActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			}
		});
	}

	/** Shows the ringing call with Answer and Reject, on the activity that setMainActivityContext gave. */
	public void showcallDialog() {
		final Line line = currentLine;
		if (mainActivityContext == null || line == null || !line.getRecvCallState() || (dialog != null && dialog.isShowing())) {
			return;
		}
		QuavelixConstants.description = "";
		dialog = new Dialog(mainActivityContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.incoming_call_dialog);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tv_incoming_call_kind))
				.setText(incomingVideo ? R.string.incoming_video_call : R.string.incoming_call);
		((TextView) dialog.findViewById(R.id.tv_incoming_call_name)).setText(name);
		dialog.findViewById(R.id.btn_incoming_answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopRingTone();
				if (portSipSdk.answerCall(line.getSessionId(), incomingVideo) != 0) {
					line.reset();
					showCallEndView("fail", "");
					return;
				}
				line.setRecvCallState(false);
				line.setSessionState(true);
				setCallConnected(true);
				inCallAudio();
				saveRecentObjectInDB(name, "", "Incoming", number);
				if (incomingVideo) {
					mainActivityContext.startVideoFragment(name, number);
				} else {
					mainActivityContext.startAudioFragment(name, number);
				}
				tell(CONNECTED, true);
			}
		});
		dialog.findViewById(R.id.btn_incoming_reject).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopRingTone();
				portSipSdk.rejectCall(line.getSessionId(), 486);
				line.reset();
				saveRecentObjectInDB(name, "", "Missed", number);
			}
		});
		dialog.show();
	}

	@Override
	public void onInviteRinging(long sessionId) {
		progress(sessionId, RINGING);
	}

	@Override
	public void onInviteAnswered(final long sessionId) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (!isCurrent(sessionId)) {
					return;
				}
				setCallConnected(true);
				inCallAudio();
				saveRecentObjectInDB(name, mainActivity == null ? "" : mainActivity.getId(), "Outgoing", number);
				tell(CONNECTED, true);
			}
		});
	}

	@Override
	public void onInviteClosed(long sessionId) {
		ended(sessionId, CLOSED);
	}

	@Override
	public void onInviteFailure(long sessionId, String reason, int code) {
		ended(sessionId, FAILURE);
	}

	private void progress(final long sessionId, final String description) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (isCurrent(sessionId)) {
					tell(description, true);
				}
			}
		});
	}

	/**
	 * The other side ended the call. An unanswered incoming call is missed; any other call is
	 * hung up by its screen, or here when no screen is in front to do it.
	 */
	private void ended(final long sessionId, final String description) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (!isCurrent(sessionId)) {
					return;
				}
				Line line = currentLine;
				if (line.getRecvCallState()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					QuavelixConstants.description = "";
					stopRingTone();
					line.reset();
					saveRecentObjectInDB(name, "", "Missed", number);
					return;
				}
				// A screen in front hangs up (and keeps its records) on the broadcast.
				boolean handled = callScreen != null && callScreen.isResumed();
				tell(description, !handled);
				if (!handled) {
					if (callConnecting && !callConnected) {
						saveRecentObjectInDB(name, "", "Outgoing", number);
					}
					line.reset();
					setCallConnecting(false);
					setCallConnected(false);
					releasePhone();
					if (mainActivity != null) {
						mainActivity.hideNotifcationBar();
					}
				}
			}
		});
	}

	/** Tells the call screen (SESSION_CHANG) and, with bar, MainActivity's in-call bar. */
	private void tell(String description, boolean bar) {
		sendBroadcast(new Intent(SESSION_CHANG).setPackage(getPackageName()).putExtra("description", description));
		if (bar && mainActivity != null) {
			mainActivity.setTextView(description);
		}
	}

	private boolean isCurrent(long sessionId) {
		return currentLine != null && currentLine.getSessionId() == sessionId;
	}

	private void inCallAudio() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	// ---- balance and contacts ----

	public String getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(String balance) {
		currentBalance = balance;
	}

	/** Asks the server for the balance and limits again. */
	public void quavelixCurrentBalance() {
		startService(new Intent(this, GetBalanceService.class));
	}

	/** The app's contacts that use the service too. */
	public ArrayList<Contacts> getMyQuavelixContacts() {
		return myQuavelixContacts;
	}

	public void setMyQuavelixContact(ArrayList<Contacts> contacts) {
		myQuavelixContacts = contacts == null ? new ArrayList<Contacts>() : contacts;
	}

	/** The name of the phone's contact with this number, "" if there is none. */
	public String getContactName(String number) {
		String contactName = QuavelixUtils.getContactNameByNumber(this, number);
		return contactName == null ? "" : contactName;
	}

	// ---- helpers ----

	private static boolean isShown(android.app.Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	private void runOnUi(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
