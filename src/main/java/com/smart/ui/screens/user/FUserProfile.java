/*
 * Shows one user's profile: an avatar downloaded in the background, name, headline, connection
 * count, contact rows, about text and a grid of social links. setUser must run before the view is
 * created, because onCreateView hands mUser to initControls, which fills every view; a null user
 * leaves the views as inflated. Clicks on contact rows open a map, a mail composer or the dialer,
 * and the buttons open the connections, edit or photo-picking flows. Child screens call back
 * through OnChangedData, which reloads the account asynchronously and refreshes the views. Leaving
 * by pop or back cancels the avatar download and notifies the registered listener.
 */
package com.smart.ui.screens.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.adapters.CBaseAdapter;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CPhone;
import com.smart.data.CSocialProfile;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.repositories.concrete.tasks.user.AccountAsync;
import com.smart.ui.CFragment;
import com.smart.ui.CRootFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UISocialCell;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CFileHelper;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class FUserProfile extends CFragment implements UINavigation.INavigationListener, View.OnClickListener, IOnChangedDataListener, AdapterView.OnItemClickListener {
    /**
     * Same object as this; it is passed to the CFragmentExtensions photo helpers.
     */
    private FUserProfile self = this;
    private RecyclingImageView mImgUser = null;
    private TextView mTxtTopTitle = null;
    private TextView mTxtName = null;
    private LinearLayout mContactInfo = null;
    private TextView mContactMe = null;
    private TextView mAboutMe = null;
    private TextView mTxtLocation = null;
    private TextView mTxtPhone = null;
    private TextView mTxtEmail = null;
    private TextView mTxtAbout = null;
    private GridView mSocialGrid = null;
    private Button mBtnConnections = null;
    private Button mBtnLeft = null;
    private Button mBtnRight = null;
    /**
     * Pending avatar download, or null when none is running; initControls starts a new download
     * only while this is null, and both the task's onPostExecute and every exit path reset it.
     */
    private DownloadImageTask mImageFetcher = null;
    /**
     * User being shown; the click handlers dereference it without a null check, and it is replaced
     * whenever a reload returns a non-null account.
     */
    private CUser mUser;

    /**
     * Notified on each exit path (both popFragment overloads and onBackOneStep) so the previous
     * screen can refresh.
     */
    private IOnChangedDataListener mOnChangedDataListener = null;

    public void setOnChangedDataListener(IOnChangedDataListener onChangedDataListener) {
        mOnChangedDataListener = onChangedDataListener;
    }

    private void updateContact(CUser userInfo) {
        // The "contact me" header uses the same three tests as the address, email and phone rows
        // below, so it is visible exactly when at least one of those rows is.
        mContactMe.setVisibility((userInfo.getEmail() != null && !userInfo.getEmail().isEmpty()) || !userInfo.isEmptyAddress() || (userInfo.getPhones() != null && !userInfo.getPhones().isEmpty()) ? View.VISIBLE : View.GONE);

        if (!userInfo.isEmptyAddress()) {
            mTxtLocation.setText(userInfo.getAddress().getFullAddress());
            mTxtLocation.setVisibility(View.VISIBLE);
        } else {
            mTxtLocation.setText("");
            mTxtLocation.setVisibility(View.GONE);
        }

        if (userInfo.getEmail() != null && !userInfo.getEmail().isEmpty()) {
            mTxtEmail.setText(userInfo.getEmail());
            mTxtEmail.setVisibility(View.VISIBLE);
        } else {
            mTxtEmail.setText("");
            mTxtEmail.setVisibility(View.GONE);
        }

        if (userInfo.getPhones() != null && !userInfo.getPhones().isEmpty()) {
            // Only the first phone is shown, and onClick dials that same first entry.
            CPhone firstPhone = userInfo.getPhones().get(0);
            mTxtPhone.setText(firstPhone.getPhoneNumber());
            mTxtPhone.setVisibility(View.VISIBLE);
        } else {
            // The old number is only hidden here, not cleared, unlike the address and email rows.
            mTxtPhone.setVisibility(View.GONE);
        }
    }

    private void updateSocial(CUser userInfo) {
        if (userInfo.getSocialProfiles() != null && !userInfo.getSocialProfiles().isEmpty()) {
            mSocialGrid.setVisibility(View.VISIBLE);
            // A new adapter is built on each refresh, replacing the grid's previous one.
            CSocialAdapter adapter = new CSocialAdapter(getActivity(), userInfo.getSocialProfiles());
            mSocialGrid.setAdapter(adapter);
        } else {
            mSocialGrid.setVisibility(View.GONE);
        }
    }

    private void updateAbout(CUser userInfo) {
        // Whitespace-only text counts as empty: an about text of "  " hides both the label and the
        // body.
        if (userInfo.getAboutMe() != null && !userInfo.getAboutMe().trim().isEmpty()) {
            mTxtAbout.setText(userInfo.getAboutMe());
            mTxtAbout.setVisibility(View.VISIBLE);
            mAboutMe.setVisibility(View.VISIBLE);
        } else {
            mTxtAbout.setVisibility(View.GONE);
            mAboutMe.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and listener before calling initControls, because the update methods
     * dereference all of these fields.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = (View) inflater.inflate(R.layout.user_profile, container, false);
        ((UINavigation) v.findViewById(R.id.navigation)).setNavigationListener(this);

        mImgUser = (RecyclingImageView) v.findViewById(R.id.imgUser);
        mTxtTopTitle = (TextView) v.findViewById(R.id.txtTopText);
        mTxtName = (TextView) v.findViewById(R.id.txtName);
        mBtnLeft = (Button) v.findViewById(R.id.btnAddPhoto);
        mBtnRight = (Button) v.findViewById(R.id.btnEdit);
        mBtnConnections = (Button) v.findViewById(R.id.btnConnections);
        mSocialGrid = (GridView) v.findViewById(R.id.gridSocial);

        mContactInfo = (LinearLayout) v.findViewById(R.id.userInfo);

        mContactMe = (TextView) v.findViewById(R.id.contactMeInfo);
        mAboutMe = (TextView) v.findViewById(R.id.aboutMeInfo);

        mTxtLocation = (TextView) v.findViewById(R.id.txtLocation);
        mTxtEmail = (TextView) v.findViewById(R.id.txtEmail);
        mTxtPhone = (TextView) v.findViewById(R.id.txtPhone);
        mTxtAbout = (TextView) v.findViewById(R.id.txtAbout);

        mSocialGrid = (GridView) v.findViewById(R.id.gridSocial);

        // Shown until the background download delivers a bitmap.
        mImgUser.setPlaceholderImageRes(R.drawable.default_profile_avatar);

        mSocialGrid.setOnItemClickListener(this);
        mBtnConnections.setOnClickListener(this);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
        mTxtEmail.setOnClickListener(this);
        mTxtPhone.setOnClickListener(this);

        initControls(mUser);
        return v;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    public void setUser(CUser user) {
        mUser = user;
    }

    /**
     * Texts are refreshed on every call, but a download starts only when none is pending. After a
     * photo upload the earlier download has normally finished, so a new one fetches the new image
     * URL.
     */
    private void initControls(CUser user) {
        if (user != null) {
            if (mImageFetcher == null) {
                mImageFetcher = new DownloadImageTask(mImgUser);
                mImageFetcher.execute(user.getImageUrl());
            }
            updateUserInfo(user);
        }
    }

    private void updateUserInfo(CUser userInfo) {
        mTxtName.setText(userInfo.getFullName());
        // Underlined through HTML markup; a count of 3 renders as "3 connection(s)".
        mBtnConnections.setText(Html.fromHtml("<u>" + userInfo.getConnectionsNum() + " connection(s)" + "</u>"));
        mContactInfo.setVisibility(userInfo.isContactInfo() ? View.VISIBLE : View.GONE);
        mTxtTopTitle.setText(userInfo.getHeadline());

        updateContact(userInfo);
        updateAbout(userInfo);
        updateSocial(userInfo);
    }

    @Override
    public void onItemClick(UINavigation navigation, View v) {
        // Back pops with a slide-right animation; btnLoginInfo pushes FUser from the top.
        if (v.getId() == R.id.btnBack) {
            this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
        } else if (v.getId() == R.id.btnLoginInfo) {
            FUser userFragment = new FUser();
            this.pushFragment(userFragment, CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
        }
    }

    @Override
    public void OnChangedData() {
        // Reached when FMyConnection or FUserEdit, both registered with this fragment in onClick,
        // report changed data.
        userInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtLocation) {
            // The address is checked here, but email is passed as is. getFullAddress(true) is used
            // for the map, while the visible row uses the no-argument form.
            if (mUser.getAddress() != null) {
                CFragmentExtensions.showMap(this, mUser.getAddress().getFullAddress(true));
            }
        } else if (v.getId() == R.id.txtEmail) {
            CUtils.sentMail(getActivity(), mUser.getEmail(), "", "");
        } else if (v.getId() == R.id.txtPhone) {
            if (mUser.getPhones() != null && !mUser.getPhones().isEmpty()) {
                CPhone firstPhone = mUser.getPhones().get(0);
                CUtils.callPhone(this.getActivity(), firstPhone.getPhoneNumber());
            }
        } else if (v.getId() == R.id.btnConnections) {
            FMyConnection fWhoConnected = new FMyConnection();
            fWhoConnected.setOnChangedDataListener(this);
            fWhoConnected.setUserProfile(mUser);
            // Registering this fragment as the listener means that returning from the connections
            // screen triggers userInfo and a refresh.
            this.pushFragment(fWhoConnected, CUtils.animation(R.anim.slide_in_left, android.R.anim.fade_out));
        } else if (v.getId() == R.id.btnAddPhoto) {
            // The chosen or taken photo comes back through onActivityResult.
            CFragmentExtensions.photoFrom(self, false);
        } else if (v.getId() == R.id.btnEdit) {
            FUserEdit fUesrEdit = new FUserEdit();
            fUesrEdit.setOnChangedDataListener(this);
            fUesrEdit.setUser(mUser);
            this.pushFragment(fUesrEdit, CUtils.animation(R.anim.slide_in_left, android.R.anim.fade_out));
        }

    }

    private void userInfo() {
        CUserProfile up = CUserManager.getSelectedUserProfile();
        // The church id comes from the selected user profile, or -1 when none is selected, and
        // goes with the user service into AccountAsync.
        int i = up != null ? up.getChurchId() : -1;
        new AccountAsync(getActivity()) {

            @Override
            protected void onPostExecute(CUser result) {
                // On a null result the previous mUser and views are kept; processError still runs
                // with whatever exception the task recorded.
                if (result != null) {
                    FUserProfile.this.mUser = result;
                    FUserProfile.this.updateUserInfo(result);
                }

                CUtils.processError(FUserProfile.this.getActivity(), getException(), false);

                super.onPostExecute(result);
            }

        }.executeTask(new CAsyncInputData<>(getUserService(), i));
    }

    /**
     * processPhoto interprets the result. A confirmed non-empty path is uploaded with
     * setPhotoAsync. On success the account is reloaded and the controls are reinitialised. The
     * local photo file is deleted after either outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CFragmentExtensions.processPhoto(self, requestCode, resultCode, data, new CFragmentExtensions.OnImageConfirmListener() {

            @Override
            public void onImageConfirm(final String photoPath) {
                if (!CUtils.isEmpty(photoPath)) {
                    getUserService().setPhotoAsync(mUser, photoPath, new AsyncCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            CUserProfile up = CUserManager.getSelectedUserProfile();
                            int i = up != null ? up.getChurchId() : -1;
                            new AccountAsync(FUserProfile.this.getActivity()) {

                                @Override
                                protected void onPostExecute(CUser result) {
                                    if (result != null) {
                                        FUserProfile.this.mUser = result;

                                        // initControls rather than updateUserInfo, so that the new
                                        // avatar is downloaded as well as the texts being
                                        // refreshed.
                                        FUserProfile.this.initControls(result);
                                        new AlertDialog(FUserProfile.this.getActivity(), "", "Account image updated").showFullscreen();
                                    }
                                    CUtils.processError(FUserProfile.this.getActivity(), getException(), false);
                                    super.onPostExecute(result);
                                }

                            }.executeTask(new CAsyncInputData<>(getUserService(), i));
                            // Runs as soon as the reload is started, without waiting for it; the
                            // reload does not read the file.
                            CFileHelper.deleteFile(photoPath);
                        }

                        @Override
                        public void onFailed(Exception ex) {
                            CFileHelper.deleteFile(photoPath);
                        }
                    });

                }
            }
        });

        // Called for every request code, after the photo helper has had its turn.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the first URL and decodes it into a bitmap off the UI thread. Any failure is logged
     * and yields null, which shows the default avatar. Clearing mImageFetcher on completion lets a
     * later initControls start a fresh download.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream is closed in finally even when decoding fails; errors while closing
                // are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return icon;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(result);
            } else {
                bmImage.setImageResource(R.drawable.default_profile_avatar);
            }
            FUserProfile.this.mImageFetcher = null;
        }
    }

    /**
     * Recycles convertView when given one; the root of cell_social must be a UISocialCell, because
     * it is cast unconditionally.
     */
    private class CSocialAdapter extends CBaseAdapter<CSocialProfile> {

        public CSocialAdapter(Context context, List<CSocialProfile> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.cell_social, null);
            }
            UISocialCell itemView = (UISocialCell) convertView;
            CSocialProfile item = (CSocialProfile) getItem(position);
            itemView.show(item);
            return itemView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CSocialProfile profile = ((CSocialProfile) parent.getItemAtPosition(position));
        // Profiles lacking a type or a service do nothing. A "gmail" service, in any case, opens a
        // mail composer addressed to the link. Any other service opens the link as a URL.
        if (profile.getProfileType() != null && profile.getProfileType().getService() != null) {
            if ((profile.getProfileType().getService()).equalsIgnoreCase("gmail")) {
                CUtils.sentMail(getActivity(), profile.getLink(), "", "");
            } else {
                CUtils.openUrl(getActivity(), profile.getLink());
            }
        }
    }

    @Override
    public void popFragment() {
        // Cancelling with interruption means AsyncTask skips onPostExecute, so no bitmap is set
        // after leaving; the field is then reset by hand.
        if (mImageFetcher != null && !mImageFetcher.isCancelled()) mImageFetcher.cancel(true);
        mImageFetcher = null;
        if (mOnChangedDataListener != null) mOnChangedDataListener.OnChangedData();
        super.popFragment();
    }

    @Override
    public void popFragment(CRootFragment.ICustomAnimationListener animationListener) {
        // Same cleanup as the no-argument overload, kept here because a caller may use either
        // overload.
        if (mImageFetcher != null && !mImageFetcher.isCancelled()) mImageFetcher.cancel(true);
        mImageFetcher = null;
        if (mOnChangedDataListener != null) mOnChangedDataListener.OnChangedData();
        super.popFragment(animationListener);
    }

    @Override
    public boolean onBackOneStep() {
        // The hardware-back path repeats the pop cleanup before deferring to the base class.
        if (mImageFetcher != null && !mImageFetcher.isCancelled()) mImageFetcher.cancel(true);
        mImageFetcher = null;
        if (mOnChangedDataListener != null) mOnChangedDataListener.OnChangedData();
        return super.onBackOneStep();
    }
}
