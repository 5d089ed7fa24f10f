package com.unionpay.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the UnionPay payment plugin (a billing service, not rebuilt here). It takes the
 * transaction number and answers on the main thread; the answer is "not paid" unless a test's own
 * call to setAnswerPaid(true) changed it.
 */
public class UnionPayPlugin
{
	private static final String TAG = "UnionPayPlugin";
	private static volatile boolean sAnswerPaid = false;

	public interface PayListener
	{
		void onPayResult(boolean paid);
	}

	/** For tests only. */
	public static void setAnswerPaid(boolean paid)
	{
		sAnswerPaid = paid;
	}

	public static void pay(Activity activity, final String tn, final PayListener listener)
	{
		final boolean paid = sAnswerPaid && tn != null && tn.length() != 0;
		Log.i(TAG, "pay tn=" + tn + " -> " + (paid ? "paid" : "not paid"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onPayResult(paid);
			}
		});
	}
}
