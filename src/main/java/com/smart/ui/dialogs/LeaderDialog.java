/*
 * Fullscreen popup showing the static leader layout with no bound data or click handling; the
 * animation style is applied after the base class has shown it.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.smart.church.R;

public class LeaderDialog extends CNotify {

    public LeaderDialog(Context context) {
        super(context);
    }

    @Override
    public void showFullscreen() {
        super.showFullscreen();
        setAnimationStyle(R.style.anim_popup_request);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.dialog_leader, null);
        return v;
    }
}
