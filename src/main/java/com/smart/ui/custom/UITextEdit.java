/*
 * Adds an editing state to a text field. The state is set on click, focus or keyboard show and
 * cleared on focus loss or keyboard hide, and it is reported to an optional CTextEditListener as
 * begin and end events. Back, or enter when the listener's onShouldReturnEditText agrees, ends
 * editing and hides the keyboard. Focus changes and String text updates shift the field's top
 * margin inside a RelativeLayout parent: animated on focus changes and immediate on setText.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.anim.CAChangeY;
import com.smart.church.R;
import com.smart.utils.CUtils;

public class UITextEdit extends EditText
{
	//================================================
	//Interface
	//================================================
	public interface CTextEditListener
	{
		public boolean onShouldReturnEditText(UITextEdit textEdit, KeyEvent event);
		public void onBeginEditText(UITextEdit textEdit);
		public void onEndEditText(UITextEdit textEdit);
	}
	
	//================================================
	// Private Variables
	//================================================
	private CTextEditListener _listener;
	/**
	 * True while the field is being edited. It also drives cursor visibility and prevents an end
	 * event from being sent without a prior begin.
	 */
	private boolean  _active;
	private boolean _useTrim;	
	
	//================================================
	// Public Methods
	//================================================
	
	public UITextEdit(Context context)
	{
		super(context);
	}

	public UITextEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UITextEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setTextEditListener(CTextEditListener listener)
	{
		_listener = listener;
	}
	
	//================================================
	// Overrides
	//================================================

	@Override
	protected void onFinishInflate()
	{
		// The listeners are installed here, and Android calls this only after inflation from XML,
		// so a field built with the constructors alone has none of this behaviour.
		_active = false;
		
		//trap enter and back key events
		this.setOnKeyListener(new View.OnKeyListener()
		{
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
            	boolean state = false;
            	
            	// The listener sees every key event, down and up. Its answer decides whether enter
            	// ends editing, and it is also returned as whether the event was consumed.
            	if (_listener != null)
            		state = _listener.onShouldReturnEditText(UITextEdit.this, event);
            	
            	if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_ENTER && state)))
            	{
            		if(_listener != null && _active)
            			_listener.onEndEditText(UITextEdit.this);
            		
            		hideSoftKeyboard();
            	}
            	
            	return state;
            }
        });
		this.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
                if (!_active)
                {
                	_active = true;
                	setCursorVisible(_active);
                	
					if(_listener != null)
						_listener.onBeginEditText(UITextEdit.this);
                }
			}
		});
		
		this.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(_useTrim)
					trim();
				
            	// Saved before being overwritten so end is reported only if editing had begun.
            	// trim() runs first, so the listener sees the text after trimming.
            	boolean wasActive = _active;
            	_active = hasFocus;
            	setCursorVisible(_active);
            	
            	if(_listener != null)
            	{
            		if (hasFocus)
						_listener.onBeginEditText(UITextEdit.this);
            		else if (wasActive)
            			_listener.onEndEditText(UITextEdit.this);
            	}
        		scale(hasFocus,true);
				
			}
		});
		
		super.onFinishInflate();
	}
	
	public void setUseTrim(boolean use)
	{
		_useTrim = use;
	}
	
	public void trim()
	{
		// Passing a BufferType selects the TextView overload, so the String setText below and its
		// margin update are not triggered.
		setText(CUtils.valueOf(this),TextView.BufferType.NORMAL);
	}
	// set string text and set margin in layout textfield
	public void setText(String s)
	{
		super.setText(s);
		// Snaps the margin without animation, using isFocusable() rather than current focus as the
		// focus flag.
		scale(isFocusable(),false);
	}
	
	public void showSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		
		_active = true;
		setCursorVisible(_active);
	}
	
	public void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) (getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		
		_active = false;
		setCursorVisible(_active);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Sends the key through the view's normal dispatch, including the OnKeyListener above,
		// before the input method handles it; keyCode is not used.
		return super.dispatchKeyEvent(event);
	}
	
	public boolean isEmpty()
	{
		return getText() == null || getText().length() == 0;
	}
	
	// move the field down by the top margin while it has focus or text
	public void scale(boolean focus,boolean animated)
	{
		if (getParent() != null)
		{
			if (getParent() instanceof RelativeLayout)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
				int h = (int)getResources().getDimension(R.dimen.textfield_margin_top);
				
				int finalY = 0;
				int initY = 0;
				
				// Cases for margin h: focused and empty animates from 0 to h; focused with text
				// stays at h; unfocused and empty animates from h to 0; unfocused with text stays
				// at h. Without animation, both empty cases give 0.
				if (focus)
				{
					if (isEmpty())
					{
						if (animated)
							finalY = h;
					}
					else
					{
						finalY = h;
						initY = h;
					}
				}
				else
				{
					if (isEmpty())
					{
						if (animated)
							initY = h;
					}
					else
					{
						finalY = h;
						initY = h;
					}
				}
				
				// The animated path runs a 300 ms CAChangeY animation and leaves the layout params
				// unchanged; only the immediate path writes topMargin.
				if (animated)
				{
					Animation	anim = new CAChangeY(this,initY,finalY);
		            anim.setDuration(300);
		            startAnimation(anim);	
				}
				else
				{
					params.topMargin = finalY;
					setLayoutParams(params);
				}
			}
		}
	}
	

}
