/*
 * Reaches the hidden telephony binder behind a TelephonyManager by reflection so that calls can be
 * answered or ended. setupUtils caches that binder and its endCall method in static fields, and
 * endPhone runs setupUtils first and then invokes the cached method. answerPhone looks up a fresh
 * binder on every call instead of using the cache. Failures are printed and returned as false
 * rather than thrown.
 */
package com.synoria.call;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallPhoneUtils {
	private static String TAG = "PhoneUtils";

	/**
	 * Shared by all callers: once set, later setupUtils calls reuse it even when a different
	 * TelephonyManager is passed.
	 */
	private static Object telephonyInterface = null;
	private static Method methodEndCall = null;

	public static Object getITelephony(TelephonyManager mTelephonyManager)
			throws Exception {
		// getDeclaredMethod only sees methods declared on the manager's runtime class and throws
		// when the method is absent, which the callers catch.
		Method methodGetIT = mTelephonyManager.getClass().getDeclaredMethod(
				"getITelephony");
		methodGetIT.setAccessible(true);
		return methodGetIT.invoke(mTelephonyManager);
	}

	public static boolean setupUtils(TelephonyManager mTelephonyManager) {
		boolean bReturn = false;
		try {
			if (telephonyInterface == null) {
				telephonyInterface = getITelephony(mTelephonyManager);
				
				if (telephonyInterface == null)
					return bReturn;
			}

			if (methodEndCall == null) {
				methodEndCall = telephonyInterface.getClass()
						.getDeclaredMethod("endCall");
				if (methodEndCall == null)
					return bReturn;
			}
			
			// Reached only when both the binder and its endCall method are cached.
			bReturn = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bReturn;
	}

	public static boolean answerPhone(TelephonyManager mTelephonyManager) {
		try {
			Object telephony = getITelephony(mTelephonyManager);
			telephony.getClass().getDeclaredMethod("answerRingingCall").invoke(telephony);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean endPhone(Context context,
			TelephonyManager mTelephonyManager) {
		Log.d(TAG, "endPhone");

		boolean bReturn = false;
		// Without a successful setup the cached fields may be null, so the invoke is skipped and
		// false is returned.
		if (setupUtils(mTelephonyManager)) {
			try {
				methodEndCall.invoke(telephonyInterface);
				bReturn = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		return bReturn;
	}
}
