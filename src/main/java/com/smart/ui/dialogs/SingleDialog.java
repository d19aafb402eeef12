/*
 * Turns the parent confirm dialog's list into a single-choice list. Tapping a row clears every
 * item's selected flag, marks the tapped item, and refreshes the adapter so the rows redraw.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.smart.data.CSelectItem;

import java.util.List;

public abstract class SingleDialog extends ConfirmDialog{

	public SingleDialog(Context context, String titleString, String textString, List<CSelectItem> items) {
		super(context, titleString, textString,items);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		unSelectItems();
		((CSelectItem)parent.getItemAtPosition(position)).setSelected(true);
		((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	protected View getCustomView() {
		View v=super.getCustomView();
		// Set after the parent has built the view, which must have assigned mListView by then.
		mListView.setOnItemClickListener(SingleDialog.this);
		return v;
	}

	private void unSelectItems(){
		if(mItems!=null){
			for(CSelectItem item:mItems)
				item.setSelected(false);
		}
	}
}
