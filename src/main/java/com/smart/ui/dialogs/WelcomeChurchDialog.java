/*
 * Shows a welcome popup with an optional title and church name and three buttons leading to news,
 * followers and events. Each button tap is routed by view id to the matching IWelcomeChurchActions
 * method, and then the popup closes. With no listener set, a tap only closes it. The listener is
 * read at tap time, so it can be set after construction or after the view is built.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.church.R;

public class WelcomeChurchDialog extends CNotify {
	private String mTxtTitleString = null;
	private String mTxtChurchString = null;
	private IWelcomeChurchActions mChurchActionsListener;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mChurchActionsListener == null) {
				dismiss();
			} else {
				// Ids other than the three buttons call nothing but still dismiss.
				int id = v.getId();
				if (id == R.id.btnGoToNews) {
					mChurchActionsListener.OnGoToNews();
				} else if (id == R.id.btnGoToFollowers) {
					mChurchActionsListener.OnGoToFollowers();
				} else if (id == R.id.btnGoToEvents) {
					mChurchActionsListener.OnGoToEvents();
				}
				dismiss();
			}
		}
	};

	public WelcomeChurchDialog(Context context, String titleString, String churchString) {
		super(context);
		
		mTxtTitleString = titleString;
		mTxtChurchString = churchString;
		setAnimationStyle(R.style.anim_popup_request);
	}

	@Override 
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_welcome_church, null);

		v.findViewById(R.id.btnGoToNews).setOnClickListener(mClickListener);
		v.findViewById(R.id.btnGoToFollowers).setOnClickListener(mClickListener);
		v.findViewById(R.id.btnGoToEvents).setOnClickListener(mClickListener);
		
		TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
		TextView txtChurch = (TextView)v.findViewById(R.id.txtChurchName);

		// Null or empty strings remove their text view from layout.
		txtChurch.setVisibility(mTxtChurchString == null || mTxtChurchString.length() <= 0? View.GONE : View.VISIBLE);
		txtTitle.setVisibility(mTxtTitleString == null || mTxtTitleString.length() <= 0? View.GONE : View.VISIBLE);
		
		txtTitle.setText(mTxtTitleString);
		txtChurch.setText(mTxtChurchString);			
		
		return v;
	}

	public IWelcomeChurchActions getChurchActionsListener() {
		return mChurchActionsListener;
	}

	public void setChurchActionsListener(IWelcomeChurchActions churchActionsListener) {
		this.mChurchActionsListener = churchActionsListener;
	}


	
	/**
	 * Callbacks for the three buttons; each is called before the popup is dismissed.
	 */
	public interface IWelcomeChurchActions {
		void OnGoToNews();
		void OnGoToFollowers();
		void OnGoToEvents();
	}

}
