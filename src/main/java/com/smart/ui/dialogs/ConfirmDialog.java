/*
 * Multi-select confirmation popup. The item list is shown with a row per item, and a tap flips
 * that item's selected flag in place. OK reports every currently selected item to the abstract
 * OnItemsSelected before closing, while Cancel just closes. Subclasses may swap the layout through
 * getDialogLayoutId, which must still provide the same view ids.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CSelectItem;
import com.smart.ui.adapters.CSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfirmDialog extends CNotify implements AdapterView.OnItemClickListener {

    private String mTitle, mText;

    protected List<CSelectItem> mItems;
    protected ListView mListView;

    public ConfirmDialog(Context context, String title, String text, List<CSelectItem> items) {
        super(context);
        mTitle = title;
        mText = text;
        mItems = items;
        setAnimationStyle(R.style.anim_popup_request);
        setDisableNativeBack(false);
    }

    @Override
    protected View getCustomView() {

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(getDialogLayoutId(), null);
        v.findViewById(R.id.btnCancel).setOnClickListener(mOnClick);
        v.findViewById(R.id.btnOk).setOnClickListener(mOnClick);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(mTitle);
        ((TextView) v.findViewById(R.id.txtText)).setText(mText);
        mListView = (ListView) v.findViewById(R.id.listSelector);
        mListView.setAdapter(new CSelectionAdapter(getContext(), mItems));
        mListView.setOnItemClickListener(this);
        // Scrolls the list to the first preselected item; with no selection the list stays at the
        // top.
        if (mItems != null) {
            int count = mItems.size();
            for (int i = 0; i < count; i++) {
                CSelectItem si = mItems.get(i);
                if (si.isSelected()) {
                    mListView.setSelection(i);
                    break;
                }
            }
        }
        return v;
    }

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a null item list OK closes like Cancel; otherwise the callback fires even if
            // the selection is empty.
            if (v.getId() == R.id.btnOk && mItems != null) {

                List<CSelectItem> selectedItems = new ArrayList<CSelectItem>();
                for (CSelectItem si : mItems) {
                    if (si.isSelected())
                        selectedItems.add(si);
                }
                OnItemsSelected(selectedItems);
            }
            dismiss();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection state lives on the items themselves, so the adapter only needs a redraw
        // and OK later reads the same objects.
        CSelectItem item = (CSelectItem) parent.getItemAtPosition(position);
        item.setSelected(!item.isSelected());
        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    public abstract void OnItemsSelected(List<CSelectItem> items);

    /**
     * Layout used for the content; overriding it lets a subclass restyle the dialog while keeping
     * the ids looked up above.
     */
    protected int getDialogLayoutId() {
        return R.layout.dialog_confirm;
    }

}
