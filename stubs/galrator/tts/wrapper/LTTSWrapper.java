package galrator.tts.wrapper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Galrator text-to-speech engine (a speech engine, not rebuilt here): it reads
 * the session file, lists the voices of its data folder, keeps its settings, and "speaks" by
 * logging the text with its voice and language, then reports the end of speech on a thread of its
 * own. Only the members that CLTTS calls.
 */
public class LTTSWrapper
{
	private static final String TAG = "LTTSWrapper";
	private static final int MS_PER_CHAR = 20;

	public interface InitListener
	{
		void onInit(int status);
	}

	public interface SpeechCompletedListener
	{
		void onSpeechCompleted();
	}

	private final Map<String, String> mSession = new HashMap<String, String>();
	private final Map<String, String> mParams = new HashMap<String, String>();
	private volatile SpeechCompletedListener mCompletedListener;
	private String mVoice;
	private String mLanguage;
	private int mVolume;
	private Thread mSpeech;

	/** Reads "key" = "value" lines; quotes are optional. */
	public void setIniFile(String path)
	{
		mSession.clear();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				int eq = line.indexOf('=');
				if (eq > 0)
					mSession.put(unquote(line.substring(0, eq)), unquote(line.substring(eq + 1)));
			}
		} catch (IOException e)
		{
			Log.e(TAG, "setIniFile " + path + ": " + e);
		}
	}

	private static String unquote(String s)
	{
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			s = s.substring(1, s.length() - 1);
		return s;
	}

	/** The names in the DataPath folder, sorted; null when there is no such folder. */
	public String[] queryVoices()
	{
		String dataPath = mSession.get("DataPath");
		String[] names = dataPath == null ? null : new File(dataPath).list();
		if (names != null)
			Arrays.sort(names);
		return names;
	}

	public void init(InitListener listener)
	{
		listener.onInit(0);
	}

	public void setParam(String key, String value)
	{
		mParams.put(key, value);
	}

	public void setVoice(String voice)
	{
		mVoice = voice;
		Log.i(TAG, "voice: " + voice);
	}

	public void setLanguage(String language)
	{
		mLanguage = language;
		Log.i(TAG, "language: " + language);
	}

	public void setVolume(int volume)
	{
		mVolume = volume;
	}

	public void setOnSpeechCompletedListener(SpeechCompletedListener listener)
	{
		mCompletedListener = listener;
	}

	public void speak(final String text)
	{
		Log.i(TAG, "speak [" + mVoice + ", " + mLanguage + ", volume " + mVolume + "]: " + text);
		final SpeechCompletedListener listener = mCompletedListener;
		mSpeech = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep((long)MS_PER_CHAR * (text == null ? 0 : text.length()));
				} catch (InterruptedException e)
				{
					return;
				}
				if (listener != null)
					listener.onSpeechCompleted();
			}
		});
		mSpeech.start();
	}

	public void close()
	{
		Log.i(TAG, "close");
		mCompletedListener = null;
	}
}
