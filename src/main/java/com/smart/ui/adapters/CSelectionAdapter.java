/*
 * Builds selectable list rows whose root view is a TextView. Each row shows either a value or a
 * country/state name. A leading icon is set on every bind, blue when the item is selected and
 * blank otherwise, so recycled rows never keep a stale mark.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CCountryState;
import com.smart.data.CSelectItem;
import com.smart.data.CValue;

import java.util.List;

public class CSelectionAdapter extends CBaseAdapter<CSelectItem>
{
    public CSelectionAdapter(Context context, List<CSelectItem> items)
    {
        super(context, items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.cell_selector, null);
        }

        CSelectItem item = (CSelectItem)getItem(i);

        Object data = item.getData();
        // Only CValue and CCountryState data set the text. Any other data leaves the text the
        // recycled view already had.
        if (data instanceof CValue)
            ((TextView)view).setText(((CValue) data).getValue());
        else if (data instanceof CCountryState)
            ((TextView)view).setText(((CCountryState) data).getName());

        ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(item.isSelected() ?
                R.drawable.ic_select_blue : R.drawable.ic_select_none, 0, 0, 0);

        return view;
    }
}
