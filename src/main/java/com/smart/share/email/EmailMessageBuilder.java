package com.smart.share.email;

import android.content.Context;

import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.share.MessageBuilder;

/**
 * E-mail text: the message is followed by the share link on its own line.
 */
public class EmailMessageBuilder extends MessageBuilder {

    public EmailMessageBuilder(Context context, CEntity entity, String shareUrl, int signatureId) {
        super(context, entity, shareUrl, signatureId);
    }

    public String getSubjectString() {
        return getTitle();
    }

    @Override
    public String getMessage() {
        return super.getMessage() + "<br/>" + shareUrl;
    }

    @Override
    protected int getInvitePatternId() {
        return R.string.share_email_invite;
    }
}
