/*
 * Shows a titled list whose rows come from a string-array resource, and closes the popup on a row
 * tap or on cancel. It uses the same layout and row cell as MerchantDialog, but reads the labels
 * from resources each time getCustomView builds the view.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.church.R;

public abstract class PaymentDialog extends CNotify implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ListView mListView;
	private int titleTextId;
	private int paymentsArrayResId;
	
	public PaymentDialog(Context context,int titleTextId,int paymentsArrayResId) {
		super(context);
		this.titleTextId =  titleTextId;
		this.paymentsArrayResId = paymentsArrayResId;
		setAnimationStyle(R.style.anim_popup_request);
		setDisableNativeBack(false);
	}

	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_share_method, null);
		v.findViewById(R.id.btnCancel).setOnClickListener(this);
		Context c = getContext();
		((TextView) v.findViewById(R.id.txtTitle)).setText(c.getString( titleTextId));
		mListView = (ListView) v.findViewById(R.id.listSelector);
		// The resource id must name a string array; getStringArray throws if it does not exist.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.cell_share_method, c.getResources().getStringArray(paymentsArrayResId));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
 		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only closes; this class does not report the tapped position.
		dismiss();
	}
}
