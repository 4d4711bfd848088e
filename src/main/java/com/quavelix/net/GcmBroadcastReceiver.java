/*
 * Handles incoming Google Cloud Messaging broadcasts. It reads the "type" and "sender" extras and
 * hands them to handlePush, which acts on each known type. Call and chat-open pushes can
 * re-register the SIP account, adjust the keep-alive and either ask the server to ping the caller
 * or alert the shared NetworkObservable. Chat pushes become a status-bar notification. Account and
 * payment pushes start GetBalanceService. onReceive must run first, because it sets the ctx and
 * myApp fields that every later method here reads.
 */
package com.quavelix.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.modal.ChatName;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.util.Observable;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;


public class GcmBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Reassigned on every onReceive; showNotification and setChat read it instead of taking a
		 * Context parameter.
		 */
		private Context ctx;
	    public static final int NOTIFICATION_ID = 1;
	    /**
	     * The cast only succeeds when the application object is a MyApplication; otherwise
	     * onReceive throws ClassCastException before any push is handled.
	     */
	    private MyApplication myApp;
	    private NotificationCompat.Builder builder;
	    private NotificationManager mNotificationManager;
	    /**
	     * Used as the notification id, so a newer chat notification replaces the one already
	     * showing instead of adding another.
	     */
	    private int CHAT_PUSH_CODE = 1000;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.v("notifyMessage","message revdfg:");
	    	Bundle extras = intent.getExtras();
	    	ctx=context;
	    	myApp = (MyApplication)ctx.getApplicationContext();

	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	        // The getMessageType() intent parameter must be the intent you received
	        // in your BroadcastReceiver.
	        String messageType = gcm.getMessageType(intent);

	        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	            /*
	             * Filter messages based on message type. Since it is likely that GCM
	             * will be extended in the future with new message types, just ignore
	             * any message types you're not interested in, or that you don't
	             * recognize. 
	             */
	            
	            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            	// The bundle's text form is passed as both type and sender, so handlePush acts
	            	// only if that text exactly equals one of its type names.
	            	handlePush(""+extras.toString(),""+extras.toString(),extras,context);

	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	            	// A missing extra turns into the string "null" through concatenation, so it
	            	// matches no branch in handlePush instead of throwing.
	            	handlePush(""+extras.get("type"),""+extras.get("sender"),extras,context);

	            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                // This part is when we receive notification from backend has.  
	            	handlePush(""+extras.get("type"),""+extras.get("sender"),extras,context);
	            	Log.e("extras print value", extras.toString());
	            }
	        }
	            
	    }
	    
	    
	    /**
	     * Matches on exact strings. "calling", "openchat", "disconnect", "closechat", "ping" and
	     * "chat" are case-sensitive, while "account_update", "cashu" and "skrill" ignore case. So
	     * "SKRILL" starts the balance service but "Chat" does nothing, and any unknown type is
	     * dropped.
	     */
	    private void handlePush(String pushType,String senderid,Bundle extras,Context context)
	    {
	    	Log.v("notifyMessage","mess:"+pushType);

	    	
	    	
        	if(pushType.equals("calling")||pushType.equals("openchat")){
        		// Re-registers when either the application or the global flag reports offline.
        		if(!myApp.isOnline()||!QuavelixConstants.IS_ONLINE){
        			registerAccount(context);
        		}
        		
        		// Paired with setKeepAliveTime(0) for "disconnect" and "closechat", so the
        		// keep-alive stays on only between an open push and a close push.
        		myApp.getPortSIPSDK().setKeepAliveTime(30);
        		
        		if(pushType.equals("calling")){
        			// The sender extra is forwarded as the phone number of a "ping" push sent back
        			// through the server.
        			sendPingNotification(context,senderid);
        		}
        		
        		if(pushType.equals("openchat")){
        			
        		// Wakes every observer registered on the single shared NetworkObservable instance.
        		getObservable().connectionChanged();
        		
        		}
        		
        		
        	} else if(pushType.equals("disconnect")||pushType.equals("closechat")){
        		myApp.getPortSIPSDK().setKeepAliveTime(0);
        	}
        	else if(pushType.equals("ping")){
        		// Records that a ping push arrived by storing status 1 in DataPreference.
        		DataPreference.getInstance(context).setPingStatus(1);
        	}
        	else if(pushType.equals("chat")){
				try{
        		// The "message" extra must be a JSON string holding "notification" and "sender". A
        		// missing extra, a non-string value, bad JSON or a missing key throws, and the
        		// empty catch drops the push with no notification.
        		JSONObject jsonObject=new JSONObject((String) extras.get("message"));
				String message=jsonObject.getString("notification");
				String sender=jsonObject.getString("sender");
				showNotification(message,sender);

					}catch(Exception e){
					}
        	}


			else if(pushType.equalsIgnoreCase("account_update")){
				// "account_update", "cashu" and "skrill" all start the same GetBalanceService.
				Intent bIntent = new Intent(context, GetBalanceService.class);
				context.startService(bIntent);
        	}
			else if(pushType.equalsIgnoreCase("cashu")){

			Intent bIntent = new Intent(context, GetBalanceService.class);
		    context.startService(bIntent);
			}
			 else if(pushType.equalsIgnoreCase("skrill")){

						Intent bIntent = new Intent(context, GetBalanceService.class);
					    context.startService(bIntent);
						}
	    	
	    }

	private void showNotification(String message,String sender){
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("chat_push",""+sender);
		// FLAG_CANCEL_CURRENT with the fixed request code 0 replaces any earlier pending intent,
		// so a tap always delivers the newest sender in "chat_push".
		PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx);
		nBuilder.setContentTitle("Quavelix");
		nBuilder.setContentText(message);
		// From Lollipop on, a tinted silhouette small icon is used; if the color or drawable
		// lookup throws, the app icon is used instead.
		boolean isSilhouette=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		if(isSilhouette)
		{
			try {
				nBuilder.setColor(ctx.getResources().getColor(R.color.notification_white));
				nBuilder.setSmallIcon(R.drawable.silhoutte_icon);
			} catch (Exception e){
				nBuilder.setSmallIcon(R.drawable.app_icon);
			}
		}
		else{
			nBuilder.setSmallIcon(R.drawable.app_icon);
		}

		nBuilder.setContentIntent(pIntent);
		// Only vibration is taken from the defaults, so the system's default sound and light are
		// not added.
		int defaults = 0;
		defaults |= Notification.DEFAULT_VIBRATE;
		nBuilder.setDefaults(defaults);
		// "msg" is the platform's message category string.
		nBuilder.setCategory("msg");
		nBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		Notification notification = nBuilder.build();
		// AUTO_CANCEL removes it on tap, and INSISTENT repeats the alert until the user responds.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		notificationManager.notify(CHAT_PUSH_CODE, notification);
	}

	/**
	 * Stores one chat row under the thread id number and creates a ChatName entry first when that
	 * number has none. DatabaseManager is set up with ctx on first use. Messages containing the
	 * server's upload path or the shared-image host get the "##image##" prefix.
	 */
	private void setChat(String date,String number, String message,boolean isOutGoing,String path){
		if (DatabaseManager.getInstance()==null) {
			DatabaseManager.init(ctx);

		}
		if (DatabaseManager.getInstance().checkIfNameExists(number)) {
			Chat chat = new Chat();
			chat.setDate(date);
			chat.setThreadID(number);
			// Shared image links are stored with an image marker
			chat.setMessage(message.contains(QuavelixConstants.SERVER_URL.replace("v3/", "uploaded/"))
					|| message.contains("shared_images.s3-dallas.appserver.example") ? "##image##" + message : message);
			chat.setIsOutGoing(isOutGoing);
			// Only this branch attaches a path, and only when one is given.
			if (path != null) {
				chat.setPath(path);
			}
			DatabaseManager.getInstance().addChatList(chat);
			Log.e("mytag","i am in if of set chat");
		} else {
			ChatName name = new ChatName();
			name.setName(number);
			DatabaseManager.getInstance().addChatNameList(name);
			Chat chat = new Chat();
			chat.setDate(date);
			chat.setThreadID(number);
			chat.setMessage(message.contains(QuavelixConstants.SERVER_URL.replace("v3/", "uploaded/"))
					|| message.contains("shared_images.s3-dallas.appserver.example") ? "##image##" + message : message);
			chat.setIsOutGoing(isOutGoing);
			DatabaseManager.getInstance().addChatList(chat);
			Log.e("mytag","i am in else of set chat");
		}
	}

	/**
	 * A missing key gives "" rather than null.
	 */
	private String getValueFromPreference(Context context,String key){
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		 return preferences.getString(key, "");
	}

	/**
	 * Acts only when the network is up and a non-empty "sessionid" is stored. It creates the
	 * PortSipLogin once per receiver instance and sets the keep-alive to 30 in the same step. Any
	 * exception is swallowed.
	 */
	public void registerAccount(Context ctx){
		  	try{
		  	if(QuavelixUtils.isNetworkAvailable(ctx)){
		    		if(getValueFromPreference(ctx,"sessionid")!=null){
		    			
		    			if(getValueFromPreference(ctx,"sessionid").length()>0){
		    				if(portSipLogin==null){
		    				portSipLogin=new PortSipLogin(ctx);
		    			
		    			// The returned status is only logged.
		    			int status=myApp.getPortSIPSDK().setKeepAliveTime(30);
	
		    			Log.i("myapp status2 ",""+status);
		    			}
		  	}
		  	}
		  }
		}
		catch(Exception e){
			
		}
		  }
	
	/**
	 * Static twin of getValueFromPreference; sendPingNotification uses it to read the stored
	 * customer id.
	 */
	public static String getICustomerFromPreference(Context context,String key){
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		 return preferences.getString(key, "");
	}
	/**
	 * Posts {"phone": sender, "type": "ping", "i_account": stored customer id} as JSON to
	 * SERVER_URL + "user/sendPushNotification", with the access token as X-API-KEY. The response
	 * is only logged. A failure building the JSON or entity is swallowed.
	 */
	private void sendPingNotification(final Context context,String sender){

		JSONObject jsonParams = new JSONObject();
		
		
		
		try {
			
			jsonParams.put("phone",sender);
			jsonParams.put("type","ping");
			// Reads the key named by the i_customer string resource; an absent value is sent as
			// "".
			jsonParams.put("i_account",getICustomerFromPreference(myApp, myApp.getString(R.string.i_customer)));
			
			
			
			AsyncHttpClient client = new AsyncHttpClient();
			// 1 * 60000 ms gives a one-minute timeout.
			client.setTimeout(1 * 60000);
			client.addHeader("X-API-KEY",""+ QuavelixUtils.getAccessToken(context));
			client.post(myApp, QuavelixConstants.SERVER_URL + "user/sendPushNotification", new StringEntity(jsonParams.toString()),"application/json",new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {

					try {
						// A status of 1 is logged; any other value is ignored, and a missing
						// "status" key throws into the empty catch.
						if(response.getInt("status")==1)
						{
							Log.v("myapp ping ",""+response.get("status"));
						}
					} catch (Exception e) {
					}
				}
				

                   @Override
                   public void onFailure(Throwable throwable, JSONObject errorResponse){
                           Log.v("Failure","fail");
		            }

                   @Override
              	protected void handleFailureMessage(Throwable throwable, String responseBody) {

				  Log.v("Failure","fail throw");

				}
            
            });
		} catch (Exception e) {
		}
		
		
	}
	/**
	 * Non-null after the first successful registerAccount on this instance, which stops it from
	 * building another PortSipLogin.
	 */
	PortSipLogin portSipLogin;
	// This following methods are for observing Activity for any changes
	public static class NetworkObservable extends Observable {
		private static NetworkObservable instance = null;
		 
        private NetworkObservable() {
            // Exist to defeat instantiation.
        }
 
        public void connectionChanged() {
            // java.util.Observable only notifies when the changed flag is set, so dropping this
            // call would make notifyObservers do nothing.
            setChanged();
            notifyObservers();
		}
 
        /**
         * Built on the first call, then the same instance is returned each time.
         */
        public static NetworkObservable getInstance() {
            if(instance == null) {
                instance = new NetworkObservable();
            }
            return instance;
        }
 
    }
 
    public static NetworkObservable getObservable() {
        return NetworkObservable.getInstance();
    }  

}
