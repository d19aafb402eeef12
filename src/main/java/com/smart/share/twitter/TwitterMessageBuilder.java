package com.smart.share.twitter;

import android.content.Context;

import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.share.MessageBuilder;

/**
 * Tweet text: cut to maxLength, then the signature; the link is passed beside it.
 */
public class TwitterMessageBuilder extends MessageBuilder {

    public TwitterMessageBuilder(Context context, CEntity entity, String shareUrl, int maxLength, String signature) {
        super(context, entity, shareUrl, maxLength, signature);
    }

    @Override
    protected int getInvitePatternId() {
        return R.string.share_twitter_invite;
    }
}
