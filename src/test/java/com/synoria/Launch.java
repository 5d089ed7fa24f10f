package com.synoria;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts Synoria under Robolectric as a device would (README: mvn -B -q test -Dtest=Launch), prints
 * the log, then pauses and destroys it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<Synoria> app = SynoriaHost.start();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		app.pause().stop().destroy();
	}
}
