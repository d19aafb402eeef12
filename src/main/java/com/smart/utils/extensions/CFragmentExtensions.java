/*
 * Helps a CFragment pick, preview and confirm a photo, and open a map search. photoFrom offers
 * camera, gallery or clear, and each choice reaches the fragment's onActivityResult with a request
 * code that processPhoto recognises. processPhoto pushes an FImagePreview for a captured or picked
 * image, with its rotation read from EXIF, or passes the clear marker or null straight to the
 * listener. The MediaStore row inserted for a capture is kept in a static field between those two
 * calls, so only one capture can be pending at a time.
 */
package com.smart.utils.extensions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.smart.church.Config;
import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.dialogs.MediaDialog;
import com.smart.ui.dialogs.TakePhotoDialog;
import com.smart.ui.screens.extensions.FImagePreview;
import com.smart.utils.CUtils;

import java.io.IOException;
import java.net.URLEncoder;

public class CFragmentExtensions {

    /**
     * Passed to the listener in place of a path when the user picks clear.
     */
    private final static String CLEAR_PHOTO_PATH = "clear";
    /**
     * Means no usable rotation was found; it is turned into 0 before any preview is shown.
     */
    private final static int PHOTO_UNDIFINED_ORIENTATION = -1;
    private final static int PHOTO_ORIENTATION_NORMAL = 0;
    /**
     * The MediaStore row created for the current camera capture, removed if the capture is cancelled.
     */
    private static Uri pendingCameraUri;

    /**
     * canClear is passed on to the dialog; the gallery and clear choices call onActivityResult
     * directly rather than launching another activity.
     */
    public static void photoFrom(final CFragment self, final boolean canClear) {
        new TakePhotoDialog(self.getActivity(), canClear) {
            @Override
            public void onItemSelected(TakePhotoDialog dialog, View which) {
                if (which.getId() == R.id.btnGoToCamera) {
                    String state = Environment.getExternalStorageState();

                    // The image goes to the external table when storage is mounted, otherwise to
                    // the internal one; processPhoto repeats this test so it queries the same
                    // table.
                    boolean isSDPresent = state.equals(android.os.Environment.MEDIA_MOUNTED);
                    Uri uri = isSDPresent ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.MediaColumns.TITLE, "DCIM_RAW.JPEG");
                    Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Inserting the row first gives the camera a content URI to write into through
                    // EXTRA_OUTPUT; it is remembered so that a cancelled capture can delete it.
                    Uri fileUri = self.getActivity().getContentResolver().insert(uri, cv);
                    pendingCameraUri = fileUri;
                    imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    self.startActivityForResult(imageCapture, Config.VIEW_INTENT_CAMERA);

                } else if (which.getId() == R.id.btnGoToGallery) {

                    final CFragment fragment = self;
                    new MediaDialog(self.getActivity()) {
                        @Override
                        public void OnImageSelected(String path) {
                            Intent intent = new Intent();
                            intent.putExtra("PATH", path);
                            // Delivers the picked path as if a gallery activity had returned,
                            // under the PATH extra that processPhoto reads.
                            fragment.onActivityResult(Config.VIEW_INTENT_GALLERY, Activity.RESULT_OK, intent);
                        }
                    }.showFullscreen();

                } else if (which.getId() == R.id.btnClear) {
                    // Request code 103 with null data makes processPhoto hand the clear marker to
                    // the listener.
                    self.onActivityResult(103, Activity.RESULT_OK, null);
                }
            }
        }.showFullscreen();
    }

    /**
     * Converts the EXIF orientation tag to degrees: a missing tag counts as normal and gives 0,
     * and ROTATE_90 gives 90, while flipped or transposed values and unreadable files give -1.
     */
    private static int getOrientationFromExif(String filepath) {
        int orientation = PHOTO_UNDIFINED_ORIENTATION;

        try {
            ExifInterface exif = new ExifInterface(filepath);

            int exifrotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifrotation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = PHOTO_ORIENTATION_NORMAL;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
            }

        } catch (IOException e) {
        }

        return orientation;
    }

    /**
     * Receives the confirmed image path, the clear marker, or null when no image came out of the
     * request.
     */
    public interface OnImageConfirmListener {
        void onImageConfirm(String path);
    }

    /**
     * Takes the arguments that onActivityResult receives; a non-null listener hears one outcome,
     * either later from the pushed preview, now as the clear marker, or now as null.
     */
    public static String processPhoto(final CFragment self, int requestCode, int resultCode, Intent data, final OnImageConfirmListener listener) {
        String path = null;
        boolean complete = false;
        if (requestCode == Config.VIEW_INTENT_CAMERA) {
            // Cleanup runs before the listener check, so an empty row from a cancelled capture is
            // deleted even without a listener; the field is cleared on every camera result.
            if (resultCode != Activity.RESULT_OK && pendingCameraUri != null)
                self.getActivity().getContentResolver().delete(pendingCameraUri, null, null);
            pendingCameraUri = null;
        }
        if (resultCode == Activity.RESULT_OK && listener != null) {
            if (requestCode == Config.VIEW_INTENT_CAMERA) {
                // Newest _ID first, so the first row is taken to be the photo just written into
                // the inserted row.
                String sort = MediaStore.Images.Media._ID + " DESC";
                boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                Uri queryUri = isSDPresent ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                CursorLoader cursorLoader = new CursorLoader(self.getActivity(), queryUri, null, null, null, sort);
                Cursor cursor = cursorLoader.loadInBackground();
                String photoPath = null;
                int orientation = PHOTO_UNDIFINED_ORIENTATION;
                try {
                    cursor.moveToFirst();

                    photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // EXIF rotation takes priority; the MediaStore ORIENTATION column is used only
                    // when EXIF yields -1.
                    orientation = getOrientationFromExif(photoPath);
                    if (orientation == PHOTO_UNDIFINED_ORIENTATION)
                        orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));

                } finally {
                    cursor.close();
                }

                if (photoPath != null) {
                    FImagePreview fragment = FImagePreview.newInstance(photoPath, orientation == PHOTO_UNDIFINED_ORIENTATION ? PHOTO_ORIENTATION_NORMAL : orientation, true);
                    fragment.setListener(listener);
                    self.pushFragment(fragment, CUtils.animation(R.anim.slide_in_left, android.R.anim.fade_out));
                    complete = true;
                }

            } else if (requestCode == Config.VIEW_INTENT_GALLERY) {
                String filePath = data.getExtras().getString("PATH");
                int orientation = getOrientationFromExif(filePath);
                // A file whose EXIF says ROTATE_180 previews at 180; one with no readable EXIF
                // previews at 0.
                orientation = orientation == PHOTO_UNDIFINED_ORIENTATION ? PHOTO_ORIENTATION_NORMAL : orientation;
                FImagePreview fragment = FImagePreview.newInstance(filePath, orientation, false);
                fragment.setListener(listener);
                self.pushFragment(fragment, CUtils.animation(R.anim.slide_in_left, android.R.anim.fade_out));
                complete = true;

            } else if (requestCode == 103) {
                listener.onImageConfirm(CLEAR_PHOTO_PATH);
                complete = true;
            }
        }

        // Covers every path that did not finish, namely a non-OK result, an unknown request code
        // or a camera query without a path, so the listener still gets null.
        if (listener != null && !complete) listener.onImageConfirm(null);

        return path;
    }

    public static void showMap(CFragment self, String address) {
        showMap(self.getActivity(), address);
    }

    public static void showMap(Activity self, String address) {
        // URLEncoder turns spaces into plus signs, so "10 Main St" becomes q=10+Main+St.
        String uri = "https://maps.google.com/?q=" + URLEncoder.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        self.startActivity(intent);
        // Applies the slide animation to the map activity that was just started.
        self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
