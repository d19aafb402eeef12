/*
 * Shows a titled list of payment merchants in a popup and closes it when a row or the cancel
 * button is tapped. The constructor keeps the title resource and the merchant list. getCustomView
 * inflates the layout, fills the list with one label per merchant from supportedMerchantNames, and
 * registers this object for taps. Labels are built by index in list order, so a row position maps
 * straight to the merchant at that index, which getMerchant turns back into a SupportModule.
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
import com.smart.data.Merchant;
import com.smart.ui.custom.UILeftPanel.SupportModule;

import java.util.List;

public abstract class MerchantDialog extends CNotify  implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView mListView;
	private int titleTextId;
	/**
	 * Source for both the row labels and getMerchant; a null or empty list gives an empty list
	 * view.
	 */
	private List<Merchant> mSupportedMerchant;
	
	public MerchantDialog(Context context,int titleTextId,List<Merchant> supportedMerchant) {
		super(context);
		this.titleTextId =  titleTextId;
		mSupportedMerchant=supportedMerchant;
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
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.cell_share_method, supportedMerchantNames(c,mSupportedMerchant));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
 		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only closes the popup; the tapped position is not passed on here.
		dismiss();
	}
	
	/**
	 * Builds one label per merchant in the same order, matching each name case-insensitively
	 * against the constant's name() or shortName(). For example, a name equal to the PayPal short
	 * name but in other case gets the pay_with_pp string. Unmatched names get "n/a", and a null or
	 * empty list yields an empty array.
	 */
	private String[] supportedMerchantNames(Context ctx,List<Merchant> merchants){
		String []merchantNames;
		if(merchants!=null&&merchants.size()>0){
			merchantNames=new String[merchants.size()];
			for (int i=0;i<merchants.size();i++){
				if (merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_DIRECT_CONNECT.name())
						||merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_DIRECT_CONNECT.shortName())){
					merchantNames[i] = ctx.getString(R.string.pay_with_dc);
				}
				else if (merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_FIRST_AMERICAN.name())
						||merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_FIRST_AMERICAN.shortName())){
					merchantNames[i] = ctx.getString(R.string.pay_with_card);
				}
				else if (merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_PAYPAL.name())
						||merchants.get(i).getName().equalsIgnoreCase(SupportModule.MERCHANT_PAYPAL.shortName())){
					merchantNames[i] = ctx.getString(R.string.pay_with_pp);
				}
				else merchantNames[i] ="n/a";
			}
		}else merchantNames=new String[0];
		return merchantNames;
	}
	
	 /**
	  * Maps a row position back to a module with the same name tests used for the labels. A name
	  * that matches none falls back to MERCHANT_DIRECT_CONNECT, so an "n/a" row still returns that
	  * module. Position must lie within the list, or get throws.
	  */
	 public SupportModule getMerchant(int position){
		if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_DIRECT_CONNECT.name())
				||mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_DIRECT_CONNECT.shortName()))
		    return SupportModule.MERCHANT_DIRECT_CONNECT;
   		else if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_FIRST_AMERICAN.name())
   				||mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_FIRST_AMERICAN.shortName()))
		     return SupportModule.MERCHANT_FIRST_AMERICAN;
   		else if (mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_PAYPAL.name())
   				||mSupportedMerchant.get(position).getName().equalsIgnoreCase(SupportModule.MERCHANT_PAYPAL.shortName()))
		     return SupportModule.MERCHANT_PAYPAL;
   		else return SupportModule.MERCHANT_DIRECT_CONNECT;
	}
}
