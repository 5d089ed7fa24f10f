/*
 * Robolectric tests for the CTopWnd bridge methods of a started Synoria activity: volume,
 * brightness, orientation, stored personal and expiry data, device identity, city dictionaries,
 * toasts, intents, location and sound. Shadows of the system services set inputs and capture
 * effects. Calls that post to the main thread are followed by idle(), which runs the main looper;
 * reads that must run off the main thread go through SynoriaHost.offMain. setDeviceId clears or
 * forces the static mDeviceID, and each test that forces it resets it to null in a finally block.
 */
package com.synoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * 86,400,000 ms; dates stored one DAY ahead lie in the future during the run.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private Context context;
	private ActivityController<Synoria> app;
	private CTopWnd wnd;

	@Before
	public void start()
	{
		context = RuntimeEnvironment.getApplication();
		app = SynoriaHost.start();
		wnd = app.get().m_wTopWnd;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setDeviceId(String id) throws Exception
	{
		// Writes the static mDeviceID through reflection; null makes the next
		// JavaGetDeviceIDString derive the id again from the telephony or wifi shadows, as
		// deviceIdentity expects.
		Field field = CTopWnd.class.getDeclaredField("mDeviceID");
		field.setAccessible(true);
		field.set(null, id);
	}

	private String personal(final String group, final String name) throws Exception
	{
		// Runs JavaGetPersonalData through SynoriaHost.offMain and returns its value; the two
		// helpers below do the same for expiry reads.
		return SynoriaHost.offMain(new Callable<String>()
		{
			public String call()
			{
				return wnd.JavaGetPersonalData(group, name);
			}
		});
	}

	private long expireValue(final int category) throws Exception
	{
		return SynoriaHost.offMain(new Callable<Long>()
		{
			public Long call()
			{
				return wnd.JavaGetExpireValue(category);
			}
		});
	}

	private boolean trailExpired(final int category) throws Exception
	{
		return SynoriaHost.offMain(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return wnd.JavaIsTrailExpired(category);
			}
		});
	}

	@Test
	public void volumeFollowsTheCallState() throws Exception
	{
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The music stream is used until SetCallState(true); after that JavaAdjustVoice,
		// JavaGetCurVolume and JavaGetMaxVolume act on the voice call stream while music keeps 5.
		wnd.JavaAdjustVoice(5);
		idle();
		Callable<Integer> current = new Callable<Integer>()
		{
			public Integer call()
			{
				return wnd.JavaGetCurVolume();
			}
		};
		assertEquals(5, (int)SynoriaHost.offMain(current));
		assertEquals(5, wnd.JavaGetVolume());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), wnd.JavaGetMaxVolume());
		wnd.SetCallState(true);
		wnd.JavaAdjustVoice(2);
		idle();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, (int)SynoriaHost.offMain(current));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), wnd.JavaGetMaxVolume());
	}

	@Test
	public void brightnessIsClamped()
	{
		// Pairs of input and applied brightness: values are clamped to 0..1, so 1.5 becomes 1 and
		// -0.2 becomes 0.
		float[][] cases = {{1.5f, 1f}, {-0.2f, 0f}, {0.6f, 0.6f}};
		for (float[] c : cases)
		{
			wnd.JavaSetBrightness(c[0]);
			idle();
			assertEquals(c[1], app.get().getWindow().getAttributes().screenBrightness, 0f);
		}
	}

	@Test
	public void screenRotationDpiAndMode()
	{
		// Auto-rotate on maps to sensor orientation, off to portrait; the reported orientation
		// mode is 0.
		wnd.JavaSetAutoRotateVal(true);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.get().getRequestedOrientation());
		wnd.JavaSetAutoRotateVal(false);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.get().getRequestedOrientation());
		assertEquals(context.getResources().getDisplayMetrics().densityDpi, wnd.JavaGetScreenDPI());
		assertEquals(0, wnd.JavaGetScreenOrientMode());
	}

	@Test
	public void personalDataFlagsAndRdsFrequency() throws Exception
	{
		// An unset entry reads as empty; once set, the value sits in the com.hello.china.set
		// preferences under the key group:name, here Map:LastCity.
		assertEquals("", personal("Map", "LastCity"));
		wnd.JavaSetPersonalData("Map", "LastCity", "Beijing");
		assertEquals("Beijing", personal("Map", "LastCity"));
		assertEquals("Beijing", context.getSharedPreferences("com.hello.china.set", Context.MODE_PRIVATE).getString("Map:LastCity", null));

		Callable<Boolean> failFlag = new Callable<Boolean>()
		{
			public Boolean call()
			{
				return wnd.JavaHasUpdateFailFlag();
			}
		};
		// The update-fail flag starts false and follows each set.
		assertFalse(SynoriaHost.offMain(failFlag));
		wnd.JavaSetUpdateFailFlag(true);
		assertTrue(SynoriaHost.offMain(failFlag));
		wnd.JavaSetUpdateFailFlag(false);
		assertFalse(SynoriaHost.offMain(failFlag));

		Callable<Integer> freq = new Callable<Integer>()
		{
			public Integer call()
			{
				return wnd.getLastRDSTMCFreq();
			}
		};
		// The RDS TMC frequency starts at 0 and returns the stored 9650 unchanged.
		assertEquals(0, (int)SynoriaHost.offMain(freq));
		wnd.setLastRDSTMCFreq(9650);
		assertEquals(9650, (int)SynoriaHost.offMain(freq));
	}

	@Test
	public void expireDateIsBoundToDevice() throws Exception
	{
		long date = System.currentTimeMillis() + DAY;
		// A stored date reads back exactly and formats as MM-dd-yyyy; an unstored category reads
		// 0.
		wnd.JavaStoreExpireDate(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, date);
		assertEquals(date, expireValue(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
		assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date(date)), SynoriaHost.offMain(new Callable<String>()
		{
			public String call()
			{
				return wnd.JavaGetExpireDate(CTopWnd.PRODUCT_CATEGORY_NAVIGATION);
			}
		}));
		assertEquals(0, expireValue(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		try
		{
			// Under a different device id the stored navigation date reads as 0, so the stored
			// value depends on the id.
			setDeviceId("E111111111111111");
			assertEquals(0, expireValue(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
		} finally
		{
			setDeviceId(null);
		}
		// A malformed stored value also reads as 0 rather than throwing.
		wnd.JavaSetPersonalData("Date", "NavigationExpireDate", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB");
		assertEquals(0, expireValue(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
	}

	@Test
	public void trailExpiryUsesGpsTimeElseClock() throws Exception
	{
		long date = System.currentTimeMillis() + DAY;
		wnd.JavaStoreExpireDate(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO, date);
		assertFalse(trailExpired(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		// Once SetCurrentGPSTime is used, expiry follows it: 1 s after the stored date is expired,
		// 1 s before is not.
		wnd.SetCurrentGPSTime(date + 1000);
		assertTrue(trailExpired(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		wnd.SetCurrentGPSTime(date - 1000);
		assertFalse(trailExpired(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		// no date stored for navigation: expired; an unknown category is always expired
		assertTrue(trailExpired(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
		assertTrue(trailExpired(7));
	}

	@Test
	public void perpetualPaidMeansExpiryAfter2096() throws Exception
	{
		Callable<Boolean> perpetual = new Callable<Boolean>()
		{
			public Boolean call()
			{
				return wnd.JavaIsPerpetualPaid(CTopWnd.PRODUCT_CATEGORY_NAVIGATION);
			}
		};
		// JavaIsChinesePayment is expected true; perpetual needs an expiry after 2096, so
		// 2096-12-30 is not perpetual and 2097-01-02 is.
		assertTrue(wnd.JavaIsChinesePayment());
		assertFalse(SynoriaHost.offMain(perpetual));
		wnd.JavaStoreExpireDate(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, new SimpleDateFormat("yyyy-MM-dd").parse("2096-12-30").getTime());
		assertFalse(SynoriaHost.offMain(perpetual));
		wnd.JavaStoreExpireDate(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, new SimpleDateFormat("yyyy-MM-dd").parse("2097-01-02").getTime());
		assertTrue(SynoriaHost.offMain(perpetual));
	}

	@Test
	public void brokenSaleFinishedThroughSynoria()
	{
		// SetBrokenSaleDays marks only the given category; finishing clears both the flag and the
		// day count once the main looper has run.
		wnd.SetBrokenSaleDays(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO, 5);
		assertTrue(wnd.JavaHasBrokenSale(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		assertEquals(5, wnd.JavaGetBrokenSaleDays(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		assertFalse(wnd.JavaHasBrokenSale(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
		wnd.JavaFinishBrokenSale(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO);
		idle();
		assertFalse(wnd.JavaHasBrokenSale(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
		assertEquals(0, wnd.JavaGetBrokenSaleDays(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO));
	}

	@Test
	public void deviceIdentity() throws Exception
	{
		// The default id is E followed by the shadow IMEI.
		assertEquals("E" + SynoriaHost.IMEI, wnd.JavaGetDeviceIDString());
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			// short ids are padded with F, long ones keep their last 15 digits
			shadowOf(tm).setDeviceId("12345");
			setDeviceId(null);
			// 12345 has 5 digits, so 10 F pad it to 15: EFFFFFFFFFF12345; the 16-digit
			// 3569380356438091 keeps its last 15, giving E569380356438091.
			assertEquals("EFFFFFFFFFF12345", wnd.JavaGetDeviceIDString());
			shadowOf(tm).setDeviceId("3569380356438091");
			setDeviceId(null);
			assertEquals("E569380356438091", wnd.JavaGetDeviceIDString());
		} finally
		{
			setDeviceId(null);
		}
		// With no phone type the id comes from the wifi MAC: BCDE, then the MAC's hex digits
		// upper-cased without colons, giving BCDE001A2B3C4D5E.
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("00:1a:2b:3c:4d:5e");
		try
		{
			setDeviceId(null);
			assertEquals("BCDE001A2B3C4D5E", wnd.JavaGetDeviceIDString());
		} finally
		{
			setDeviceId(null);
		}
		// Slot 99 yields an empty SD card id; the default SD id is checked only where the host has
		// no /sys/block/mmcblk0.
		assertEquals("", wnd.JavaGetSpecifiedSdCardID(99));
		if (!new File("/sys/block/mmcblk0").exists())
			assertEquals("", wnd.JavaGetSdCardIDString());
		assertEquals("com.synoria.sg.chinese", wnd.JavaGetPackageName());
		assertEquals("1.0", wnd.JavaGetVersionName());
		shadowOf(tm).setNetworkOperatorName("China Mobile");
		assertEquals("China Mobile", wnd.JavaGetNetworkName());
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 123456789;
		shadowOf((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(123456789, wnd.JavaGetAvailMem());
		// 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE 2,147,483,647, so the int
		// result is capped there.
		info.availMem = 3L << 30;
		shadowOf((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(Integer.MAX_VALUE, wnd.JavaGetAvailMem());
	}

	@Test
	public void switchCityRenamesDictionary() throws Exception
	{
		String storage = app.get().GetStoragePath();
		File cn = new File(storage + "/Personal/ASR/CONF/languages/CN/Dictionary");
		// JavaExtSwitchCity returns empty while the CN Dictionary folder is missing, while it
		// holds no .city file, and when the requested city 10 is already the current one.
		assertEquals("", wnd.JavaExtSwitchCity(true, 21));
		cn.mkdirs();
		assertEquals("", wnd.JavaExtSwitchCity(true, 21));
		assertTrue(new File(cn, "10.city").createNewFile());
		assertEquals("", wnd.JavaExtSwitchCity(true, 10));
		// Switching to 21 renames 10.city to 21.city and returns the zip path and the folder
		// joined by |.
		assertEquals(cn.getPath() + "/city.zip|" + cn.getPath(), wnd.JavaExtSwitchCity(true, 21));
		assertTrue(new File(cn, "21.city").exists());
		assertFalse(new File(cn, "10.city").exists());

		// other languages: the ASR language's RO folder, and "/6" at the end
		File conf = new File(storage + "/Personal/ASR/conf");
		File ro = new File(conf, "languages/de-de/builtin/binaries/rp_de-de");
		ro.mkdirs();
		// The session makes de-de the ASR language; after JavaInitAsr with DE,
		// JavaExtSwitchCity(false, 4) works in rp_de-de, where 3.city becomes 4.city.
		java.nio.file.Files.write(new File(conf, "default.session").toPath(),
				"[languages]\n\"load\" = \"de-de\"\n[rp]\n\"path\" = \"x\"\n".getBytes("UTF-8"));
		assertTrue(new File(ro, "3.city").createNewFile());
		wnd.JavaInitAsr("DE", storage + "/Personal/", "");
		assertEquals(ro.getPath() + "/city.zip|" + ro.getPath() + "/6", wnd.JavaExtSwitchCity(false, 4));
		assertTrue(new File(ro, "4.city").exists());
	}

	@Test
	public void toastShowsText()
	{
		// Empty text shows no toast at all.
		wnd.JavaShowToast("");
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		wnd.JavaShowToast("Route found");
		idle();
		assertEquals("Route found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherScreens()
	{
		wnd.JavaOpenURL("www.synoria.test/help");
		Intent web = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.synoria.test/help", web.getDataString());
		wnd.JavaOpenURL("http://synoria.test");
		assertEquals("http://synoria.test", shadowOf(app.get()).getNextStartedActivity().getDataString());
		wnd.JavaOpenURL("https://synoria.test/pay");
		assertEquals("https://synoria.test/pay", shadowOf(app.get()).getNextStartedActivity().getDataString());
		// JavaSetTime(0) opens date settings and JavaOpenGPSSetting opens location source
		// settings; JavaIsGPSOpened follows the GPS provider's enabled state.
		wnd.JavaSetTime(0);
		assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app.get()).getNextStartedActivity().getAction());
		wnd.JavaOpenGPSSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.get()).getNextStartedActivity().getAction());
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(wnd.JavaIsGPSOpened());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(wnd.JavaIsGPSOpened());
	}

	@Test
	public void locationsReachEngineUntilExit() throws Exception
	{
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		long date = System.currentTimeMillis() + DAY;
		// Navigation expires a day ahead and the location's time is 1 s later, so expiry
		// afterwards shows that the location's time is taken as the current GPS time.
		wnd.JavaStoreExpireDate(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, date);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(date + 1000);
		fix.setAltitude(12.5);
		fix.setSpeed(3f);
		fix.setBearing(90f);
		fix.setAccuracy(5f);
		fix.setLongitude(116.397);
		fix.setLatitude(39.908);
		shadowOf(lm).simulateLocation(fix);
		// Expected call text: altitude 12.5, speed 3, bearing 90, accuracy 5, then longitude and
		// latitude with six decimals.
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine(
				"SetGPSData(true, " + (date + 1000) + ", 12.5, 3, 90, 5, 116.397000, 39.908000, true, true)", 2000));
		assertTrue(trailExpired(CTopWnd.PRODUCT_CATEGORY_NAVIGATION));

		// No network location updates are requested until JavaStartNetworkGPS.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		wnd.JavaStartNetworkGPS();
		idle();
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

		// Exit finishes the activity, removes both GPS and network location requests and logs
		// UnInitTTS under the iFlytekTts tag.
		wnd.JavaExit();
		idle();
		assertTrue(app.get().isFinishing());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		assertTrue(SynoriaHost.logged("iFlytekTts", "UnInitTTS"));
	}

	@Test
	public void playSoundPlaysFile() throws Exception
	{
		String file = Environment.getExternalStorageDirectory() + "/synoria/turn.wav";
		// The registered media lasts 400 ms, so idling the looper for 500 ms lets playback
		// complete and log onPlaySoundCompletion under the zorro tag.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(400, 0));
		wnd.JavaPlaySound(file);
		assertFalse(SynoriaHost.logged("zorro", "onPlaySoundCompletion"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertTrue(SynoriaHost.logged("zorro", "onPlaySoundCompletion"));

		// a file that can't be read is not played, and its player is released
		String missing = Environment.getExternalStorageDirectory() + "/synoria/missing.wav";
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new java.io.IOException("missing"));
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener keeps the player made for the missing file and makes any call in an
		// invalid state fail; the player must end in END, meaning it was released.
		ShadowMediaPlayer.setCreateListener((MediaPlayer created, ShadowMediaPlayer shadow) -> {
			player[0] = created;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		wnd.JavaPlaySound(missing);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}
}
