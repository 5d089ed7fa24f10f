package com.iflytek.asr.AsrService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synoria.CTopWnd;
import com.synoria.SynoriaHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CAsrManagerTest
{
	private static final File GRAMMAR = new File("/sdcard/synoria/Personal/asr/cn/1.bnf");

	private static void grammar(String text) throws Exception
	{
		GRAMMAR.getParentFile().mkdirs();
		Files.write(GRAMMAR.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void recognitionReachesEngineAndPauseStopsListening() throws Exception
	{
		grammar("回家,1\n去公司,2\n");
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		wnd.JavaInitAsr("CN", "/sdcard/synoria/Personal/asr/cn", "");
		wnd.JavaStartAsr(0);
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine("ProcessXFASRResult(50, 1, \"回家\")", 10000));
		assertTrue(SynoriaHost.engine().indexOf("NotifyAvailable()") < SynoriaHost.engine().indexOf("NotifyProcessing()"));

		ShadowLog.clear();
		wnd.JavaStartAsr(0);
		assertTrue(waitLogged("AsrInstance", "startListening", 5000));
		wnd.JavaPauseAsr();
		assertTrue(waitLogged("AsrInstance", "StopListening", 5000));
		assertTrue(waitLogged("synoria_Aitalk4Demo", "StopListening", 5000));
		assertTrue(SynoriaHost.engine().contains("NotifyProcessing()"));
		wnd.JavaUnInitAsr();
		assertTrue(waitLogged("AsrInstance", "Destory", 5000));
	}

	@Test
	public void startAndStopWithinPauseDoNothing() throws Exception
	{
		grammar("回家,1\n");
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		wnd.JavaInitAsr("CN", "/sdcard/synoria/Personal/asr/cn", "");
		wnd.JavaStartAsr(0);
		wnd.JavaPauseAsr();
		assertTrue(waitLogged("synoria_Aitalk4Demo", "ProcessCommandThread do nothing", 5000));
		assertFalse(SynoriaHost.logged("AsrInstance", "startListening"));
	}

	@Test
	public void noGrammarGivesEmptyResult() throws Exception
	{
		GRAMMAR.delete();
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		wnd.JavaInitAsr("CN", "/sdcard/synoria/Personal/asr/cn", "");
		wnd.JavaStartAsr(0);
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine("ProcessXFASRResult(0, 0, \"\")", 10000));
	}

	private static boolean waitLogged(String tag, String text, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!SynoriaHost.logged(tag, text) && System.currentTimeMillis() < end)
			SynoriaHost.waitForEngine("", 20);
		return SynoriaHost.logged(tag, text);
	}
}
