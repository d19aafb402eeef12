package com.smart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CActivity;
import com.smart.ui.cells.UIActivityCell;

import java.util.List;

/**
 * Rows of the left panel's module list. Each row is a UIActivityCell, which is how the panel tells
 * a module tap from a church tap.
 */
public class CActivityAdapter extends CBaseAdapter<CActivity>
{
    public CActivityAdapter(Context context, List<CActivity> items)
    {
        super(context, items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.cell_activity, null);
        }

        ((UIActivityCell)view).show((CActivity)getItem(i));
        return view;
    }
}
