/*
 * Wraps the AsrInstance singleton so callers can set up recognition, load a grammar file, and
 * start or stop listening. StartASR and StopASR only record the latest command. If no worker is
 * pending, they spawn a thread that waits 500 ms and then acts on whatever command is current, so
 * quick toggles collapse into one action. Recognizer callbacks are reposted as messages to
 * mMsgReciver, whose handler forwards results and record state to CTopWnd and clears mIsProcessing
 * when recording ends.
 */
package com.iflytek.asr.AsrService;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.synoria.CTopWnd;
import com.iflytek.asr.RecognitionResult;
import com.iflytek.asr.Recognizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CAsrManager implements Recognizer.IRecognitionListener{

	private static final String TAG = "synoria_Aitalk4Demo";

	private static final int MSG_BEGIN_OF_SPEECH = 1;
	private static final int MSG_BUFFER_RECEIVERD = 2;
	private static final int MSG_END_OF_SPEECH = 3;
	private static final int MSG_ERROR = 4;
	private static final int MSG_RESULTS = 5;	
	private static final int MSG_BEGINNING_OF_RECORD = 6;
	private static final int MSG_END_OF_RECORD = 7;
	private int mLastErrorId = 0;
	private List<RecognitionResult> mLastResults = null;
	/**
	 * True from startListening until a stop command or an end-of-record message; it is read and
	 * written by the worker thread and the handler, and keeps a second start from reaching the
	 * recognizer.
	 */
	private volatile boolean mIsProcessing = false;
	private ProcessCommandThread mProcessCommandThread = null;
	/**
	 * Latest command, true for start and false for stop; the worker reads it under the manager's
	 * lock when it wakes.
	 */
	private boolean mIsStartAsrCommand = true;
	private int mDicType = 0;
	private Recognizer.IRecognitionListener mIRecognitionListener = this;
	
	public void InitASR(String strHintword)
	{
		AsrInstance.getInstance().Init(strHintword);
		try {
			// A failing setVAD is only logged, so initialisation still goes on to set the response
			// timeout.
			AsrInstance.getInstance().setVAD(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsrInstance.getInstance().setResponseTimeout(0);
	}
	
	public void UninitASR()
	{
		AsrInstance.getInstance().Destory();
	}
	
	public synchronized void StartASR(int iType)
	{
		Log.d(TAG, "StartASR()");
		mDicType = iType;
		mIsStartAsrCommand = true;
		// A pending worker reads the flag when it wakes, so at most one worker is waiting. For
		// example, StartASR then StopASR within 500 ms leaves one worker that sees false.
		if (mProcessCommandThread == null) {
			mProcessCommandThread = new ProcessCommandThread();
			mProcessCommandThread.start();
		} else {
			Log.d(TAG, "StartASR(): Set flag");
		}
	}
	
	public synchronized void StopASR()
	{
		Log.d(TAG, "StopASR()");
		mIsStartAsrCommand = false;
		if (mProcessCommandThread == null) {
			mProcessCommandThread = new ProcessCommandThread();
			mProcessCommandThread.start();
		} else {
			Log.d(TAG, "StopASR(): Set flag");
		}
	}
	
	// Waits briefly, then starts or stops listening according to the latest command.
	private class ProcessCommandThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (CAsrManager.this) {
				// Clearing the reference under the lock lets any later StartASR or StopASR spawn a
				// fresh worker instead of relying on this one.
				mProcessCommandThread = null;
				// Acts only on a change of state, starting when idle and stopping when running; a
				// repeated start or stop falls through to the no-op branch.
				if (mIsStartAsrCommand && !mIsProcessing) { 
					mIsProcessing = true;
					AsrInstance.getInstance().setScene("0");
					AsrInstance.getInstance().setSensitivity(5);
					AsrInstance.getInstance().startListening(mIRecognitionListener);
					Log.d(TAG, "startListening");
				} else if (!mIsStartAsrCommand && mIsProcessing) {
					mIsProcessing = false;
					AsrInstance.getInstance().StopListening();	
					CTopWnd.NotifyProcessing();
					Log.d(TAG, "StopListening");
				} else {
					Log.d(TAG, "ProcessCommandThread do nothing");
				}
			}
		}
	}
	
	@Override
	public void onBeginningOfSpeech() {
		Log.d(TAG, "onBeginningOfSpeech");
		// Each callback only queues a message, so CTopWnd is updated on the handler's thread
		// rather than the caller's.
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_BEGIN_OF_SPEECH), 0);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	
	@Override
	public void onEndOfSpeech() {
		Log.d(TAG, "onEndOfSpeech");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_END_OF_SPEECH), 0);
	}

	
	@Override
	public void onError(int error) {
		mLastErrorId = error;
		Log.d(TAG, "on error=" + error);
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_ERROR), 0);
	}

	@Override
	public void onResults(List<RecognitionResult> result, long uid) {
		Log.d(TAG, "on results =" + result.size());
		// Kept in a field for onResultsMsg; a newer result arriving before that message is handled
		// replaces it.
		mLastResults = result;
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_RESULTS), 0);
	}


	@Override
	public void onBeginningOfRecord() {
		Log.d(TAG, "onBeginningOfRecord");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_BEGINNING_OF_RECORD), 0);
	}


	@Override
	public void onEndOfRecord() {
		Log.d(TAG, "onEndOfRecord");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_END_OF_RECORD), 0);
	}

	protected void onEndRecord() {
		Log.d(TAG, "onEndRecord");
		CTopWnd.NotifyProcessing();
		// Clearing the flag here lets the next StartASR begin listening again.
		mIsProcessing = false;
	}

	protected void onBeginRecord() {
		Log.d(TAG, "onBeginRecord");
		CTopWnd.NotifyAvailable();
	}

	private void onResultsMsg() {
		String strResult = "";
		String szSpeech = "";
		// An empty list is reported as confidence 0, id 0 and empty text.
		int resNum = mLastResults.size();
		if (resNum == 0) {
			CTopWnd.ProcessXFASRResult(0, 0, szSpeech);
		} else {
			// strResult collects "text,id;" per item and " Confidence=" per result; at the log on
			// the next lines it holds only the first item, e.g. "open,3;".
			for (int i = 0; i < mLastResults.size(); i++) {
				RecognitionResult r = mLastResults.get(i);
				Log.d(TAG, "Confidence" + r.toString());
				int k = r.mSlotList.size();

				for (int j = 0; j < k; j++) {
					for (int index = 0; index < r.mSlotList.get(j).mItemCount; index++) {
						strResult += r.mSlotList.get(j).mItemTexts[index]
								+ ","
								+ r.mSlotList.get(j).mItemIds[index]
								+ ";";
						// Only the top item of the best result is reported
						if (i == 0 && j == 0 && index == 0) {
							Log.d(TAG, strResult + "  " + r.mConfidence);
							CTopWnd.ProcessXFASRResult(r.mConfidence, r.mSlotList.get(j).mItemIds[index], r.mSlotList.get(j).mItemTexts[index]);
						}
					}
				}
				strResult += " Confidence=" + r.mConfidence + "\r\n";
			}
		}
	}

	/**
	 * Built without an explicit Looper, so messages run on the looper of the thread that
	 * constructs this manager.
	 */
	private Handler mMsgReciver = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESULTS:
				onResultsMsg();
				break;
			case MSG_ERROR:
				onErrorMsg();
				break;
			case MSG_BEGINNING_OF_RECORD:
				onBeginRecord();
				break;
			case MSG_END_OF_RECORD:
				onEndRecord();
			}
		}
	};
		
	private void onErrorMsg() {
		switch(mLastErrorId)
		{
		default:
			break;
		}
	}
	
	public void GenerateASR()
	{
		FileInputStream bnfFile = null;
		try {
			String dir = "/sdcard/synoria/Personal/asr/";
			bnfFile = new FileInputStream(dir + "cn/" + "1.bnf");
			// The buffer size comes from available(), and that same length is passed to
			// buildGrammar.
			int fileLength = bnfFile.available();
			byte[] bytes = new byte[fileLength];
			bnfFile.read(bytes);
			bnfFile.close();
			// A nonzero return is logged and the method returns without further action.
			int ret = AsrInstance.getInstance().buildGrammar(bytes, fileLength);
			if (ret != 0) {
				Log.d(TAG, "buildGrammar error return=" + ret);
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return;
		} finally {
			try {
				if (bnfFile != null)
					bnfFile.close();
			} catch (IOException e) {
			}
		}
	}

}
