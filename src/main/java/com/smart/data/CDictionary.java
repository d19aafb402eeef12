/*
 * Wraps the "data" array of a JSON response as a list of CValue entries, which the getter and
 * setter pass through as is.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CDictionary {

	@SerializedName("data")
	private ArrayList<CValue> mData;

	/**
	 * @return mData
	 */
	public ArrayList<CValue> getData() {
		return mData;
	}

	/**
	 * @param data set mData
	 */
	public void setData(ArrayList<CValue> data) {
		this.mData = data;
	}
}
