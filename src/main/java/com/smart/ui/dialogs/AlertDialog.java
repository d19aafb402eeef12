/*
 * Shows a single-button message popup built on CNotify. The title, text and optional button label
 * given at construction are bound into the inflated layout each time the content view is built.
 * Pressing the button runs the onDialogDismiss hook before closing.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CSelectItem;

import java.util.List;

public class AlertDialog extends CNotify {

    private TextView mButton;
    private String mTitle, mText, mButtonLabel;
    
    protected List<CSelectItem> mItems;
    protected ListView mListView;

    public AlertDialog(Context context, String title, String text) {
        this(context, title, text, null);
    }

    public AlertDialog(Context context, String title, String text, String buttonText) {
        super(context);
        mTitle = title;
        mText = text;
        mButtonLabel = buttonText;
        setAnimationStyle(R.style.anim_popup_request);
        // Enabling native back lets CNotify attach a background when showing, so the popup can be
        // closed by back or an outside touch.
        setDisableNativeBack(false);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.dialog_alert, null);
        mButton = (TextView) v.findViewById(R.id.btnOk);
        // A null label keeps the button text from the layout.
        if (mButtonLabel != null)
            mButton.setText(mButtonLabel);
        mButton.setOnClickListener(mOnClick);
        // An empty or null title hides the title view entirely instead of leaving a blank line.
        v.findViewById(R.id.txtTitle).setVisibility(mTitle == null || mTitle.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(mTitle);
        ((TextView) v.findViewById(R.id.txtText)).setText(mText);
        return v;
    }

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDialogDismiss();
            dismiss();
        }
    };

    public void onDialogDismiss() {
        // optional override
    }

}
