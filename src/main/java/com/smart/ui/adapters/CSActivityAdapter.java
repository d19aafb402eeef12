/*
 * Renders section headers for a sectioned list of strings, reusing one header layout that holds
 * two text views. Section 0 writes to the info text and any other section writes to the churches
 * text.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.adapters.CSectionAdapter;
import com.model.adapters.CSectionCell;
import com.smart.church.R;

import java.util.List;

public class CSActivityAdapter extends CSectionAdapter<String>
{
    public CSActivityAdapter(Context context, List<CSectionCell<String>> items)
    {
        super(context, items);
    }

    @Override
    protected View getHeaderView(String header, int section, View view, ViewGroup viewGroup)
    {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.header_info, null);
        }

        TextView txt = (TextView)view.findViewById(section == 0 ? R.id.txtInfoText : R.id.txtChurchesText);
        // A null header shows as empty text, so a recycled header does not keep the previous
        // title.
        txt.setText(header != null ? header : "");

        // Both visibilities are set on every call because a recycled view may come from the other
        // kind of section; only the view just written stays visible.
        view.findViewById(R.id.txtInfoText).setVisibility(section == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.txtChurchesText).setVisibility(section != 0 ? View.VISIBLE : View.GONE);

        return view;
    }
}
