/*
 * Starts Synoria and checks the engine log: HandleInit received the storage path "<external
 * storage>/synoria", HandleOnSize received the display's pixel width and height, and OnJavaResume
 * came after the init. The version name is also read back.
 */
package com.synoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startInitialisesEngineWithStoragePathAndScreenSize()
	{
		Synoria app = SynoriaHost.start().get();
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		List<String> engine = SynoriaHost.engine();
		String storage = Environment.getExternalStorageDirectory().getPath() + "/synoria";
		assertEquals(storage, app.GetStoragePath());
		assertTrue(engine.toString(), engine.contains("HandleInit(" + storage + ")"));
		assertTrue(engine.toString(), engine.contains("HandleOnSize(" + dm.widthPixels + ", " + dm.heightPixels + ")"));
		// The index comparison also fails when OnJavaResume is missing, because indexOf then
		// returns -1.
		assertTrue(engine.toString(), engine.indexOf("OnJavaResume()") > engine.indexOf("HandleInit(" + storage + ")"));
		assertEquals("1.0", app.m_wTopWnd.JavaGetVersionName());
	}
}
