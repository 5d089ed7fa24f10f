/*
 * Checks the call side of Synoria. Starting the app binds CallService, which runs in the
 * foreground with a notification. The service reports the ringing number, and it handles the pause
 * and stop actions that Synoria sends with startService. A call already in progress at start
 * reaches the engine and moves volume reads to the voice-call stream. The handsfree binder
 * interface passes calls both directly and across a parcelled binder.
 */
package com.synoria.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.synoria.IBluetoothHandsfreeAGService;
import com.synoria.Synoria;
import com.synoria.SynoriaHost;
import com.synoria.sg.chinese.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest
{
	/**
	 * Reads Synoria's private mCallService by reflection; it holds the bound service and is null
	 * after JavaExit.
	 */
	private static CallService service(Synoria app) throws Exception
	{
		Field field = Synoria.class.getDeclaredField("mCallService");
		field.setAccessible(true);
		return (CallService)field.get(app);
	}

	/** The host delivers the action that Synoria asked with startService. */
	private static void deliverStartedService(CallService service, String action)
	{
		// Robolectric records startService calls without running them, so this pops recorded
		// intents until one with the wanted action, then calls onStartCommand by hand. The queue
		// must hold that action, or the loop reaches a null intent.
		Intent intent;
		do
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!action.equals(intent.getAction()));
		assertEquals(CallService.class.getName(), intent.getComponent().getClassName());
		service.onStartCommand(intent, 0, 1);
	}

	@Test
	public void startBindsCallServiceWithItsNotification() throws Exception
	{
		ActivityController<Synoria> app = SynoriaHost.start();
		SynoriaHost.waitForEngine("", 20);
		CallService service = service(app.get());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The foreground notification shows this ticker text and the status bar icon.
		assertEquals("Synoria正在运行", notification.tickerText.toString());
		assertEquals(R.drawable.statusbaricon, notification.icon);

		TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// A ringing call with a number set on the telephony shadow is reported by getPhoneNumber.
		assertEquals("13800138000", service.getPhoneNumber());

		// Pausing the activity makes Synoria send ONPAUSE_ACTION, and the service logs the pause
		// time once the action is delivered.
		app.pause();
		deliverStartedService(service, CallService.ONPAUSE_ACTION);
		assertTrue(SynoriaHost.logged("CallService", "set pausetime = "));

		app.get().m_wTopWnd.JavaExit();
		// JavaExit clears the reference at once; STOP_ACTION, delivered next, makes the service
		// stop itself.
		assertNull(service(app.get()));
		deliverStartedService(service, CallService.STOP_ACTION);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void callActiveReachesEngineAndVolume() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The call is off-hook before the app starts, so the start itself reports
		// OnPhoneStateChange(1). The current volume then reads the voice-call stream, 3, not
		// music, 7.
		shadowOf((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		final Synoria app = SynoriaHost.start().get();
		assertTrue(SynoriaHost.waitForEngine("OnPhoneStateChange(1)", 5000));
		int volume = SynoriaHost.offMain(new Callable<Integer>()
		{
			public Integer call()
			{
				return app.m_wTopWnd.JavaGetCurVolume();
			}
		});
		assertEquals(3, volume);
	}

	@Test
	public void handsfreeProxyCarriesCallsAcrossBinder() throws Exception
	{
		final String[] called = new String[1];
		final IBluetoothHandsfreeAGService.Stub stub = new IBluetoothHandsfreeAGService.Stub()
		{
			public boolean answer() { called[0] = "answer"; return true; }
			public void audio() {}
			public boolean callNumber(String number) { called[0] = number; return true; }
			public void close() {}
			public String getCallNumber() { return "10086"; }
			public boolean getPhonebook() { return false; }
			public int getPhonebookState() { return 0; }
			public int getState() { return 0; }
			public boolean hangup() { return false; }
			public boolean mute() { return false; }
			public boolean redial() { return false; }
			public boolean sendCallingKey(String key) { return false; }
			public void startAutoConnect(android.bluetooth.BluetoothDevice device, boolean needConnect, boolean needAudio, int reportFrequency, int reportInterval) {}
			public boolean stopAutoConnect() { return false; }
			public void stopPhonebookTransfer() {}
		};
		// For an in-process stub, asInterface returns the stub itself without a proxy.
		assertTrue(IBluetoothHandsfreeAGService.Stub.asInterface(stub) == stub);
		// a binder of another process: no local interface, every call is parcelled to the stub
		IBinder remote = new Binder()
		{
			// Forwarding onTransact to stub.transact makes every proxy call go through the parcel
			// code: the arguments are written, read by the stub and the reply is read back.
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
			{
				return stub.transact(code, data, reply, flags);
			}
		};
		IBluetoothHandsfreeAGService proxy = IBluetoothHandsfreeAGService.Stub.asInterface(remote);
		// This binder has no local interface, so asInterface wraps it in a proxy whose asBinder is
		// that binder.
		assertTrue(proxy != stub && proxy.asBinder() == remote);
		assertTrue(proxy.callNumber("13800138000"));
		assertEquals("13800138000", called[0]);
		// The proxy carries a number out to the stub, a returned string back, and the boolean
		// result of answer back.
		assertEquals("10086", proxy.getCallNumber());
		assertTrue(proxy.answer());
		assertEquals("answer", called[0]);
	}
}
