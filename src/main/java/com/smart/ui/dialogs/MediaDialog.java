/*
 * Fullscreen image picker fed by the MediaStore. Building the content queries all images newest
 * first and keeps only JPEG, PNG and BMP entries whose file exists and is non-empty, then hands
 * them to the grid in batches. Each batch is thumbnailed to a per-image cache file on a background
 * AsyncTask, given to the adapter, and removed from the pending list, so each pull-to-refresh
 * loads the next batch. Tapping a cell passes the image's file path to OnImageSelected and closes
 * the dialog, and dismiss cancels a batch that is still running.
 */
package com.smart.ui.dialogs;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CMedia;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIPhotoCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshGridView;
import com.smart.utils.CBitmapUtils;
import com.smart.utils.CFileHelper;
import com.smart.utils.CImageParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaDialog extends CNotify {

    public abstract void OnImageSelected(String imagePath);

    public MediaDialog(Context context) {
        super(context);
        setAnimationStyle(R.style.anim_slide_bottom_to_top);
    }

    private FrameLayout mProgressView = null;
    private PullToRefreshGridView mGridView = null;
    private PhotosLoaderAsync mPhotoLoader = null;
    private List<CMedia> mAllPhotos = null;
    private CMediaAdapter mAdapter = null;
    /**
     * Thumbnail path is cache dir + "/tmp_" + "id_" + media id, so each image has its own cached
     * thumbnail.
     */
    private String mCacheDir = CFileHelper.getCacheDir(getContext()).getAbsolutePath() + "/tmp_";

    private String getCachePath(CMedia m) {
        return mCacheDir + "id_" + m.getId();
    }

    @Override
    protected View getCustomView() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.media_explorer, null);
        UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                if (v.getId() == R.id.btnCancel)
                    dismiss();
            }
        });

        mProgressView = (FrameLayout) v.findViewById(R.id.progressView);
        mGridView = (PullToRefreshGridView) v.findViewById(R.id.gridPhotos);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                load();
            }

        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CMedia media = (CMedia)parent.getItemAtPosition(position);
                // The media's data field is the file path read from the MediaStore DATA column.
                OnImageSelected(media.getData());
                dismiss();
            }
            
        });

        // The progress view stays up until the first batch finishes; with no usable images the
        // empty grid is shown right away.
        mProgressView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mAllPhotos = getAllImages();
        if (mAllPhotos == null || mAllPhotos.isEmpty()) {
            mProgressView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else
            load();
        return v;
    }

    @Override
    public void showFullscreen()
    {
        setBackgroundDrawable(null);
        View v = getCustomView();
        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Unlike the base showFullscreen, the background is set regardless of the native back flag
        // and the content is aligned to the top.
        if (getBackground() == null)
            setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        showAtLocation(v, Gravity.TOP, 0, getStatusBarHeight());
    }
    
    private List<CMedia> getAllImages() {
        List<CMedia> allItems = null;
        String state = android.os.Environment.getExternalStorageState();
        Uri selectedImageUri;
        boolean isSDPresent = state.equals(android.os.Environment.MEDIA_MOUNTED);
        // Reads from external storage when it is mounted and falls back to the internal image
        // table otherwise.
        if (isSDPresent)
            selectedImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else
            selectedImageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        String sortOrder = android.provider.MediaStore.Images.Media.DATE_ADDED + " DESC";

        CursorLoader cl = new CursorLoader(getContext(), selectedImageUri, null, null,
                null, sortOrder);
        Cursor c = cl.loadInBackground();
        if (c != null) {
            // An empty cursor leaves the result null rather than an empty list; getCustomView and
            // load treat both the same.
            if (c.getCount() > 0)
                allItems = getMappedData(c);
            c.close();
        }
        System.gc();
        return allItems;
    }

    private static final List<CMedia> getMappedData(Cursor cur) {
        List<CMedia> items = new ArrayList<CMedia>();
        // getColumnIndex returns -1 for an absent column, and each read below is guarded so a
        // missing column just leaves that field null.
        int id = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int data = cur.getColumnIndex(MediaStore.Images.Media.DATA);
        int da = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        int mt = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int title = cur.getColumnIndex(MediaStore.Images.Media.TITLE);

        while (cur.moveToNext()) {
            String _id = null, _data = null, _dateAdded = null, _mimeType = null, _title = null;
            if (id >= 0)
                _id = cur.getString(id);
            if (data >= 0)
                _data = cur.getString(data);
            if (da >= 0)
                _dateAdded = cur.getString(da);
            if (mt >= 0)
                _mimeType = cur.getString(mt);
            if (title >= 0)
                _title = cur.getString(title);
            // Rows without a MIME type or file path are dropped, as are types outside these three.
            if (_mimeType != null && _data != null) {
                if (_mimeType.equalsIgnoreCase("image/jpeg")
                        || _mimeType.equalsIgnoreCase("image/png")
                        || _mimeType.equalsIgnoreCase("image/x-ms-bmp")) {

                    // skip entries whose file is missing or empty
                    File file = new File(_data);
                    if (file.exists() && file.length() > 0) {
                        CMedia m = new CMedia();
                        m.setId(_id);
                        m.setData(_data);
                        m.setDateAdded(_dateAdded);
                        m.setMimeType(_mimeType);
                        m.setTitle(_title);
                        items.add(m);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Size passed to the thumbnail resizer for each grid cell.
     */
    public final static CImageParams.Size DEFAULT_CELL_IMAGE_CACHE_SIZE = new CImageParams.Size(100, 100);

    private void load() {
        // With nothing pending, the pull-to-refresh spinner is stopped directly, which is what
        // ends refreshing after the last batch.
        if (mAllPhotos == null || mAllPhotos.isEmpty())
        {
            mGridView.onRefreshComplete();
            return;
        }
        mPhotoLoader = new PhotosLoaderAsync();
        int currentCount = mAllPhotos.size();
        final int MAX_PAGING = 100;
        // Caps each batch at 100 entries: with 250 pending images the refreshes load 100, 100,
        // then 50, and a further refresh finds the list empty.
        if (currentCount > MAX_PAGING)
            currentCount = MAX_PAGING;
        Log.i("", "curretCount " + currentCount);
        // The batch is a subList view of mAllPhotos, which onPostExecute later clears.
        mPhotoLoader.execute(mAllPhotos.subList(0, currentCount));
    }

    private class PhotosLoaderAsync extends AsyncTask<List<CMedia>, Void, List<CMedia>> {

        @Override
        protected List<CMedia> doInBackground(List<CMedia>... param) {
            List<CMedia> items = param[0];
            // The batch is copied into a new list because the subList it came from is cleared
            // after this returns; handing the view itself to the adapter would leave it empty.
            List<CMedia> copyItems = new ArrayList<CMedia>();
            for (CMedia m : items) {
                File cacheFile = new File(getCachePath(m));
                // A thumbnail is generated only when no cached file exists, so previously cached
                // images are not resized again.
                if (!cacheFile.exists())
                    CBitmapUtils.resizeAndSaveImage(m.getData(), cacheFile.getAbsolutePath(), DEFAULT_CELL_IMAGE_CACHE_SIZE);
                copyItems.add(m);
            }
            return copyItems;
        }

        @Override
        protected void onPostExecute(List<CMedia> result) {
            // Clearing the reference marks that no task is running, so dismiss has nothing to
            // cancel.
            mPhotoLoader = null;
            mProgressView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            if (result != null && !result.isEmpty()) {
                // The first batch creates the adapter; later batches go to the existing adapter
                // through prepareListEnd followed by a redraw.
                if (mAdapter == null)
                {
                    Log.i("", "set result " + result.size() + " AllPhotos " + mAllPhotos.size());
                    mAdapter = new CMediaAdapter(getContext(), result);
                    mGridView.setAdapter(mAdapter);
                } else
                {
                    mAdapter.prepareListEnd(result, 1000);            
                    mAdapter.notifyDataSetChanged();
                }
                // Removes the processed entries from the front of the pending list, which is what
                // makes the next load pick up the following batch.
                mAllPhotos.subList(0, result.size()).clear();
            }
            mGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    private class CMediaAdapter extends CBaseAdapter<CMedia> {

        public CMediaAdapter(Context context, List<CMedia> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.cell_photo, null);
            }
            CMedia media = (CMedia) getItem(position);
            ((UIPhotoCell) convertView).show(media, getCachePath(media));
            return convertView;
        }

    }

    @Override
    public void dismiss() {
        // Cancelling with interruption stops a batch in progress; a cancelled AsyncTask does not
        // run onPostExecute, so the grid is not touched after the popup closes.
        if (mPhotoLoader != null && !mPhotoLoader.isCancelled())
        {
            mPhotoLoader.cancel(true);
            mPhotoLoader = null;
        }
        System.gc();
        super.dismiss();
    }
}
