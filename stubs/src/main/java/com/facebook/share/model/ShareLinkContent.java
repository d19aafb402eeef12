// Stand-in for the Facebook SDK's ShareLinkContent: a link to share with its title, description
// and image, made with a Builder.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a link's title, description, image and URL copied from a Builder; unlike the Facebook SDK
 * class, this stub offers no getters to read them.
 */
public final class ShareLinkContent {

    private final String mContentTitle;
    private final String mContentDescription;
    private final Uri mImageUrl;
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mImageUrl = builder.mImageUrl;
        mContentUrl = builder.mContentUrl;
    }

    public static final class Builder {

        private String mContentTitle;
        private String mContentDescription;
        private Uri mImageUrl;
        private Uri mContentUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
