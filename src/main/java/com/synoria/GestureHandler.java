/*
 * Turns raw touch events into commands for the top window. Taps, double taps, drags and releases
 * go to HandleMouse as codes 1, 3, 4 and 2. Two-finger movement is first classified as zoom,
 * rotate or pan and then sent as gesture codes. judgeGesture does the classifying while mState is
 * E_NONE, comparing current finger positions with anchors stored when the first and second fingers
 * touched. After that, refreshGesture computes a parameter on each move until it gives 0 or a
 * finger lifts, which sends the stop code. setTopWnd must be called before any event, because
 * every path uses mTopWnd.
 */
package com.synoria;

import android.util.FloatMath;
import android.view.MotionEvent;

public class GestureHandler 
{
	/**
	 * Divisors that turn raw changes into comparable fractions: 18 degrees of rotation gives 0.1,
	 * and a 48 px spacing change against ZOOM_LIMIT 480 also gives 0.1.
	 */
	private static final int ROTATE_LIMIT = 180;
	/**
	 * A move counts toward choosing zoom or rotate only when its larger fraction exceeds this.
	 */
	private static final float VALID_MIN = 0.03f;
	/**
	 * In dp and scaled by screen DPI / 160, so at 320 dpi the limit is 60 px.
	 */
	private static final float DOUBLE_CLICK_MAX_DIST = 30.0f;
	private static final int E_NONE = 0;
	private static final int E_ZOOMING = 1;
	private static final int E_ROTATING= 2;
	private static final int E_PANNING = 3;
	private static final int E_GESTURE_START = 4;
	/**
	 * E_GESTURE_START+E_STOP gives stop code 8.
	 */
	private static final int E_STOP = 4;
	/**
	 * A gesture is chosen only after more than this many qualifying moves, that is, on the sixth.
	 */
	private static final int JUDGE_TIMES = 5;
	/**
	 * Pixels each finger must move vertically before two fingers count as a pan.
	 */
	private static final int PAN_Y_MIN = 5;
	private int ZOOM_LIMIT = 480;
	/**
	 * Raised on each pointer down and set back to 1 by ACTION_DOWN and reset; a pointer up does
	 * not lower it.
	 */
	private int mTouchPointers = 1;
	/**
	 * Anchor A is the first finger's down position and B the second's. All deltas, spacings and
	 * angles are measured from them, and they stay fixed during a gesture.
	 */
	private float mPointAx = 0;
	private float mPointAy = 0;
	private float mPointBx = 0;
	private float mPointBy = 0;
	private CTopWnd mTopWnd;
	/**
	 * Intersection set by calcIntersection and used by calcAngle as the rotation centre.
	 */
	private float mRotateCrossX = 0;
	private float mRotateCrossY = 0;
	private float mLastClickX = 0;
	private float mLastClickY = 0;
	private int mState = 0;
	private int mJudgeTimes = 0;
	private long mClickTime = 0;
	private boolean mIsMoving = false;
	public boolean onTouchEvent(final MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
            long time = event.getDownTime();
            // The first tap (mClickTime 0) is always a plain press. Later taps become double-click
            // code 3 only within 500 ms of the previous down, with one pointer, and within maxDist
            // on both axes.
            if (mClickTime == 0) {
            	mTopWnd.HandleMouse(1, ((int)event.getX()), ((int)event.getY()), 1);
            } else {
	            float screenDpi = mTopWnd.JavaGetScreenDPI();
	            float maxDist = DOUBLE_CLICK_MAX_DIST * screenDpi / 160.0f;//30dp			       
	            if (time - mClickTime < 500
	            && mTouchPointers == 1
	            && Math.abs(event.getX() - mLastClickX) < maxDist
	            && Math.abs(event.getY() - mLastClickY) < maxDist)
	            {
	            	mTopWnd.HandleMouse(3, ((int)event.getX()), ((int)event.getY()), 1);
	            }
	            else
	            {
	            	mTopWnd.HandleMouse(1, ((int)event.getX()), ((int)event.getY()), 1);
	            }	
            }
            mClickTime = time;
            
            mTouchPointers = 1;
            mLastClickX = event.getX();
            mLastClickY = event.getY();
            setFirstPoint(event.getX(), event.getY());
            mState = E_NONE;
            mJudgeTimes = 0;
            break;
		}

		case MotionEvent.ACTION_POINTER_DOWN:
		{
			mTouchPointers++;
			// Only the second pointer sets anchor B and sends code 0 at the primary position;
			// third and later pointers only raise the count.
			if (mTouchPointers == 2)
			{
				setSecondPoint(event.getX(1), event.getY(1));
				mTopWnd.HandleMouse(0, (int) event.getX(), (int) event.getY(), 1);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		{
			// The count still includes the lifting finger, so this fires when going from two
			// fingers to one. E_STOP then blocks further gestures until the next ACTION_DOWN.
			if (event.getPointerCount() <= 2)
			{
				mState = E_STOP;
				mTopWnd.HandleMouse(E_GESTURE_START+E_STOP, 0, 0, E_STOP);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{			
			if (mTouchPointers == 1)
        	{
				mIsMoving = true;
				mTopWnd.HandleMouse(4, (int) event.getX(), (int) event.getY(), 1);
        	}
			else if (event.getPointerCount() >= 2)	
			{
				if (mState == E_NONE)
				{
					judgeGesture(event);
				}
				else if (mState != E_STOP)
				{
					// The gesture code is E_GESTURE_START plus the state: 5 for zoom, 6 for
					// rotate, 7 for pan. A parameter of 0 ends the gesture instead.
					if (mState == E_ZOOMING || mState == E_ROTATING || mState == E_PANNING)
					{
						int gesturePara = refreshGesture(event);
						if (gesturePara != 0)
						{
							mTopWnd.HandleMouse(E_GESTURE_START+mState, gesturePara, 0, mState);
							
						}
						else
						{
							mState = E_STOP;
							mTopWnd.HandleMouse(E_GESTURE_START+E_STOP, 0, 0, E_STOP);
						}
					}
				}
			}			
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both up and cancel send release code 2 and clear the anchors; mState is left for the
			// next ACTION_DOWN to reset.
			mTopWnd.HandleMouse(2, (int) event.getX(), (int) event.getY(), 0);
			reset();
			mIsMoving = false;
			break;
		default:
			break;
		}
    	return true;
	}
	
	public void setTopWnd(CTopWnd topWnd)
	{
		mTopWnd = topWnd;
	}
	
	public void reset(){
		mTouchPointers = 1;
		setFirstPoint(0,0);
		setSecondPoint(0,0);
	}
	
	public void setFirstPoint(float ax, float ay){
		mPointAx = ax;
		mPointAy = ay;
	}
	
	public void setSecondPoint(float bx ,float by){
		mPointBx = bx;
		mPointBy = by;
	}

	public boolean judgeGesture(MotionEvent event){
		boolean bJudge = false;
		if(mTouchPointers>=2){
			refreshPan(event);
			// refreshPan may have just set E_PANNING. That ends classification on the next move,
			// unless this same call reaches the count and picks zoom or rotate below.
			if(mState == E_PANNING){
				mJudgeTimes++;
				if(mJudgeTimes > JUDGE_TIMES){
					bJudge = true;
					return bJudge;
				}
			}
			float fZoom = 0, fRotate = 0;
			
			if(mTopWnd.IsAllowZoom()){
				refreshZoom(event);
				// Change in spacing from the anchors: fingers 200 px apart at the anchors and 260
				// px now give 60 / 480 = 0.125, which is above VALID_MIN.
				float curSlop = spaceCur(event) - spaceOld();
				if(curSlop != 0){
					fZoom = Math.abs(curSlop/ZOOM_LIMIT);
				}
			}
			
			if(mTopWnd.IsAllowRotate()){
				int curDelta = refreshRotate(event);
				if(Math.abs(curDelta) > 0){
					fRotate = Math.abs((float)curDelta/ROTATE_LIMIT);
				}
			}
			
			// mJudgeTimes is not reset by moves that fall short. Zoom wins only when strictly
			// larger, so ties go to rotation.
			if(Math.max(fZoom, fRotate)>VALID_MIN)
			{
				mJudgeTimes++;
				if(mJudgeTimes > JUDGE_TIMES){
					if( fZoom > fRotate){
						bJudge = true;
						mState = E_ZOOMING;
					}
					else {
						bJudge = true;
						mState = E_ROTATING;		
					}
					mJudgeTimes = 0;
					return bJudge;
				}
			}
			
		}else{
			//pan
			if(event.getPointerCount() > 2){
				if(mTopWnd.IsAllowPan()){
					int delta = refreshPan(event);
					if(Math.abs(delta)>0){
						bJudge = true;
						mState = E_PANNING;
					}
				}
			}
		}
		return bJudge;
	}
	
	/**
	 * Returns 0 with fewer than two pointers or in any other state, and the caller treats 0 as the
	 * end of the gesture.
	 */
	public int refreshGesture(MotionEvent event){
		int para = 0;
		if(mTouchPointers > 1)
		{
			if(event.getPointerCount() >= 2 && mState == E_ZOOMING){
				para = refreshZoom(event);
			}else if(event.getPointerCount() >= 2 && mState == E_ROTATING){
				para = refreshRotate(event);
			}else if(event.getPointerCount() >= 2 && mState == E_PANNING){
				para = refreshPan(event);
			}
		}
		
		return para;
	}
	
	private int refreshZoom(MotionEvent event){
		int curZoom =0;
		float old = spaceOld();
		float cur = spaceCur(event);
		// && binds tighter than ||, so the ratio is computed when both spacings are nonzero or
		// while not yet zooming. It is a percentage of the anchor spacing, e.g. 300 / 200 gives
		// 150.
		if(old != 0 && cur != 0 || mState != E_ZOOMING)
		{
			curZoom =  (int) (cur/old*100);
		}else{
			mState = E_STOP;
		}
		return curZoom;
	}
	
	private int refreshRotate(MotionEvent event)
	{
		int roll = 0;
		// While rotating, parallel lines or fingers turning in opposite directions stop the
		// gesture; during classification neither stops it.
		if(!calcIntersection(mPointAx, mPointAy, mPointBx, mPointBy, event.getX(0), event.getY(0), event.getX(1), event.getY(1)) && mState == E_ROTATING)
		{
			mState = E_STOP;
			roll = 0;
		}
		else
		{
			float fa = calcAngle(mPointAx, mPointAy, event.getX(0), event.getY(0));
			float fb = calcAngle(mPointBx, mPointBy, event.getX(1), event.getY(1));
			if(fa*fb<0 && mState == E_ROTATING)
			{
				mState = E_STOP;
				roll = 0;
			}
			else
			{
				// The finger angle with the larger magnitude, in degrees, truncated toward zero.
				roll = (int)(Math.abs(fa)>Math.abs(fb)?fa:fb);
			}
		}
		return roll;
	}
	
	private int refreshPan(MotionEvent event){
		int panCount = 0;
		if(mTopWnd.IsAllowPan()){
			// The pan parameter is the first finger's vertical offset from its anchor, e.g. 40 px
			// down gives 40.
			int ayDelta = (int) (event.getY(0) - mPointAy);
			int axDelta = (int) (event.getX(0) - mPointAx);
			int byDelta = (int) (event.getY(1) - mPointBy);
			int bxDelta = (int) (event.getX(1) - mPointBx);
			panCount = ayDelta;

			if(mState == E_NONE)
			{
				// Both fingers must move mostly vertically, in the same direction (positive
				// product), each by more than PAN_Y_MIN.
				if(Math.abs(ayDelta)>Math.abs(axDelta) 
				&& Math.abs(byDelta)>Math.abs(bxDelta)
				&& ayDelta*byDelta>0
				&& Math.abs(ayDelta)>PAN_Y_MIN
				&& Math.abs(byDelta)>PAN_Y_MIN)
				{
					mState = E_PANNING;
				}
			}
		}
		return panCount;
	}
	
	private float spacing(float ax, float ay,float bx, float by) {  
		float x = ax - bx;  
		float y = ay - by;  
		return FloatMath.sqrt(x * x + y * y);  
	}  
	
	private float spaceOld(){
		return spacing(mPointAx, mPointAy, mPointBx, mPointBy);
	}
	
	private float spaceCur(MotionEvent event){
		return spacing(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}
	
	/**
	 * Intersects the line through anchors A and B with the line through the current two fingers; t
	 * is the position along the anchor line. A near-zero k means the lines are parallel, so it
	 * returns false and leaves the centre unchanged.
	 */
	private boolean calcIntersection(float a1, float a2, float a3, float a4, float b1, float b2, float b3, float b4) {  
		float d = (a2 - b2) * (b3 - b1) - (a1 - b1) * (b4 - b2);  
		float k = (a3 - a1) * (b4 - b2) - (a4 - a2) * (b3 - b1);  
		if (Math.abs(k) < 0.00000001) {  
			return false;  
		}  
		float t = d / k;  
		mRotateCrossX = a1 + t * (a3-a1);  
		mRotateCrossY = a2 + t * (a4-a2);  
		return true;  
	}
	
	/**
	 * Gives the signed angle from centre→old to centre→new using the cross and dot products of
	 * unit vectors.
	 */
	private float calcAngle(float ax, float ay, float bx, float by){
		// 第一步: 两点的坐标值分别减去交点的坐标值  
		float sin, cos, x1, y1, x2, y2, angle;
        x1 = ax - mRotateCrossX;
        y1 = ay - mRotateCrossY;
        x2 = bx - mRotateCrossX;
        y2 = by - mRotateCrossY;
        //鼠标点和旋转中心都成为原点

        float a = FloatMath.sqrt(x1 * x1 + y1 * y1);
        float b = FloatMath.sqrt(x2 * x2 + y2 * y2);
        x1 /= a;y1 /= a;//将旋转中心--鼠标点的距离变为单位向量
        x2 /= b;y2 /= b;
        sin = x1 * y2 - y1 * x2;
        cos = x1 * x2 + y1 * y2;
        // Clamped because rounding can push the product just outside the domain of asin.
        if (sin < -1)sin = -1;
        if (sin > 1)sin = 1;
        angle = (float) (Math.asin(sin));
        // asin covers only ±90 degrees, so a negative cosine moves the angle into the far half:
        // sin 0.5 gives 30 degrees, mapped to 150.
        if (cos < 0)
        {
            if (angle >= 0) angle = (float) (Math.PI - angle);
            else angle = -(float) (Math.PI + angle);
        }
        //angle 的取值范围为+-180度
        angle = (float) (angle * 180 / Math.PI);
        return angle;
	}
}
