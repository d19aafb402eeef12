/*
 * Role with a name and a viewable flag. isAdmin and isOwner match the name against "admin" and
 * "owner" ignoring case, so "ADMIN" counts as admin.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CRole  extends CEntity
{
    @SerializedName("name") private String  mName;
    @SerializedName("viewable") private boolean mViewable;

    public CRole(int id, String name, boolean viewable)
    {
        super(id);
        mName       = name;
        mViewable   = viewable;
    }

    public String  getName()
    {
        return mName;
    }


    public void setName(String name)
    {
        mName = name;
    }


    public boolean isViewable()
    {
        return mViewable;
    }


    public void setViewable(boolean viewable)
    {
        mViewable = viewable;
    }

    /**
     * A null name is never admin or owner.
     */
    public boolean isAdmin()
    {
        return mName != null && mName.equalsIgnoreCase("admin");
    }

    public boolean isOwner()
    {
        return mName != null && mName.equalsIgnoreCase("owner");
    }
}
