/*
 * Routes soft-keyboard input to a CTopWnd: editor actions and committed text go to the window's
 * handlers and are reported as handled, with BaseInputConnection behavior used only when the
 * window is null; private commands are just logged and accepted.
 */
package com.synoria;

import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

public class CTopWndInputConnection extends BaseInputConnection {
    final private static String TAG = "zorro";

    final private CTopWnd mTopWnd;
	
    public CTopWndInputConnection(CTopWnd targetView) {
        // true asks BaseInputConnection for a full editor connection.
        super(targetView, true);
        mTopWnd = targetView;
    }
	
    @Override
    public boolean performEditorAction(int actionCode) {
        if (mTopWnd == null) {
            return super.performEditorAction(actionCode);
        } else {
        	mTopWnd.performActionFromIME(actionCode);
            return true;
        }
    }
	
    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        Log.i(TAG, "performPrivateCommand");
    	return true;
    }
    
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        Log.i(TAG, "commitText");
        if (mTopWnd == null) {
            return super.commitText(text, newCursorPosition);
        } else {
        	mTopWnd.InputStringFromIME(text.toString());
            return true;
        }
    }
}
