/*
 * Holds a state name from JSON key "value" and its parent country. Its helpers build a "state,
 * country" label, decide emptiness, and turn the state into an id/name CValue.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CCountryState extends CEntity {
	
	@SerializedName( "value" )
	private String mName;
	
	@SerializedName( "country" )
	private CCountry mCountry;

	public CCountryState ( int id ) {
		super( id );
	}

	public CCountry getCountry () {
		return mCountry;
	}

	public void setCountry ( CCountry country ) {
		this.mCountry = country;
	}

	public String getName () {
		return mName;
	}

	public void setName ( String name ) {
		this.mName = name;
	}
	
	public String getStateWithCountry () {
		StringBuilder sb = new StringBuilder();
		// A missing country or country name becomes "", so the separator logic below only has to
		// test the length.
		String country = mCountry != null && mCountry.getName() != null ? mCountry.getName() : "";
		// The comma appears only when both parts exist. "Texas" and "USA" give "Texas, USA"; a
		// blank name gives "USA"; no country gives "Texas". A name of only spaces is dropped, but
		// a kept name is appended untrimmed.
		sb.append(mName != null && mName.trim().length() > 0 ? ( country.length() > 0 ? mName + ", " : mName ) : "");
		sb.append(country);
		return sb.toString();
	}
	
	public boolean isEmpty () {
		boolean res = true;
		// The state counts as non-empty if it has a name, or otherwise if its country has a name;
		// it is empty only when both are missing.
		if ( mName != null && mName.length() > 0 ) {
			res = false;
		} else if (mCountry != null && !mCountry.isEmpty()) {
			res = false;
		}
		return res;
	}
	
	public CValue getStateValue () {
		// Uses the entity id turned into a string as the value and the name as the label; the name
		// may be null.
		return new CValue( String.valueOf( getId() ), mName );
	}

}
