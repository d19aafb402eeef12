/*
 * Pairs a church search info object with an int search type, serialized as "church" and
 * "searchType". The constructor sets both, and each setter replaces one of them on its own.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CSearchType
{
    @SerializedName("searchType") private int                   mSearchType;
    @SerializedName("church")    private CChurchSearchInfo  mSearchInfo;


    public CSearchType(CChurchSearchInfo searchInfo, int searchType)
    {
        mSearchInfo = searchInfo;
        mSearchType = searchType;
    }


    public CChurchSearchInfo getSearchInfo()
    {
        return mSearchInfo;
    }


    public int getSearchType()
    {
        return mSearchType;
    }


    public void setmSearchInfo(CChurchSearchInfo searchInfo)
    {
        mSearchInfo = searchInfo;
    }


    public void setmSearchType(int searchType)
    {
        mSearchType = searchType;
    }

}
