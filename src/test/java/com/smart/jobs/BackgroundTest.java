/*
 * Exercises the dictionary cache and picture loading against the test backend. Dictionaries are
 * loaded into SQLite at launch and then read with the backend unreachable, which shows that reads
 * come from the table until its stored date is older than Config.DICTIONARY_REFRESH_PERIOD hours.
 * The picture tests collect the top-left colour of shown image views to tell which pictures
 * loaded. They check that the wall's ImageFetcher serves a loaded picture at once and loads a new
 * one later. They also check the size at which a gallery pick is previewed before upload.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.smart.AppCase;
import com.smart.church.CSettings;
import com.smart.church.Config;
import com.smart.church.R;
import com.smart.data.CUserProfile;
import com.smart.data.params.CInputPar;
import com.smart.database.CSQLUtils;
import com.smart.database.DbDictionaryRepository;
import com.smart.database.entities.DbDictionary;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.IDictionaryRepository;
import com.smart.repositories.IEventRepository;
import com.smart.repositories.IWallRepository;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshGridView;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.extensions.FImagePreview;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.utils.cache.ImageFetcher;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Dictionaries kept in SQLite, and pictures. */
public class BackgroundTest extends AppCase {

    /** A backend address where nothing answers: a request there fails at once. */
    private static String nowhere() throws IOException {
        // Binds a free port and closes the socket on leaving the try, so nothing listens at the
        // returned address.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Dates every stored dictionary as saved the given number of hours ago. */
    private static void ageDictionaries(SQLiteDatabase db, long hours) {
        // Rewrites the date of every row, since the null where clause matches all of them; hours
        // is a long, so 2 hours gives 7,200,000 ms before now without int overflow.
        ContentValues date = new ContentValues();
        date.put(DbDictionaryRepository.COLUMN_DICTIONARY_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hours * 60 * 60 * 1000)));
        db.update(DbDictionaryRepository.TABLE_NAME_DICTIONARY, date, null, null);
    }

    @Test
    public void dictionariesLoadAtStartAndAreReadBackWithoutARequestUntilTheRefreshPeriodHasPassed() throws Exception {
        SQLiteDatabase db = CSQLUtils.getInstance().getDatabase();
        // Empties the table and clears the initialized flag, so the launch has to fetch every
        // dictionary again.
        db.delete(DbDictionaryRepository.TABLE_NAME_DICTIONARY, null, null);
        CSettings.getInstance().setDictionaryInitialized(false);
        launch();
        waitUntil("the dictionaries", () -> CSettings.getInstance().isDictionaryInitialized());
        IDictionaryRepository dictionaries = inject(IDictionaryRepository.class);

        // From here on any request fails, so a value read back must come from the table.
        System.setProperty("church.backend", nowhere());
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());
        assertEquals("Spam", dictionaries.getFlagReasons().get(0).getReason());
        // One hour short of the refresh period, the stored copy is still used.
        ageDictionaries(db, Config.DICTIONARY_REFRESH_PERIOD - 1);
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());

        // One hour past it, the read makes a request, and the unreachable backend makes it throw
        // IOException.
        ageDictionaries(db, Config.DICTIONARY_REFRESH_PERIOD + 1);
        try {
            dictionaries.getDenominations();
            fail("An outdated dictionary was read back without a request");
        } catch (IOException expected) {
        }
        System.setProperty("church.backend", backend.url());
        // This request stores a fresh copy, which is why the next read succeeds with the backend
        // unreachable again.
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());
        System.setProperty("church.backend", nowhere());
        assertEquals("Baptist", dictionaries.getDenominations().getData().get(0).getValue());

        // an entry saved again under its id replaces the first, and params match in any case
        DbDictionaryRepository rows = inject(DbDictionaryRepository.class);
        DbDictionary entry = new DbDictionary();
        entry.setId("states-ca");
        entry.setName("CountryState");
        entry.setParams("ca");
        entry.setValue("old");
        entry.setDate(new Date());
        // Inserting and then updating under the same id must leave one row holding the second
        // value.
        rows.insertDictionary(entry);
        entry.setValue("new");
        rows.updateDictionary(entry);
        List<DbDictionary> found = rows.getDictionary("CountryState", "ca");
        assertEquals(1, found.size());
        assertEquals("new", found.get(0).getValue());
    }

    /** The colours of the pictures that the shown picture views under the view hold. */
    private static Set<Integer> pictures(View view, Set<Integer> colours) {
        // Only shown RecyclingImageViews that hold a bitmap count, so hidden or still empty views
        // add nothing.
        if (view instanceof RecyclingImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
            colours.add(colour((ImageView) view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                pictures(((ViewGroup) view).getChildAt(i), colours);
        return colours;
    }

    private static Integer colour(ImageView view) {
        Drawable picture = view.getDrawable();
        // Takes the top-left pixel with the alpha masked off, so 0xFF3B6EA5 becomes 0x3B6EA5;
        // returns null when the view holds no bitmap.
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getPixel(0, 0) & 0xFFFFFF : null;
    }

    @Test
    public void picturesLoadIntoTheirViewsOffTheMainThreadAndAreCached() throws Exception {
        CUserProfile church = churchOfNewUser("Pictures Chapel", null);
        long now = System.currentTimeMillis(), day = 24 * 60 * 60 * 1000L;
        CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(church.getChurchId()));
        // The event runs from one day to two days after now, in milliseconds.
        input.setBody("{\"name\":\"Picnic\",\"locationName\":\"Park\",\"startDate\":" + (now + day) + ",\"endDate\":" + (now + 2 * day) + "}");
        // The URL params returned by create are put back on the input so that get reads the new
        // event.
        input.setUrlParams(inject(IEventRepository.class).create(input));
        String eventPicture = inject(IEventRepository.class).get(input).getImageUrl();
        input.setBody("{\"post\":\"Hello\"}");
        inject(IWallRepository.class).createPost(input);

        launch();
        View decor = activity.getWindow().getDecorView();
        // the church's picture above the wall, the user's and the event's in the newest posts
        waitUntil("the pictures", () -> pictures(decor, new HashSet<>()).containsAll(Arrays.asList(0x3B6EA5, 0x8A8A8A, 0xE8893A)));
        PullToRefreshListView list = view(R.id.listWall);
        // Scrolls the wall list to position 3 to bring later rows and their media into view.
        list.getRefreshableView().setSelection(3);
        waitUntil("a media picture", () -> !Collections.disjoint(pictures(decor, new HashSet<>()), Arrays.asList(0xC0392B, 0x27AE60, 0x2C3E9F)));

        // a picture the wall loaded comes from its cache at once, with the stand-in out of reach
        ImageFetcher fetcher = ((UIWallView) list.getParent()).getImageFetcher();
        System.setProperty("church.backend", nowhere());
        ImageView copy = new RecyclingImageView(activity);
        fetcher.loadImage(eventPicture, copy);
        // Asserted right after loadImage with no wait, so the bitmap must have been set during the
        // call.
        assertEquals(Integer.valueOf(0xE8893A), colour(copy));
        // one it never loaded comes later, from a worker
        System.setProperty("church.backend", backend.url());
        fetcher.loadImage(church.getImageUrl(), copy);
        // Still empty right after the call, so this picture is loaded later rather than during
        // loadImage.
        assertNull(copy.getDrawable());
        waitUntil("the church's picture", () -> Integer.valueOf(0x3B6EA5).equals(colour(copy)));
    }

    @Test
    public void aPictureChosenFromTheGalleryIsPreviewedFullSizeAndUploaded() throws Exception {
        picture(300, 400);
        churchOfNewUser("Gallery Chapel", null);
        launch();
        waitForScreen(FActivity.class);
        tap("Menu");
        drawFrames();
        tap(R.id.btnMyProfile);
        waitForScreen(FUserProfile.class);
        tap(R.id.btnAddPhoto);
        tap("Choose from Gallery");
        // Every window root is searched, since the gallery grid may sit outside the activity's own
        // window; the wait ends once a shown grid has at least one cell.
        waitUntil("the gallery's picture", () -> roots().stream().map(root -> (View) root.findViewById(R.id.gridPhotos)).anyMatch(grid ->
                grid != null && grid.isShown() && ((PullToRefreshGridView) grid).getRefreshableView().getChildCount() > 0));
        GridView grid = ((PullToRefreshGridView) view(R.id.gridPhotos)).getRefreshableView();
        // Clicks the first cell as a user would, through the grid's item click handling.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));

        waitForScreen(FImagePreview.class);
        ImageView preview = view(R.id.imgPreview);
        waitUntil("the preview", () -> preview.getDrawable() instanceof BitmapDrawable);
        // the 300x400 picture, upright, as high as the screen is wide
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int width = ((View) preview.getParent()).getWidth();
        // The 3:4 picture is scaled so its height equals the parent's width; a width of 1080 gives
        // 810 by 1080, with integer division.
        assertEquals(width * 3 / 4, shown.getWidth());
        assertEquals(width, shown.getHeight());
        tap(R.id.btnSave);
        waitForText("Account image updated");
        assertTrue(inject(IUserRepository.class).account(null).getImageUrl().contains("/images/upload-"));
    }
}
