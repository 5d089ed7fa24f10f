package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.Synoria;
import com.unionpay.plugin.UnionPayPlugin;

/**
 * Hands the transaction number to the UnionPay payment plugin and returns its answer to Synoria.
 */
public class PurchaseActivity extends Activity implements UnionPayPlugin.PayListener
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnionPayPlugin.pay(this, getIntent().getStringExtra("tn"), this);
	}

	public void onPayResult(boolean paid)
	{
		Intent intent = new Intent(this, Synoria.class);
		intent.putExtra("key_ibilling", "value_ibilling");
		intent.putExtra("purchase_result", paid);
		startActivity(intent);
		finish();
	}
}
