package com.iflytek.tts.TtsService;

import android.util.Log;

import com.synoria.CTopWnd;

import java.io.File;

/**
 * Stand-in for the iFlytek Chinese text-to-speech engine (a speech engine, not rebuilt here): it
 * accepts an existing data folder, "reads" by logging the text, and reports the end of reading to
 * CTopWnd on a thread of its own. Only the members that CTopWnd calls.
 */
public class Tts
{
	private static final String TAG = "iFlytekTts";
	private static final int MS_PER_CHAR = 20;

	public static volatile boolean bReading = false;
	private static Thread sReading = null;

	public static boolean InitTTS(CTopWnd topwnd, String langCode, String dataPath)
	{
		boolean ok = dataPath != null && new File(dataPath).isDirectory();
		Log.i(TAG, "InitTTS " + langCode + " " + dataPath + " -> " + ok);
		return ok;
	}

	public static void ReadTest(final String text)
	{
		bReading = true;
		Log.i(TAG, "ReadTest: " + text);
		sReading = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep((long)MS_PER_CHAR * text.length());
				} catch (InterruptedException e)
				{
				}
				bReading = false;
				CTopWnd.OnTTSFinish();
			}
		});
		sReading.start();
	}

	/** Waits for a reading to end; nothing to do when nothing was read. */
	public static void UnInitTTS()
	{
		Thread reading = sReading;
		if (reading != null)
		{
			try
			{
				reading.join();
			} catch (InterruptedException e)
			{
			}
		}
		Log.i(TAG, "UnInitTTS");
	}
}
