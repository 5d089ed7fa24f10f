/*
 * Downloads one HTTP resource, or the part of it from a start offset, into a local file on a
 * background thread and reports through Handler messages. run optionally asks for a byte range,
 * writes at that offset with RandomAccessFile, and reads 1 KB buffers until the end offset, the
 * end of the stream, or a pause. Pausing comes from outside through setCurState(STATE_PAUSE). The
 * state field is static, so all instances share it. Messages use arg1 for a position or error
 * kind, arg2 for the content length and obj for the finished file's path.
 */
package com.synoria;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread
{
	private static final String TAG = "FileDownloadThread";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Static and volatile: the download loop reads it and any thread can write it through
	 * setCurState, and every instance sees the same value.
	 */
	private static volatile int mState = 0;
	public static final int MSG_DOWNLOAD_START = 1;
	public static final int MSG_DOWNLOAD_PAUSE = 2;
	public static final int MSG_DOWNLOAD_FINISH = 3;
	public static final int MSG_DOWNLOAD_ERROR = 4;
	public static final int MSG_DOWNLOAD_PROCESS = 5;
	public static final int STATE_INIT = 0;
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_FINISH = 3;
	private URL mURL = null;
	private File mDestFile = null;
	private int mStartPosition = 0;
	/**
	 * A negative end means no limit, so the loop runs until the stream ends or a pause.
	 */
	private int mEndPosition = 0;
	private int mCurPosition = 0;
	private Handler mHandler = null;
	
	public DownloadThread(URL url, File file, int start, int end, Handler handler)
	{
		mURL = url;
		mDestFile = file;
		mStartPosition = start;
		mCurPosition = start;
		mEndPosition = end;
		mHandler = handler;
		Log.d(TAG, "url: " + mURL + "\nfile: " + mDestFile + "\nstartPosition : " + mStartPosition);
	}
	
	public void run()
	{
		Log.d(TAG, "run");
		// Bad arguments send an error with arg1 1 when a handler exists; with no handler the
		// thread just returns.
		if (mURL == null || mDestFile == null || mStartPosition < 0 || mHandler == null) 
		{
			Log.e(TAG, "Invalid parameters");
			if (mHandler != null)
			{
				Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
			return;
		}
		mState = STATE_START;
		byte[] buf = new byte[BUFFER_SIZE];
        try 
        {
        	HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // A range is requested only for a nonzero start, e.g. start 4096 sends "bytes=4096-".
            if (mStartPosition != 0) 
            {
            	conn.setRequestProperty("Range", "bytes=" + mStartPosition + "-");
			}
            Message msg = mHandler.obtainMessage();
            // The length of this response; under HTTP a partial response gives the remaining
            // bytes. A zero or unknown (-1) length leads to the error branch with arg1 1.
            msg.arg2 = conn.getContentLength();
            // A server that ignores the range sends the whole file, which is then written from
            // its start.
            if (mStartPosition != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
            	mStartPosition = 0;
            	mCurPosition = 0;
            }
            if (msg.arg2 > 0) 
            {
            	msg.what = MSG_DOWNLOAD_START;
            	// The start message carries the effective offset, which is 0 if the server refused
            	// the range.
            	msg.arg1 = mStartPosition;
            	mHandler.sendMessage(msg);
            	RandomAccessFile raFile = new RandomAccessFile(mDestFile, "rw");
                raFile.seek(mStartPosition);
                InputStream inputStream = conn.getInputStream();  
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                int len = 0;
                int count = 0;
                // report progress every this many reads
                int reportLen = 1024;
                try
                {
	                // mCurPosition counts from the start offset, so mEndPosition is an absolute
	                // offset in the file, not a length.
	                while (mEndPosition < 0 || mCurPosition < mEndPosition) 
	                {
						// Pause is checked before each read, and the pause message's arg1 is the
						// offset to resume from.
						if (mState == STATE_PAUSE) 
						{
							msg = mHandler.obtainMessage(MSG_DOWNLOAD_PAUSE);
							msg.arg1 = mCurPosition;
							mHandler.sendMessage(msg);
							break;
						}
						len = bis.read(buf, 0, BUFFER_SIZE);
						if (len == -1) 
						{
							break;
						}
						raFile.write(buf, 0, len);
						mCurPosition += len;
						count++;
						// count counts reads, not bytes: a progress message follows every 1024
						// reads (at most 1 MB with this buffer) and is followed by a 100 ms sleep.
						if (count >= reportLen) {
							msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROCESS);
							msg.arg1 = mCurPosition;
							mHandler.sendMessage(msg);
							try {
								Thread.sleep(100);//100ms
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							count = 0;
						}
					}
                }
                finally
                {
	                bis.close();
	                raFile.close();
                }
                // Every exit other than a pause, whether end of stream or reaching the end offset,
                // is reported as finished.
                if (mState != STATE_PAUSE) 
                {
                	Log.d(TAG, "Success!");
                	mState = STATE_FINISH;
                	msg = mHandler.obtainMessage(MSG_DOWNLOAD_FINISH);
                	msg.obj = mDestFile.getAbsolutePath();
                	mHandler.sendMessage(msg);
				}
                else {
                	mState = STATE_PAUSE;
				}
			}
            else 
            {
            	mState = STATE_INIT;
            	msg.what = MSG_DOWNLOAD_ERROR;
            	msg.arg1 = 1;
            	mHandler.sendMessage(msg);            	
			}
        } 
        catch (Exception e) 
        {  
        	// Any exception, including a failure partway through the download, sends an error with
        	// arg1 0, which tells it apart from the arg1 1 errors for bad arguments and bad
        	// length.
        	Log.d(TAG, "Exception:"+e.getMessage());
        	mState = STATE_INIT;
        	Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_ERROR);
        	msg.arg1 = 0;
        	mHandler.sendMessage(msg);            	
        }  
	}
	/**
	 * Lets the caller pause a running download, checked once per read, or reset the state; it
	 * affects every instance.
	 */
	public static void setCurState(int state)
	{
		mState = state;
	}
	
	public static int getCurState()
	{
		return mState;
	}
}
