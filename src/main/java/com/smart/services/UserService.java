/*
 * Exposes one service that the screens use for account, session, notification, social-sharing and
 * payment work, all resting on an injected IUserRepository. Synchronous methods call the
 * repository directly and keep shared state up to date: CSettings holds the stored login and
 * token, and CUserManager holds cached profiles and notifications. The async methods wrap the same
 * repository calls in RequestAsync subclasses or dedicated task classes, pass their inputs through
 * CAsyncInputData, and report results through AsyncCallback. For payments, makePaymentBody turns
 * the selected gifts into an OrderRequest JSON string, and payAsync sends that string through the
 * repository's pay call.
 */
package com.smart.services;

import android.content.Context;
import android.util.SparseArray;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.data.ActionSupport;
import com.smart.data.CComment;
import com.smart.data.CCorrectPay;
import com.smart.data.CFollower;
import com.smart.data.CGive;
import com.smart.data.CLogin;
import com.smart.data.CNotification;
import com.smart.data.CNotifications;
import com.smart.data.CPayment;
import com.smart.data.CSocialType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CUserRegistrationInfo;
import com.smart.data.Merchant;
import com.smart.data.Recurrent;
import com.smart.data.ShareObject;
import com.smart.data.Version;
import com.smart.data.params.CInputPar;
import com.smart.data.payment.OrderRequest;
import com.smart.data.payment.PaymentOrder;
import com.smart.data.payment.PaymentRequest;
import com.smart.data.payment.RecurrentOrder;
import com.smart.data.taskinput.CMarkNotification;
import com.smart.data.taskinput.CUpdateUserPar;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.concrete.tasks.LoadNotificationsAsync;
import com.smart.repositories.concrete.tasks.MarkNotificationAsDeletedAsync;
import com.smart.repositories.concrete.tasks.MarkNotificationAsLookedAsync;
import com.smart.repositories.concrete.tasks.user.LoginUserAsync;
import com.smart.repositories.concrete.tasks.user.SetPhotoAccountAsync;
import com.smart.repositories.concrete.tasks.user.SignUserAsync;
import com.smart.ui.custom.UILeftPanel;
import com.smart.utils.CJsonHelper;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the injected context and repository, so any state that outlives a call lives in the
 * CSettings singleton or in the static CUserManager.
 */
public class UserService {
    /**
     * Passed to every task constructor below; the service never uses it for anything else.
     */
    private Context mContext;
    /**
     * Every remote operation goes through this repository, either directly or as the service
     * object inside CAsyncInputData.
     */
    private IUserRepository mUserRepository;

    /**
     * Guice builds the service through this constructor, supplying the Context and whichever
     * IUserRepository binding is configured.
     */
    @Inject
    public UserService(Context context, IUserRepository userRepository) {
        this.mContext = context;
        this.mUserRepository = userRepository;
    }

    /**
     * Saves the registration through the repository and then stores the returned user's email as
     * the current login and its token in CSettings. If save throws, the stored session is left
     * unchanged.
     */
    public CUser registerUser(CUserRegistrationInfo userRegistrationInfo) throws Exception {
        CUser user = mUserRepository.save(userRegistrationInfo);
        // The login stored for the session is the email address, the same value login() stores
        // after signing in.
        setCurrentUserLogin(user.getEmail());
        setCurrentUserToken(user.getToken());
        return user;
    }

    public void setCurrentUserLogin(String userLogin) {
        CSettings.getInstance().setLogin(userLogin);
    }

    public String getCurrentUserLogin() {
        return CSettings.getInstance().getLogin();
    }

    public void setCurrentUserToken(String token) {
        CSettings.getInstance().setToken(token);
    }

    public String getCurrentUserToken() {
        return CSettings.getInstance().getToken();
    }

    /**
     * Builds a new CUser from stored settings without asking the server, so only email and token
     * are filled in and every other field keeps the CUser defaults.
     */
    public CUser getCurrentUser() {
        String userLogin = getCurrentUserLogin();
        String token = getCurrentUserToken();

        CUser currentUser = new CUser();
        currentUser.setEmail(userLogin);
        currentUser.setToken(token);

        return currentUser;
    }

    /**
     * Passes the church id straight to the repository; the SparseArray keys and the lists of
     * permitted actions come from the repository as they are.
     */
    public SparseArray<List<ActionSupport>> loadActionsPermission(int churchId) throws Exception {
        return mUserRepository.loadActionsPermission(churchId);
    }

    /**
     * Order matters here: the returned email and token go into CSettings before the profiles are
     * reloaded, and the profile cache is cleared before the new profiles are added, so the
     * previous user's profiles do not mix with the new ones. If loadUserProfiles throws, the new
     * login and token stay stored and CUserManager is left empty.
     */
    public CUser login(CLogin login) throws Exception {
        CUser loginResult = mUserRepository.get(login);

        setCurrentUserLogin(loginResult.getEmail());
        setCurrentUserToken(loginResult.getToken());

        CUserManager.clean();
        CUserManager.addUserProfiles(loadUserProfiles());

        return loginResult;
    }

    /**
     * The church id goes to the repository as a decimal string, for example 12 becomes "12".
     */
    public CUser account(int churchId) throws Exception {
        CUser loginResult = mUserRepository.account(String.valueOf(churchId));

        return loginResult;
    }

    /**
     * Fetches the profiles and, as a side effect, loads notifications for the home profile's
     * church and caches them in CUserManager. When no home profile is found, the cached
     * notifications are not touched. An exception from the notification request propagates, and
     * the fetched profiles are then lost to the caller.
     */
    public List<CUserProfile> loadUserProfiles() throws Exception {
        List<CUserProfile> userProfiles = mUserRepository.loadUserProfiles();

        CUserProfile homeProfile = CUserManager.getHomeUserProfile(userProfiles);

        if (homeProfile != null) {
            CUserManager.setNotifications(loadNotifications(homeProfile.getChurchId()));
        }

        return userProfiles;
    }

    /**
     * Wraps the church id in a CInputPar as a string, so 42 is sent as "42", and returns whatever
     * the repository parses.
     */
    public CNotifications loadNotifications(int churchId) throws Exception {
        CInputPar inputPar = new CInputPar();
        inputPar.setChurchId(String.valueOf(churchId));

        return mUserRepository.loadNotifications(inputPar);
    }

    /**
     * Delegates directly to markNotificationRead; unlike the async variant, it does not build a
     * CMarkNotification.
     */
    public void markNotificationAsLooked(int churchId, CNotification notification) throws Exception {

        mUserRepository.markNotificationRead(churchId, notification);
    }

    public void markNotificationAsDeleted(int churchId, CNotification notification) throws Exception {

        mUserRepository.markNotificationDelete(churchId, notification);
    }

    public void setPhoto(CUser user, String absolutePathToPhoto) throws IOException, CWsException {

        mUserRepository.updateUserPhoto(user, absolutePathToPhoto);
    }

    /**
     * jsonBody is expected in the shape makePaymentBody produces; it is forwarded without any
     * changes.
     */
    public CPayment pay(int churchId, String jsonBody) throws Exception {

        return mUserRepository.pay(churchId, jsonBody);
    }

    /**
     * The repository is the only input, and the Void slot stays null because getSocialServices
     * takes no arguments.
     */
    public void getSocialServicesAsync(AsyncCallback<List<CSocialType>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, List<CSocialType>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, List<CSocialType>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CSocialType> requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        return params[0].getService().getSocialServices();
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }

    /**
     * Sends a post for one church: the body is a JSON object with a single "post" field, for
     * example {"post":"Hello"}, and a null text is sent as an empty string rather than as null.
     * The post id travels in the URL parameters as a string.
     */
    public void createPostAsync(int churchId, int postId, String postText,
                                AsyncCallback<String> asyncCallback) {
        String body = "";
        try {
            if (postText == null) postText = "";
            // JSONObject escapes quotes and control characters in the text, so arbitrary user text
            // yields valid JSON.
            body = new JSONObject().put("post", postText).toString();
        } catch (JSONException e) {
        }

        final CInputPar inputPar = new CInputPar();
        inputPar.setChurchId(String.valueOf(churchId));
        inputPar.setUrlParams(String.valueOf(postId));
        inputPar.setBody(body);
        RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, String> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, String>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected String requestBackground(CAsyncInputData<IUserRepository, CInputPar>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();
                        CInputPar userPar = params[0].getInput();

                        // The church id is parsed back from the string stored in CInputPar, so
                        // "42" becomes 42 again before the repository call.
                        return userService.createPost(Integer.valueOf(userPar.getChurchId()),
                                userPar.getUrlParams(), userPar.getBody());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, CInputPar>(mUserRepository, inputPar));
    }

    /**
     * Loads profiles without storing them in CUserManager; the callback receives the list as the
     * repository returns it. The task is started with execute rather than executeTask.
     */
    public void loadUserProfilesAsync(boolean firstLoad, AsyncCallback<List<CUserProfile>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, List<CUserProfile>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, List<CUserProfile>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CUserProfile> requestBackground(CAsyncInputData<IUserRepository, CInputPar>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();
                        return userService.loadUserProfiles();
                    }
                };

        requestAsync.execute(new CAsyncInputData<IUserRepository, CInputPar>(mUserRepository, null));
    }

    /**
     * The task receives this service, not the repository. A null user means failure, and the
     * exception recorded by the task is passed to onFailed.
     */
    public void loginAsync(CLogin login, AsyncCallback<CUser> asyncCallback) {
        LoginUserAsync loginAsync = new LoginUserAsync(mContext) {
            @Override
            protected void onPostExecute(CUser cUser) {
                if (cUser != null)
                    asyncCallback.onSuccess(cUser);
                else
                    asyncCallback.onFailed(getException());

                // The superclass post-processing runs after the callback, so the caller's
                // onSuccess or onFailed fires first.
                super.onPostExecute(cUser);
            }
        };

        loginAsync.executeTask(new CAsyncInputData<UserService, CLogin>(this, login));
    }

    /**
     * Mirrors loginAsync for registration: a null user means failure, and the task receives this
     * service along with the registration data.
     */
    public void signAsync(CUserRegistrationInfo signData, AsyncCallback<CUser> asyncCallback) {
        SignUserAsync signAsync = new SignUserAsync(mContext) {
            @Override
            protected void onPostExecute(CUser cUser) {
                if (cUser != null)
                    asyncCallback.onSuccess(cUser);
                else
                    asyncCallback.onFailed(getException());

                super.onPostExecute(cUser);
            }
        };

        signAsync.executeTask(new CAsyncInputData<UserService, CUserRegistrationInfo>(this, signData));
    }

    /**
     * The email is the task's only input and is passed straight to updatePassword; the Boolean
     * result comes from the repository.
     */
    public void forgotPasswordAsync(String email, AsyncCallback<Boolean> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean>(
                        mContext, asyncCallback) {

                    @Override
                    protected Boolean requestBackground(CAsyncInputData<IUserRepository, String>... params) throws Exception {
                        return params[0].getService().updatePassword(params[0].getInput());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, String>(mUserRepository, email));
    }

    /**
     * The request body is built by hand as {"userName":...,"password":...}. JSONObject.quote adds
     * the surrounding quotes and escapes the characters inside, so a login such as a"b becomes
     * "a\"b". The password is sent as the output of CUtils.md5, not as the typed text.
     */
    public void forgotLoginAsync(String login, String password,
                                 AsyncCallback<Boolean> asyncCallback) {
        String body = "{\"userName\":" + JSONObject.quote(login)
                + ",\"password\":" + JSONObject.quote(CUtils.md5(password)) + "}";

        RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean>(
                        mContext, asyncCallback) {

                    @Override
                    protected Boolean requestBackground(CAsyncInputData<IUserRepository, String>... params) throws Exception {
                        IUserRepository service = params[0].getService();
                        return service.forgotLogin(params[0].getInput());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, String>(mUserRepository, body));
    }

    /**
     * The church id and body are packed into a two-element array because CAsyncInputData carries a
     * single input. Index 0 holds the id as text and index 1 holds the body.
     */
    public void saveAccountChangesAsync(int churchId, String body,
                                        AsyncCallback<Boolean> asyncCallback) {
        String[] data = new String[]{String.valueOf(churchId), body};

        RequestAsync<CAsyncInputData<IUserRepository, String[]>, Boolean> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String[]>, Boolean>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected Boolean requestBackground(CAsyncInputData<IUserRepository, String[]>... params) throws Exception {
                        IUserRepository service = params[0].getService();
                        String[] data = params[0].getInput();

                        // Reverses the packing: data[0] "7" is parsed back to 7, and data[1] goes
                        // through unchanged.
                        return service.saveAccountChanges(Integer.valueOf(data[0]), data[1]);
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, String[]>(mUserRepository, data));
    }

    /**
     * Builds {"oldPassword":...,"newPassword":...,"confirmNewPassword":...} with each value
     * escaped by JSONObject.quote. The values are sent as typed, without hashing, and the app does
     * not check that the new and confirm values match before sending.
     */
    public void forgotPwdAsync(String pwd, String npwd, String cpwd,
                               AsyncCallback<Boolean> asyncCallback) {
        String body = "{\"oldPassword\":" + JSONObject.quote(pwd) + ",\"newPassword\":" + JSONObject.quote(npwd)
                + ",\"confirmNewPassword\":" + JSONObject.quote(cpwd) + "}";

        RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, Boolean>(
                        mContext, asyncCallback) {

                    @Override
                    protected Boolean requestBackground(CAsyncInputData<IUserRepository, String>... params) throws Exception {
                        return params[0].getService().forgotPassword(params[0].getInput());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, String>(mUserRepository, body));
    }

    /**
     * Bundles the user and photo data into CUpdateUserPar for the task, and this service is passed
     * along as the task's service object.
     */
    public void setPhotoAsync(CUser user, String photoData, AsyncCallback<Void> asyncCallback) {
        CUpdateUserPar updateUserParams = new CUpdateUserPar(user, photoData);

        SetPhotoAccountAsync photoAsync = new SetPhotoAccountAsync(mContext) {
            @Override
            protected void onPostExecute(Void aVoid) {
                // The task returns Void, so success is decided by whether it recorded an
                // exception, not by the result value.
                Exception e = getException();
                if (e == null)
                    asyncCallback.onSuccess(aVoid);
                else
                    asyncCallback.onFailed(e);

                super.onPostExecute(aVoid);
            }
        };

        photoAsync.executeTask(new CAsyncInputData<UserService, CUpdateUserPar>(this, updateUserParams));
    }

    /**
     * The notification is tagged with the church id of the given profile; userProfile must be
     * non-null, because getChurchId is called before the task starts.
     */
    public void markNotificationAsLookedAsync(CUserProfile userProfile,
                                               final CNotification notification,
                                               AsyncCallback<Void> asyncCallback) {
        CMarkNotification markNotificationData = new CMarkNotification(userProfile.getChurchId(), notification);
        MarkNotificationAsLookedAsync lookedAsync = new MarkNotificationAsLookedAsync(mContext) {
            @Override
            protected void onPostExecute(Void aVoid) {
                asyncCallback.onSuccess(null);

                super.onPostExecute(aVoid);
            }
        };

        lookedAsync.executeTask(new CAsyncInputData<UserService, CMarkNotification>(this, markNotificationData));
    }

    /**
     * Same input packing as markNotificationAsLookedAsync; userProfile is dereferenced on the
     * calling thread.
     */
    public void markNotificationAsDeletedAsync(CUserProfile userProfile,
                                                final CNotification notification,
                                                AsyncCallback<Void> asyncCallback) {
        CMarkNotification markNotificationData = new CMarkNotification(userProfile.getChurchId(), notification);
        MarkNotificationAsDeletedAsync deletedAsync = new MarkNotificationAsDeletedAsync(mContext) {
            @Override
            protected void onPostExecute(Void aVoid) {
                // Success is decided only by whether an exception was recorded.
                Exception e = getException();
                if (e == null)
                    asyncCallback.onSuccess(null);
                else
                    asyncCallback.onFailed(e);

                super.onPostExecute(aVoid);
            }
        };

        deletedAsync.executeTask(new CAsyncInputData<UserService, CMarkNotification>(this, markNotificationData));
    }

    /**
     * The church id is boxed to an Integer input for the task, which receives this service.
     */
    public void loadNotificationsAsync(int churchId, AsyncCallback<CNotifications> asyncCallback) {
        LoadNotificationsAsync notificationsAsync = new LoadNotificationsAsync(mContext) {
            @Override
            protected void onPostExecute(CNotifications cNotifications) {
                Exception e = getException();
                if (e == null) {
                    // The cache in CUserManager is updated before onSuccess, so a callback that
                    // reads CUserManager sees the new notifications. On failure, the cache keeps
                    // its previous value.
                    CUserManager.setNotifications(cNotifications);
                    asyncCallback.onSuccess(cNotifications);
                } else {
                    asyncCallback.onFailed(e);
                }

                super.onPostExecute(cNotifications);
            }
        };

        notificationsAsync.executeTask(new CAsyncInputData<UserService, Integer>(this, churchId));
    }

    /**
     * Lists gives for one church; the boxed church id is the task input and is passed unchanged to
     * getGives.
     */
    public void getGivesAsync(int churchId, AsyncCallback<List<CGive>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Integer>, List<CGive>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Integer>, List<CGive>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CGive> requestBackground(CAsyncInputData<IUserRepository, Integer>... params)
                            throws Exception {
                        return params[0].getService().getGives(params[0].getInput());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, Integer>(mUserRepository, churchId));
    }

    /**
     * Same pattern as getGivesAsync, asking the repository for the merchants the church supports.
     */
    public void getSupportedMerchantAsync(int churchId, AsyncCallback<List<Merchant>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Integer>, List<Merchant>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Integer>, List<Merchant>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<Merchant> requestBackground(CAsyncInputData<IUserRepository, Integer>... params)
                            throws Exception {
                        return params[0].getService().getSupportedMerchant(params[0].getInput());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, Integer>(mUserRepository, churchId));
    }

    /**
     * Refreshes the cached profiles through CUserManager.updateProfiles, not through clean and
     * add. showDialog picks the launch mode: true uses executeTask, false uses executeInBackgroud.
     */
    public void updateUserProfilesAsync(boolean showDialog, AsyncCallback<Boolean> asyncCallback) {

        RequestAsync<CAsyncInputData<IUserRepository, Void>, Boolean> task = new RequestAsync<CAsyncInputData<IUserRepository, Void>, Boolean>(
                mContext, asyncCallback) {
            @SuppressWarnings("unchecked")
            @Override
            protected Boolean requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                    throws Exception {
                IUserRepository userService = params[0].getService();
                // Returns true only after updateProfiles has finished; if loadUserProfiles throws,
                // the cache is not touched and no true value is produced.
                CUserManager.updateProfiles(userService.loadUserProfiles());
                return true;
            }
        };
        if (showDialog)
            task.executeTask(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
        else
            task.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }

    public String makePaymentBody(UILeftPanel.SupportModule paymentSource, Merchant merchant,
                                  List<CCorrectPay> correctPays) {
        String paymentProcessor;
        // Only the two listed merchant modules map to their own processor names; any other source,
        // including unlisted ones, falls back to "PAYPAL".
        if (UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT.isEquals(paymentSource))
            paymentProcessor = "DIRECT_CONNECT";
        else if (UILeftPanel.SupportModule.MERCHANT_FIRST_AMERICAN.isEquals(paymentSource))
            paymentProcessor = "FIRST_AMERICAN";
        else
            paymentProcessor = "PAYPAL";

        List<PaymentRequest> paymentOrders = new ArrayList<PaymentRequest>();
        List<PaymentOrder> commonOrders = new ArrayList<PaymentOrder>();

        // One-time payments share a single request; each recurrent payment gets its own request
        for (CCorrectPay correctPay : correctPays) {
            // A missing period key counts as one-time, as does "one-time" in any letter case.
            // Every other key is treated as recurring.
            if (correctPay.getPeriodKey() == null
                    || correctPay.getPeriodKey().equalsIgnoreCase("one-time")) {

                PaymentOrder singleOrder = new PaymentOrder();
                singleOrder.setKey(Long.valueOf(correctPay.getKey()));
                singleOrder.setAmount(Float.valueOf(correctPay.getAmount()));

                commonOrders.add(singleOrder);

            } else {

                RecurrentOrder recurrentOrder = new RecurrentOrder();

                // Merchant options are read only for recurring gifts, so a null merchant works
                // when every gift is one-time.
                List<Recurrent> options = merchant.getOptions();
                for (Recurrent option : options) {
                    // The first option whose name matches the period key, ignoring case, supplies
                    // the period number and unit. If no option matches, the RecurrentOrder is sent
                    // with its default values.
                    if (option.getName().equalsIgnoreCase(correctPay.getPeriodKey())) {
                        recurrentOrder.setPeriodNumber(option.getPeriodNumber());
                        recurrentOrder.setPeriodUnit(option.getPeriodUnit());
                        // The expiry is set only when both the expiry date and the selected period
                        // are positive; otherwise the schedule has no end date.
                        if (correctPay.getExpiredDate() > 0 && correctPay.getSelectedPeriod() > 0)
                            recurrentOrder.setExpires(String.valueOf(correctPay.getExpiredDate()));
                        break;
                    }
                }

                PaymentOrder singleOrder = new PaymentOrder();
                singleOrder.setKey(Long.valueOf(correctPay.getKey()));
                singleOrder.setAmount(Float.valueOf(correctPay.getAmount()));

                List<PaymentOrder> singleOrderList = new ArrayList<PaymentOrder>();
                singleOrderList.add(singleOrder);

                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.setPaymentProcessor(paymentProcessor);
                paymentRequest.setRedirect("smch://payment/response");
                paymentRequest.setPayments(singleOrderList);
                paymentRequest.setRecurrent(recurrentOrder);
                paymentOrders.add(paymentRequest);
            }
        }

        // The shared one-time request is appended after all recurring requests, and only if at
        // least one one-time gift exists. An empty input list yields an OrderRequest with an empty
        // request list.
        if (commonOrders.size() > 0) {
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.setPaymentProcessor(paymentProcessor);
            paymentRequest.setRedirect("smch://payment/response");
            paymentRequest.setPayments(commonOrders);
            paymentOrders.add(paymentRequest);
        }

        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPaymentRequests(paymentOrders);

        // CJsonHelper serialises the OrderRequest, and the resulting string is what payAsync puts
        // into the request body.
        return CJsonHelper.toJson(orderRequest);
    }

    /**
     * The payment body is built on the calling thread before the task starts, so an exception from
     * makePaymentBody, such as a number that fails to parse, reaches the caller directly and not
     * the callback.
     */
    public void payAsync(int churchId, final UILeftPanel.SupportModule paymentSource, Merchant merchant,
                         List<CCorrectPay> correctPays, AsyncCallback<CPayment> asyncCallback) {
        final CInputPar inputPar = new CInputPar();
        inputPar.setChurchId(String.valueOf(churchId));
        inputPar.setBody(makePaymentBody(paymentSource, merchant, correctPays));

        RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, CPayment> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, CInputPar>, CPayment>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected CPayment requestBackground(CAsyncInputData<IUserRepository, CInputPar>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();
                        CInputPar userPar = params[0].getInput();

                        // The church id round-trips through its string form in CInputPar before
                        // pay is called with the prepared body.
                        return userService.pay(Integer.valueOf(userPar.getChurchId()),
                                userPar.getBody());
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, CInputPar>(mUserRepository, inputPar));
    }

    /**
     * Uses executeInBackgroud, unlike most requests here, and needs no input besides the
     * repository.
     */
    public void checkVersionAsync(AsyncCallback<Version> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, Version> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, Version>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected Version requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();
                        return userService.checkVersion();
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }

    /**
     * The church and post ids reach the background code as captured final locals, not through
     * CAsyncInputData, so the input slot stays null.
     */
    public void sharePostAsync(final int churchId, final int postId,
                               AsyncCallback<String> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, String> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, String>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected String requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.shareWall(churchId, postId);
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }

    /**
     * Same shape as sharePostAsync but calls shareEvent; the parameter named postId is passed as
     * the event's id.
     */
    public void shareEventAsync(final int churchId, final int postId,
                                AsyncCallback<String> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, String> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, String>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected String requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.shareEvent(churchId, postId);
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }

    /**
     * Captures the church and media ids in the anonymous task and calls shareMedia with them.
     */
    public void shareMediaAsync(final int churchId, final int mediaId,
                                AsyncCallback<String> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, String> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, String>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected String requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.shareMedia(churchId, mediaId);
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }


    /**
     * The data string is captured by the anonymous class instead of being passed as input, and the
     * request is started with executeTask.
     */
    public void checkShareAsync(final String data, AsyncCallback<ShareObject> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, ShareObject> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, ShareObject>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected ShareObject requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.checkShare(data);
                    }
                };

        requestAsync.executeTask(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }


    /**
     * The data string is the task input and is forwarded unchanged to whoLike. The same pattern
     * repeats for the RSVP, check-in and comment lookups below.
     */
    public void whoLikeAsync(String data, AsyncCallback<List<CFollower>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CFollower> requestBackground(CAsyncInputData<IUserRepository, String>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.whoLike(params[0].getInput());
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, String>(mUserRepository, data));
    }

    /**
     * Forwards the data string to whoRsvp and is started with executeInBackgroud.
     */
    public void whoRsvpAsync(String data, AsyncCallback<List<CFollower>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CFollower> requestBackground(CAsyncInputData<IUserRepository, String>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.whoRsvp(params[0].getInput());
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, String>(mUserRepository, data));
    }

    /**
     * Forwards the data string to whoCheckIn and is started with executeInBackgroud.
     */
    public void whoCheckInAsync(String data, AsyncCallback<List<CFollower>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, List<CFollower>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CFollower> requestBackground(CAsyncInputData<IUserRepository, String>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.whoCheckIn(params[0].getInput());
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, String>(mUserRepository, data));
    }


    /**
     * Forwards the data string to whoComment and returns comments rather than followers.
     */
    public void whoCommentAsync(String data, AsyncCallback<List<CComment>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, String>, List<CComment>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, String>, List<CComment>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CComment> requestBackground(CAsyncInputData<IUserRepository, String>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        return userService.whoComment(params[0].getInput());
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, String>(mUserRepository, data));
    }

    /**
     * Replaces the profile cache with a fresh list. Unlike the service's own loadUserProfiles,
     * this calls the repository directly, so no notifications are loaded or cached.
     */
    public void reloadUserProfilesAsync(AsyncCallback<List<CUserProfile>> asyncCallback) {
        RequestAsync<CAsyncInputData<IUserRepository, Void>, List<CUserProfile>> requestAsync =
                new RequestAsync<CAsyncInputData<IUserRepository, Void>, List<CUserProfile>>(
                        mContext, asyncCallback) {

                    @SuppressWarnings("unchecked")
                    @Override
                    protected List<CUserProfile> requestBackground(CAsyncInputData<IUserRepository, Void>... params)
                            throws Exception {
                        IUserRepository userService = params[0].getService();

                        List<CUserProfile> profiles = userService.loadUserProfiles();
                        // The cache is cleared only after the fetch succeeds, so if
                        // loadUserProfiles throws, the profiles already cached stay in place.
                        CUserManager.clean();
                        CUserManager.addUserProfiles(profiles);
                        return profiles;
                    }
                };

        requestAsync.executeInBackgroud(new CAsyncInputData<IUserRepository, Void>(mUserRepository, null));
    }
}
