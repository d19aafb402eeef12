/*
 * Holds a church name and an image URL, both set only by the constructor and exposed read-only
 * through getters.
 */
package com.smart.data;

public class CInvite extends CEntity {
    private String churchName;
    private String imageUrl;


    public CInvite(String name, String imageUrl) {
        churchName = name;
        this.imageUrl = imageUrl;
    }


    public String getChurchName() {
        return churchName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
