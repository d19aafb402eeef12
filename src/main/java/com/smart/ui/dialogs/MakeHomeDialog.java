/*
 * Two-button confirmation popup that reuses the confirm layout without its list. The title and
 * text are bound on each build. Both OK and Cancel are forwarded to the abstract OnItemClick with
 * the clicked view before closing, so subclasses tell them apart by view id.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.church.R;

public abstract class MakeHomeDialog extends CNotify {

    private String mTitle, mText;
    protected ListView mListView;
    
    public abstract void OnItemClick(View v);
            
    public MakeHomeDialog(Context context, String title, String text) {
        super(context);
        mTitle = title;
        mText = text;
        // Native back is left disabled, so CNotify installs no background for this popup.
        setAnimationStyle(R.style.anim_popup_request);
    }

    @Override
    protected View getCustomView() {

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.dialog_confirm, null);
        v.findViewById(R.id.btnCancel).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnOk).setOnClickListener(mOnClick);
        ((TextView)v.findViewById(R.id.txtTitle)).setText(mTitle);
        ((TextView)v.findViewById(R.id.txtText)).setText(mText);
        return v;
    }

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) 
        {
            OnItemClick(v);
            dismiss();
        }
    };

}
