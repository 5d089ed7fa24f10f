/*
 * Covers speech through CTopWnd. JavaLoadSpeaker checks that a voice folder exists under the app
 * folder's TTS/data and sets the LTTSWrapper voice and language from the folder name; CN loads
 * take another path that needs no voice folder. JavaSpeak starts speaking and JavaIsSpeaking
 * reports it until the engine receives OnTTSFinish. JavaUnInitTTS stops speech at once and closes
 * the wrapper.
 */
package com.synoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TtsTest
{
	/**
	 * Gives each test a fresh root folder that is deleted afterwards, so the voice folders of one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An app folder whose TTS/data holds one folder per voice; the path ends with a separator. */
	private String appFolder(String... voices)
	{
		File data = new File(tmp.getRoot(), "TTS/data");
		for (String voice : voices)
			new File(data, voice).mkdirs();
		return tmp.getRoot().getPath() + "/";
	}

	/**
	 * Polls up to 500 times, 10 ms apart, about 5 s in all, and returns the final check, so a
	 * timeout yields false.
	 */
	private static boolean waitSpeaking(CTopWnd wnd, boolean speaking) throws InterruptedException
	{
		for (int i = 0; i < 500 && wnd.JavaIsSpeaking() != speaking; i++)
			Thread.sleep(10);
		return wnd.JavaIsSpeaking() == speaking;
	}

	@Test
	public void speaksThroughLttsAndWaitsOnUninit() throws Exception
	{
		// "kate_1" loads the voice Kate in en-GB; the speak log shows voice, language and volume
		// 100. "Zed" fails because no folder of that name exists.
		String folder = appFolder("kate_1", "Simon");
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		assertTrue(wnd.JavaLoadSpeaker("kate_1", "GB", folder, "Hello"));
		assertTrue(SynoriaHost.logged("LTTSWrapper", "voice: Kate"));
		assertTrue(SynoriaHost.logged("LTTSWrapper", "language: en-GB"));
		wnd.JavaSpeak("Turn left", 0);
		assertTrue(wnd.JavaIsSpeaking());
		assertTrue(SynoriaHost.logged("LTTSWrapper", "speak [Kate, en-GB, volume 100]: Turn left"));
		assertTrue(waitSpeaking(wnd, false));
		assertTrue(SynoriaHost.waitForEngine("OnTTSFinish()", 5000));
		assertFalse(wnd.JavaLoadSpeaker("Zed", "GB", folder, ""));

		assertTrue(wnd.JavaLoadSpeaker("Simon", "GB", folder, ""));
		wnd.JavaSpeak("Keep right", 0);
		// Uninitialising while "Keep right" is still being spoken ends speech at once and closes
		// the wrapper.
		wnd.JavaUnInitTTS();
		assertFalse(wnd.JavaIsSpeaking());
		assertTrue(SynoriaHost.logged("LTTSWrapper", "close"));
	}

	@Test
	public void speaksChineseThroughTts() throws Exception
	{
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		// A CN load needs no TTS/data folder, only a folder that exists; "/missing" does not, so
		// that load fails.
		assertTrue(wnd.JavaLoadSpeaker("xiaoyan", "CN", tmp.getRoot().getPath(), ""));
		wnd.JavaSpeak("前方右转", 0);
		assertTrue(wnd.JavaIsSpeaking());
		assertTrue(SynoriaHost.logged("iFlytekTts", "ReadTest: 前方右转"));
		assertTrue(SynoriaHost.waitForEngine("OnTTSFinish()", 5000));
		assertFalse(wnd.JavaIsSpeaking());
		assertFalse(wnd.JavaLoadSpeaker("xiaoyan", "CN", tmp.getRoot().getPath() + "/missing", ""));
	}

	/** The voice is the name before "_" with its first letter upper-cased; each name sets its language. */
	@Test
	public void loadSpeakerRules() throws Exception
	{
		// Columns are folder name, expected voice and expected language. "zed_2" and "_kate", an
		// unknown name and an empty name before "_", both fall back to Allison in en-US.
		String[][] voices = {
			{"allison", "Allison", "en-US"}, {"steven_3", "Steven", "en-US"}, {"Simon", "Simon", "en-GB"},
			{"katrin", "Katrin", "de"}, {"jorge", "Jorge", "es-ES"}, {"esperanza", "Esperanza", "es-ES"},
			{"paola", "Paola", "it"}, {"bernard", "Bernard", "fr"}, {"olivier", "Olivier", "fr-CA"},
			{"lisheng", "Lisheng", "zh"}, {"willem", "Willem", "nl"}, {"zed_2", "Allison", "en-US"},
			{"_kate", "Allison", "en-US"},
		};
		String[] names = new String[voices.length];
		for (int i = 0; i < voices.length; i++)
			names[i] = voices[i][0];
		String folder = appFolder(names);
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		for (String[] voice : voices)
		{
			// Clearing the log makes each match come from this load alone and not from an earlier
			// one.
			ShadowLog.clear();
			assertTrue(voice[0], wnd.JavaLoadSpeaker(voice[0], "GB", folder, ""));
			assertTrue(voice[0], SynoriaHost.logged("LTTSWrapper", "voice: " + voice[1]));
			assertTrue(voice[0], SynoriaHost.logged("LTTSWrapper", "language: " + voice[2]));
		}
		// not listed in the data folder
		assertFalse(wnd.JavaLoadSpeaker("dave", "US", folder, ""));
		// no data folder at all: the session points elsewhere and no voice is listed
		assertFalse(wnd.JavaLoadSpeaker("allison", "US", tmp.newFolder().getPath() + "/", ""));
	}
}
