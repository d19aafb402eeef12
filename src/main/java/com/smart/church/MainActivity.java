/*
 * Runs the app's startup and session flow and hosts a single FNavigationMediator fragment stack.
 * onCreate stores any push token, gets the runtime permissions, then starts location updates and
 * validateVersion, whose server answer leads to refresh and from there to either loadUserProfiles
 * or the start screen, with deep links checked on both paths. Failures end in a dialog, the bottom
 * toolbar with Refresh and Logout, or the forbidden screen, and ShareActivity results come back
 * through onActivityResult. Static fields share the last location, the Facebook callback objects
 * and the live instance, through which forbidden() and login() reach the UI.
 */
package com.smart.church;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.google.inject.Inject;
import com.smart.activities.ShareActivity;
import com.smart.activities.ShareObservable;
import com.smart.data.CChurch;
import com.smart.data.CPushNotification;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.ShareObject;
import com.smart.data.Version;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IDictionaryRepository;
import com.smart.repositories.concrete.tasks.LoadDictionariesAsync;
import com.smart.services.ChurchService;
import com.smart.services.UserService;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.church.FChurch;
import com.smart.ui.screens.login.FLogin;
import com.smart.ui.screens.login.FSign;
import com.smart.ui.screens.start.FStart;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public class MainActivity extends RoboFragmentActivity implements LocationListener
{
/**
 * Request code passed to requestPermissions and checked in onRequestPermissionsResult, so results
 * for other requests are ignored there.
 */
private static final int APP_PERIMISSION_REQUEST = 1337;
/**
 * Static, so the same manager outlives activity recreation; it is exposed through
 * getCallbackManager and fed every result in onActivityResult.
 */
private static final CallbackManager callbackManager = CallbackManager.Factory.create();
/**
 * Replaced on every onCreate; its failure toast is shown through the MainActivity that created it.
 */
private static FacebookCallback facebookCallback = null;

/**
 * On API 23 and later all five must be granted (see canAccessPermissions), or the activity
 * finishes after the permission result.
 */
private static final String[] APP_PERMS =
{
    android.Manifest.permission.ACCESS_FINE_LOCATION,
    android.Manifest.permission.ACCESS_COARSE_LOCATION,
    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    android.Manifest.permission.READ_EXTERNAL_STORAGE,
    android.Manifest.permission.GET_ACCOUNTS,

};

/**
 * Last fix from whichever provider setupLocation registered; static so other screens read it
 * through getUserLocation, null until the first fix and again after onDestroy.
 */
private static Location mUserLocation = null;
@Inject private IDictionaryRepository mDictionaryRepository;
@Inject private ChurchService mChurchService;
@Inject private UserService mUserService;
private FNavigationMediator mMediator;
private LocationManager mLocationManager = null;
private UIInfoToolLayout mBottomLayout = null;
private boolean mNeedCloseApp = false;
/**
 * Set at the start of onCreate and cleared in onDestroy; the static forbidden() and login() calls
 * do nothing while it is null.
 */
private static MainActivity mInstance = null;
private TextView mTxtForbidden = null;

public static final String ARG_PUSH_NOTIFICATION = "notification";

/**
 * Chooses what showStartupDialog runs once its dialog is dismissed.
 */
private enum STARTUP_ACTION
    {
    SHOW, UPGRADE, REFRESH, LOGIN
    }

@Override
protected void onCreate(Bundle savedInstanceState)
    {
    mInstance = this;
    getApplication();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    FacebookSdk.sdkInitialize(getApplicationContext());
    // Only failures are reported to the user; success and cancel just request garbage collection.
    facebookCallback = new FacebookCallback<Sharer.Result>()
    {
    @Override
    public void onSuccess(Sharer.Result result)
        {
        System.gc();
        }

    @Override
    public void onCancel()
        {
        System.gc();
        }

    @Override
    public void onError(FacebookException error)
        {
        Toast.makeText(MainActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        System.gc();
        }
    };
    // One listener serves both toolbar buttons: Refresh restarts at the version check, Logout
    // clears the session and returns to the start screen.
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
    @Override
    public void onClick(View v)
        {
        switch (v.getId())
            {
            case R.id.btnRefresh:
                validateVersion();
                break;
            case R.id.btnLogout:
                mBottomLayout.setVisibility(View.GONE);
                mTxtForbidden.setVisibility(View.GONE);
                CSettings.getInstance().logout();
                mMediator.pushFragment(new FStart(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
                break;
            }
        }
    };
    mBottomLayout = (UIInfoToolLayout) findViewById(R.id.bottomLayout);
    mBottomLayout.findViewById(R.id.btnLogout).setOnClickListener(onClickListener);
    mBottomLayout.findViewById(R.id.btnRefresh).setOnClickListener(onClickListener);
    // The toolbar stays hidden until a failure shows it; hiding also resets its buttons, as
    // UIInfoToolLayout.setVisibility does on GONE.
    mBottomLayout.setVisibility(View.GONE);
    mMediator = (FNavigationMediator) getSupportFragmentManager().findFragmentById(R.id.rootMediator);
    mMediator.onAttach(this);
    mTxtForbidden = (TextView) findViewById(R.id.txtForbidden);
    // The push token from the launch intent is saved before the permission check, so it is stored
    // before any of the startup requests below begin.
    CPushNotification push = getPush();
    if (push != null)
        {
        String newUserToken = push.getToken();
        if (newUserToken != null && !newUserToken.isEmpty())
            {
            CSettings.getInstance().setToken(newUserToken);
            }
        }
    // On API 23 and later with any of APP_PERMS missing, startup waits for
    // onRequestPermissionsResult, which runs the same two calls or finishes; older versions and
    // fully granted ones start at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canAccessPermissions())
        {
        requestPermissions(APP_PERMS, APP_PERIMISSION_REQUEST);
        }
    else
        {
        setupLocation();
        validateVersion();
        }
    }

/**
 * Reads the "data" query parameter of a deep link and asks the server what it refers to. Clearing
 * the intent makes each link run once even though refresh and loadUserProfiles both call this; it
 * also makes getPush return null afterwards, so the push must be read first.
 */
private void checkDeepLinks()
    {
    Intent intent = getIntent();
    if (intent != null && intent.getData() != null)
        {
        String data = intent.getData().getQueryParameter("data");
        setIntent(null);
        if (data != null)
            {
            mUserService.checkShareAsync(data, new AsyncCallback<ShareObject>()
            {
            @Override
            public void onSuccess(ShareObject result)
                {
                // Results missing a type or a custom object are dropped without any message.
                if (result.getType() != null && result.getCustomObject() != null)
                    {
                    int churchId = result.getChurchId();
                    // A logged-in user who already has this church gets the shared item as an
                    // in-app notification; anyone else goes through ShareActivity, whose answer
                    // arrives in onActivityResult under a share request code.
                    if (CSettings.getInstance().isLogin() && CUserManager.isChurchExists(churchId))
                        {
                        CPushNotification notification = ShareActivity.makeNotification(churchId, result.getType(), result.getCustomObject());
                        if (notification != null)
                            {
                            CObserver.getInstance().sendNotification(notification);
                            }
                        }
                    else
                        {
                        Intent i = ShareActivity.launchIntent(MainActivity.this, result.getType());
                        if (i != null)
                            {
                            int requestCode = ShareActivity.launchRequestCode(result.getType());
                            i.putExtra("rawSharedData", data);
                            i.putExtra("churchId", churchId);
                            i.putExtra("customObject", result.getCustomObject());
                            MainActivity.this.startActivityForResult(i, requestCode);
                            }
                        }
                    }

                }

            @Override
            public void onFailed(Exception e)
                {
                // Only web-service errors are shown; other failures are ignored.
                if (e != null && e instanceof CWsException)
                    {
                    CWsException wsException = (CWsException) e;
                    new AlertDialog(MainActivity.this, "", wsException.getErrorMessage()).showFullscreen();
                    }
                }
            });
            }
        }
    }

/**
 * Registers for updates with no minimum time or distance, preferring the network provider and
 * using GPS only when network is off; with neither enabled, or without both location permissions,
 * nothing is registered.
 */
@SuppressLint("MissingPermission")
private void setupLocation()
    {
    if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
        {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        }
    }

@Override
protected void onResume()
    {
    CObserver.getInstance().updateGives();
    // Re-registers only when an earlier setupLocation obtained the manager, matching the removal
    // in onPause.
    if (mLocationManager != null) setupLocation();
    super.onResume();
    }

@Override
protected void onPause()
    {
    if (mLocationManager != null) mLocationManager.removeUpdates(this);
    super.onPause();
    }

@Override
protected void onNewIntent(Intent intent)
    {
    super.onNewIntent(intent);
    // Replacing the intent lets getPush and checkDeepLinks see the new push or link when
    // validateVersion runs the startup flow again.
    setIntent(intent);
    validateVersion();
    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded to the Facebook manager first so Facebook share results reach the
    // registered callbacks; the branch below handles ShareActivity.
    if (callbackManager != null)
        {

        callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    if (ShareActivity.isShareRequest(requestCode))
        {
        if (resultCode == RESULT_OK)
            {
            // After a successful share flow a guest is sent to sign-up, while a logged-in user
            // with a church id in the extras gets that church loaded and opened.
            if (!CSettings.getInstance().isLogin()) showSign();
            else if (data != null && data.getExtras() != null && data.getExtras().containsKey("churchId"))
                {
                CUser currentUser = CSettings.getInstance().getUser();
                mChurchService.loadChurchAsync(true, data.getExtras().getInt("churchId"), currentUser, new AsyncCallback<CChurch>()
                {
                @Override
                public void onSuccess(CChurch result)
                    {
                    FChurch fChurch = new FChurch();
                    fChurch.setChurch(result);
                    mMediator.pushFragment(fChurch);
                    }

                @Override
                public void onFailed(Exception e)
                    {
                    if (e != null)
                        {
                        if (e instanceof CWsException)
                            {
                            CWsException wsException = (CWsException) e;
                            // FORBIDDEN and ACCESS_DENIED_EXCEPTION reset to the forbidden screen,
                            // through CObserver when logged in; other web-service errors offer a
                            // dialog that refreshes, and non-service errors go straight to
                            // forbidden().
                            if (wsException.getErrorCode() != null && (ErrorCode.FORBIDDEN.equals(wsException.getErrorCode()) || ErrorCode.ACCESS_DENIED_EXCEPTION.equals(wsException.getErrorCode())))
                                {
                                if (CSettings.getInstance().isLogin()) CObserver.getInstance().forbidden();
                                else forbidden();
                                }
                            else
                                {
                                showStartupDialog(wsException != null ? wsException.getErrorMessage() : "", "Ok", STARTUP_ACTION.REFRESH);
                                }

                            }
                        else
                            {
                            forbidden();
                            }
                        }
                    }
                });
                }
            }
        }
    }

/**
 * Returns the serialized push from the current intent, or null when there is none or
 * checkDeepLinks has already cleared the intent.
 */
private CPushNotification getPush()
    {
    Intent intent = getIntent();
    return (intent != null && intent.hasExtra(ARG_PUSH_NOTIFICATION)) ? (CPushNotification) intent.getSerializableExtra(ARG_PUSH_NOTIFICATION) : null;
    }

/**
 * Entry point of the startup flow, reached from onCreate, the permission grant, new intents and
 * the Refresh button. Status 0 refreshes at once, 1 shows the message and refreshes on dismiss, 2
 * offers an upgrade, and any other status does nothing. A null result or a non-service error goes
 * to forbidden().
 */
private void validateVersion()
    {
    mBottomLayout.setVisibility(View.GONE);
    mUserService.checkVersionAsync(new AsyncCallback<Version>()
    {
    @Override
    public void onSuccess(Version result)
        {
        if (result != null)
            {
            if (result.getStatusCode() == 0)
                {
                refresh();
                }
            else if (result.getStatusCode() == 1)
                {
                showStartupDialog(result.getMessage(), "Ok", STARTUP_ACTION.REFRESH);
                }
            else if (result.getStatusCode() == 2)
                {
                showStartupDialog(result.getMessage(), "Upgrade", STARTUP_ACTION.UPGRADE);
                }
            }
        else forbidden();
        }

    @Override
    public void onFailed(Exception e)
        {
        if (e != null)
            {
            if (e instanceof CWsException)
                {
                CWsException wsException = (CWsException) e;
                if (wsException.getErrorCode() != null && (ErrorCode.FORBIDDEN.equals(wsException.getErrorCode()) || ErrorCode.ACCESS_DENIED_EXCEPTION.equals(wsException.getErrorCode())))
                    {
                    if (CSettings.getInstance().isLogin()) CObserver.getInstance().forbidden();
                    else forbidden();
                    }
                else
                    {
                    showStartupDialog(wsException != null ? wsException.getErrorMessage() : "", "Ok", STARTUP_ACTION.REFRESH);
                    }

                }
            else
                {
                forbidden();
                }
            }
        }
    });
    }

/**
 * The chosen action runs inside dismiss, so it happens whichever way the dialog closes. UPGRADE
 * opens the store page, falling back to the browser page when no app handles the market link, then
 * finishes the activity.
 */
private void showStartupDialog(String message, String btnOk, final STARTUP_ACTION action)
    {
    new AlertDialog(this, "", message, btnOk)
    {
    @Override
    public void dismiss()
        {
        super.dismiss();
        if (action != null)
            {
            if (action == STARTUP_ACTION.UPGRADE)
                {
                final String appPackageName = MainActivity.this.getPackageName();
                try
                    {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                catch (ActivityNotFoundException e)
                    {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                MainActivity.this.finish();
                }
            if (action == STARTUP_ACTION.REFRESH)
                {
                MainActivity.this.refresh();
                }
            if (action == STARTUP_ACTION.LOGIN)
                {
                MainActivity.login();
                }
            }
        }

    @Override
    public void onDialogDismiss()
        {

        }
    }.showFullscreen();
    }

/**
 * Dictionaries start loading in the background without being awaited. A logged-in user goes on to
 * loadUserProfiles, which checks deep links itself; a guest has links checked here and lands on
 * FStart.
 */
private void refresh()
    {
    mTxtForbidden.setVisibility(View.GONE);
    mBottomLayout.setVisibility(View.GONE);

    new LoadDictionariesAsync()
    {

    }.execute(mDictionaryRepository);
    if (CSettings.getInstance().isLogin()) loadUserProfiles();
    else
        {
        checkDeepLinks();
        mMediator.pushFragment(new FStart(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
        }
    }

@Override
public void onLocationChanged(Location location)
    {
    // Null fixes are ignored so the last known location is kept.
    if (location != null) mUserLocation = location;
    }

@Override
public void onProviderDisabled(String provider)
    {

    }

@Override
public void onProviderEnabled(String provider)
    {

    }

@Override
public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

/**
 * True once any fix has arrived and onDestroy has not cleared it since.
 */
public static boolean isAvalableLocation()
    {
    return mUserLocation != null;
    }

public static final Location getUserLocation()
    {
    return mUserLocation;
    }

@Override
protected void onDestroy()
    {
    // Removes updates and clears the static location and instance, so later calls to
    // getUserLocation or forbidden() see null.
    if (mLocationManager != null)
        {
        mLocationManager.removeUpdates(this);
        mLocationManager = null;
        }
    mUserLocation = null;
    mInstance = null;
    CUserManager.clean();
    super.onDestroy();
    }

@Override
protected void onStop()
    {
    System.gc();
    super.onStop();
    }

/**
 * Loads profiles, stores them in CUserManager and notifies share observers. A valid push replaces
 * the whole fragment stack with an FActivity opened on it; otherwise a plain FActivity is pushed
 * on top. The push is read before checkDeepLinks, which would clear it.
 */
private void loadUserProfiles()
    {
    mUserService.loadUserProfilesAsync(true, new AsyncCallback<List<CUserProfile>>()
    {
    @Override
    public void onSuccess(List<CUserProfile> result)
        {
        mBottomLayout.setVisibility(View.GONE);
        CUserManager.addUserProfiles(result);
        ShareObservable.getInstance().notifyObservers();
        CPushNotification push = getPush();
        FActivity fragment;
        if (push != null && push.isContainsValidDataForType())
            {

            fragment = FActivity.newInstance(push);
            mMediator.clearAllFragments();
            }
        else fragment = new FActivity();
        mMediator.pushFragment(fragment, CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
        checkDeepLinks();
        }

    @Override
    public void onFailed(Exception e)
        {
        // Deep links are still processed on failure. An INVALID_TOKEN error leads to the login
        // screen after its dialog; any other failure shows the toolbar so the user can retry or
        // log out.
        checkDeepLinks();
        if (e != null && e instanceof CWsException)
            {
            CWsException wsException = (CWsException) e;
            if (wsException.getErrorCode() != null)
                {
                if (ErrorCode.INVALID_TOKEN.equals(wsException.getErrorCode()))
                    {
                    showStartupDialog(wsException.getErrorMessage(), "Ok", STARTUP_ACTION.LOGIN);
                    return;
                    }
                }
            }
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
        }
    });
    }

@Override
protected void onSaveInstanceState(Bundle outState)
    {

    }

@Override
public void onBackPressed()
    {
    // The mediator first tries to go back one fragment; only when it cannot does the leave-app
    // confirmation appear, and YES performs the default back action.
    if (mMediator == null || !mMediator.onBackOneStep())
        {
        new MessageDialog(this, "", "Are you sure you want to leave the app?", "YES", "NO")
        {
        @Override
        public void dismiss()
            {
            super.dismiss();
            if (mNeedCloseApp)
                {
                }
            }

        @Override
        public void OnButtonClick(MessageDialog dialog, View v)
            {
            if (v.getId() == R.id.btnOk)
                {
                dialog.parentDismiss();
                MainActivity.super.onBackPressed();
                }
            }
        }.showFullscreen();
        }
    }

@Override
protected void onResumeFragments()
    {

    }

/**
 * Static hooks let code outside this activity reset the UI; they are no-ops when no MainActivity
 * is alive.
 */
public static void forbidden()
    {
    if (mInstance != null) mInstance.showForbidden();
    }

public static void waitApproved()
    {
    if (mInstance != null)
        {
        }
    }


public static void login()
    {
    if (mInstance != null) mInstance.showLogin();
    }

/**
 * Logs out, clears search history and the fragment stack, then pushes FStart under FLogin so
 * backing out of login lands on the start screen.
 */
private void showLogin()
    {
    CSettings.getInstance().logout();
    CSearchHistory.getInstance().clearHistory();
    mMediator.clearAllFragments();
    mBottomLayout.setVisibility(View.GONE);
    mTxtForbidden.setVisibility(View.GONE);
    CSettings.getInstance().logout();
    mMediator.pushFragment(new FStart());
    mMediator.pushFragment(new FLogin(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
    }

/**
 * Same reset as showLogin, but ends on the sign-up screen.
 */
private void showSign()
    {
    CSettings.getInstance().logout();
    CSearchHistory.getInstance().clearHistory();
    mMediator.clearAllFragments();
    mBottomLayout.setVisibility(View.GONE);
    mTxtForbidden.setVisibility(View.GONE);
    CSettings.getInstance().logout();
    mMediator.pushFragment(new FStart());
    mMediator.pushFragment(new FSign(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
    }

/**
 * Same reset, ending on FStart with the forbidden text and the toolbar visible.
 */
private void showForbidden()
    {
    CSettings.getInstance().logout();
    CSearchHistory.getInstance().clearHistory();
    mMediator.clearAllFragments();
    mMediator.pushFragment(new FStart(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));
    mTxtForbidden.setVisibility(View.VISIBLE);
    mBottomLayout.setVisibility(View.VISIBLE);
    }

public static FacebookCallback getFacebookCallback()
    {
    return facebookCallback;
    }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    boolean result = false;
    // The menu key opens the app menu through CObserver and is consumed; all other keys get
    // default handling.
    switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:
            CObserver.getInstance().showMenu();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }
    return result;
    }

public static CallbackManager getCallbackManager()
    {
    return callbackManager;
    }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    // If every permission was granted, startup continues exactly as in onCreate; otherwise the
    // activity closes.
    if (requestCode == APP_PERIMISSION_REQUEST)
        {
        if (canAccessPermissions())
            {
            setupLocation();
            validateVersion();
            }
        else
            {
            finish();
            }
        }
    }

private boolean canAccessPermissions()
    {
    return (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
            && hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
            && hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            && hasPermission(android.Manifest.permission.GET_ACCOUNTS));
    }

/**
 * Before API 23 permissions are granted at install time, so granted stays true there.
 */
@SuppressLint("NewApi")
private boolean hasPermission(String perm)
    {
    boolean granted = true;
    try
        {
        if (Build.VERSION.SDK_INT >= 23)
            {
            granted = (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
            }
        }
    catch (Exception e)
        {
        }
    return granted;
    }
}
