/*
 * Robolectric tests that drive speech recognition through the app window's Java*Asr calls, and
 * through CLASR directly, against language folders built in a temporary directory. appFolder lays
 * out the conf tree, the session file and the RO files, and audio installs a synthetic AudioRecord
 * source. Results are checked as text calls recorded by SynoriaHost.engine and as log lines under
 * the LoqASR and CLASR tags, so ShadowLog.clear before a pass limits what a later assertion can
 * see. Each test starts its own host activity and waits with timeouts.
 */
package com.Galrator.AsrService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.galrator.asr.ASREndEvent;
import com.galrator.asr.ASRException;
import com.galrator.asr.ASRIniFile;
import com.galrator.asr.ASRStartEvent;
import com.synoria.Synoria;
import com.synoria.SynoriaHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClasrTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Session file written by appFolder: the options path points elsewhere, and initialisation is
	 * expected to rewrite it to the real conf folder while the languages and rp sections stay as
	 * written.
	 */
	private static final String SESSION = "[options]\n\"path\" = \"/old/conf\"\n[languages]\n\"load\" = \"it-it\"\n[rp]\n\"path\" = \"/old/rp\"\n";

	/** An app folder with the session file and the given en-us ROs: name, lines, name, lines... */
	private String appFolder(String... ros) throws Exception
	{
		File root = tmp.newFolder();
		File conf = new File(root, "ASR/conf");
		File binaries = new File(conf, "languages/en-us/builtin/binaries/rp_en-us");
		// One mkdirs call creates conf and the whole languages/en-us/builtin/binaries/rp_en-us
		// chain.
		binaries.mkdirs();
		write(new File(conf, "default.session"), SESSION);
		// ros alternate file name and file content, so an odd count fails on ros[i + 1].
		for (int i = 0; i < ros.length; i += 2)
			write(new File(binaries, ros[i]), ros[i + 1]);
		// The path ends in a slash because callers append ASR/conf to it as text.
		return root.getPath() + "/";
	}

	private static void write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** 16-bit samples whose frames alternate between two amplitudes, read at the pace of real time when paced. */
	private static void audio(final int loud, final int quiet, final boolean paced)
	{
		// The anonymous source keeps its sample counter across reads, so the loud and quiet runs
		// continue from one read into the next.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			int frame = 0;

			public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
			{
				// Each read fills at most 3200 bytes, and & ~1 drops an odd last byte so every
				// 16-bit sample is written whole; for a size of 3201, n is 3200.
				int n = Math.min(size, 3200) & ~1;
				for (int i = 0; i < n; i += 2)
				{
					// frame counts samples, so the amplitude switches every 160 samples: samples 0
					// to 159 are loud, 160 to 319 quiet, and so on; each sample is stored low byte
					// first.
					int amplitude = ((frame++ / 160) % 2 == 0) ? loud : quiet;
					data[offset + i] = (byte)amplitude;
					data[offset + i + 1] = (byte)(amplitude >> 8);
				}
				// Paced reads sleep 100 ms after filling the buffer instead of returning at once;
				// an interrupt only shortens the sleep.
				if (paced)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
					}
				}
				return n;
			}
		});
	}

	@Test
	public void recognitionReachesEngine() throws Exception
	{
		// Three ROs: 0 empty, 6 with three lines, 16 with one; the lines' first and last fields
		// reappear as text and confidence in the expected result, which picks go home, the line
		// with the highest value 0.8.
		String folder = appFolder("0", "", "6", "go home|123,$45|0.8\ngo to work|$7,200|0.6\nfind fuel|-5,$|0.3\n", "16", "call home|42|0.9\n");
		Synoria app = SynoriaHost.start().get();
		app.m_wTopWnd.JavaInitAsr("GB", folder, tmp.getRoot().getPath());
		app.m_wTopWnd.JavaStartAsr(6);
		// The assertion message is the engine call list, so a failure shows what arrived instead.
		assertTrue(SynoriaHost.engine().toString(),
				SynoriaHost.waitForEngine("ProcessLASRResult(0.8, 123, \"go home\", 6, true, \"4,123:45$4,200:7\")", 10000));
		List<String> engine = SynoriaHost.engine();
		// Availability must appear before processing in the recorded call order.
		assertTrue(engine.indexOf("NotifyAvailable()") < engine.indexOf("NotifyProcessing()"));
		// The recognised text is also expected in ASR/log.txt under the app folder.
		assertTrue(read(new File(folder, "ASR/log.txt")).contains("Text: go home"));
	}

	@Test
	public void resultEncodingsAndConfidenceRules() throws Exception
	{
		// ROs 0, 16 and 18 are empty; RO 4 gives louder with 0.45 in its file.
		String folder = appFolder("0", "", "16", "", "18", "", "7", "drive to ten|10025|0.9\n", "9", "dial|40007|0.9\n",
				"8", "play radio|radio one|0.7\nplay song|77|0.6\n", "4", "louder|12|0.45\n");
		Synoria app = SynoriaHost.start().get();
		app.m_wTopWnd.JavaInitAsr("GB", folder, tmp.getRoot().getPath());
		// Pass type and the exact result call expected for it, run in order on one initialised
		// app: types 21 and 22 draw on ROs 7 and 9, type 4 reports 0.35 rather than the file's
		// 0.45, and type 3 reports the empty result.
		String[][] passes = {
			{"21", "ProcessLASRResult(0.9, 10025, \"drive to ten\", 7, false, \"1,25:-1\")"},
			{"22", "ProcessLASRResult(0.9, 40007, \"dial\", 9, false, \"2,7:-1\")"},
			{"8", "ProcessLASRResult(0.7, 0, \"play radio\", 8, true, \"5,play radio$6,77\")"},
			{"4", "ProcessLASRResult(0.35, 12, \"louder\", 4, false, \"12\")"},
			{"3", "ProcessLASRResult(0, 0, \"\", 0, false, \"\")"},
		};
		for (String[] pass : passes)
		{
			// Each pass waits on its own, so a missing result fails that pass's assertion with the
			// engine list attached.
			app.m_wTopWnd.JavaStartAsr(Integer.parseInt(pass[0]));
			assertTrue(pass[1] + " in " + SynoriaHost.engine(), SynoriaHost.waitForEngine(pass[1], 10000));
		}
		// frames at two levels 6 dB apart: an SNR below 10 reports 0.111111
		audio(2000, 1000, false);
		// Same type 4 as in the table, now with the two-level audio, so only the confidence
		// changes, from 0.35 to 0.111111.
		app.m_wTopWnd.JavaStartAsr(4);
		assertTrue(SynoriaHost.engine().toString(),
				SynoriaHost.waitForEngine("ProcessLASRResult(0.111111, 12, \"louder\", 4, false, \"12\")", 10000));
	}

	/** The ROs added for each dictionary type; RO 6 has no file, RO 8 has one. */
	@Test
	public void rosChosenForEachDictionaryType() throws Exception
	{
		// Every RO id gets an empty file, so the sets below depend only on the type.
		List<String> ros = new ArrayList<String>();
		for (String id : new String[] {"0", "1", "2", "4", "5", "7", "8", "9", "12", "15", "16", "18"})
		{
			ros.add(id);
			ros.add("");
		}
		String folder = appFolder(ros.toArray(new String[0]));
		Synoria app = SynoriaHost.start().get();
		app.m_wTopWnd.JavaInitAsr("GB", folder, tmp.getRoot().getPath());
		// Type and the space-separated RO ids expected in AddRO log order: type 2 adds 0, 2 and
		// 12, type 11 only 0, and type 1 only 1, without 0.
		String[][] expected = {
			{"1", "1"}, {"2", "0 2 12"}, {"3", "0"}, {"4", "0 4"}, {"5", "0 5 15"}, {"6", "0 16"}, {"8", "0 8 18"},
			{"9", "0 16"}, {"23", "0 16"}, {"21", "0 7 16"}, {"22", "0 9 16"}, {"11", "0"},
		};
		for (String[] type : expected)
		{
			// Clearing the log first keeps AddRO lines of earlier passes out of this type's list.
			ShadowLog.clear();
			app.m_wTopWnd.JavaStartAsr(Integer.parseInt(type[0]));
			// Every file is empty, so each pass is expected to end in the empty result.
			assertTrue(SynoriaHost.waitForEngine("ProcessLASRResult(0, 0, \"\", 0, false, \"\")", 10000));
			StringBuilder added = new StringBuilder();
			// The prefix AddRO(rp_en-us/ is 15 characters, so substring(15, length - 1) keeps only
			// the id: AddRO(rp_en-us/12) gives 12.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoqASR"))
				if (item.msg.startsWith("AddRO(rp_en-us/"))
					added.append(added.length() == 0 ? "" : " ").append(item.msg.substring(15, item.msg.length() - 1));
			assertEquals("type " + type[0], type[1], added.toString());
		}
	}

	@Test
	public void initRewritesSessionPathAndNeedsSessionFile() throws Exception
	{
		String folder = appFolder("0", "");
		Synoria app = SynoriaHost.start().get();
		// CLASR is used without the window's wrappers, with the unknown code XX and an empty third
		// argument.
		new CLASR().initLASR(app.m_wTopWnd, "XX", folder, "");
		String conf = folder + "ASR/conf";
		// Only the options path line changes: it becomes a space, then "path"="<conf>" with no
		// spaces around =, ending in \r; the rp path /old/rp stays.
		assertEquals(SESSION.replace("\"path\" = \"/old/conf\"\n", " \"path\"=\"" + conf + "\"\r"),
				read(new File(conf, "default.session")));
		// Reading the rewritten file back through ASRIniFile must yield the conf path for
		// options/path.
		assertEquals(conf, new ASRIniFile(conf + "/default.session").Query("options", "path", 0, 0));
		// an unknown language code loads en-us, and the RO path goes to the session
		assertTrue(SynoriaHost.logged("LoqASR", "NewSession(rp path " + conf + "/languages/en-us/builtin/binaries)"));

		ShadowLog.clear();
		CLASR noSession = new CLASR();
		// A fresh folder with no default.session.
		noSession.initLASR(app.m_wTopWnd, "GB", tmp.newFolder().getPath() + "/", "");
		noSession.startLASR(0);
		Thread.sleep(300);
		// Nothing is expected under LoqASR and startLASR is never logged; the 300 ms sleep gives
		// background work time to log before the check.
		assertTrue(ShadowLog.getLogsForTag("LoqASR").isEmpty());
		assertFalse(SynoriaHost.logged("CLASR", "startLASR"));

		// a language folder without its ROs: the session is refused and init does not complete
		File noRos = tmp.newFolder();
		// en-us exists but has no builtin/binaries folder.
		new File(noRos, "ASR/conf/languages/en-us").mkdirs();
		write(new File(noRos, "ASR/conf/default.session"), SESSION);
		CLASR noLanguage = new CLASR();
		noLanguage.initLASR(app.m_wTopWnd, "GB", noRos.getPath() + "/", "");
		noLanguage.startLASR(0);
		Thread.sleep(300);
		// stopLASR runs on the incomplete instance as well, and startLASR must still not be
		// logged.
		noLanguage.stopLASR();
		assertFalse(SynoriaHost.logged("CLASR", "startLASR"));
	}

	/** An awaited event is kept for WaitFor even when another event follows before the waiter wakes. */
	@Test
	public void waitForGetsAwaitedEvent() throws Exception
	{
		final MyEventListener listener = new MyEventListener(false);
		final ASRException failure = new ASRException("no audio");
		// The waiter yields true only when WaitFor throws the same failure instance the END event
		// carries; a normal return or any other exception yields false.
		FutureTask<Boolean> waiter = new FutureTask<Boolean>(() -> {
			try
			{
				listener.WaitFor("END", "RECOGNIZER");
				return false;
			} catch (ASRException e)
			{
				return e == failure;
			}
		});
		new Thread(waiter).start();
		while (true)
		{
			// Polling under the listener's lock until m_szEventWaitingFor is set ensures WaitFor
			// has registered before either event is sent; END and then START are delivered back to
			// back inside that one synchronized block.
			synchronized (listener)
			{
				if (listener.m_szEventWaitingFor != null)
				{
					listener.OnEventCallback(new ASREndEvent("END", "RECOGNIZER", "RECOG", false, failure));
					listener.OnEventCallback(new ASRStartEvent("START", "RECOGNIZER", "RECOG"));
					break;
				}
			}
			Thread.sleep(5);
		}
		// get waits at most 5 s and throws TimeoutException if WaitFor never returns.
		assertTrue(waiter.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void pauseStopsPassAndUninitReleases() throws Exception
	{
		// One RO with a result line, plus paced audio alternating 3000 and 100, so the pass keeps
		// receiving audio until it is paused.
		String folder = appFolder("0", "go home|1|0.9\n");
		audio(3000, 100, true);
		Synoria app = SynoriaHost.start().get();
		app.m_wTopWnd.JavaInitAsr("GB", folder, "");
		app.m_wTopWnd.JavaStartAsr(0);
		assertTrue(SynoriaHost.waitForEngine("NotifyAvailable()", 10000));
		// The 300 ms sleeps let recording run before the pause and before uninit.
		Thread.sleep(300);
		app.m_wTopWnd.JavaPauseAsr();
		assertTrue(SynoriaHost.waitForEngine("NotifyProcessing()", 10000));
		Thread.sleep(300);
		// Pausing is expected to log setStoped: true and to leave the pass without any
		// ProcessLASRResult.
		assertTrue(SynoriaHost.logged("CLASR", "setStoped: true"));
		assertFalse(SynoriaHost.engine().toString(), SynoriaHost.engine().toString().contains("ProcessLASRResult"));

		ShadowLog.clear();
		// Second half: start again; uninit must then destroy both instance and session without
		// logging a timeout.
		app.m_wTopWnd.JavaStartAsr(0);
		assertTrue(SynoriaHost.waitForEngine("NotifyAvailable()", 10000));
		Thread.sleep(300);
		app.m_wTopWnd.JavaUnInitAsr();
		assertTrue(SynoriaHost.logged("LoqASR", "DestroyInstance()"));
		assertTrue(SynoriaHost.logged("LoqASR", "DestroySession()"));
		assertFalse(SynoriaHost.logged("CLASR", "Uniniting ASR timeout"));

		// a restart releases the recorder of the stopped pass
		BoardAudioSource source = new BoardAudioSource();
		// BoardAudioSource is driven directly: the recorder from the first Start must be
		// uninitialized once Stop and a second Start have run.
		source.Start();
		AudioRecord first = source.m_oAudioRecord;
		source.Stop();
		source.Start();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
	}
}
