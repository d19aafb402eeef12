package com.smart.share.facebook;

import android.content.Context;

import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.share.MessageBuilder;

/**
 * Facebook text: no length limit and no signature; the link is shared beside it.
 */
public class FacebookMessageBuilder extends MessageBuilder {

    public FacebookMessageBuilder(Context context, CEntity entity, String shareUrl) {
        super(context, entity, shareUrl);
    }

    @Override
    protected int getInvitePatternId() {
        return R.string.share_facebook_invite;
    }
}
