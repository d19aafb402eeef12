/*
 * Maps a social profile link to a drawable icon. Gson fills the link and the nested CSocialType.
 * getImageResource then compares that type's service name against fixed keys to choose a resource
 * id for display.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.church.R;

public class CSocialProfile extends CEntity {
    @SerializedName("link")
    private String link;
    @SerializedName("profileType")
    private CSocialType profileType;

    private static final String LINKEDIN = "LINKEDIN";
    private static final String VIMEO = "VIMEO";
    private static final String GPLUS = "GPLUS";
    /**
     * The email icon is matched on the service name GMAIL, not EMAIL.
     */
    private static final String EMAIL = "GMAIL";
    private static final String TWITTER = "TWITTER";
    private static final String SOUNDCLOUD = "SOUNDCLOUD";
    private static final String BLOG = "BLOG";
    private static final String FACEBOOK = "FACEBOOK";
    private static final String YOUTUBE = "YOUTUBE";

    public String getLink() {
        return link;
    }

    public CSocialType getProfileType() {
        return profileType;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProfileType(CSocialType profileType) {
        this.profileType = profileType;
    }

    /**
     * Compares the service name case-insensitively against each key in turn, and the first match
     * wins. An unknown or null service name leaves R.drawable.empty, because equalsIgnoreCase
     * returns false for null. profileType itself must be non-null, since getService is called on
     * it before any check. For example, a service of "twitter" yields ic_social_twitter.
     */
    public int getImageResource() {
        int res = R.drawable.empty;
        if (LINKEDIN.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_linkedin;
        } else if (VIMEO.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_vimeo;
        } else if (GPLUS.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_google;
        } else if (EMAIL.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_gmail;
        } else if (TWITTER.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_twitter;
        } else if (SOUNDCLOUD.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_soundcloud;
        } else if (BLOG.equalsIgnoreCase(profileType.getService())) {
            // Blog profiles reuse the WordPress icon.
            res = R.drawable.ic_social_wordpress;
        } else if (FACEBOOK.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_facebook;
        } else if (YOUTUBE.equalsIgnoreCase(profileType.getService())) {
            res = R.drawable.ic_social_youtube;
        }
        return res;
    }
}
