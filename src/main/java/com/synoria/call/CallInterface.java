/*
 * Lets a client register one listener for integer radio status changes, and remove it.
 */
package com.synoria.call;

public interface CallInterface {
	public void registStatusListener(RadioStatusChangeListener listener);

	public void unRegistStatusListener();

	public static interface RadioStatusChangeListener {
		public void onStatusChange(int status);
	}
}
