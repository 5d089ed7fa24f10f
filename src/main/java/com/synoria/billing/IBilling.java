package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * A payment provider: init binds it to the activity and the handler that gets its answers.
 */
public interface IBilling
{
	public boolean init(Activity activity, Handler notify);

	public boolean uninit();

	public boolean buy(int product);

	public boolean consume(int product);

	public void onMessage(Intent intent);
}
