/*
 * Builds a church details screen by inflating one titled panel per non-empty church field, in a
 * fixed order: weekly services, contact, website, staff, worship style, church size. Each panel
 * holds one cell, except Contact, which may hold address and phones. Clickable cells carry the ids
 * goMap, goPhone and goWeb so the one shared OnClickListener can tell them apart. Plain cells get
 * a null listener. Each initPanel call appends panels to whatever this layout already holds.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.utils.CUtils;

public class UIChurchInfoPanel extends LinearLayout{
		
	
	public UIChurchInfoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initPanel(CChurch church, OnClickListener onClick){
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		initInfoLayout(vi, this, church, onClick);
	}
	
	private void initInfoLayout(LayoutInflater inflater, LinearLayout content, CChurch church, OnClickListener onClick){
		// Counts only the panels actually added, so colours rotate over the visible panels. For
		// example, with no scheduler, Contact is first and gets blue.
		int counter = 0;
		
		if(!CUtils.isEmpty(church.getScheduler())){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			updateSeparatorStyle(panel, counter++);	
			panel.setTitle("Weekly Services");			
			panel.addView(createSubPanel(inflater, 
					R.style.SubPanelTextNormal, 
					R.drawable.ic_schedule, 
					church.getScheduler(), 
					null,
					-1));	
			
			content.addView(panel);
		}		
		
		// Entered only when at least one of the rows below will be added.
		if(!CUtils.isEmpty(church.getFullAddress())
				|| (!CUtils.isEmpty(church.getContact()) && !CUtils.isEmpty(church.getContact().getPhones()))){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			updateSeparatorStyle(panel, counter++);
			panel.setTitle("Contact");
			
			if(!CUtils.isEmpty(church.getFullAddress())){
				
				View v = createSubPanel(inflater, 
						R.style.SubPanelTextLink, 
						R.drawable.ic_place, 
						church.getFullAddress(),
						onClick,
						-1);
				
				// The address cell's id is set after creation rather than through the id
				// parameter, with the same result.
				v.setId(R.id.goMap);			
				panel.addView(v);
			}
			
			// The phone row needs a non-empty contact that also has phones.
			if(!CUtils.isEmpty(church.getContact()) && !CUtils.isEmpty(church.getContact().getPhones())){
				panel.addView(createSubPanel(inflater, 
						R.style.SubPanelTextLink, 
						R.drawable.ic_phone, 
						church.getContact().getPhonesDisplayString(), 
						onClick,
						R.id.goPhone));
			}
			
			content.addView(panel);
		}
		
		if(!CUtils.isEmpty(church.getWeb())){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			
			updateSeparatorStyle(panel, counter++);
			panel.setTitle("Website");
			
			panel.addView(createSubPanel(inflater, 
					R.style.SubPanelTextLink, 
					R.drawable.ic_staff, 
					church.getWeb(),
					onClick,
					R.id.goWeb));
			
			content.addView(panel);
		}	
		
		if(!CUtils.isEmpty(church.getStaff())){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			updateSeparatorStyle(panel, counter++);		
			panel.setTitle("Staff");
			
			panel.addView(createSubPanel(inflater, 
					R.style.SubPanelTextNormal, 
					R.drawable.ic_staff, 
					church.getStaff(), 
					null,
					-1));
			
			content.addView(panel);
		}
		
		
		if(!CUtils.isEmpty(church.getWorshipStyles())){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			updateSeparatorStyle(panel, counter++);		
			panel.setTitle("Worship Style");
			
			panel.addView(createSubPanel(inflater, 
					R.style.SubPanelTextNormal, 
					R.drawable.ic_staff, 
					church.getWorshipStylesString(), 
					null,
					-1));
			
			content.addView(panel);
		}
		
		if(!CUtils.isEmpty(church.getMembershipSize())){
			UIPanel panel = (UIPanel)inflater.inflate(R.layout.panel, null);
			
			updateSeparatorStyle(panel, counter++);		
			panel.setTitle("Church Size");
			
			// The cell text is the value of the membership size.
			panel.addView(createSubPanel(inflater, 
					R.style.SubPanelTextNormal, 
					R.drawable.ic_staff, 
					church.getMembershipSize().getValue(), 
					null,
					-1));
			
			content.addView(panel);
		}
		
	}
	
	/**
	 * Inflates one text cell; the icon is applied as the background drawable and the style through
	 * setTextAppearance. An id of -1 leaves the inflated view's id unchanged.
	 */
	private View createSubPanel(LayoutInflater inflater, int style, int leftIcon, String text, OnClickListener onClick, int id){
		TextView txtCell = (TextView)inflater.inflate(R.layout.cell_sub_panel, null);
		txtCell.setText(text);
		txtCell.setBackgroundResource(leftIcon);
		txtCell.setOnClickListener(onClick);
		txtCell.setTextAppearance(getContext(), style);
		
		if(id != -1)
			txtCell.setId(id);
		return txtCell;
	}
	
	// cycles the panel separator colour: blue, orange, green
	private void updateSeparatorStyle(View v, int counter){
		int resId = 0;
		
		// The panel index modulo 3 picks the colour. For example, the fifth panel (counter 4)
		// gives 1, which is orange.
		switch (counter%3) {
			case 0:
				resId = R.drawable.top_separator_blue;
				break;
			case 1:
				resId = R.drawable.top_separator_orange;
				break;
			case 2:
				resId = R.drawable.top_separator_green;
				break;
	
			default:
				resId = R.drawable.top_separator_blue;
				break;
		}
		
		v.setBackgroundResource(resId);
	}
}
