package com.synoria;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.asr.AsrService.CAsrManager;
import com.synoria.billing.UnionpayBilling;
import com.synoria.call.CallInterface;
import com.synoria.call.CallService;
import com.synoria.sg.chinese.R;

//启动引擎的主Activity：加载引擎库，创建CTopWnd，并为它提供电话、支付、定位和中文语音识别
public class Synoria extends Activity
{
	private static final String TAG = "zorro";

	public CTopWnd m_wTopWnd = null;
	private CallService mCallService = null;
	private boolean mIsCallServiceBound = false;
	private boolean mIsHandsfreeBound = false;
	private UnionpayBilling mBilling = null;
	private LocationManager mLocationManager = null;
	private CAsrManager mAsrManager = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.loadLibrary("synoria");
		m_wTopWnd = new CTopWnd(this, this);
		m_wTopWnd.SetSynoriaHandler(mHandler);
		String versionName = "";
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		m_wTopWnd.SetAppVersionName(versionName);
		setContentView(m_wTopWnd);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_wTopWnd.SetScreenSize(dm.widthPixels, dm.heightPixels);
		m_wTopWnd.HandleInit(GetStoragePath());

		mBilling = new UnionpayBilling();
		mBilling.init(this, mHandler);
		m_wTopWnd.setBillingProvider(2);
		Intent idIntent = new Intent();
		idIntent.putExtra("deviceid", CTopWnd.JavaGetDeviceIDString(this));
		mBilling.onMessage(idIntent);

		Intent callIntent = new Intent(this, CallService.class);
		callIntent.putExtra("statusbaricon", R.drawable.statusbaricon);
		callIntent.putExtra("appname", getString(R.string.app_name));
		callIntent.putExtra("packagename", getPackageName());
		mIsCallServiceBound = bindService(callIntent, mCallConnection, Context.BIND_AUTO_CREATE);
		if (m_wTopWnd.JavaIserlinyouDevice())
		{
			mIsHandsfreeBound = bindService(new Intent("test.synoria.bluetooth.IBluetoothHandsfreeAGService"),
					mHandsfreeConnection, Context.BIND_AUTO_CREATE);
		}

		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
	}

	public String GetStoragePath()
	{
		return Environment.getExternalStorageDirectory().getPath() + "/synoria";
	}

	protected void onResume()
	{
		super.onResume();
		m_wTopWnd.OnJavaResume();
	}

	protected void onPause()
	{
		super.onPause();
		m_wTopWnd.OnJavaPause();
		startService(new Intent(this, CallService.class).setAction(CallService.ONPAUSE_ACTION));
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (mBilling != null)
			mBilling.onMessage(intent);
	}

	protected void onDestroy()
	{
		m_wTopWnd.HandleUnInit();
		if (mIsCallServiceBound)
		{
			unbindService(mCallConnection);
			mIsCallServiceBound = false;
		}
		if (mIsHandsfreeBound)
		{
			unbindService(mHandsfreeConnection);
			mIsHandsfreeBound = false;
		}
		release();
		super.onDestroy();
	}

	//退出时释放Synoria自己启动的支付和定位
	private void release()
	{
		if (mBilling != null)
		{
			mBilling.uninit();
			mBilling = null;
		}
		mLocationManager.removeUpdates(mLocationListener);
	}

	public void stopCallService()
	{
		if (mCallService != null)
		{
			mCallService.unRegistStatusListener();
			mCallService = null;
		}
		if (mIsCallServiceBound)
		{
			unbindService(mCallConnection);
			mIsCallServiceBound = false;
		}
		startService(new Intent(this, CallService.class).setAction(CallService.STOP_ACTION));
	}

	private static int productCategory(int product)
	{
		if (product == CTopWnd.PRODUCT_TRFCINFO_PERPETUAL || product == CTopWnd.PRODUCT_TRFCINFO_TWELVE_MONTHS)
			return CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO;
		return CTopWnd.PRODUCT_CATEGORY_NAVIGATION;
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					release();
					break;
				case 4:
				case 5:
					m_wTopWnd.OnBuyPremiumResult(productCategory(msg.arg1),
							msg.what == 4 ? CTopWnd.PURCHASE_RESULT_SUCCESSFUL : CTopWnd.PURCHASE_RESULT_FAILED);
					break;
				case CTopWnd.MSG_BUY_PRODUCT:
					if (mBilling == null || !mBilling.buy(msg.arg2))
						m_wTopWnd.OnBuyPremiumResult(msg.arg1, CTopWnd.PURCHASE_RESULT_FAILED);
					break;
				case CTopWnd.MSG_FINISH_NAV_BROKEN_SALE:
					m_wTopWnd.SetBrokenSaleDays(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, 0);
					break;
				case CTopWnd.MSG_FINISH_TRFCINFO_BROKEN_SALE:
					m_wTopWnd.SetBrokenSaleDays(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO, 0);
					break;
				case CTopWnd.MSG_SHOWTOAST:
					String text = msg.getData().getString("toasttext");
					if (text != null && text.length() > 0)
						Toast.makeText(Synoria.this, text, Toast.LENGTH_SHORT).show();
					break;
				case CTopWnd.MSG_START_NETWORKGPS:
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
					break;
				case 210:
					mAsrManager = new CAsrManager();
					mAsrManager.InitASR(msg.getData().getString("path"));
					mAsrManager.GenerateASR();
					break;
				case 211:
					if (mAsrManager != null)
						mAsrManager.UninitASR();
					break;
				case 212:
					if (mAsrManager != null)
						mAsrManager.StartASR(msg.arg1);
					break;
				case 213:
					if (mAsrManager != null)
						mAsrManager.StopASR();
					break;
			}
		}
	};

	private LocationListener mLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location loc)
		{
			m_wTopWnd.SetGPSData(true, loc.getTime(), loc.getAltitude(), loc.getSpeed(), loc.getBearing(), loc.getAccuracy(),
					loc.getLongitude(), loc.getLatitude(), loc.hasAltitude(), loc.hasBearing());
			m_wTopWnd.SetCurrentGPSTime(loc.getTime());
		}
	};

	private CallInterface.RadioStatusChangeListener mStatusListener = new CallInterface.RadioStatusChangeListener()
	{
		public void onStatusChange(int status)
		{
			Log.d(TAG, "onStatusChange: " + status);
			switch (status)
			{
				case CallService.UPDATE_CALL_ACTIVE:
				case CallService.UPDATE_PHONE_HANGUP:
					m_wTopWnd.SetCallState(status == CallService.UPDATE_CALL_ACTIVE);
					m_wTopWnd.OnPhoneStateChange(status);
					break;
				case CallService.SET_SPEAKER_ON:
				case CallService.SET_SPEAKER_OFF:
					m_wTopWnd.JavaSetSpeakerState(status == CallService.SET_SPEAKER_ON);
					break;
			}
		}
	};

	private ServiceConnection mCallConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mCallService = ((CallService.ServiceBinder)service).getService();
			mCallService.registStatusListener(mStatusListener);
		}

		public void onServiceDisconnected(ComponentName name)
		{
			mCallService = null;
		}
	};

	private ServiceConnection mHandsfreeConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_wTopWnd.SetHandsfreeAGService(service);
		}

		public void onServiceDisconnected(ComponentName name)
		{
			m_wTopWnd.SetHandsfreeAGService(null);
		}
	};
}
