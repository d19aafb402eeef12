package com.smart.share.email;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * Hands an e-mail to the system: the user picks the mail app from the chooser.
 */
public class EmailShare {

    /**
     * The message is HTML (lines broken with "<br/>").
     */
    public static void Share(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
