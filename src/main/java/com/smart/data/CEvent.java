/*
 * Holds one event as Gson reads it from JSON: name, web address, start and end times, location,
 * address, sellers, description, leader and ids. After deserialization, upgradeFields turns the
 * raw epoch-millisecond start and end strings into display date strings. From then on the date
 * getters return formatted text. getDescription normalizes the description for display.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;
import java.util.List;

public class CEvent extends CEntity {
    @SerializedName("name")
    private String name;
    @SerializedName("web")
    private String web;
    /**
     * Holds epoch milliseconds as text until upgradeFields runs, and the formatted date after
     * that.
     */
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("locationName")
    private String locationName;
    /**
     * Primitive int, so it reads 0 when "createWallPostId" is missing from the JSON.
     */
    @SerializedName("createWallPostId")
    private int createWallPostId;
    /**
     * Boxed Boolean, so it is null, not false, when "owner" is absent.
     */
    @SerializedName("owner")
    private Boolean owner;
    @SerializedName("sellers")
    private List<CSeller> sellers;
    @SerializedName("address")
    private CAddress address;
    @SerializedName("description")
    private String description;
    @SerializedName("leader")
    private String leader;
    @SerializedName("creatorId")
    private int creatorId;

    public CEvent(int id) {
        super(id);
    }

    public String getWeb() {
        return web;
    }

    public List<CSeller> getSellers() {
        return sellers;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setSellers(List<CSeller> sellers) {
        this.sellers = sellers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getCreateWallPostId() {
        return createWallPostId;
    }

    public void setCreateWallPostId(int createWallPostId) {
        this.createWallPostId = createWallPostId;
    }

    public Boolean getOwner() {
        return owner;
    }

    public void setOwner(Boolean owner) {
        this.owner = owner;
    }

    @Override
    public void upgradeFields() {
        // Start is converted before end. If endDate is null or not a number, Long.parseLong throws
        // NumberFormatException after startDate has already been rewritten, leaving the event half
        // converted.
        setStartDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, new Date(Long.parseLong(startDate))));
        // Same conversion as the start date, so "1000" becomes java.sql.Date(1000L) formatted with
        // DD_MMM_YYYY_HH_MM_FORMATTER. Calling upgradeFields twice would try to parse formatted
        // text and throw.
        setEndDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, new Date(Long.parseLong(endDate))));
    }

    public CAddress getAddress() {
        return address;
    }

    public void setAddress(CAddress address) {
        this.address = address;
    }

    public String getDescription() {
        // Returns "" instead of null, and strips spaces at both ends. For example, "  Bring food
        // \n" gives "Bring food". The stored value is left as it was.
        return description != null ? description.trim() : "";
    }
    
    public String getLeader() {
		return leader;
	}

	public void setDescription(String description) {
        this.description = description;
    }
    
    public void setLeader(String leader) {
		this.leader = leader;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}
}
