package com.synoria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part for tests: the device, the start of Synoria, the engine stand-in's log. */
public final class SynoriaHost
{
	public static final String IMEI = "356938035643809";

	public static ActivityController<Synoria> start()
	{
		TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		return Robolectric.buildActivity(Synoria.class).setup();
	}

	/** What the engine stand-in received, in order. */
	public static List<String> engine()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SynoriaEngine"))
			lines.add(item.msg);
		return lines;
	}

	public static boolean logged(String tag, String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	/** Runs the main looper until the engine stand-in logged line, for at most timeoutMs (once at least). */
	public static boolean waitForEngine(String line, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (engine().contains(line))
				return true;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Calls the way the engine does, from a thread of its own, while the main thread answers. */
	public static <T> T offMain(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		while (!task.isDone())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		return task.get();
	}
}
