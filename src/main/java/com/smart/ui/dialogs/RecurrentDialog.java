/*
 * Shows a popup with one tappable row per string in items and passes the chosen row's index and
 * text to onItemSelected. A single listener handles both the rows and the cancel button. It always
 * dismisses first, then reports only when the tapped view is a UIDialogItem.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.ui.cells.UIDialogItem;

public abstract class RecurrentDialog extends CNotify
{
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RecurrentDialog.this.dismiss();
			if (v instanceof UIDialogItem){
				UIDialogItem di = (UIDialogItem)v;
				// Relies on each row's getIndex returning the i given to show, so the lookup in
				// items stays in range and matches the row.
				onItemSelected(RecurrentDialog.this, v, di.getIndex(), items[di.getIndex()]);
			}
		}
	};
	
	private String[] items;
	
	public RecurrentDialog(Context context, String[] items) {
		super(context);
		
		this.items = items;
		
		setAnimationStyle(R.style.anim_popup_request);
		setDisableNativeBack(false);
	}

	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_recurrent, null);
		
		LinearLayout itemsLayout = (LinearLayout)v.findViewById(R.id.itemsLayout);
		itemsLayout.removeAllViews();
		if (items != null && items.length > 0){
			for (int i=0; i<items.length; i++){
				UIDialogItem item = (UIDialogItem)LayoutInflater.from(getContext()).inflate(R.layout.cell_dialog_item, itemsLayout, false);
				// The third flag is true for every row but the last; with three items it is true,
				// true, false.
				item.show(items[i], i, i<items.length-1);
				item.setOnClickListener(mClickListener);
				itemsLayout.addView(item);
			}
		}
		v.findViewById(R.id.btnCancel).setOnClickListener(mClickListener);
		return v;
	}
	
	public abstract void onItemSelected(RecurrentDialog dialog, View button, int itemIndex, String itemName);
}
