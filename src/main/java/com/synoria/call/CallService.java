/*
 * Bound service that stays in the foreground while a client is bound, watches the phone's call
 * state and reports changes to one registered RadioStatusChangeListener. Start commands stamp a
 * pause time or an outgoing-call time, or stop the service, and a ringing call stamps the ring
 * time and number. When a call goes off hook, the two stamps are compared against a one-second
 * window to decide whether to bring the Synoria activity forward and request speaker on, which the
 * next idle state undoes. Stopping to listen always nulls mTpManager, and registStatusListener
 * uses that null to start listening again.
 */
package com.synoria.call;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.synoria.Synoria;

public class CallService extends Service implements CallInterface {
	private static final String TAG = "CallService";
	private static boolean D = true;

	private CallInterface.RadioStatusChangeListener mStatusListener = null;

	private ServiceBinder serviceBinder = new ServiceBinder();

	// phone status listener
	private MyPhoneListener mPhoneListener = null;

	// phone status manager
	private TelephonyManager mTpManager = null;

	// phone number
	private String phoneNumber = null;

	/**
	 * Elapsed-realtime stamp of the last ring or outgoing call; 0 means none since the last reset.
	 */
	private long mRingOrOutgoingTime = 0;
	/**
	 * Reset value 2000 keeps a reset state out of the window: a ring time of 0 minus 2000 gives
	 * -2000, outside ±1000.
	 */
	private long mPauseTime = 2000;
	
	/**
	 * Set after speaker-on is requested so the next idle state asks for speaker-off exactly once.
	 */
	private boolean bNeedRecoverSpeaker = false;

	private boolean bSupportPhoneUtils = false;

	public static final String ONPAUSE_ACTION = "com.synoria.call.pause";
	public static final String OUTGOING_CALL_ACTION = "com.synoria.call.startcall";
	public static final String STOP_ACTION = "com.synoria.call.stop";
	/**
	 * Window in milliseconds: the off-hook check needs the ring-or-outgoing time to lie strictly
	 * within 1000 ms of the pause time.
	 */
	private static final int AVAILABLE_TIME = 1000;

	public static final int UPDATE_CALL_ACTIVE = 1;
	public static final int UPDATE_PHONE_HANGUP = 2;
	public static final int SET_SPEAKER_ON = 3;
	public static final int SET_SPEAKER_OFF = 4;

	@Override
	public void onCreate() {
		if (D)
			Log.v(TAG, "onCreate");

		super.onCreate();

		mRingOrOutgoingTime = 0;
		mPauseTime = 2000;

		mTpManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mPhoneListener = new MyPhoneListener();

		bSupportPhoneUtils = false;

		Log.d(TAG, "bSupportPhoneUtils: " + bSupportPhoneUtils);
	}

	public IBinder onBind(Intent intent) {
		if (D)
			Log.v(TAG, "onBind");

		mRingOrOutgoingTime = 0;
		mPauseTime = 2000;

		// Listening begins at bind time; onUnbind and the stop paths undo it.
		if (mTpManager != null && mPhoneListener != null) {
			mTpManager.listen(mPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		@SuppressWarnings("deprecation")
		Notification mNotification = new Notification();
		PendingIntent mContentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Synoria.class), 0);

		// The icon, app name and package name are taken from the binding intent's extras.
		mNotification.icon = intent.getIntExtra("statusbaricon", 0);
		mNotification.when = 0;

		String appName = intent.getStringExtra("appname");
		String tickerText = appName + " is running";
		String latestEventInfo = "Running. Tap to open.";

		String packageName = intent.getStringExtra("packagename");
		String[] names = packageName.split("\\.");
		// The package name is split on dots. For "a.b.c.chinese", names[3] is "chinese", so the
		// notification texts switch to Chinese and phone-utils support stays off.
		if (names.length >= 4 && names[3].equals("chinese")) {
			bSupportPhoneUtils = false;
			tickerText = appName + "正在运行";
			latestEventInfo = "正在运行, 点击打开.";
		}

		mNotification.tickerText = tickerText;
		mNotification.setLatestEventInfo(this, appName, latestEventInfo,
				mContentIntent);
		startForeground(1, mNotification);

		return serviceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (D)
			Log.v(TAG, "onUnbind");

		mRingOrOutgoingTime = 0;
		mPauseTime = 2000;
		
		stopForeground(true);

		if (mTpManager != null && mPhoneListener != null) {
			mTpManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			// A null manager marks listening as stopped for registStatusListener.
			mTpManager = null;
		}

		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int ret = super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			String action = intent.getAction();

			if (action != null) {
				if (action.equals(ONPAUSE_ACTION)) {
					// elapsedRealtime keeps these stamps comparable with the ring time and
					// unaffected by wall-clock changes.
					mPauseTime = SystemClock.elapsedRealtime();
					Log.i(TAG, "set pausetime = " + mPauseTime);
					
				} else if (action.equals(OUTGOING_CALL_ACTION)) {
					mRingOrOutgoingTime = SystemClock.elapsedRealtime();
					Log.i(TAG, "set outgoingtime = " + mRingOrOutgoingTime);
					
				} else if (action.equals(STOP_ACTION)) {
					Log.i(TAG, "stop service");

					stopForeground(true);

					if (mTpManager != null && mPhoneListener != null) {
						mTpManager.listen(mPhoneListener,
								PhoneStateListener.LISTEN_NONE);
						mTpManager = null;
					}

					stopSelf();

				} else {
					Log.i(TAG, "onStartCommand: do nothing");
				}
			}
		}

		return ret;
	}

	@Override
	public void onDestroy() {
		if (D)
			Log.v(TAG, "onDestroy");

		super.onDestroy();

		stopForeground(true);

		if (mTpManager != null && mPhoneListener != null) {
			mTpManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mTpManager = null;
		}
	}

	@Override
	public void registStatusListener(RadioStatusChangeListener listener) {
		Log.i(TAG, "registStatusListener");

		mStatusListener = listener;

		// listening stopped by unRegistStatusListener starts again
		if (mTpManager == null && mPhoneListener != null) {
			mTpManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mTpManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		if (mTpManager != null && mStatusListener != null) {
			// The phone listener only reports later transitions, so a call already off hook is
			// reported here at once.
			int state = mTpManager.getCallState();
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				Log.i(TAG, "onStatusChange: 1");
				mStatusListener.onStatusChange(UPDATE_CALL_ACTIVE);
			}
		}
	}

	@Override
	public void unRegistStatusListener() {
		Log.i(TAG, "unRegistStatusListener");

		mStatusListener = null;

		// Unregistering also clears the timing stamps, leaves the foreground and stops listening.
		mRingOrOutgoingTime = 0;
		mPauseTime = 2000;
		
		stopForeground(true);

		if (mTpManager != null && mPhoneListener != null) {
			mTpManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mTpManager = null;
		}
	}

	public class ServiceBinder extends Binder {
		public CallService getService() {
			return CallService.this;
		}
	}

	public String getPhoneNumber() {
		Log.i(TAG, "getPhoneNumber");

		if (phoneNumber != null) {
			// An empty string stands in when no incoming number has been recorded yet.
			return phoneNumber;
		} else {
			return "";
		}
	}

	private class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(TAG, "Hangup");

				if (mStatusListener != null && bSupportPhoneUtils) {
					Log.i(TAG, "onStatusChange: 2");

					mStatusListener.onStatusChange(UPDATE_PHONE_HANGUP);
				}

				if (bNeedRecoverSpeaker) {
					Log.i(TAG, "onStatusChange: 4");

					mStatusListener.onStatusChange(SET_SPEAKER_OFF);

					bNeedRecoverSpeaker = false;
				}

				break;
				
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i(TAG, "Accept");

				if (mStatusListener != null && bSupportPhoneUtils) {
					Log.i(TAG, "onStatusChange: 1");
					
					mStatusListener.onStatusChange(UPDATE_CALL_ACTIVE);
				}
				
				// Worked example: a pause at 10000 ms and a ring at 10400 ms give 400, inside the
				// window; a ring stamp of 0 after a reset gives -2000, outside it.
				long diff = mRingOrOutgoingTime - mPauseTime;
				Log.i(TAG, "Accept: ringOrOutgoingTime - pauseTime = " + diff);
				
				if ((diff < AVAILABLE_TIME && diff > -AVAILABLE_TIME)
						&& bSupportPhoneUtils) {
					// place app over the phone call app TOP
					placeActivityTop();
					
					if (mStatusListener != null) {
						Log.i(TAG, "onStatusChange: 3");

						mStatusListener.onStatusChange(SET_SPEAKER_ON);

						bNeedRecoverSpeaker = true;
					}
				}
				
				// Both stamps are reset so that a later off-hook state cannot match stale times.
				mRingOrOutgoingTime = 0;
				mPauseTime = 2000;

				break;
				
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i(TAG, "set ringtime: " + incomingNumber);
				
				// Only the ringing state records the number; an outgoing call leaves the previous
				// value in place.
				phoneNumber = incomingNumber;
				mRingOrOutgoingTime = SystemClock.elapsedRealtime();
				break;
				
			default:
				Log.i(TAG, "the state number is" + state);
				break;
			}
		}
	}

	public void placeActivityTop() {
		Log.d(TAG, "placeActivityTop");

		try {
			// Blocks the thread delivering the call-state callback for one second before the
			// activity is started.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		Intent i = new Intent(getApplicationContext(), Synoria.class);
		// A Service context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
