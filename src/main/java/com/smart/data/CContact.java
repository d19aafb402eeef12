/*
 * Holds an email and a list of phones, and joins the phone numbers into one comma-separated string
 * for display or editing. Both join methods build the same text.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CContact extends CEntity{
	@SerializedName ("email")
	private String mEmail;
	
	@SerializedName ("phones")
	private List<CPhone> mPhones;

	public CContact () {
		// Passes 0 as the entity id, so this constructor is for a contact with no id yet.
		super(0);
	}

	public CContact ( int id, List<CPhone> phones) {
		super(id);
		// Keeps the caller's list itself, not a copy.
		this.mPhones = phones;
	}
	
	public List<CPhone> getPhones() {
		return mPhones;
	}

	public void setPhones ( List<CPhone> phones ) {
		this.mPhones = phones;
	}

	public String getPhonesDisplayString () {
		String phoneNumberString = null;
		// Returns null, not "", when the list is null or empty.
		if (getPhones() != null && !getPhones().isEmpty()) {
			StringBuilder builder = new StringBuilder();
			int size = getPhones().size();
			for (int i = 0; i < size; i++) {
				CPhone phone = getPhones().get(i);
				// Adds ", " after every number except the last (size > i+1). For example, numbers
				// "1", "2" and "3" give "1, 2, 3". A null element in the list would throw
				// NullPointerException here.
				builder.append(phone.getPhoneNumber() + (size > i+1 ? ", " : ""));
			}
			phoneNumberString = builder.toString();
		}
		return phoneNumberString;
	}
	
	/**
	 * Builds exactly the same text as getPhonesDisplayString, with the same null result for no
	 * phones.
	 */
	public String getPhonesEditString () {
		String phoneNumberString = null;
		if (getPhones() != null && !getPhones().isEmpty()) {
			StringBuilder builder = new StringBuilder();
			int size = getPhones().size();
			for (int i = 0; i < size; i++) {
				CPhone phone = getPhones().get(i);
				builder.append(phone.getPhoneNumber() + (size > i+1 ? ", " : ""));
			}
			phoneNumberString = builder.toString();
		}
		return phoneNumberString;
	}
	
	public String getEmail() {
		return mEmail;
	}

	public void setEmail ( String email ) {
		this.mEmail = email;
	}
}
