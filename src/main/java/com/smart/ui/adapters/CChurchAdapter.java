/*
 * Supplies list rows for church items by inflating one cell layout. Rows are returned as inflated,
 * and no item data is bound to them.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CChurch;

import java.util.List;

public class CChurchAdapter extends CBaseAdapter<CChurch>
{
    public CChurchAdapter(Context context, List<CChurch> items)
    {
        super(context, items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A recycled row is reused when one is passed in; inflation happens only when none exists.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.cell_info_church, null);
        }
        return view;
    }


}
