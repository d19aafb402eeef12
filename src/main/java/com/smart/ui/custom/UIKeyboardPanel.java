/*
 * Provides a row of previous, done and next buttons that report a KeyboardAction to one optional
 * listener. onFinishInflate attaches one shared click handler to whichever of the three buttons
 * exist, and the handler maps the clicked button's id to its action.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.smart.church.R;

public class UIKeyboardPanel extends LinearLayout{

	private IKeyboardActionListener mListener = null;
	
	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			
			// Clicks before a listener is set, or from any other view, are ignored.
			if(mListener != null){
				switch (id) {
				case R.id.btnDone:
					mListener.OnKeyboardActionSelected(KeyboardAction.DONE);
					break;
				case R.id.btnNext:
					mListener.OnKeyboardActionSelected(KeyboardAction.NEXT);
					break;
				case R.id.btnPrev:
					mListener.OnKeyboardActionSelected(KeyboardAction.PREV);
					break;
				default:
					break;
				}
			}
		}
	};
	
	public UIKeyboardPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setKeyboardActionListener(IKeyboardActionListener listener){
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		
		// Each button is optional; a layout missing one simply leaves it unwired.
		Button btn = (Button)findViewById(R.id.btnPrev);
		if(btn != null)
			btn.setOnClickListener(mOnClick);
		
		btn = (Button)findViewById(R.id.btnDone);
		if(btn != null)
			btn.setOnClickListener(mOnClick);
		
		btn = (Button)findViewById(R.id.btnNext);
		if(btn != null)
			btn.setOnClickListener(mOnClick);
		
		super.onFinishInflate();
	}
	
	public static interface IKeyboardActionListener{
		void OnKeyboardActionSelected(KeyboardAction action);
	}
	
	public enum KeyboardAction{
		PREV,
		DONE,
		NEXT
	}
}
