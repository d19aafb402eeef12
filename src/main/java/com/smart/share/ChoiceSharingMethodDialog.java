/*
 * A popup that lists sharing channels from a string-array resource. When one is tapped, it builds
 * share text for the given entity and hands it to email, Twitter or Facebook sharing.
 * getCustomView inflates the layout, sets the title from titleTextId, and wires the cancel button
 * and the list to this object. Both listeners end by dismissing the popup.
 */
package com.smart.share;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.share.email.EmailMessageBuilder;
import com.smart.share.email.EmailShare;
import com.smart.share.facebook.FacebookMessageBuilder;
import com.smart.share.twitter.NewTwitterShareDialog;
import com.smart.share.twitter.TwitterMessageBuilder;
import com.smart.ui.dialogs.CNotify;
import com.smart.utils.CUtils;

public class ChoiceSharingMethodDialog extends CNotify implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private CEntity entity;
    private int titleTextId;
    private String shareUrl;

    /**
     * The entity and share URL are held until an item is tapped. titleTextId must be a string
     * resource id, because getCustomView passes it to getString.
     */
    public ChoiceSharingMethodDialog(FragmentActivity context, CEntity entity, String shareUrl,
                                     int titleTextId) {
        super(context);
        this.entity = entity;
        this.titleTextId = titleTextId;
        this.shareUrl = shareUrl;
        this.setAnimationStyle(R.style.anim_popup_request);
        setDisableNativeBack(false);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_share_method, null);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        Context ctx = getContext();

        TextView txtViewCaption = (TextView) view.findViewById(R.id.txtTitle);
        txtViewCaption.setText(ctx.getString(titleTextId));

        mListView = (ListView) view.findViewById(R.id.listSelector);
        // List positions index R.array.share_methods in array order, and onItemClick maps
        // positions 0, 1 and 2 to email, Twitter and Facebook. That array's order must therefore
        // match the switch.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                R.layout.cell_share_method,
                ctx.getResources().getStringArray(R.array.share_methods));

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context ctx = getContext();
        // The cast assumes the popup's context is a FragmentActivity; the builders and share
        // helpers receive it as their context.
        FragmentActivity context = (FragmentActivity) ctx;

        switch (position) {
            case 0:
                EmailMessageBuilder emb = new EmailMessageBuilder(context, entity, shareUrl, R.string.share_email_signature);
                // HTML line breaks are switched on only for email, so a shared media message gets
                // <br/> between its parts here.
                emb.setHtmlLineBreak(true);
                EmailShare.Share(context, emb.getSubjectString(), emb.getMessage());
                break;
            case 1:

                // The Twitter builder receives a 128-character limit and an "@"-prefixed string
                // resource as extra arguments.
                MessageBuilder tmb = new TwitterMessageBuilder(context, entity, shareUrl,
                        128, "@" + context.getString(R.string.share_twitter_hashtag));
                NewTwitterShareDialog.NewInstance(getContext(), tmb.getMessage(), tmb.getImageUrl(), tmb.getShareUrl(), tmb.getTitle());
                break;
            case 2:

                MessageBuilder fmb = new FacebookMessageBuilder(context, entity, shareUrl);
                CUtils.postFacebook(context,
                        fmb.getTitle(), fmb.getMessage(), fmb.getImageUrl(), fmb.getShareUrl());
                break;
            default:
                // Any other position throws before dismiss is reached, so the popup stays open.
                throw new ArrayIndexOutOfBoundsException("Current index #" + position + ", " +
                        "but it must be in bounds [0;3]");
        }
        dismiss();
    }
}
