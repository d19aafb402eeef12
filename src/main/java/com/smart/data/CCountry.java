/*
 * Holds a country's name, read from JSON key "value", and its list of states. isEmpty decides
 * whether the country counts as blank.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CCountry extends CEntity{
	@SerializedName ("value")
	private String mName;
	
	@SerializedName("state")
	private ArrayList<CCountryState> mStates;

	public CCountry ( int id ) {
		super(id);
	}

	public ArrayList<CCountryState> getStates() {
		return mStates;
	}

	public void setStates ( ArrayList<CCountryState> states ) {
		this.mStates = states;
	}

	public String getName() {
		return mName;
	}

	public void setName ( String name ) {
		this.mName = name;
	}
	
	public boolean isEmpty () {
		boolean res = true;
		// Only null or zero length counts as empty; a name of spaces counts as present.
		if ( mName != null && mName.length() > 0 ) {
			res = false;
		}
		return res;
	}

}
