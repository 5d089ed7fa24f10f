/*
 * Hosts the native engine inside an OpenGL ES 2.0 surface view and connects it to Android in both
 * directions. Key, IME and touch events come in through the view callbacks and are passed to
 * native HandleKey or to a GestureHandler. Frames are drawn only on request: the Renderer calls
 * the static natives SetupGraphics and RenderFrame. Going the other way, the native side calls the
 * Java* methods. Those that touch the UI post a message to m_handler, which runs on the thread
 * that built the view, while billing, ASR, toast and exit requests go to the static activity
 * handler set by SetSynoriaHandler. Settings and encoded expiry dates persist in one private
 * SharedPreferences file under "group:name" keys.
 */
package com.synoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.Galrator.AsrService.CLASR;
import com.synoria.call.CallPhoneUtils;
import com.synoria.call.CallService;
import com.iflytek.tts.TtsService.Tts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

//主绘图窗口的类，用来给我们的引擎绘图提供一个窗口，所有的底层绘图和用户交互我们的引擎都集成了
public class CTopWnd extends GLSurfaceView 
{
	/**
	 * Kept as a field so JavaUpdate can clear its m_bRendered flag before asking for a frame.
	 */
	private CTopWnd.Renderer m_renderer;
	private int m_nWidth;
	private int m_nHeight;
	/**
	 * Sized to width*height by SetScreenSize, one int per pixel.
	 */
	private int[] m_bitmap;
	//这里的Activity实际上就是新建这个View得主Activity
	private Activity   m_activity;
	private boolean IsSdCardAPK = false;
	private boolean mIsTrailAPK = false;
	/**
	 * 1 takes perpetual status from the flags set by SetIsPerpetualPaid. 2 derives it from the
	 * stored expiry year and also turns off the intent-based call, answer and hang-up paths. Any
	 * other value reports nothing as perpetually paid.
	 */
	private int mBillingProvider = 0;
	private boolean mIsNavPerpetualPaid = false;
	private boolean mIsTrfcInfoPerpetualPaid = false;
	/**
	 * Stays -1 until SetAPKMapCode is called.
	 */
	private int mAPKMapCode = -1;

	/**
	 * Set by SetCallState. While true, the volume get, set and max calls use the voice-call stream
	 * instead of the music stream.
	 */
	private boolean mIsCalling = false;
	//判断当前文本编辑窗口是否有输入框弹出
	public boolean m_bKeyboardOn = false;
	/**
	 * Static, so every instance shares it. It must be set before JavaExit, JavaBuyProduct,
	 * JavaShowToast, the ASR, city, network GPS or broken-sale methods run, because they use it
	 * without a null check.
	 */
	private static Handler mSynoriaHandler = null;
	
	public void SetSynoriaHandler(Handler handler)
	{
		mSynoriaHandler = handler;
	}
	
	public void SetIsSDCardAPK(boolean bIsSDcard)
	{
		IsSdCardAPK = bIsSDcard;
	}
	
	public void SetIsTrailAPK(boolean bIsTrail)
	{
		mIsTrailAPK = bIsTrail;
	}

	/**
	 * 0 means no GPS time has been supplied, and JavaIsTrailExpired then falls back to the system
	 * clock.
	 */
	private long mGPSTime = 0;
	/**
	 * Cached expiry times in milliseconds, where 0 means not loaded yet. JavaGetExpireValue and
	 * JavaStoreExpireDate fill them.
	 */
	private long mNavigationExpireDate = 0;
	private long mTrafficInfoExpireDate = 0;
	/**
	 * Set by SetBrokenSaleDays. Any nonzero value makes JavaHasBrokenSale return true for that
	 * category.
	 */
	private int mNavigationBrokenSaleDays = 0;
	private int mTrafficinfoBrokenSaleDays = 0;
	
	/**
	 * Receives every touch event from onTouchEvent, which re-binds it to this view on each call.
	 */
	GestureHandler mGesture = new GestureHandler();
	
	/**
	 * Name of the private preferences file used by the MSG_SETPERSONALDATA and MSG_GETPERSONALDATA
	 * cases.
	 */
	private static final String PREFS_NAME = "com.hello.china.set";
	private IBluetoothHandsfreeAGService mHandsfreeAGService = null;
	private LocationManager mLocationManager = null;
    private TelephonyManager mTelephonyManager = null;
	
	/**
	 * Codes 1 to 14 are handled by m_handler in the constructor. MSG_SHOWTOAST and
	 * MSG_START_NETWORKGPS are posted to mSynoriaHandler instead.
	 */
	public final static int MSG_EXIT = 1;
	public final static int MSG_SETVOLUME = 2;
	public final static int MSG_ROTATESCREEN = 3;
	public final static int MSG_SETBRIGHTLESS = 4;
	public final static int MSG_TOGGLEKEYBOARD = 5;
	public final static int MSG_CALLPHONE = 6;
	public final static int MSG_GETVOLUME = 7;
	public final static int MSG_AUTOROTATESCREEN = 8;
	public final static int MSG_INVALIDATE = 9;
	public final static int MSG_SETSCREENORIENTMODE = 10;
	public final static int MSG_SETPERSONALDATA = 11;
	public final static int MSG_GETPERSONALDATA = 12;
	public final static int MSG_CALLACCEPT = 13;
	public final static int MSG_CALLEND = 14;
	public final static int MSG_SETCITY = 100;
	public final static int MSG_SHOWTOAST = 101;
	public final static int MSG_START_NETWORKGPS = 102;
	
	/**
	 * Posted to mSynoriaHandler by JavaBuyProduct and JavaFinishBrokenSale.
	 */
	public final static int MSG_BUY_PRODUCT = 700;
	public final static int MSG_FINISH_NAV_BROKEN_SALE = 701;
	public final static int MSG_FINISH_TRFCINFO_BROKEN_SALE = 702;
	
	public final static int PURCHASE_RESULT_SUCCESSFUL = 0;
	public final static int PURCHASE_RESULT_PERPETUAL_PAID = 1;
	public final static int PURCHASE_RESULT_NONSUPPORT_V3 = 2;
	public final static int PURCHASE_RESULT_COMMITED = 3;
	public final static int PURCHASE_RESULT_FAILED = 4;
	
	/**
	 * The two categories choose navigation or traffic info in every per-category method.
	 * PRODUCT_INVALID has the same value 0 as the navigation category. Other values are ignored,
	 * or give false, 0 or an empty string, and JavaIsTrailExpired returns true for them.
	 */
	public final static int PRODUCT_INVALID = 0;
	public final static int PRODUCT_CATEGORY_NAVIGATION = 0;
	public final static int PRODUCT_CATEGORY_TRAFFICINFO = 1;
	public final static int PRODUCT_NAV_PERPETUAL = 0x3;
	public final static int PRODUCT_NAV_THREE_MONTHS = 0x1;
	public final static int PRODUCT_NAV_TWELVE_MONTHS = 0x2;
	public final static int PRODUCT_TRFCINFO_PERPETUAL = 0x5;
	public final static int PRODUCT_TRFCINFO_TWELVE_MONTHS = 0x4;
	private static Object m_synobj = new Object();
	
	/**
	 * Created in the constructor on the constructing thread's Looper. It is also the monitor that
	 * the blocking getters wait on.
	 */
	private Handler m_handler;
	/**
	 * Written on the handler thread and read by JavaGetCurVolume after its wait returns.
	 */
	private int mCurVolume;
	/**
	 * Written by the MSG_GETPERSONALDATA case and returned by JavaGetPersonalData once it has been
	 * notified.
	 */
	private String mKeyValue;
	/**
	 * Static cache. Once it is non-null, including an empty string, JavaGetDeviceIDString returns
	 * it without recomputing.
	 */
	private static String mDeviceID = null;
	/**
	 * Set by JavaGetSdCardIDString to the index of the card it read.
	 */
	private int mMaxCIDIndex = 0;
	private String mAppVersionName = "1.0";
	    
	public native void DrawTest(int width, int height, int[] bitmap);
	public native void HandleInit(String appDirectory); 
	public native int HandleTest(int shit, int s1hit);
	public native void HandleOnSize(int width, int height);
	public native void HandleUnInit(); 
	public native void HandleKey(int keyindex, int keyCode); 
	public native int HandleMouse(int what,int kf,int x,int y);
	public native void HandleVisible(int visible); 
	public native void RoateScreen(int isRotated);
	public native void  SetMaxVolume(int max); 
	public native boolean IsAllowZoom(); 
	public native boolean IsAllowPan(); 
	public native boolean IsAllowRotate(); 

	public native void OnJavaPause();
	public native void OnJavaResume();
	public native void SetSystemBarHeight(int height);
	
	public native void OnPhoneStateChange(int state);
	public native void OnInComingCallNumber(String phoneNum);
	public native void OnBuyPremiumResult(int category, int result);
	
	public native void SetGPSData(boolean isFixed, long time, double altitude, float speed, float direction, float accuracy, double longtuide, double latitude, boolean hasAltitude, boolean hasBearing);
	public native void SetGPSInfo(int count, int[] data, boolean isFixed);
	
	static public native void NotifyAvailable();
	static public native void NotifyProcessing();
	static public native void ProcessLASRResult(float score, int rid, String sentence, int eox, boolean packEnd, String strLastEventCategory);
	static public native void ProcessXFASRResult(int rid, int errorid, String result);
	static public native void OnTTSFinish();
	static public native void SetupGraphics(int w, int h);
	static public native void RenderFrame();

	/**
	 * Posts the request, so invalidate always runs on the handler thread even when the native side
	 * calls this from elsewhere.
	 */
	public void JavaInvalidate()
	{
		m_handler.sendEmptyMessage(MSG_INVALIDATE);
	}

	/**
	 * rend is not used. In RENDERMODE_WHEN_DIRTY, requestRender is what makes a frame happen.
	 * m_bRendered goes false here and is set back to true by onDrawFrame once RenderFrame returns.
	 */
	public void JavaUpdate(int rend)
	{
		m_renderer.m_bRendered = false;
		requestRender();
	}

	/**
	 * Notifies the activity handler with code 0, queues MSG_EXIT so finish() runs on the handler
	 * thread, stops the call service and shuts down TTS. Because finish is queued, the last two
	 * steps run before the activity is finished.
	 */
	public void JavaExit() 
	{
		Log.i("zorro", "JavaExit");
		mSynoriaHandler.sendMessage(mSynoriaHandler.obtainMessage(0, null));
		Message msg=new Message();
		msg.what=CTopWnd.MSG_EXIT;
		m_handler.sendMessage(msg);
		((Synoria) m_activity).stopCallService();
		Tts.UnInitTTS();
	}
	
	/**
	 * The last type passed to JavaStartAsr, kept so ResumeAsr can restart recognition with it.
	 */
	private int   mDicType = 0;

	/**
	 * Set by JavaLoadSpeaker. It chooses between Tts and m_tts in JavaSpeak, JavaUnInitTTS and
	 * JavaIsSpeaking.
	 */
	private boolean bChineseTTS = false;
	private CLTTS m_tts = new CLTTS();
	private CLASR m_lASR = new CLASR();
	/**
	 * Set by JavaInitAsr. It chooses the message path or m_lASR in the start, pause and uninit
	 * methods.
	 */
	private boolean bChineseASR = false;

	
	/**
	 * Moves the music volume by 20% of the maximum, truncated. For example, with max 15 the step
	 * is 3, so current 9 becomes 6 for type 0 and 12 for any other type. When max is below 5 the
	 * step is 0 and nothing changes.
	 */
	public void  IncreaseVolume(int type)
	{
		Log.i("zorro", "IncreaseVolume");
		AudioManager audio_manager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int interval = (int)(max*0.2);
		int cur = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (type == 0)
			audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, cur-interval, 0);	
		else
			audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, cur+interval, 0);		
	}
		
	private static final boolean ROTATION = true;
    private static final String TAG = "zorro";   

	/**
	 * After the window regains focus while the keyboard is flagged on, restartInput reconnects the
	 * IME so typing continues to reach this view.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && m_bKeyboardOn)
		{
			((InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(this);
		}
	}

	/**
	 * Same reconnection as in onWindowFocusChanged, but triggered when this view itself regains
	 * focus.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && m_bKeyboardOn)
		{
			((InputMethodManager)m_activity.getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(this);
		}
	}

	/**
	 * Returning true marks the view as a text editor, so the IME attaches to it when showSoftInput
	 * is called.
	 */
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	/**
	 * IME_ACTION_DONE gives the keyboard a Done action. The returned connection carries IME text
	 * and actions back to this view.
	 */
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		if (outAttrs != null)
		{
			outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		}
		return new CTopWndInputConnection(this);
	}

	/**
	 * actionCode is only logged. Any editor action sends VK_RETURN as a kind-1 key and then queues
	 * hiding the keyboard.
	 */
	public void performActionFromIME(int actionCode)
	{
		Log.i("zorro", "performActionFromIME:" + actionCode);
		HandleKey(1, VK_RETURN);
		JavaToggleKeyboard(0);
	}

	/**
	 * Each character is sent as its own kind-3 key, the same kind used for backspace. For example,
	 * "ab" makes two HandleKey calls, and an empty string makes none.
	 */
	public void InputStringFromIME(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			HandleKey(3, text.charAt(i));
		}
	}
	
	/**
	 * Keys matched by the first branch return false so the system handles them. Every other key
	 * returns true and is consumed, even when no branch maps it.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent msg) 
	 {
	
		boolean bHandled = true;
		setWillNotDraw(false);
		Log.i("zorro", "onKeyDown View:"+keyCode);
       if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL
    		   || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
    		   || keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_CAMERA)
       {
    	   bHandled = false;
       }
       else if (keyCode == KeyEvent.KEYCODE_DEL)
       {
    	   // Backspace goes to the engine as character 0x08 through the same kind-3 path as typed
    	   // text.
    	   HandleKey(3, 0x08);
       }
       else if (keyCode == KeyEvent.KEYCODE_BACK) 
       {
    	   HandleKey(1, 166);
       }
       else if (keyCode == KeyEvent.KEYCODE_MENU)
       {
    	   HandleKey(1, 18);
       }
       else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
       {
    	   IncreaseVolume(0);
       }
       else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
       {
    	   IncreaseVolume(1);
       }
       else if (keyCode == KeyEvent.KEYCODE_ENTER)
       {
    	   // Hardware Enter behaves like an IME editor action: it sends a return and then hides
    	   // the keyboard.
    	   HandleKey(1, VK_RETURN);
    	   JavaToggleKeyboard(0);
       }
       return bHandled;
	 }        
	 
	/**
	 * Every key-up is forwarded with its raw Android key code as kind 2 and consumed, including
	 * keys that onKeyDown passed on to the system.
	 */
	public boolean onKeyUp (int keyCode, KeyEvent msg) 
	{
		HandleKey(2, keyCode);
		return true;
	}

	/**
	 * Trackball events are consumed and ignored.
	 */
	public boolean onTrackballEvent(MotionEvent event) 
	{
	    return true;
	}
	   
	/**
	 * The super call runs first so the view's own click handling still happens. The gesture
	 * handler's result decides whether the event counts as handled.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		setWillNotDraw(false);
		super.onTouchEvent(event); 
		mGesture.setTopWnd(this);
		return mGesture.onTouchEvent(event);
	}

	/**
	 * Order matters. The device check sets the static mIserlinyouDevice before any method reads
	 * it, and init configures EGL and the renderer before the view is attached. The Handler binds
	 * to the Looper of the constructing thread, so that thread must have one, and the blocking
	 * getters must never be called from it.
	 */
	public CTopWnd(Context context, Activity activity) {
		super(context);
		m_activity=activity;
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
		setFocusableInTouchMode(true);
		mIserlinyouDevice = this.JavaIsDeviceValid();
		mTelephonyManager = (TelephonyManager)m_activity.getSystemService(Context.TELEPHONY_SERVICE); 
		// Requests a translucent surface whose config has at least 8 depth bits and 8 stencil
		// bits.
		init(true, 8, 8);
		m_handler=new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// Both locals come from the activity rather than the enclosing instance, so the
				// keyboard and invalidate cases act on the activity's m_wTopWnd.
				Activity activity = m_activity;
				CTopWnd topwnd = ((Synoria) activity).m_wTopWnd;
				// Messages posted without data get an empty Bundle here, so the getInt, getFloat
				// and getBoolean calls return their defaults.
				Bundle bundle = msg.getData();  
				super.handleMessage(msg);
				switch (msg.what)
				{
					case	MSG_EXIT:
					{
						activity.finish();
					}
					break;
					
					case	MSG_SETVOLUME:
					{
						// The requested level is applied without clamping. mCurVolume mirrors it
						// so a later read matches.
						AudioManager audio_manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
						int volume=bundle.getInt("volume");
						
						audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// if the phone is in-call, we should set in-call volume
						if (mIsCalling)
						{
							Log.d(TAG, "MSG_SETVOLUME: STREAM_VOICE_CALL");
							audio_manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
						}
						else
						{
							Log.d(TAG, "MSG_SETVOLUME: STREAM_MUSIC");
							audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
						}
						mCurVolume = volume;
					}
					break;
					
					case	MSG_ROTATESCREEN:
					{
						Log.i("zorro", "MSG_ROTATESCREEN 1");
						Log.i("zorro", "MSG_ROTATESCREEN 3");
					}
					break;
					
					case	MSG_SETBRIGHTLESS:
					{
						final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
						// Screen brightness must lie between 0 and 1. For example, 1.4 becomes 1.0
						// and -0.2 becomes 0.
						float val = bundle.getFloat("brightless");
						if (val < 0)
							val = 0;
						else if (val > 1)
							val = 1;
						attrs.screenBrightness = val;
						activity.getWindow().setAttributes(attrs);
					}
					break;
					
					case	MSG_TOGGLEKEYBOARD:
					{
						// A nonzero value forces the soft keyboard up and zero hides it.
						// m_bKeyboardOn tracks the result for the focus callbacks.
						int isShow = bundle.getInt("keyboard");
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(
								Context.INPUT_METHOD_SERVICE);
						if (isShow != 0)
						{
							imm.showSoftInput(topwnd, InputMethodManager.SHOW_FORCED);
							topwnd.m_bKeyboardOn = true;
						}
						else
						{
							imm.hideSoftInputFromWindow(topwnd.getWindowToken(), 0);	
							topwnd.m_bKeyboardOn = false;
						}
					}
					break;
					
					case MSG_CALLPHONE:
					{
						String phoneNo = bundle.getString("phone");
						// The number is appended to "tel:" unchanged. Because both steps share one
						// try block, CallService is started only when the dial activity launched
						// without throwing.
						String number = "tel:" + phoneNo;
						Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse(number));
					    try
					    {
					    	activity.startActivity(myIntentDial);
					        Intent serviceIntent = new Intent(m_activity, CallService.class);
						    serviceIntent.setAction(CallService.OUTGOING_CALL_ACTION);
						    m_activity.startService(serviceIntent);
					    }
					    catch (Exception e)
					    {
					    	e.printStackTrace();
					    	Log.e(TAG, "MSG_CALLPHONE Exception");
					    	
					    }
					}
					break;
					
					case MSG_GETVOLUME:
					{
						// Here this is the Handler itself, the same object that m_handler refers
						// to. notify() therefore wakes the thread waiting in JavaGetCurVolume once
						// mCurVolume holds the new value.
						synchronized (this)
						{
							AudioManager audio_manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
							if (mIsCalling)
							{
								Log.d(TAG, "MSG_GETVOLUME: STREAM_VOICE_CALL");
								mCurVolume = audio_manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
							}
							else
							{
								Log.d(TAG, "MSG_GETVOLUME: STREAM_MUSIC");
								mCurVolume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
							}
							audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							notify();
						}
					}
					break;
					
					case MSG_AUTOROTATESCREEN:
					{				
						Log.i("zorro", "MSG_AUTOROTATESCREEN 1");
						// When autorotate is false, the activity is locked to the shape the
						// display has now. For example, 800x480 locks to landscape, while 480x800
						// or a square display locks to portrait.
						boolean autorotate = bundle.getBoolean("autorotate");					
						if (autorotate)
						{
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
						else
						{
							DisplayMetrics dm = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
							activity.setRequestedOrientation(dm.widthPixels > dm.heightPixels ?
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						Log.i("zorro", "MSG_AUTOROTATESCREEN 2");
					}
					break;
					
					case MSG_INVALIDATE:
					{
						topwnd.invalidate();
					}
					break;
					
					case MSG_SETSCREENORIENTMODE:
					{
						Log.i("zorro", "MSG_SETSCREENORIENTMODE 1");
						boolean vertmode = bundle.getBoolean("vertmode");
						Log.i("zorro", "MSG_SETSCREENORIENTMODE 2");
					}
					break;
					
					case MSG_SETPERSONALDATA:
					{
						final int MODA_PRIVATE = Context.MODE_PRIVATE;
						// Keys are "group:name" strings. commit writes synchronously on the
						// handler thread.
						SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, MODA_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						String key = bundle.getString("key");
						String data = bundle.getString("data");
						editor.putString(key, data);
						editor.commit();	
					}
					break;
					
					case MSG_GETPERSONALDATA:
					{
						synchronized (this)
						{
							final int MODA_PRIVATE = Context.MODE_PRIVATE;
							SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, MODA_PRIVATE);
							String key = bundle.getString("key");
							// A missing key yields an empty string, which callers such as
							// JavaGetExpireValue treat as absent. notify releases the thread
							// blocked in JavaGetPersonalData.
							mKeyValue = pref.getString(key,"");
							notify();
						}
					}
					break;
				    
					case MSG_CALLACCEPT:
					{
						// Without a telephony manager the message is dropped by returning early
						// from handleMessage.
						if (null == mTelephonyManager)
							return;
						CallPhoneUtils.answerPhone(mTelephonyManager);
					}
					break;
				    
					case MSG_CALLEND:
					{
						if (null == mTelephonyManager)
							return;
						// Exceptions thrown while ending the call are only printed.
						try
						{
							CallPhoneUtils.endPhone(m_activity, mTelephonyManager);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					break;
				}	
			}
		};
	}
	
	
	public void JavaRotateScreen()
	{
		Log.i("zorro", "JavaRotateScreen");
		Message msg = new Message();  
		msg.what=MSG_ROTATESCREEN;  
		m_handler.sendMessage(msg);
	}


	/**
	 * Queued, so the orientation changes later on the handler thread.
	 */
	public void JavaSetAutoRotateVal(boolean val)
	{
		Log.i("zorro", "SetAutoRotateVal");
		Message msg = new Message();  
		msg.what=MSG_AUTOROTATESCREEN;  
		Bundle bundle = new Bundle();  
		bundle.putBoolean("autorotate", val);
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}

	public void JavaSetScreenOrientMode(boolean vertmode)
	{
		Log.i("zorro", "SetAutoRotateVal");
		Message msg = new Message();  
		msg.what=MSG_SETSCREENORIENTMODE;  
		Bundle bundle = new Bundle();  
		bundle.putBoolean("vertmode", vertmode);
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}
	
	public int JavaGetScreenOrientMode()
	{
		int mode = 0;
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm.widthPixels = 800;
		dm.heightPixels = 480;
		if( dm.widthPixels > dm.heightPixels)
			mode = 0;
		else
			mode = 1;	
		return mode;
	}

	/**
	 * Returns the density bucket reported by the default display's metrics.
	 */
	public int JavaGetScreenDPI()
	{
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	/**
	 * Opens the system date settings screen. A failure to start it is logged and otherwise
	 * ignored.
	 */
	public void JavaSetTime(long ms) {
		Log.i("zorro", "JavaSetTime");
		try {
			m_activity.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "JavaSetTime Exception");
		}
	}
	
	/**
	 * Asynchronous. The method returns before the handler applies the volume to the call or music
	 * stream.
	 */
	public void JavaAdjustVoice(int val)
	{
		Log.i("zorro", "JavaAdjustVoice 1:"+val);

	    Message msg = new Message();  
		msg.what=MSG_SETVOLUME;  
		Bundle bundle = new Bundle();  
		bundle.putInt("volume", val); 
		msg.setData(bundle);
		m_handler.sendMessage(msg);
		Log.i("zorro", "JavaAdjustVoice 2");
	}

	/**
	 * Blocking round trip through m_handler. The caller holds the monitor, posts MSG_GETVOLUME and
	 * waits. wait() releases the monitor so the handler can enter, write mCurVolume and notify. If
	 * the thread is interrupted, the method returns whatever mCurVolume already held.
	 */
	public int JavaGetCurVolume()
	{
		synchronized (m_handler)
		{
			Message msg = new Message();  
			msg.what=MSG_GETVOLUME;  
			m_handler.sendMessage(msg);
			try
			{
				m_handler.wait();
			} catch (InterruptedException e)
			{
			}
		}
		return mCurVolume;
	}

	/**
	 * Reads the music stream directly on the caller's thread, whatever the call state.
	 */
	public int JavaGetVolume()
	{
		AudioManager audio_manager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
		return audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Follows mIsCalling so the maximum matches the stream that MSG_SETVOLUME would write.
	 */
	public int JavaGetMaxVolume()
	{
		AudioManager audio_manager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
		if (mIsCalling)
			return audio_manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		return audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Clamping to the range 0 to 1 happens later in the handler.
	 */
	public void JavaSetBrightness(float val)
	{
		Log.i("zorro", "JavaSetBrightness");
		Message msg = new Message();  
		msg.what=MSG_SETBRIGHTLESS;  
		Bundle bundle = new Bundle();  
		bundle.putFloat("brightless", val); 
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}
	
	/**
	 * eglGetError reports one error per call, so the loop drains and logs every pending error
	 * until EGL_SUCCESS.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
        {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
	
	/**
	 * Static, so it holds no reference to the view. It drives the engine only through the static
	 * natives.
	 */
	private static class Renderer implements GLSurfaceView.Renderer
	{
		/**
		 * Becomes true once the surface has had its first size and SetupGraphics has run.
		 */
		public boolean m_bFirst = false;
		public boolean m_bRendered;
		public void onDrawFrame(GL10 gl) {
			RenderFrame();
			m_bRendered = true;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			SetupGraphics(width, height);
			m_bFirst = true;
		}

		/**
		 * Nothing is set up here. Native graphics setup happens in onSurfaceChanged, once the size
		 * is known.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				}
	}

	private static class ContextFactory implements GLSurfaceView.EGLContextFactory 
	{
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
        {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // Asks EGL for client version 2. Without this attribute EGL creates an OpenGL ES 1.x
            // context, and the ES2 renderer would not run.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
        {
            egl.eglDestroyContext(display, context);
        }       
    }

	/**
	 * Picks an EGL config that satisfies the requested channel sizes, in two steps: EGL filters
	 * first, then chooseConfig filters again.
	 */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser 
	{
		private static int EGL_OPENGL_ES2_BIT = 4;
        /**
         * The EGL query asks only for at least 4 bits per colour and ES2 renderability. The exact
         * sizes are checked afterwards.
         */
        private static int[] s_configAttribs2 ={EGL10.EGL_RED_SIZE, 4,EGL10.EGL_GREEN_SIZE, 4,EGL10.EGL_BLUE_SIZE, 4,EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,EGL10.EGL_NONE };
        private int[] mValue = new int[1];
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) 
        {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }       

        /**
         * The first call only counts the matches and the second fills the array. Finding no match
         * at all throws rather than returning null.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
        {
            // Get the number of minimally matching EGL configurations
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0) 
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            // Allocate then read the array of minimally matching EGL configs
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
            return chooseConfig(egl, display, configs);
        }
        /**
         * Returns the first config whose depth and stencil meet the minimums and whose RGBA sizes
         * match exactly. For example, asking for 8,8,8,8 rejects an 8,8,8,0 config. If none
         * qualifies, the result is null.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs) 
        {
            for(EGLConfig config : configs) 
            {
                int d = findConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) 
                {
                	int r = findConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize)&& (b == mBlueSize) && (a == mAlphaSize)) 
                    {
                        return config;
                    }
                }
            }
            return null;
        }
        /**
         * mValue is a reused one-element buffer. A failed query gives defaultValue, here 0, which
         * passes only minimums of 0.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue) 
        {
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) 
            {
                return mValue[0];
            }
            return defaultValue;
        }
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
	}

	private void init(boolean translucent, int depth, int stencil) 
	{
		/* By default, GLSurfaceView() creates a RGB_565 opaque surface.
		 * For a translucent one, the surface's format is changed here.
		 */
		if (translucent)
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new ContextFactory());
		// Translucent surfaces need 8888 with alpha. Otherwise the chooser asks for 565 with no
		// alpha.
		setEGLConfigChooser(translucent ? new ConfigChooser(8, 8, 8, 8, depth, stencil) : new ConfigChooser(5, 6, 5, 0, depth, stencil));
		m_renderer = new Renderer();
		setRenderer(m_renderer);
		// Frames are drawn only when requestRender is called (through JavaUpdate) or when the
		// surface changes.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); 
	}

	/**
	 * Sent for both hardware Enter and IME editor actions.
	 */
	private static final int VK_RETURN = 13;
	
	public void JavaBuyProduct(int category, int productid, String extra)
	{
		Log.d(TAG, "JavaBuyProduct: " + category + ", "+productid+ ", "+ extra);
		// arg1 carries the category, arg2 the product id and obj the extra string for the activity
		// handler.
		Message msg = mSynoriaHandler.obtainMessage(MSG_BUY_PRODUCT);
		msg.arg1 = category;
		msg.arg2 = productid;
		msg.obj = extra;
		mSynoriaHandler.sendMessage(msg);
	}

	public void setBillingProvider(int provider)
	{
		Log.i(TAG, "setBillingProvider: " + provider);
		mBillingProvider = provider;
	}

	public boolean JavaIsChinesePayment()
	{
		return mBillingProvider == 2;
	}
	/**
	 * With provider 2, a navigation or traffic expiry year above 2096 counts as perpetual. For
	 * example, JavaGetExpireDate returns "01-01-2099" in MM-dd-yyyy form, which splits into three
	 * parts, and year 2099 gives true. No stored date gives "", one part, and false.
	 */
	public boolean JavaIsPerpetualPaid(int category)
	{
		if (mBillingProvider == 1)
		{
			if (category == PRODUCT_CATEGORY_NAVIGATION)
			{
				return mIsNavPerpetualPaid;
			}
			else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
			{
				return mIsTrfcInfoPerpetualPaid;
			}
		}
		else if (mBillingProvider == 2)
		{
			String expireDate = JavaGetExpireDate(category);
			String[] tmp = expireDate.split("-");
			if (tmp.length == 3)
			{
				int year = Integer.valueOf(tmp[2]);
				if (year > 2096)
				{
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	public void SetIsPerpetualPaid(int category, boolean isPaid)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			mIsNavPerpetualPaid = isPaid;
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mIsTrfcInfoPerpetualPaid = isPaid;
		}
	}
	
	/**
	 * True when JavaGetExpireDate finds a stored value that decodes, matches this device ID and is
	 * nonzero.
	 */
	public boolean JavaHasExpireDate(int category)
	{
		return JavaGetExpireDate(category).length() != 0;
	}

	/**
	 * Encodes a 29-character string into 31 letters from 'A' to 'P'. Any other length returns
	 * null. Positions 26 to 28 are kept, and s1 and s3 mix into each of the first 26 positions.
	 * Two base-16 checksum characters are appended, and a final pass folds them into the first 29
	 * positions. decode reverses each step.
	 */
	private String code(String str)  
	{  
		String rdata;
		if(str.length() != 29)
		{
			return null;
		}
		int[] os=new int[29];
		int i;
		for(i=0;i<29;i++)
		{
			// Digits map to 6 to 15 ('0' gives 48+23-65=6) and 'A' to 'F' map to 0 to 5. Inputs
			// must use only digits and 'A' to 'F' so every value stays within 0 to 15 and can be
			// restored.
			if(str.charAt(i) >= '0' && str.charAt(i) <= '9')
			{
				os[i]=str.charAt(i)+23-'A';
			}else
		   os[i]=str.charAt(i)-'A';   
		}
		int s1=os[28];
		int s2=os[27];
		int s3=os[26];
		int [] out=new int[31];
		int sum=0;
		for(i=0;i<26;i++)
		{
			// For example, at i=2 with os[2]=6, s1=3 and s3=1: 6+3*3+3*4+1=28, and 28%16 gives 12.
			out[i]=(os[i]+(i+1)*s1+s1*i*i+s3)%16;
			sum+=out[i];
		}
		out[28]=os[28];
		out[27]=os[27];
		out[26]=os[26];
		// The checksum of the first 26 values is stored as two base-16 digits. For example, a sum
		// of 200 gives 12 and 8.
		out[29]=sum/16;
		out[30]=sum%16;
		// This second pass also covers the three key positions, so decode must undo it before it
		// can read s1 and s3.
		for(i=0;i<29;i++)
		{
		  out[i]+=out[29]*(i+2)+out[30]*i*i;
		  out[i]=out[i]%16;   
		}
		char[] outchar=new char[31];
		for(i=0;i<outchar.length;i++)
		{
		  outchar[i]=(char)(out[i]+'A');   
		}
		rdata=String.valueOf(outchar,0,outchar.length);
		return  rdata;
	} 
	
	/**
	 * Accepts only 31-character strings. It undoes the checksum pass, checks the checksum, then
	 * removes the key terms, giving the 29-character original or null.
	 */
	private String decode(String str) 
	{
		String rdata;
		if(str.length() != 31)
		{
			return null;
		}
		int[] os=new int[31];
		int i;
		for(i=0;i<31;i++)
		{
			os[i]=str.charAt(i)-'A'; 
		}
		for(i=0;i<29;i++)
		{
			// Subtracting may go negative, so 16 is added until the value is non-negative before
			// the modulus restores the range 0 to 15.
			os[i]-=os[29]*(i+2)+os[30]*i*i;
			while(os[i]<0)
			{
				os[i]+=16;  
			}
			os[i]=os[i]%16;
		}
		int s=0;
		for(i=0;i<26;i++)
		{
			s+=os[i];
		}
		int s1=os[28];
		int s2=os[27];
		int s3=os[26];
		int[] outint=new int[29]; 
		// A checksum mismatch returns null, which JavaGetExpireValue treats as no stored expiry.
		if(s/16!=os[29] || s%16!=os[30])
		{
			return null;
		}

		for(i=0;i<28;i++)
		{
			outint[i]=os[i]-((i+1)*s1+s1*i*i+s3);
			while(outint[i]<0)
			{
			  outint[i]+=16;  
			}
			outint[i]=outint[i]%16+'A';
		}
		outint[28]=os[28]+'A';
		outint[27]=os[27]+'A';
		outint[26]=os[26]+'A';

		char[] outchar=new char[29];
		for(i=0;i<outchar.length;i++)
		{
			// Values 6 to 15 were digits. For example, 'A'+6 minus 23 gives '0'. Values 0 to 5
			// stay as the letters 'A' to 'F'.
			if(outint[i]>='A'+6 && outint[i] <='A'+15)//encoded digit
			{
				outchar[i]=(char)(outint[i]-23);        
			}else
		  outchar[i]=(char)outint[i]; 
		}
		rdata=String.valueOf(outchar,0,outchar.length);

		return rdata;
	}
	
	/**
	 * Formats the expiry milliseconds as MM-dd-yyyy. If no valid expiry is stored, the result is
	 * an empty string.
	 */
	public String JavaGetExpireDate(int category)
	{
		long time = JavaGetExpireValue(category);
		String expireDate = "";
		if (time != 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy");       
			Date curDate = new Date(time);  
			expireDate = formatter.format(curDate);  
			Log.d(TAG, expireDate);
		}
		return expireDate;
	}

	/**
	 * Blocking, because it uses JavaGetPersonalData, so the same thread rule applies. The decoded
	 * 29 characters split into 13 millisecond digits and a 16-character device ID. The value is
	 * used, and cached in the category field, only when that ID equals this device's ID. Otherwise
	 * the result is 0.
	 */
	public long JavaGetExpireValue(int category)
	{
		String date = "";
		if (category == PRODUCT_CATEGORY_NAVIGATION)
			date = JavaGetPersonalData("Date", "NavigationExpireDate");
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
			date = JavaGetPersonalData("Date", "TrafficInfoExpireDate");
		
		long expireValue = 0;
		if (date.length() == 0)
		{
			return expireValue;
		}
		
		String result = decode(date);
		if(null == result)
			return expireValue;
		String devidStr = result.substring(13);
		if(false==devidStr.equals(JavaGetDeviceIDString()))
		{
			return expireValue;
		}
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			mNavigationExpireDate = Long.parseLong(result.substring(0,13));
			expireValue = mNavigationExpireDate;
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mTrafficInfoExpireDate = Long.parseLong(result.substring(0,13));
			expireValue = mTrafficInfoExpireDate;
		}
		
		return expireValue;
	}

	/**
	 * Stores asynchronously. A 13-digit millisecond value plus a 16-character device ID gives the
	 * 29 characters that code() requires. Any other total makes code() return null.
	 */
	public void JavaStoreExpireDate(int category, long date)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			mNavigationExpireDate = date;
			JavaSetPersonalData("Date", "NavigationExpireDate", code(String.valueOf(mNavigationExpireDate)+this.JavaGetDeviceIDString()));
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mTrafficInfoExpireDate = date;
			JavaSetPersonalData("Date", "TrafficInfoExpireDate", code(String.valueOf(mTrafficInfoExpireDate)+this.JavaGetDeviceIDString()));
		}
	}
	
	public boolean JavaHasBrokenSale(int category)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			return mNavigationBrokenSaleDays != 0;
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			return mTrafficinfoBrokenSaleDays != 0;
		}
		
		return false;
	}
	
	public int JavaGetBrokenSaleDays(int category)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			return mNavigationBrokenSaleDays;
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			return mTrafficinfoBrokenSaleDays;
		}
		
		return 0;
	}
	
	public void SetBrokenSaleDays(int category, int days)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			mNavigationBrokenSaleDays = days;
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mTrafficinfoBrokenSaleDays = days;
		}
	}
	
	
	/**
	 * Only forwards the request to the activity handler. The day counts stay unchanged until
	 * SetBrokenSaleDays is called.
	 */
	public void JavaFinishBrokenSale(int category)
	{
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			mSynoriaHandler.sendMessage(mSynoriaHandler.obtainMessage(MSG_FINISH_NAV_BROKEN_SALE));
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mSynoriaHandler.sendMessage(mSynoriaHandler.obtainMessage(MSG_FINISH_TRFCINFO_BROKEN_SALE));
		}
	}
	
	/**
	 * Compares GPS time, or the system clock if no GPS time has been set, against the cached
	 * expiry. Perpetual flags short-circuit to not expired.
	 */
	public boolean JavaIsTrailExpired(int category)
	{
		long time = 0;
		if (mGPSTime != 0)
		{
			time = mGPSTime;
		}
		else
		{
			time = System.currentTimeMillis();
		}
		
		if (category == PRODUCT_CATEGORY_NAVIGATION)
		{
			if (mIsNavPerpetualPaid)
			{
				return false;
			}
			
			// Loads the expiry lazily. If nothing valid is stored, the cache stays 0, so any
			// positive time counts as expired.
			if (mNavigationExpireDate == 0)
			{
				JavaGetExpireDate(category);
			}
			if (time > mNavigationExpireDate)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (category == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			if (mIsTrfcInfoPerpetualPaid)
			{
				return false;
			}
			
			if (mTrafficInfoExpireDate == 0)
			{
				JavaGetExpireDate(category);
			}
			
			if (time > mTrafficInfoExpireDate)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Unknown categories are always reported as expired.
			return true;
		}
	}

	public void JavaSetUpdateFailFlag(boolean failFlag)
	{
		JavaSetPersonalData("Flag", "UpdateFailFlag", String.valueOf(failFlag));
	}
	
	/**
	 * An empty value means the flag was never set, so it reads as false. Any stored text other
	 * than "false" reads as true.
	 */
	public boolean JavaHasUpdateFailFlag()
	{
		String failFlag = JavaGetPersonalData("Flag", "UpdateFailFlag");
		if (failFlag.length() == 0)
			return false;
		
		return !String.valueOf(false).equals(failFlag);
	}
	
	public String JavaGetPackageName()
	{
		return m_activity.getPackageName();
	}
    
	public void SetCurrentGPSTime(long time) 
    { 
		mGPSTime = time;
    }
	
    /**
     * The LocationManager is fetched on first use and reused afterwards.
     */
    public boolean JavaIsGPSOpened()
    {
    	if(null == mLocationManager)
    		mLocationManager = (LocationManager)m_activity.getSystemService(Context.LOCATION_SERVICE);
    	return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void JavaOpenGPSSetting()
    {
    	try
    	{
    		m_activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    	} catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "JavaOpenGPSSetting Exception");
		}
    }
    
    public void JavaStartNetworkGPS()
    {
    	Log.d(TAG, "JavaStartNetworkGPS");
    	mSynoriaHandler.sendEmptyMessage(MSG_START_NETWORKGPS);
    }

	public void JavaOpenURL(String urlpath)
	{
		if (!urlpath.startsWith("http://") && !urlpath.startsWith("https://"))
		{
			urlpath = "http://" + urlpath;
		}
		
		try 
		{
			Uri webpage = Uri.parse(urlpath);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);    		
			
			m_activity.startActivity(webIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, "JavaOpenURL Exception");
		}
	}
	
	/**
	 * Returns an empty string when no telephony manager was obtained.
	 */
	public String JavaGetNetworkName()
	{
		if(null != mTelephonyManager)
			return mTelephonyManager.getNetworkOperatorName();
		return "";
	}
	
	public void JavaShowToast(String content)
	{
		Log.d(TAG, "JavaShowToast: "+ content);
		// Null or empty text is dropped without posting a message.
		if (content != null && content.length() > 0)
		{
			Message msg = mSynoriaHandler.obtainMessage(MSG_SHOWTOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toasttext", content);
			msg.setData(bundle);
			mSynoriaHandler.sendMessage(msg);
		}
	}
	
	public void SetAPKMapCode(int code)
	{
		mAPKMapCode = code;
	}
	
	public int JavaGetAPKMapCode()
	{
		return mAPKMapCode;
	}
	
	/**
	 * Asynchronous write. The handler processes messages in order, so a later JavaGetPersonalData
	 * call posted to the same handler sees the value written here.
	 */
	public void JavaSetPersonalData(String groupName, String name, String data)
	{
		Message msg = new Message();  
		msg.what=MSG_SETPERSONALDATA;  
		Bundle bundle = new Bundle();  
		bundle.putString("key", groupName + ":" + name); 
		bundle.putString("data", data); 
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}
	
	/**
	 * Blocking round trip. The caller holds m_handler's monitor, posts the read and waits. The
	 * handler thread reads the preference into mKeyValue and notifies. It must not be called on
	 * m_handler's own thread, since that thread has to run the read.
	 */
	public String JavaGetPersonalData(String groupName, String name)
	{
		synchronized (m_handler)
		{
			Message msg = new Message();  
			msg.what=MSG_GETPERSONALDATA;  
			Bundle bundle = new Bundle();
			bundle.putString("key", groupName + ":" + name);
			msg.setData(bundle);
			m_handler.sendMessage(msg);
			try
			{
				m_handler.wait();
			} catch (InterruptedException e)
			{
			}
		}
		
		return mKeyValue;
	}
	
	public void JavaToggleKeyboard(int val)
	{
		Message msg = new Message();  
		msg.what=MSG_TOGGLEKEYBOARD;  
		Bundle bundle = new Bundle();  
		bundle.putInt("keyboard", val); 
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}
	
	/**
	 * An empty number is ignored. On the vendor device the call goes through the Bluetooth
	 * handsfree service, if it is bound. Otherwise it goes through the intent path unless the
	 * billing provider is 2.
	 */
	public void JavaCallPhone(String phone)
	{
		Log.i("zorro", "JavaCallPhone:" + phone);
		if(phone.length()==0)//for blank
			return;
		if(mIserlinyouDevice)
		{
			if(null != mHandsfreeAGService)
			{
				try {
					mHandsfreeAGService.callNumber(phone);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (mBillingProvider != 2)
			{
				Message msg = new Message();  
				msg.what=MSG_CALLPHONE;  
				Bundle bundle = new Bundle();  
				bundle.putString("phone", phone); 
				msg.setData(bundle);
				m_handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Uses the same routing as JavaCallPhone: the handsfree service on the vendor device,
	 * otherwise MSG_CALLACCEPT unless the billing provider is 2.
	 */
	public void JavaAnswerPhone()
	{
		Log.i("zorro", "JavaAnswerPhone");
		if(mIserlinyouDevice)
		{
			if(null != mHandsfreeAGService)
			{
				try {
					mHandsfreeAGService.answer();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (mBillingProvider != 2)
			{
				m_handler.sendEmptyMessage(MSG_CALLACCEPT);
			}
		}
	}
	
	/**
	 * Uses the same routing as JavaCallPhone: the handsfree service on the vendor device,
	 * otherwise MSG_CALLEND unless the billing provider is 2.
	 */
	public void JavaHangupPhone()
	{
		Log.i("zorro", "JavaHangupPhone");
		if(mIserlinyouDevice)
		{
			if(null != mHandsfreeAGService)
			{
				try {
					mHandsfreeAGService.hangup();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (mBillingProvider != 2)
			{
				m_handler.sendEmptyMessage(MSG_CALLEND);
			}
		}
	}
	
	/**
	 * Only the handsfree service can supply a number. Every other path returns an empty string.
	 */
	public String JavaGetIncomingPhoneNum()
	{
		Log.i("zorro", "JavaGetIncomingPhoneNum");
		String num = "";
		if(mIserlinyouDevice)
		{
			if(null != mHandsfreeAGService)
			{
				try {
					num = mHandsfreeAGService.getCallNumber();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return num;
	}

	/**
	 * Any exception from the audio service is reported as speaker off.
	 */
	public boolean JavaGetSpeakerState()
	{
		boolean ret = false;
		try
		{
			AudioManager audiomanage = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE); 
			ret = audiomanage.isSpeakerphoneOn();
		} catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	public void JavaSetSpeakerState(boolean isOn)
	{
		Log.d(TAG, "JavaSetSpeakerState: " + isOn);
		try
		{
			AudioManager audiomanage = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE); 
			// Calls setSpeakerphoneOn only when the requested state differs from the current one.
			if (isOn && !audiomanage.isSpeakerphoneOn())
			{
				Log.d(TAG, "setSpeakerphoneOn: true");
				audiomanage.setSpeakerphoneOn(true);
			}
			else if (!isOn && audiomanage.isSpeakerphoneOn())
			{
				Log.d(TAG, "setSpeakerphoneOn: false");
				audiomanage.setSpeakerphoneOn(false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans /proc/cpuinfo for a line whose name is "vendor", ignoring case. The first such line
	 * decides the result. The text compared is everything after the first colon. A missing file or
	 * a read error gives false.
	 */
	public boolean JavaIsDeviceValid()
	{
		String[] nameOfValue = null;
		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String lineOfInfo = null;
			while((lineOfInfo=br.readLine())!=null)
			{
				if(lineOfInfo.indexOf(':')!=-1)
				{
					nameOfValue = lineOfInfo.split(":",2);
					if (nameOfValue[0].trim().compareToIgnoreCase("vendor")==0)
					{
						if (nameOfValue[1].equals("synoria"))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Wraps the binder as the handsfree interface used by the call methods when running on the
	 * vendor device.
	 */
	public void SetHandsfreeAGService(android.os.IBinder binder)
	{
		mHandsfreeAGService = IBluetoothHandsfreeAGService.Stub.asInterface(binder);
	}
	
	public boolean JavaIserlinyouDevice()
	{
		return mIserlinyouDevice;

	}
	
	/**
	 * Static and set in the constructor. It switches the call, TTS, ASR, sound and device ID
	 * paths.
	 */
	private static boolean mIserlinyouDevice = false;
	
	/**
	 * Turns Wi-Fi on if it is off, reads the MAC address without colons in upper case, and turns
	 * Wi-Fi off again if this method enabled it. Returns null when there is no WifiManager and an
	 * empty string when reading the MAC throws.
	 */
	private static String GetWifiAddress(Context context)
	{
		String mac = null;
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(null == wm)
  	  		mac = null;
  	  	else
  	  	{
  	  		boolean bCloseWifi = false;
  	  		if(!wm.isWifiEnabled())
  	  		{
  	  			wm.setWifiEnabled(true);
  	  			bCloseWifi = true;
  	  		}
  	  			
  	  		WifiInfo wi = wm.getConnectionInfo();
  	  		if(null != wi)
	  		{
  	  			String addr = "";
  	  			try
  	  			{
  	  				addr = wi.getMacAddress().replace(":", "");
  	  			}catch(Exception e)
  	  			{
  	  				mac = addr;
  	  				return mac;
  	  			}
  	  			
  				addr = addr.toUpperCase();
  				mac = addr;
	  		}
  	  		
  	  		if(bCloseWifi)
  	  		{
  	  			wm.setWifiEnabled(false);
  	  		}
  	  	}
		
		return mac;
	}
	public native void setRDSTMCData(byte[] tmcdata, int len);
	public native void setRDSTMCRssi(int nRssi);
	public native void setRDSTMCStatus(boolean bstauts);
	public native void setRDSTMCFre(int nFrequency);
	public native void setRDSTMCPS(byte[] PS);
	
	public String JavaGetDeviceIDString()
	{
		return CTopWnd.JavaGetDeviceIDString(m_activity);
	}
	
	/**
	 * Computes the ID once and caches it in mDeviceID. The vendor device uses the first line of
	 * the USB serial file, with a 16-character constant if that fails. Phones use "E" plus the
	 * device ID fitted to 15 characters. Devices without a phone use "BCDE" plus the Wi-Fi MAC.
	 */
	public static String JavaGetDeviceIDString(Context context)
	{
		if(null != mDeviceID)
			return mDeviceID;
		if(mIserlinyouDevice)
		{
			try
			{
				FileReader fr = new FileReader("/sys/class/android_usb/android0/iSerial");
				BufferedReader br = new BufferedReader(fr);
				String s = br.readLine();
				if(null != s)
				{		
					mDeviceID = s;
				}
				else
				{
					mDeviceID = "CCCCCCCCCCCCCCCC";	
				}
				return mDeviceID;
			} catch (FileNotFoundException e)
			{

				e.printStackTrace();
			}catch (IOException e)
			{

				e.printStackTrace();
			}
			
			mDeviceID = "CCCCCCCCCCCCCCCC";	
			return mDeviceID;
		}
		else
		{	
       	 	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
   	  		int type = 0;
   	  		if(null != tm)
   	  			type = tm.getPhoneType();
   	  		if(TelephonyManager.PHONE_TYPE_NONE != type)
   	  		{
   	  			String id = null;
   	  			if(null != tm)
   	  				id = tm.getDeviceId();
   	  			if(null != id && id.length()!=0)
   	  			{
   	  				String str = "E";
   	  				
   	  				// Short IDs are padded on the left with 'F' and long ones keep their last 15
   	  				// characters. For example, "12345" becomes "FFFFFFFFFF12345", giving the
   	  				// 16-character "EFFFFFFFFFF12345".
   	  				while(id.length() < 15)
   	  					id = "F"+id;
   	  				
   	  				if(id.length() > 15)
   	  					id = id.substring(id.length()-15);

   	  				mDeviceID = str+id;
   	  			}
   	  			else
   	  			{
   	  				mDeviceID = "";
   	  			}
   	  			return mDeviceID;
   	  		}
   	  		else
   	  		{
   	  			// A 12-hex-digit MAC plus the 4-letter prefix also gives 16 characters, the length
   	  			// that the expiry encoding expects.
   	  			String mac = GetWifiAddress(context);
   	  			if(null !=mac && mac.length()!=0)
   				{
   	  				String str = "BCDE";
   	
   				    mDeviceID = str+mac;
   	  			}
   	  			else
   	  			{
   	  				mDeviceID = "";	
   	  			}
   	  			return mDeviceID;
   	  		}				
		}
	}
	
	/**
	 * Reads the CID line of mmcblk<nCardIndex>. The result is a fixed prefix, the first 2
	 * characters and characters 18 to 25 of the upper-cased line. A missing file gives an empty
	 * string. The line is assumed to have at least 26 characters.
	 */
	public String JavaGetSpecifiedSdCardID(int nCardIndex)
	{
		String strcid = "";
		File fcid = new File("/sys/block/mmcblk"+nCardIndex+"/device/cid");
		if(!fcid.exists())
			return strcid;
		try
		{
			FileReader fr = new FileReader(fcid);
			BufferedReader br = new BufferedReader(fr);
			String lineOfInfo = null;
			lineOfInfo = br.readLine();
			lineOfInfo = lineOfInfo.toUpperCase();
			String strprefix = "2014DC";
			String strPrdSN = lineOfInfo.substring(0, 2);
			String strManuDate = lineOfInfo.substring(18, 26);
			 			
			strcid = strprefix + strPrdSN + strManuDate;
			br.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return strcid;
	}
	//takes the id of the highest-numbered sd card present
	public String JavaGetSdCardIDString()
	{
		// Checks mmcblk10 down to mmcblk0 and returns the ID of the first card found. That card's
		// index goes into mMaxCIDIndex. An empty string means no card exists.
		String strcid = "";
		int i = 10;
		for(; i>=0; i--)
		{
			File fcid = new File("/sys/block/mmcblk"+i+"/device/cid");
			if(fcid.exists())
			{
				mMaxCIDIndex=i;
				try
				{
					FileReader fr = new FileReader(fcid);
					BufferedReader br = new BufferedReader(fr);
					String lineOfInfo = null;
					lineOfInfo = br.readLine();
					lineOfInfo = lineOfInfo.toUpperCase();
					String strprefix = "2014DC";
					String strPrdSN = lineOfInfo.substring(0, 2);
					String strManuDate = lineOfInfo.substring(18, 26);
					 			
					strcid = strprefix + strPrdSN + strManuDate;
					br.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				return strcid;
			}
		}
		
		return "";
	}
	
	public void SetAppVersionName(String versionName)
	{
		mAppVersionName = versionName;
	}
	
	public String JavaGetVersionName()
	{
		return mAppVersionName;
	}
	
	public void JavaCheckNewVersion()
	{

	}
	
	public boolean JavaIsSdCardAPK()
	{
		return IsSdCardAPK;
	}
	
	public boolean JavaIsTrailAPK()
	{
		return mIsTrailAPK;
	}	
	
	/**
	 * Does nothing on the vendor device or when Chinese TTS is active. Otherwise it releases the
	 * CLTTS engine.
	 */
	public void JavaUnInitTTS()
	{
		if(mIserlinyouDevice)
		{
		}
		else
		{
			Log.i("zorro", "JavaUnInitTTS 1");
			if (bChineseTTS)
			{
			}
			else
			{
				m_tts.UnInitLTTS();
			}
		}
	}
	
	/**
	 * Chooses the Tts engine when strLanguage is "CN", ignoring case, and CLTTS for anything else.
	 * It records the choice in bChineseTTS. On the vendor device it loads nothing and returns
	 * true.
	 */
	public boolean JavaLoadSpeaker(String strLangCode, String strLanguage, String strAppDataPath, String ttsparam)
	{
		
		boolean isSuccess = true;
		if(mIserlinyouDevice)
		{
			
		}
		else
		{
			Log.i("zorro", "JavaLoadSpeaker 1");
			if (strLanguage.compareToIgnoreCase("CN") == 0)
			{
				bChineseTTS = true;
				isSuccess = Tts.InitTTS(this, strLangCode, strAppDataPath);
			}
			else
			{
				bChineseTTS = false;
				m_tts.InitLTTS(this, strAppDataPath, m_activity.getPackageName(), ttsparam);
				isSuccess = m_tts.LoadSpeaker(strLangCode, strLanguage);
			}
			Log.i("zorro", "JavaLoadSpeaker 2");
		}
		
		return isSuccess;

	}

	public void JavaSpeak(String strText, int nJavaCookie)
	{
		if(mIserlinyouDevice)
		{
			
		}
		else
		{
			Log.i("zorro", "JavaSpeak 1");
			// Only cookie 0 is spoken. Calls with any other cookie return without speaking.
			if( nJavaCookie == 0 )
			{
				if (bChineseTTS)
				{
					Tts.ReadTest(strText);
				}
				else
				{
					m_tts.Speak(strText, nJavaCookie);
				}
			}
			Log.i("zorro", "JavaSpeak 2");
		}
	}
	
	 /**
	  * Replaced by a new player on each JavaPlaySound call. A player is released when preparation
	  * fails or when playback completes.
	  */
	 private MediaPlayer mMediaPlayer = null;
	 public void JavaPlaySound(String soundfile)
	 {
		 if(mIserlinyouDevice)
		 {
				
		}
		else
		{
			Log.d(TAG, "JavaPlaySound");
			mMediaPlayer= new MediaPlayer();
			boolean prepared = false;
			try {
				mMediaPlayer.setDataSource(soundfile);
				mMediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!prepared)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}
			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					Log.d(TAG, "onPlaySoundCompletion");
					mp.release();
					mMediaPlayer=null;
				}
			});
			mMediaPlayer.start();
		}
	 }

	/**
	 * Reads the speaking flag of whichever engine JavaLoadSpeaker last selected.
	 */
	public boolean JavaIsSpeaking()
	{
		return bChineseTTS?Tts.bReading:m_tts.bIsReading;
	}
	
	
	/**
	 * For "CN", Chinese recognition runs in the activity: the dictionary path is posted with code
	 * 210. Codes 211, 212 and 213 then uninit, start and pause it. Every other language drives
	 * m_lASR directly.
	 */
	public void JavaInitAsr(String strLangCode, String strDictPath, String ttsparam)
	{
		Message msg;
		if(mIserlinyouDevice)
		{
			
		}
		else
		{
			Log.d(TAG, "JavaInitAsr");
			if (strLangCode.compareToIgnoreCase("CN") == 0)
			{
				bChineseASR = true;
				msg = mSynoriaHandler.obtainMessage(210);
				Bundle bundle = new Bundle();
				bundle.putString("path", strDictPath);
				msg.setData(bundle);
				mSynoriaHandler.sendMessage(msg);
			}
			else
			{
				bChineseASR = false;
				m_lASR.initLASR(this, strLangCode, strDictPath, ttsparam);
			}
		}
	}
	
	public void JavaUnInitAsr()
	{
		Message msg;
		if(mIserlinyouDevice)
		{
			
		}
		else
		{
			Log.d(TAG, "JavaUnInitAsr");
			if (bChineseASR)
			{
				msg = mSynoriaHandler.obtainMessage(211);
				mSynoriaHandler.sendMessage(msg);
			}
			else
			{
				m_lASR.uninitLASR();
			}
		}
	}
	
	/**
	 * Unlike init and uninit, this does not check for the vendor device. The type is saved so
	 * ResumeAsr can repeat it.
	 */
	public void JavaStartAsr(int eType)
	{
		Message msg;
		mDicType = eType;
		if (bChineseASR)
		{
			msg = mSynoriaHandler.obtainMessage(212);
			msg.arg1 = eType;
			mSynoriaHandler.sendMessage(msg);
		}
		else
		{
			m_lASR.startLASR(eType);
		}
	}
	
	public void ResumeAsr()
	{
		JavaStartAsr(mDicType);
	}
	
	public void JavaPauseAsr()
	{
		Message msg;
		if (bChineseASR)
		{
			msg = mSynoriaHandler.obtainMessage(213);
			mSynoriaHandler.sendMessage(msg);
		}
		else
		{
			m_lASR.stopLASR();
		}
	}
	
	public void JavaSetCity(String city)
	{
		// Posted to the activity handler with code 2 and the city string as obj.
		mSynoriaHandler.sendMessage(mSynoriaHandler.obtainMessage(2, city));
	}

	public void JavaSetCc(int nCityCode)
	{		
		// Posted with code 1 and the city code boxed as an Integer.
		mSynoriaHandler.sendMessage(mSynoriaHandler.obtainMessage(1, Integer.valueOf(nCityCode)));
	}
	
	/**
	 * Renames the one .city marker in the recognition dictionary folder to "<code>.city". It
	 * returns "<dir>/city.zip|<dir>", with "/6" appended for non-Chinese languages, or an empty
	 * string when the folder is unreadable, has no marker, or already names this code.
	 */
	public String JavaExtSwitchCity(boolean bchinese, int ncitycode)
	{
		String sCityCode = ((Synoria)m_activity).GetStoragePath();	
		if(bchinese)
		{
			sCityCode+="/Personal/ASR/CONF/languages/CN/Dictionary";
		}
		else
		{
			String language = m_lASR.GetLoadLanguage();

			sCityCode+="/Personal/ASR/conf/languages/"+language+"/builtin/binaries/rp_"+language;
		}
		
		File dir = new File(sCityCode);
		File file_city = null;
		String retstring = null;
		File[] files = dir.listFiles();
		if(null==files)
			return "";
		for(int j=0;j<files.length;j++)
        {
        	String sname = files[j].getName();
        	// If several files end in .city, the last one in the listing wins. listFiles gives no
        	// guaranteed order.
        	if(sname.endsWith(".city"))
        	{
        		file_city = files[j];
        	}
        }
		if(file_city==null)
			return "";
		String filename = file_city.getName();
		// For example, code 110 with an existing "110.city" means nothing needs to change.
		if(filename.equals(""+ncitycode+".city"))
			return "";
		File file_new_city = new File(sCityCode+"/"+ncitycode+".city");
		file_city.renameTo(file_new_city);
		retstring=sCityCode+"/city.zip|"+sCityCode;
		if(!bchinese)
			retstring+="/6";
		return retstring;
	}

	public void JavaNavTopWindFinishInit()
	{
	}


	public int JavaGetAvailMem()
	{
		android.app.ActivityManager am = (android.app.ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is a long, so larger values are capped at Integer.MAX_VALUE before the cast.
        return (int) Math.min(info.availMem, Integer.MAX_VALUE);
	}
	
	/**
	 * Allocates the pixel buffer for the new size and then tells the engine through HandleOnSize.
	 */
	public void SetScreenSize(int w, int h)
	{
		Log.i("zorro", "SetScreenSize");
		m_bitmap= new int[w*h];
		m_nWidth = w;
		m_nHeight = h;
		HandleOnSize(w,h);
		Log.i("zorro", "SetScreenSize" + w+"  "+h);
	}
		
	public void InitVolume()
	{
		Log.i("zorro", "InitVolume 1");
		AudioManager audio_manager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.i("zorro", "InitVolume 2");
	}
	
	/**
	 * An empty group makes the key ":rdstmclastfreq". If the value is missing, empty or not a
	 * number, parsing throws and the result is 0. The call blocks, like JavaGetPersonalData.
	 */
	public int getLastRDSTMCFreq()
	{
		int nfre = 0;
		try
		{
			String strfrcVals = JavaGetPersonalData("", "rdstmclastfreq");
			nfre = Integer.valueOf(strfrcVals);
		} catch (Exception e)
		{

		}

		return nfre;
	}
	
	public void setLastRDSTMCFreq(int nFreq)
	{
		JavaSetPersonalData("", "rdstmclastfreq", String.valueOf(nFreq));
	}
	
	/**
	 * Switches the volume methods between the voice-call stream and the music stream.
	 */
	public void SetCallState(boolean isCalling)
	{
		mIsCalling = isCalling;
	}
}
