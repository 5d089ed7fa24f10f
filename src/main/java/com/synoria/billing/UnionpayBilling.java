/*
 * Runs a purchase flow: buy records the product and starts a background thread that sends the
 * product and a device id received earlier in a GET request, then pulls a transaction number from
 * the reply. The thread posts that number to mHandler, which either opens PurchaseActivity with it
 * or shows an error dialog and reports failure. onMessage receives both the device id and the
 * later purchase result. Each outcome goes to the notify handler given to init, with the product
 * in arg1, and mProduct is non-zero only while a purchase is pending.
 */
package com.synoria.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnionpayBilling implements IBilling
{
	private final static String TAG = "UnionpayBilling";
	/**
	 * Can be overridden through a system property, which is read once when the class loads.
	 */
	private final static String TN_URL = System.getProperty("synoria.unionpay.tn_url", "http://192.168.16.169/zh_cn/unionpay!purchaseInterface");
	
	private Activity mActivity = null;
	private Handler mNotifyHandler = null;
	

	private boolean mIsInited = false;
	/**
	 * Zero means no purchase is pending; buy sets it and every result path resets it.
	 */
	private int mProduct = 0;
	private String mDeviceID = null;
 
	public boolean init(Activity activity, Handler notify){
		boolean noErr = true;
		if(activity == null || notify == null){
			noErr = false;
		}else if(!mIsInited){
			mActivity = activity;
			mNotifyHandler = notify;
			mIsInited = true;
			// a first-time init reports false; only a repeated init reports true
			noErr = false;
		}
		
		return noErr;
	}

	public boolean uninit(){
		if(mIsInited){

			mActivity = null;
			mNotifyHandler = null;
			mIsInited = false;
			mDeviceID = null;
		}
		
		return true;
	}

	
	/**
	 * Returns false before init or while another purchase is pending, so a second call is refused
	 * until a result clears mProduct.
	 */
	public boolean buy(int product){
		if(!mIsInited){
			return false;
		}		
		
		if(mProduct != 0){
			return false;
		}	
		
		mProduct = product;
		
		new BuyThread().start();
		
		return true;
	}

	
	public boolean consume(int product){
		return false;
	}

	
	public void onMessage(Intent intent){
		if(intent == null){
			return;
		}

		String deviceid = intent.getStringExtra("deviceid");
		// A "deviceid" extra of exactly 16 characters is stored for later requests; any other
		// intent is treated as a purchase result.
		if(deviceid != null && deviceid.length() == 16){ // receive device id
			mDeviceID = deviceid; 
			
		}else{ // receive purchase result
			Bundle b = intent.getExtras();  
			if(b == null)
				return;
	        String key = b.getString("key_ibilling");
	        // Results without the marker that mHandler puts in the launch bundle are ignored.
	        if(key == null || !key.equals("value_ibilling"))
	        	return;

	        Message msg = null;
	        // The message's what is 4 when purchase_result is true and 5 otherwise; a missing flag
	        // reads as false.
	        if(b.getBoolean("purchase_result")){
			    msg = mNotifyHandler.obtainMessage(4);
	        }else{
	        	msg = mNotifyHandler.obtainMessage(5);
	        }
			// The product is reset after it is copied into arg1, so buy can accept the next
			// purchase.
			msg.arg1 = mProduct;
			mProduct = 0;
			mNotifyHandler.sendMessage(msg);
		}
	}
	

	class BuyThread extends Thread{
		public BuyThread(){
		}
		
		public void run(){
			String tn = null;
			boolean isSuccess = false;
			
			try {
				// The device id must already have arrived through onMessage; otherwise the thread
				// returns here.
				if(mDeviceID == null){
					return;
				}
				
				String details = TN_URL + "?upmpID=" + mProduct + "&deviceID=" + mDeviceID;
				URL url = new URL(details);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int ch;
				// read the whole response
				while ((ch = inStream.read()) != -1) {
					outStream.write(ch);
				}
				String result = outStream.toString();

				// Splitting on double quotes puts each JSON-style value two slots after its key.
				// For the reply {"eType":"success","transNumber":"T1"}, eType lands at index 1 and
				// success at index 3, while transNumber lands at 5 and T1 at 7.
				String[] strs = result.split("\"");

				for (int i = 0; i < strs.length; ++i) {
					if (strs[i].equals("eType") && i + 2 < strs.length)
						if (strs[i + 2].equals("success")) {
							isSuccess = true;
						}

					if (strs[i].equals("transNumber") && i + 2 < strs.length) {
						tn = strs[i + 2];
					}
				}
				inStream.close();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A transaction number counts only if the reply also reported success; any exception
			// also leaves tn null.
			if (!isSuccess) {
				tn = null;
			}
			
			// The result is sent through mHandler so it is handled on that handler's looper rather
			// than on this worker thread.
			Message msg = mHandler.obtainMessage();
			msg.obj = tn;
			mHandler.sendMessage(msg);
		}
	}
	
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * UnionpayBilling, so the dialog and the activity start run there.
     */
    private Handler mHandler = new Handler()
    { 
		@Override
		public void handleMessage(Message msg)
		{
			// A null or empty transaction number takes the error branch.
			if (null != msg.obj && ((String) msg.obj).length() != 0)
			{
				Intent intent = new Intent(mActivity, PurchaseActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putString("key_ibilling", "value_ibilling");
			    // The bundle carries the same marker that onMessage later checks on the result.
			    bundle.putInt("provider", 2);
				bundle.putString("tn", (String) msg.obj);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
			else
			{
				// popup error msg 
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				builder.create().show();
				// Reports failure with what 5, the same code onMessage uses for a failed result,
				// and frees mProduct.
				Message msgPurchaseFail = mNotifyHandler.obtainMessage(5);
				msgPurchaseFail.arg1 = mProduct;
				mProduct = 0;
				mNotifyHandler.sendMessage(msgPurchaseFail);
			}
		}
    };
}
