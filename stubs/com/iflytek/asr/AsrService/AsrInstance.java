package com.iflytek.asr.AsrService;

import android.util.Log;

import com.iflytek.asr.RecognitionResult;
import com.iflytek.asr.Recognizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iFlytek recogniser engine (a speech engine, not rebuilt here). Its grammar is
 * its own plain format, one "text,id" a line; a listen reports the record and speech steps, then
 * one result whose one slot holds the grammar's phrases in order (no result without a grammar);
 * speech lasts 2 * STEP_MS.
 * Only the members that CAsrManager calls.
 */
public class AsrInstance
{
	private static final String TAG = "AsrInstance";
	private static final int STEP_MS = 800;
	private static final AsrInstance sInstance = new AsrInstance();

	private final List<String> mTexts = new ArrayList<String>();
	private final List<Integer> mIds = new ArrayList<Integer>();
	private volatile boolean mListening = false;
	private String mScene;
	private int mSensitivity;
	private int mResponseTimeout;
	private boolean mVAD;
	private long mUid = 0;

	public static AsrInstance getInstance()
	{
		return sInstance;
	}

	/** Starts without a grammar. */
	public synchronized void Init(String hintword)
	{
		Log.i(TAG, "Init " + hintword);
		mTexts.clear();
		mIds.clear();
	}

	public void setVAD(boolean on)
	{
		mVAD = on;
	}

	public void setResponseTimeout(int ms)
	{
		mResponseTimeout = ms;
	}

	public void setScene(String scene)
	{
		mScene = scene;
	}

	public void setSensitivity(int sensitivity)
	{
		mSensitivity = sensitivity;
	}

	/** Keeps the grammar; answers 0, or 1 for a line that is not "text,id". */
	public synchronized int buildGrammar(byte[] grammar, int length)
	{
		List<String> texts = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		for (String line : new String(grammar, 0, length, StandardCharsets.UTF_8).split("\r?\n"))
		{
			if (line.trim().isEmpty())
				continue;
			int comma = line.lastIndexOf(',');
			try
			{
				ids.add(Integer.valueOf(line.substring(comma + 1).trim()));
			} catch (NumberFormatException e)
			{
				Log.i(TAG, "buildGrammar: bad line " + line);
				return 1;
			}
			texts.add(line.substring(0, comma).trim());
		}
		mTexts.clear();
		mTexts.addAll(texts);
		mIds.clear();
		mIds.addAll(ids);
		Log.i(TAG, "buildGrammar: " + mTexts.size() + " phrases");
		return 0;
	}

	public void startListening(final Recognizer.IRecognitionListener listener)
	{
		Log.i(TAG, "startListening scene=" + mScene + " sensitivity=" + mSensitivity);
		mListening = true;
		new Thread(new Runnable()
		{
			public void run()
			{
				listener.onBeginningOfRecord();
				if (!step())
					return;
				listener.onBeginningOfSpeech();
				if (!step())
					return;
				listener.onEndOfSpeech();
				listener.onEndOfRecord();
				List<RecognitionResult> results = new ArrayList<RecognitionResult>();
				synchronized (AsrInstance.this)
				{
					if (!mTexts.isEmpty())
					{
						RecognitionResult result = new RecognitionResult();
						RecognitionResult.Slot slot = new RecognitionResult.Slot();
						slot.mItemCount = mTexts.size();
						slot.mItemTexts = mTexts.toArray(new String[0]);
						slot.mItemIds = new int[mIds.size()];
						for (int i = 0; i < slot.mItemIds.length; i++)
							slot.mItemIds[i] = mIds.get(i);
						result.mConfidence = 100 / slot.mItemCount;
						result.mSlotList.add(slot);
						results.add(result);
					}
				}
				mListening = false;
				listener.onResults(results, ++mUid);
			}
		}).start();
	}

	private boolean step()
	{
		try
		{
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e)
		{
			return false;
		}
		return mListening;
	}

	public void StopListening()
	{
		Log.i(TAG, "StopListening");
		mListening = false;
	}

	/** Drops the grammar. */
	public synchronized void Destory()
	{
		Log.i(TAG, "Destory");
		mListening = false;
		mTexts.clear();
		mIds.clear();
	}
}
