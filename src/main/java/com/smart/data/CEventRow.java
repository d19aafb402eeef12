/*
 * Holds a post that carries an event, an image URL and a replacement map, all mapped from JSON.
 * Its upgradeFields passes the date conversion on to the nested event.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CEventRow extends CPost{
	@SerializedName("event")
	private CEvent event;
	@SerializedName("imageUrl")
	private String imageUrl;
	@SerializedName("replacementMap") 
	private CReplacementMap replacementMap;
	
	public CEventRow (int id) {
		super(id);
	}

	public CEvent getEvent() {
		return event;
	}

	public void setEvent(CEvent event) {
		this.event = event;
	}	

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public CReplacementMap getReplacementMap() {
		return replacementMap;
	}

	public void setReplacementMap(CReplacementMap replacementMap) {
		this.replacementMap = replacementMap;
	}	
	
	@Override
	public void upgradeFields() {
		// A row with no "event" in its JSON is skipped, not treated as an error. This override
		// does not invoke CPost's version, so only the nested event's fields are changed.
		if (event!=null){
			event.upgradeFields();
		}
	}
}
