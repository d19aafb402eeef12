/*
 * Drop-down filter menu anchored under a tool button. The chosen filter is stored as the clicked
 * button's view id in the tool button's tag. That tag is read back the next time the menu is built
 * to put a check mark on the same button. show marks the tool button selected while the menu is
 * open and dismiss clears it; a click stores the id, reports it through onFilteIndexSelected and
 * closes.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.smart.church.R;

public abstract class FilterDialog extends CNotify {

    public FilterDialog(Context context, View toolButton) {
        super(context);
        mToolButton = toolButton;
        setAnimationStyle(R.style.anim_popup_filter);
    }

    private View mToolButton = null;

    public abstract void onFilteIndexSelected(int filterIndex);

    @Override
    protected View getCustomView() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.dialog_filter, null);
        v.findViewById(R.id.btnMyConnection).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnNewRequests).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnSentRequests).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnNotConnected).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnAll).setOnClickListener(mOnClick);

        // The tag is a view id rather than a position, so it can be passed straight to
        // findViewById; with no stored choice, New Requests is marked by default.
        if (mToolButton != null && mToolButton.getTag() != null && mToolButton.getTag() instanceof Integer)
        {
            Integer filterIndex = (Integer) mToolButton.getTag();
            updateMark((Button) v.findViewById(filterIndex));
        }
        else
            updateMark((Button)v.findViewById(R.id.btnNewRequests));
            
        return v;
    }

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (mToolButton != null)
                mToolButton.setTag(v.getId());
            onFilteIndexSelected(v.getId());
            dismiss();
        }
    };

    public void show() {
        if (mToolButton != null) {
            mToolButton.setSelected(true);
            int[] loc = new int[2];
            mToolButton.getLocationOnScreen(loc);
            // Places the menu slightly above the button's lower edge: with the button at screen y
            // 200 and getBottom 60, y = 200 + 60 - 10 = 250.
            int y = loc[1] + mToolButton.getBottom() - (mToolButton.getBottom() / 6);
            showAtLocation(Gravity.TOP | Gravity.LEFT, loc[0], y);
        } else {
            // Without an anchor there is nothing to position against, so the popup is closed
            // instead of shown.
            dismiss();
        }
    }

    @Override
    public void showAtLocation(int gravity, int x, int y) {
        setBackgroundDrawable(null);

        View v = getCustomView();
        setContentView(v);
        // Unlike the base version, the menu spans the full width and always gets a background,
        // regardless of the native back flag.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Required for dismissal when touched off the menu
        if (getBackground() == null)
            setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeResource(getContext().getResources(), R.drawable.empty)));
        setOutsideTouchable(true);
        setTouchable(true);
        showAtLocation(v, gravity, x, y);
    }

    private void updateMark(Button btn) {
        if (btn != null) {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_mark, 0, 0, 0);
        }

    }

    @Override
    public void dismiss() {
        if (mToolButton != null) {
            mToolButton.setSelected(false);
        }
        super.dismiss();
    }
}
