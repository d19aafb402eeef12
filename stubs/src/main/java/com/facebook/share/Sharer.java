// Stand-in for the Facebook SDK's Sharer: its Result is what a finished share answers with, here
// the content that was shared.
package com.facebook.share;

import com.facebook.share.model.ShareLinkContent;

public interface Sharer {

    final class Result {

        public final ShareLinkContent content;

        public Result(ShareLinkContent content) {
            this.content = content;
        }
    }
}
