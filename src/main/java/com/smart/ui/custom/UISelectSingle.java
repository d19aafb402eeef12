/*
 * Single-choice selector field that keeps at most one chosen item as the first entry of a list,
 * pre-marks it in a fullscreen single-choice dialog, and shows its label. The label comes from a
 * CValue's value or from the name of a CCountryState or CCountry; any other data type leaves the
 * text as it was. setSelectedItem and the dialog callback both write mSelectedItems,
 * getSelcetedItem reads entry zero, and clear() resets it to null before the base class clears the
 * view.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.smart.data.CCountry;
import com.smart.data.CCountryState;
import com.smart.data.CSelectItem;
import com.smart.data.CValue;
import com.smart.ui.dialogs.SingleDialog;

import java.util.ArrayList;
import java.util.List;

public class UISelectSingle extends UISelector 
{
	private List<CSelectItem> mSelectedItems = null;
	
	public UISelectSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setSelectedItem(CSelectItem item)
	{
		if (mSelectedItems == null)
			mSelectedItems = new ArrayList<CSelectItem>();
		
		mSelectedItems.clear();
		// The item is stored as given, and the type returned by its getData() picks the label
		// below.
		mSelectedItems.add(item);
		
		if (item.getData() instanceof CValue)
		{
			this.setText(((CValue)item.getData()).getValue());
		}
		else if (item.getData() instanceof CCountryState)
		{
			this.setText(((CCountryState)item.getData()).getName());
		}
		else if (item.getData() instanceof CCountry)
		{
			this.setText(((CCountry)item.getData()).getName());
		}
	}
	
	public void show(String title, String staticTitle, List<CSelectItem> items)
	{
		if (mSelectedItems != null && items != null)
		{
			for (CSelectItem si : mSelectedItems)
			{
				for (CSelectItem list_si : items)
				{
					// Pre-marking compares only CValue ids ignoring case, so a stored country or
					// state item is never marked in the dialog list.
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
		
		SingleDialog dialog = new SingleDialog(this.getContext(), title, staticTitle, items)
		{
			@Override
			public void OnItemsSelected(List<CSelectItem> items)
			{
				// Stores the whole returned list; getSelcetedItem() reads only its first entry. An
				// empty list keeps the old text.
				mSelectedItems = items;
				if (items != null && items.size() > 0)
				{
					CSelectItem item = items.get(0);
					if (item.getData() instanceof CValue)
					{
						setText(((CValue)item.getData()).getValue());
					}
					else if (item.getData() instanceof CCountryState)
					{
						setText(((CCountryState)item.getData()).getName());
					}
					else if (item.getData() instanceof CCountry)
					{
						setText(((CCountry)item.getData()).getName());
					}
				}	
			}
		};
		
		dialog.showFullscreen();
	}
	
	public CSelectItem getSelcetedItem()
	{
		// Null both before any selection and after clear().
		if (mSelectedItems != null && mSelectedItems.size() > 0)
			return mSelectedItems.get(0);
		
		return null;
	}
	
	@Override
	public void clear()
	{
		// Nulled before super.clear() fires OnClearValues, so a listener reading getSelcetedItem
		// at that point gets null.
		this.mSelectedItems = null;
		super.clear();
	}
}
