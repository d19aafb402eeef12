/*
 * Turns a shared CEntity into a title, message body, image URL and share URL, choosing by the
 * entity's runtime type among wall rows, event rows, invites and recent media. Event rows and
 * recent media are unwrapped to their event or media before formatting. Subclasses supply the
 * invite pattern, and they pick a length limit and signature through the constructors. The Context
 * is held weakly, so event and invite texts fall back to empty labels or a bare "%s" pattern once
 * it has been collected.
 */
package com.smart.share;

import android.content.Context;
import android.text.Html;

import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.data.CEvent;
import com.smart.data.CEventRow;
import com.smart.data.CInvite;
import com.smart.data.CMediaInfo;
import com.smart.data.CMediaRecent;
import com.smart.data.CWallRow;

import java.lang.ref.WeakReference;

public abstract class MessageBuilder {
    private final String signature;
    private final int maxLength;
    private final String separator;
    protected WeakReference<Context> contextRef;
    protected final CEntity entity;
    protected final String shareUrl;
    private boolean mHtmlText = false;

	public MessageBuilder(Context ctx, CEntity entity, String shareUrl, int maxLength, int signatureId) {
        contextRef = new WeakReference<>(ctx);
        this.entity = entity;
        this.shareUrl = shareUrl;
        this.maxLength = maxLength;

        // A positive signatureId is resolved to text at once, while ctx is certainly alive. Zero
        // or a negative id means no signature.
        if (signatureId > 0) {
            signature = ctx.getString(signatureId);
        } else {
            signature = null;
        }
        // Platform line separator, used between parts unless HTML breaks are requested.
        separator = System.getProperty("line.separator");
	}

    /**
     * The signature string is used as given; null means nothing is appended.
     */
    public MessageBuilder(Context ctx, CEntity entity, String shareUrl, int maxLength, String signature) {
        contextRef = new WeakReference<>(ctx);
        this.entity = entity;
        this.maxLength = maxLength;
        this.signature = signature;
        this.shareUrl = shareUrl;
        separator = System.getProperty("line.separator");
    }

    /**
     * Only the media message honours this flag. Wall, event and invite texts always use the
     * platform separator.
     */
    public void setHtmlLineBreak(boolean htmlText) {
        mHtmlText = htmlText;
    }

    public MessageBuilder(Context context, CEntity entity, String shareUrl, int signatureId) {
        // A limit of Integer.MAX_VALUE means truncation never triggers.
        this(context, entity, shareUrl, Integer.MAX_VALUE, signatureId);
    }

    public MessageBuilder(Context context, CEntity entity, String shareUrl) {
        // Signature id 0 fails the positive check, so no signature is added.
        this(context, entity, shareUrl, Integer.MAX_VALUE, 0);
    }

    private String cleanTextFromHtmlTags(String text) {
        // Html.fromHtml drops tags and decodes entities. Null passes through so callers can skip
        // missing fields.
        return text != null ? Html.fromHtml(text).toString() : null;
    }

	public String getMessage() {
		return (entity instanceof CWallRow) ? createMessage((CWallRow) entity, shareUrl) :
				(entity instanceof CEventRow) ? createMessage(((CEventRow)entity).getEvent(), shareUrl) :
				(entity instanceof CInvite) ? createMessage((CInvite) entity, shareUrl) :
				(entity instanceof CMediaRecent) ? createMessage(((CMediaRecent)entity).getMedia(), shareUrl) :
                null;
	}

	public String getTitle() {
		String title = null;
		if (entity instanceof CWallRow) {
			title = ((CWallRow)entity).getCreatorName() + " added post:";
		} else if (entity instanceof CEventRow) {
			title = ((CEventRow)entity).getEvent().getName();
		} else if (entity instanceof CMediaRecent) {
			title = ((CMediaRecent)entity).getMedia().getName();
		} else if (entity instanceof CInvite) {
			title = "Smartchurch";
		}
		// The title is never null: a null event or media name, or an unlisted type, gives an empty
		// string.
		if (title == null) {
			title = "";
		}
        return title;
	}

    public String getShareUrl() {
        return shareUrl;
    }

    protected String createMessage(CMediaInfo media, String shareUrl) {
        String lineBreak = mHtmlText ? "<br/>" : separator;
        StringBuilder sb = new StringBuilder();
        String date = cleanTextFromHtmlTags(media.getDate());
        if (date != null) {
            // Each present field is framed by breaks, so with HTML on a date d becomes "<br/>When:
            // d<br/>".
            sb.append(lineBreak)
                    .append("When: " + date)
                    .append(lineBreak);
        }
        String url = cleanTextFromHtmlTags(media.getMediaUrl());
        if (url != null) {
            sb.append(lineBreak)
                    .append(url)
                    .append(lineBreak);
        }
        String text = cleanTextFromHtmlTags(media.getDescription());
        if (text != null) {
            sb.append(lineBreak)
                    .append(text);
        }

        // The cut keeps the length at exactly maxLength. With maxLength 10 and 15 characters,
        // index 7 onward is replaced by "...", leaving 7 + 3 = 10.
        if (sb.length() > maxLength) {
            sb.replace(maxLength - 3, sb.length(), "...");
        }
        // The signature is added after truncation, so the final text can exceed maxLength by one
        // break plus the signature.
        if (signature != null) {
            sb.append(lineBreak).append(signature);
        }
        return sb.toString();
    }

	protected String createMessage(CWallRow wall, String shareUrl) {
		StringBuilder sb = new StringBuilder();
		String post = cleanTextFromHtmlTags(wall.getPost());
		if (post != null) {
            sb.append(post);
		}
		
		// fall back to the title when the post has no text
		if (sb.length() <= 0) {
            String title = cleanTextFromHtmlTags(wall.getTitle());
            if (title != null) {
                sb.append(title);
            }
		}
		
		// Same cut as the media message, applied to the post text or its title fallback.
		if (sb.length() > maxLength) {
            sb.replace(maxLength - 3, sb.length(), "...");
		}
		if (signature != null) {
            sb.append(separator).append(signature);
		}
		return sb.toString();
	}

	protected String createMessage(CEvent event, String shareUrl) {
        Context context = contextRef.get();
        // Labels stay empty if the context has been collected, so only the values appear.
        String strWhen = "", strWhere = "";
        if (context != null) {
            strWhen = context.getString(R.string.share_when);
            strWhere = context.getString(R.string.share_where);
        }
		StringBuilder sb = new StringBuilder();
        sb.append(separator)
                .append(strWhen)
                .append(event.getStartDate())
                .append(" - ")
                .append(event.getEndDate());
        // Event text is never truncated. maxLength only decides whether the location line is
        // added, judged by the length built so far.
        if (sb.length() < maxLength && event.getLocationName() != null) {
            sb.append(separator).append(strWhere).append(cleanTextFromHtmlTags(event.getLocationName()));
        }
        if (event.getDescription() != null) {
            // The description is appended as is, without HTML cleaning.
            sb.append(separator).append(event.getDescription());
		}
        if (signature != null) {
            sb.append(separator).append(signature);
		}
		return sb.toString();
	}

    /**
     * Returns a string resource id whose pattern takes the church name as its only format
     * argument.
     */
    protected abstract int getInvitePatternId();

    protected String createMessage(CInvite invite, String shareUrl) {
		Context context = contextRef.get();
        String pattern;
		if (context != null) {
            pattern = context.getString(getInvitePatternId());
        } else {
            // Without a context, the message is the church name alone, plus any signature.
            pattern = "%s";
        }
		StringBuilder sb = new StringBuilder();
        sb.append(String.format(pattern, invite.getChurchName()));
        if (signature != null) {
            sb.append(separator).append(signature);
		}
		return sb.toString();
	}
	
	public String getImageUrl() {
		String imageUrl = null;
		if (entity instanceof CEventRow) {
			imageUrl = ((CEventRow)entity).getImageUrl();
		} else if (entity instanceof CMediaRecent) {
			imageUrl = ((CMediaRecent)entity).getImageUrl();
		} else if (entity instanceof CWallRow) {
			imageUrl = ((CWallRow)entity).getImageUrl();
		} else if (entity instanceof CInvite) {
			imageUrl = ((CInvite)entity).getImageUrl();
		}
		// Null for entity types not listed above.
		return imageUrl;
	}	
}
