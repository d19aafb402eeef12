/*
 * Multi-choice selector field that remembers a list of chosen items, pre-marks matching entries
 * before opening a fullscreen confirm dialog, and shows the chosen values as text. Selection comes
 * in through setSelectedItems or through the dialog callback, and both paths rebuild the text via
 * upgradeTextWithSelectedItems, which falls back to clear() on an empty list. mSelectedItems is
 * shared by show, the callback, getSelcetedItems and clear, and is null after any clear.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.smart.data.CSelectItem;
import com.smart.data.CValue;
import com.smart.ui.dialogs.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class UISelectMultiple extends UISelector 
{
	private List<CSelectItem> mSelectedItems = null;
	
	public UISelectMultiple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setSelectedItems(List<CSelectItem> items)
	{
		if (mSelectedItems == null)
			mSelectedItems = new ArrayList<CSelectItem>();
		
		// Copies the entries into the owned list; if items is empty, upgradeTextWithSelectedItems
		// then calls clear(), which sets mSelectedItems back to null.
		mSelectedItems.clear();
		for (CSelectItem si : items)
		{
			mSelectedItems.add(si);
		}
		
		this.upgradeTextWithSelectedItems(items);
	}
	
	public void show(String title, String staticTitle, List<CSelectItem> items)
	{
		if (mSelectedItems != null && items != null)
		{
			for (CSelectItem si : mSelectedItems)
			{
				for (CSelectItem list_si : items)
				{
					// Entries match only when both hold a CValue whose ids are equal ignoring
					// case; the break stops at the first match for each stored item, and entries
					// already marked stay marked.
					if (si.getData() instanceof CValue && list_si.getData() instanceof CValue)
					{
						CValue v1 = (CValue)si.getData();
						CValue v2 = (CValue)list_si.getData();
						if (v1.getId().equalsIgnoreCase(v2.getId()))
						{
							list_si.setSelected(true);
							break;
						}
					}
				}
			}
		}
		
		ConfirmDialog dialog = new ConfirmDialog(this.getContext(), title, staticTitle, items)
		{
			@Override
			public void OnItemsSelected(List<CSelectItem> items)
			{
				// Keeps the list object the dialog hands back, replacing the one built by
				// setSelectedItems.
				mSelectedItems = items;
				upgradeTextWithSelectedItems(items);
			}
			
		};
		
		dialog.showFullscreen();
	}
	
	private void upgradeTextWithSelectedItems(List<CSelectItem> items)
	{
		if (items == null || items.isEmpty())
		{
			this.clear();
			return;
		}
		
		StringBuilder txtItems = new StringBuilder();
		
		int numSelectedItems = items.size();
		CSelectItem item = null;
		boolean hasValue = false;
		
		for (int i = 0; i < numSelectedItems; i++)
		{
			item = items.get(i);
		
			if (item.getData() instanceof CValue)
			{
				this.setText(((CValue)item.getData()).getValue());
				
				if (hasValue)
					txtItems.append(",").append("\n");
				// Values of CValue items are joined with a comma and a newline, so Red and Blue
				// give "Red,\nBlue"; other items are skipped, and a list with no CValue ends with
				// empty text.
				txtItems.append(((CValue)item.getData()).getValue());
				hasValue = true;
			}
		}
		
		this.setText(txtItems.toString());
	}
	
	public void show(int titleId, int staticTitleId, List<CSelectItem> items)
	{
		String title = getContext().getResources().getString(titleId);
		String staticTitle = getContext().getResources().getString(staticTitleId);
		
		this.show(title, staticTitle, items);
	}
	
	public List<CSelectItem> getSelcetedItems()
	{
		return mSelectedItems;
	}
	
	@Override
	public void clear()
	{
		this.mSelectedItems = null;
		super.clear();
	}
}
