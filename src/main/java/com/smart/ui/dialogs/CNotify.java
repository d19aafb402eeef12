/*
 * Base class for the app's popups. Subclasses supply their content through getCustomView, and both
 * show methods rebuild that content on each call, size it, and make it focusable and touchable.
 * They then display it either at a gravity offset or filling the screen below the status bar. A
 * flag decides whether a placeholder background is installed, which is what lets the popup respond
 * to back presses and outside touches.
 */
package com.smart.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class CNotify extends PopupWindow {

    private Context _context;
    /**
     * Defaults to true, so no placeholder background is set unless a subclass turns this off.
     */
    private boolean mDisableNativeBack = true;
    
    public CNotify(Context context) {
        super(context);
        _context = context;
    }

    protected abstract View getCustomView();

    public Context getContext() {
        return _context;
    }

    public void showAtLocation(int gravity, int x, int y)
    {
        setBackgroundDrawable(null);
        View v = getCustomView();
        setContentView(v);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        if (!mDisableNativeBack && getBackground() == null)
            setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        showAtLocation(v, gravity, x, y);
    }

    public void showFullscreen()
    {
        setBackgroundDrawable(null);
        View v = getCustomView();
        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        if (!mDisableNativeBack && getBackground() == null)
            setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        showAtLocation(v, Gravity.CENTER, 0, getStatusBarHeight());
    }

    public boolean isDisableNativeBack() {
        return mDisableNativeBack;
    }

    public void setDisableNativeBack(boolean disableNativeBack) {
        this.mDisableNativeBack = disableNativeBack;
    }
    
    /**
     * Reads the top of the window's visible frame, which is the status bar height when the bar is
     * shown; the context must be an Activity or the cast throws.
     */
    protected int getStatusBarHeight()
    {
        Rect rectangle = new Rect();
        Window window = ((Activity)getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }
}
