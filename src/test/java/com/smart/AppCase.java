package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.church.CSettings;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CUserRegistrationInfo;
import com.smart.repositories.IChurchRepository;
import com.smart.services.UserService;
import com.smart.ui.CFragment;
import com.smart.utils.CUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import roboguice.RoboGuice;

/**
 * Runs the app as its users do: CApp from the manifest, MainActivity from the launcher intent,
 * against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    protected static Backend backend;
    protected ActivityController<? extends Activity> controller;
    protected FragmentActivity activity;

    @Before
    public void startBackend() {
        if (backend == null)
            backend = Backend.start("127.0.0.1", 0);
        System.setProperty("church.backend", backend.url());
        CSettings.getInstance().logout();
    }

    /** Lets the requests still running end while the app is open, as a user waits for a screen, then closes it. */
    @After
    public void closeApp() {
        if (controller != null) {
            waitUntil("the requests to end", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            controller.pause().stop().destroy();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(app()).getInstance(type);
    }

    /** A new e-mail address each call, since the stand-in keeps its users for the whole run. */
    protected static String newEmail() {
        return "user" + SEQUENCE.incrementAndGet() + "@example.com";
    }

    /** Registers a user through the app's own service; the app then holds its token. */
    protected CUser signUp(String email, String password) throws Exception {
        CUserRegistrationInfo info = new CUserRegistrationInfo();
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setEmail(email);
        info.setPassword(password);
        info.setDeviceId(CUtils.deviceId(app()));
        info.setNotificationToken("");
        info.setRegCode("");
        return inject(UserService.class).registerUser(info);
    }

    /** A new user who founds a church of this name in this city through the app's repository, and stays signed in. */
    protected CUserProfile churchOfNewUser(String name, String city) throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName(name);
        info.setStateId(1);
        info.setCity(city);
        return inject(IChurchRepository.class).save(info, owner);
    }

    /** Starts the launcher activity and answers its permission request as a user taps Allow. */
    protected FragmentActivity launch(Intent extra) {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extra != null)
            launch.putExtras(extra).setData(extra.getData());
        try {
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(main, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        activity = (FragmentActivity) controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        idle();
        return activity;
    }

    protected FragmentActivity launch() {
        return launch(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background requests run until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Timed out waiting for " + what + "; on screen: " + texts());
    }

    /** The screen the user sees: the last shown fragment the navigation mediator added. */
    protected Fragment screen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof CFragment && fragments.get(i).isVisible())
                return fragments.get(i);
        return null;
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** Every window's root view, the activity's and each popup's, topmost last. */
    protected static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames())
            roots.add(global.getRootView(name));
        return roots;
    }

    protected static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots())
            collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    protected static void waitForText(final String text) {
        waitUntil("\"" + text + "\"", () -> findText(text) != null);
    }

    /** The shown view whose text contains the given text, in the topmost window that has one. */
    protected static TextView findText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = findText(roots.get(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Touches the shown text: the nearest clickable view that holds it takes the click, as on a screen. */
    protected static void tap(String text) {
        waitForText(text);
        View view = findText(text);
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The shown view with this id in the topmost window that has one (hidden screens below may hold the same ids). */
    protected static <T extends View> T view(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = shown(roots.get(i), id);
            if (found != null)
                return (T) found;
        }
        fail("No view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on screen: " + texts());
        return null;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view.getId() == id)
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static void tap(int id) {
        view(id).performClick();
        idle();
    }

    protected static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps the list row that shows this text as a finger does: the row's own click, else the list's item click. */
    protected static void tapRow(String text) {
        waitForText(text);
        clickRow(findText(text));
    }

    /** Taps the shown row of a list whose view holds exactly this text, under root (null: the topmost window with one). */
    protected static void tapItem(final View root, final String text) {
        waitUntil("\"" + text + "\"", () -> findRow(root, text) != null);
        clickRow(findRow(root, text));
    }

    private static View findRow(View root, String text) {
        List<View> roots = root != null ? java.util.Collections.singletonList(root) : roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findRow(roots.get(i), text, false);
            if (found != null)
                return found;
        }
        return null;
    }

    private static View findRow(View view, String text, boolean inList) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (inList && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text, inList || view instanceof AdapterView);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void clickRow(View row) {
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        if (!row.performClick())
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Lets about a second of screen time pass, drawing every window frame by frame as a device's
     * screen does; the host draws nothing by itself, so what moves only on drawn frames (a drawer
     * sliding open, a number picker rolling) needs this.
     */
    protected static void drawFrames() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View root : roots())
                root.draw(new Picture().beginRecording(root.getWidth(), root.getHeight()));
        }
    }

    /** Opens the home's left panel with the Menu button. */
    protected static void openMenu() {
        tap(com.smart.church.R.id.btnMenu);
        drawFrames();
    }

    /** Opens a part of the app from the left panel, as a user taps Menu and then the part's row. */
    protected static void openFromMenu(String title) {
        openMenu();
        tapItem(view(com.smart.church.R.id.leftPanel), title);
        drawFrames();
    }

    /** Drags the shown pull-to-refresh list down from its top, or up from its end, and lets go. */
    protected static void pull(int id, boolean down) {
        View list = view(id);
        long time = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, from = down ? 10 : list.getHeight() - 10, to = down ? from + 600 : from - 600;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50 * i, actions[i], x, ys[i], 0));
        idle();
    }

    /** The device's picture store as the camera and the gallery use it: it holds one picture. */
    public static class PictureStore extends ContentProvider {
        static File sPicture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.ORIENTATION});
            cursor.addRow(new Object[] {1, sPicture.getAbsolutePath(), 1700000000, "image/jpeg", "picture", 0});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a picture of this size in the device's picture store, as the camera leaves one or a gallery holds one. */
    protected File picture(int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PictureStore.sPicture = file;
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
        return file;
    }

    /** Answers the camera the app has just started, as the camera does: the photo it takes is in the picture store. */
    protected void answerCamera() throws Exception {
        picture(40, 30);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }
}
