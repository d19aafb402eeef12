/*
 * Renders one giving item as a card and lets the user pick a recurrence period and an end date,
 * which are written back into the CGive. show records the recurrence labels and the give, then
 * upgradeElements fills the title, description, social panel, price and period. The give's
 * selected period is an index into supportOptions, and index 0 carries no end date:
 * clearRecurrentOptions resets to it, and showUntilIfPossible shows the end-date row only above
 * it. Period and end-date clicks are handled here through dialogs, and all other clicks are
 * forwarded to the listener.
 */
package com.smart.ui.cells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CGive;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UISocialPanel;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.RecurrentDialog;
import com.smart.utils.CDateUtils;
import com.smart.utils.cache.ImageFetcher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

public class UIGiveCell extends LinearLayout implements View.OnClickListener{

	protected ImageView mImgStatus;	
	protected TextView mTxtTitle;
	protected TextView mTxtText;
	protected UISocialPanel mSocialPanel;
	protected RecyclingImageView mImgIcon;	
	protected TextView mBtnPrice;
	protected TextView mTxtNeeded;
	protected TextView mTxtPeriod;
	protected TextView mTxtUntilDate;

	/**
	 * The give being shown. The dialogs and clearRecurrentOptions change it directly, so the
	 * user's choices are stored on the data object rather than in the view.
	 */
	protected CGive mGive;
	protected LinearLayout mUntilLayout;

	protected OnGiveItemPanelClickListener mOnGiveItemPanelClickListener = null;

	public UIGiveCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGiveItemPanelClickListener(OnGiveItemPanelClickListener l){ mOnGiveItemPanelClickListener = l; }	

	@Override
	protected void onFinishInflate() {
		mImgStatus = (ImageView) findViewById(R.id.imgStatus);
		mTxtTitle = (TextView) findViewById(R.id.txtTitle);
		mTxtText = (TextView) findViewById(R.id.txtText);
		mTxtText.setVisibility(VISIBLE);
		mBtnPrice = (TextView) findViewById(R.id.btnPrice);
		mTxtNeeded = (TextView) findViewById(R.id.txtNeeded);
		mTxtPeriod = (TextView) findViewById(R.id.txtPeriod);
		mTxtUntilDate = (TextView) findViewById(R.id.txtUntilDate);
		mSocialPanel = (UISocialPanel) findViewById(R.id.socialPanel);
		mImgIcon = (RecyclingImageView) findViewById(R.id.imgIcon);
		mUntilLayout = (LinearLayout) findViewById(R.id.untilLayout);

		// The cell itself and most children share one handler. onClick intercepts only the period
		// text and the until row; the rest reach the listener.
		mSocialPanel.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
		this.setOnClickListener(this);
		mUntilLayout.setOnClickListener(this);
		mBtnPrice.setOnClickListener(this);
		mTxtText.setOnClickListener(this);
		mTxtPeriod.setOnClickListener(this);

		super.onFinishInflate();
	}

	/************GIVE********************************************/

	public void show(CGive give, String[] recOptions, ImageFetcher imageFetcher){
		// A null options array means no recurrence is offered, so the period and until rows are
		// hidden.
		if (recOptions != null) {
			supportOptions = recOptions;
			mTxtPeriod.setVisibility(VISIBLE);
		}
		else {
			mUntilLayout.setVisibility(GONE);
			mTxtPeriod.setVisibility(GONE);
		}

		mGive = give;
		upgradeElements(give, imageFetcher);
	}


	/*******inner********************/

	protected void upgradeElements(CGive give, ImageFetcher imageFetcher){

		mTxtTitle.setText(Html.fromHtml(give.getNeed().getName()), TextView.BufferType.SPANNABLE);
		mTxtText.setText(give.getNeed().getDescription() != null ? Html.fromHtml(give.getNeed().getDescription()) : "");
		mSocialPanel.updatePanelWithGive(give);		

		// The placeholder comes from the social panel, so it is read after updatePanelWithGive.
		mImgIcon.setPlaceholderImageRes(mSocialPanel.getStoredDefaultIconRes());

		// These defaults are used when the give has no price: the text "My Gift" in the lite gray
		// color.
		String price = "My Gift"; 
		int giveColor = R.color.gray_lite;
		if (give.getPrice() != null && give.getPrice().length() > 0) {

			try {
				// The price is parsed with US grouping and formatted with its fraction. For
				// example, "1,250.75" is shown as "$1,250.75".
				Number value = NumberFormat.getNumberInstance(Locale.US).parse(give.getPrice());
				
				// A given symbol replaces the dollar sign while keeping US grouping and two
				// decimals. For example, symbol "€" with price "1250.5" shows as "€1,250.50".
				if (give.getSymbol() != null) {
					DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
					DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();

					symbols.setCurrencySymbol(give.getSymbol());
					format.setDecimalFormatSymbols(symbols);
		
					price = format.format(value.doubleValue());
				} else {
					price = NumberFormat.getCurrencyInstance(Locale.US).format(value.doubleValue());
				}

			} catch (ParseException e) {
				// A price that does not begin with a number cannot be parsed and is shown as its
				// raw text instead.
				e.printStackTrace();
				price = give.getPrice();
			}

			// Any non-empty price, formatted or raw, switches to the active color.
			giveColor = R.color.give_active;
		}

		mBtnPrice.setText(price);
		mBtnPrice.setTextColor(getResources().getColor(giveColor));
		mTxtNeeded.setText(give.getNeededAmount());
		// Here visibility stands for whether recurrence is offered, as decided in show.
		if (mTxtPeriod.getVisibility() != GONE){
			// An out-of-range stored index is reset to 0 first, so the lookup below stays inside a
			// non-empty array. With 3 options, a stored 5 becomes option 0.
			if (give.getSelectedPeriod() >= supportOptions.length){
				clearRecurrentOptions();
			}
			mTxtPeriod.setText(supportOptions[give.getSelectedPeriod()].toLowerCase());
			showUntilIfPossible();
		} else {
			clearRecurrentOptions();
		}

		imageFetcher.loadImage(give.getImageUrl(), mImgIcon);
	}  

	/**
	 * Recurrence labels shared by the display, the RecurrentDialog and clearRecurrentOptions. A
	 * give's selected period indexes into this array.
	 */
	protected String[] supportOptions;
	/*********CLICK************************************/	

	@Override
	public void onClick(View v) {		

		// The period text opens a chooser over supportOptions and returns without notifying the
		// listener.
		if (v.getId() == R.id.txtPeriod){				
			new RecurrentDialog(getContext(), supportOptions){
				@Override
				public void onItemSelected(RecurrentDialog dialog, View v, int position, String title) {
					// The previous index is kept to detect a change from option 0 to a recurring
					// one.
					int oldSelectedItem = mGive.getSelectedPeriod();
					mGive.setSelectedPeriod(position);
					mGive.setPeriodKey(title);
					mTxtPeriod.setText(title.toLowerCase());

					// Choosing option 0 drops any end date, since only periods above 0 show one.
					if (position == 0)
						mGive.setExpiredDate(0);	

					showUntilIfPossible();
					
					// The warning appears only on a switch away from option 0 when the give
					// reports that it needs the recurring message. Continue calls parentDismiss
					// and keeps the new period; Cancel resets to option 0 through
					// clearRecurrentOptions.
					if (position != 0 && mGive.needShowRecurringMessage() && oldSelectedItem == 0) {
						// show message
						String giveMsg = "You have already set up recurring donations to this Need. \"CONTINUE\" to change your current settings and begin donating at this new amount and frequency or \"CANCEL\" to make a one-time donation to this Need now";

						new MessageDialog(getContext(), "", giveMsg, "Continue", "Cancel") {
							@Override
							public void OnButtonClick(MessageDialog dialog, View btn) {
								if (btn.getId() == R.id.btnOk)
									dialog.parentDismiss();
								else {
									clearRecurrentOptions();									
								}
							}

							@Override
							public void dismiss() {
								super.dismiss();
							}
						}.showFullscreen();

						// The flag is set as soon as the message opens, before the user answers
						// it.
						mGive.setOneShowMessage(true);
					}
				}
			}.showFullscreen();
			return;
		}

		if (v.getId() == R.id.untilLayout){
			Calendar c = Calendar.getInstance();
			// The picker opens on the stored end date, or on today when none is set (0).
			if (mGive.getExpiredDate() > 0){
				c.setTimeInMillis(mGive.getExpiredDate());
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int dayOfMonth) {
					// A fresh calendar keeps the current time of day, so the stored end date is
					// the chosen day at the moment of picking.
					Calendar c = Calendar.getInstance();

					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, month);
					c.set(Calendar.DATE, dayOfMonth);

					mGive.setExpiredDate(c.getTimeInMillis());
					mTxtUntilDate.setText(CDateUtils.dateToString(CDateUtils.DAY_DD_MMM_YYYY_FORMATTER, c.getTime()));

				}
			}, year, month, day);
			datePicker.setTitle("Choose date");
			datePicker.show();		

			return;
		}

		// Every other click, including one on the cell itself, passes the give and the view to the
		// listener, if one is set.
		if (mOnGiveItemPanelClickListener != null)
			mOnGiveItemPanelClickListener.OnGiveItemPanelClick(mGive, v);
	}

	/**
	 * Resets to option 0 with no end date and hides the until row. The period text stays visible
	 * only when there are options to show.
	 */
	private void clearRecurrentOptions(){
		mUntilLayout.setVisibility(GONE);
		mGive.setSelectedPeriod(0);
		mGive.setExpiredDate(0);

		if (supportOptions != null && supportOptions.length > 0) {
			mTxtPeriod.setVisibility(VISIBLE);
			mGive.setPeriodKey(supportOptions[0]);
			mTxtPeriod.setText(supportOptions[0].toLowerCase());	
		} else { 
			mTxtPeriod.setVisibility(GONE);
		}
	}

	private void showUntilIfPossible(){
		// The until row appears only for a period above 0. It shows the formatted end date, or "no
		// end date" when the date is 0.
		if (mGive.getSelectedPeriod() > 0){
			if (mGive.getExpiredDate() > 0){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mGive.getExpiredDate());
				mTxtUntilDate.setText(CDateUtils.dateToString(CDateUtils.DAY_DD_MMM_YYYY_FORMATTER, c.getTime()));
			} else 
				mTxtUntilDate.setText("no end date");

			mUntilLayout.setVisibility(VISIBLE);

		} else 
			mUntilLayout.setVisibility(GONE);
	}

	//########### listener ###################//

	public interface OnGiveItemPanelClickListener{
		public void OnGiveItemPanelClick(CGive give, View v);
	}

}
