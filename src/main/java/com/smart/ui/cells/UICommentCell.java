/*
 * Shows one comment with its author, creation date, text and image, and shows an edit control only
 * to the comment's author. Taps on the author name and on the edit control go to the same
 * listener. The listener receives the tapped view and the comment from the last showComment call,
 * so it tells the two taps apart by view.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CComment;
import com.smart.data.CUserProfile;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UILeftPanel;
import com.smart.utils.cache.ImageFetcher;

public class UICommentCell extends LinearLayout implements View.OnClickListener
{
    public interface ICommentClickListener
    {
        void onCommentClick(View view, CComment comment);
    }

    private TextView    mTxtUser    = null;
    private TextView    mTxtData    = null;
    private TextView    mTxtText    = null;

    private TextView    mTxtEdit    = null;

    private RecyclingImageView   mImgIcon    = null;

    private CComment    mComment    = null;

    private ICommentClickListener   mCommentClickListener = null;

    public void setOnCommentClickListener(ICommentClickListener commentClickListener)
    {
        mCommentClickListener = commentClickListener;
    }

    public UICommentCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mTxtUser = (TextView)findViewById(R.id.txtTitle);
        mTxtData = (TextView)findViewById(R.id.txtDate);
        mTxtText = (TextView)findViewById(R.id.txtText);
        mTxtEdit = (TextView)findViewById(R.id.btnEdit);

        // This class wires clicks only on the author and edit views, not on the row as a whole.
        mTxtUser.setOnClickListener(this);
        mTxtEdit.setOnClickListener(this);

        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
        super.onFinishInflate();
    }

    public void showComment(CUserProfile userProfile, CComment comment, ImageFetcher fetcher)
    {
        this.mComment = comment;

        // The creator name is parsed as HTML and stored as spannable text.
        mTxtUser.setText(Html.fromHtml(comment.getCreatorName()), TextView.BufferType.SPANNABLE);
        mTxtData.setText(comment.getCreated());
        mTxtText.setText(comment.getComment());


        // Edit is shown only when a profile is present, its id equals the comment's creator id,
        // and it may delete or update comments. For example, the author with update rights but no
        // delete rights still sees it. Otherwise the control is INVISIBLE and keeps its layout
        // space.
        mTxtEdit.setVisibility((userProfile != null &&
                userProfile.getId() == comment.getCreatorProfileId() &&
                (userProfile.isSupportAction(UILeftPanel.SupportModule.COMMENT, ActionSupport.DELETE) ||
                 userProfile.isSupportAction(UILeftPanel.SupportModule.COMMENT, ActionSupport.UPDATE))) ?
                View.VISIBLE : View.INVISIBLE);

        fetcher.loadImage(comment.getImageUrl(), mImgIcon);
    }

    @Override
    public void onClick(View v)
    {
        // If showComment has not run yet, the listener receives a null comment.
        if (mCommentClickListener != null)
            mCommentClickListener.onCommentClick(v, mComment);
    }

}
