package com.iflytek.asr;

import java.util.List;

/**
 * Stand-in for the iFlytek recogniser SDK (a speech engine, not rebuilt here): only the listener
 * interface that CAsrManager implements.
 */
public class Recognizer
{
	public interface IRecognitionListener
	{
		void onBeginningOfRecord();

		void onBeginningOfSpeech();

		void onBufferReceived(byte[] buffer);

		void onEndOfSpeech();

		void onEndOfRecord();

		void onError(int error);

		void onResults(List<RecognitionResult> result, long uid);
	}
}
