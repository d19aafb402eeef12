/*
 * Client for the user-facing web service. Each public method builds a request from a JSON or raw
 * string body, a multipart upload, or a CConnectionInfo carrying token, church id and content
 * type, and sends it through the inherited HTTP helper. The reply is parsed into a CWsResponse or
 * CWsBaseResponse with a Gson TypeToken and passed to checkResponse before the payload is
 * returned. Registration and login store user id, token and login in the CSettings singleton, and
 * getCurrentUser later reads them back. loadUserProfiles can fan out to the licence calls, whose
 * action map is reshaped by makeSupportedActions and getActions into a SparseArray keyed by module
 * ordinal.
 */
package com.smart.repositories.concrete;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.church.Config;
import com.smart.church.ErrorCode;
import com.smart.data.ActionSupport;
import com.smart.data.CComment;
import com.smart.data.CConnectionInfo;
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
import com.smart.data.ShareObject;
import com.smart.data.Version;
import com.smart.data.params.CInputPar;
import com.smart.data.params.CWsBaseResponse;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CCommentsResponse;
import com.smart.data.temp.CFollowerResponse;
import com.smart.data.temp.CGiveResponse;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IUserRepository;
import com.smart.ui.custom.UILeftPanel;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CUserRepository extends CHttpRepository<Object> implements IUserRepository {
    /**
     * Parses every reply except those of the sharing reads, which build their own Gson with the
     * ShareObject deserializer; request bodies are serialized with the static CJsonHelper.toJson
     * instead.
     */
    private CJsonHelper mJsonHelper;

    /**
     * Built by Guice injection; the HTTP helper goes to the base class and is reached afterwards
     * only through getHttpHelper.
     */
    @Inject
    public CUserRepository(final CHttpHelper httpHelper, final CJsonHelper jsonHelper) {
        super(httpHelper);
        mJsonHelper = jsonHelper;
    }

    /**
     * Posts the registration info as JSON with no connection info, then overwrites the returned
     * user's first and last name, email and password with the submitted values before persisting
     * the session.
     */
    @Override
    public CUser save(final CUserRegistrationInfo registrationInfo) throws Exception {
        String data = CJsonHelper.toJson(registrationInfo);
        StringEntity httpEntity = new StringEntity(data);
        String response = getHttpHelper().postData(Config.registrationUrl(), null, httpEntity);
        Type type = new TypeToken<CWsResponse<CUser>>() {
        }.getType();
        CWsResponse<CUser> wsResponse = mJsonHelper.fromJson(response, type);
        // checkResponse has to run before getData; pay shows it reports server errors as
        // CWsException, so a failed registration leaves CSettings untouched.
        checkResponse(wsResponse);
        CUser result = wsResponse.getData();
        result.setFirstName(registrationInfo.getFirstName());
        result.setLastName(registrationInfo.getLastName());
        result.setEmail(registrationInfo.getEmail());
        result.setPassword(registrationInfo.getPassword());
        // The numeric id is stored as a string, and the login stored is the email just copied from
        // the input. getCurrentUser and the getCurrentUserLogin/Token helpers read these values
        // back later.
        CSettings.getInstance().setUserId(String.valueOf(result.getUserId()));
        CSettings.getInstance().setToken(result.getToken());
        CSettings.getInstance().setLogin(result.getEmail());
        return result;
    }

    /**
     * Login posts the credentials as JSON and then follows the same parse, check and persist
     * sequence as save. Only the email is copied back onto the returned user.
     */
    @Override
    public CUser get(final CLogin loginData) throws Exception {
        String data = CJsonHelper.toJson(loginData);
        StringEntity dataEntity = new StringEntity(data);
        String response = getHttpHelper().postData("https://service.example/ws/user/login", null, dataEntity);
        Type type = new TypeToken<CWsResponse<CUser>>() {
        }.getType();
        CWsResponse<CUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        CUser result = wsResponse.getData();
        result.setEmail(loginData.getEmail());
        CSettings.getInstance().setUserId(String.valueOf(result.getUserId()));
        CSettings.getInstance().setToken(result.getToken());
        CSettings.getInstance().setLogin(result.getEmail());
        return result;
    }

    public String getCurrentUserLogin() {
        return CSettings.getInstance().getLogin();
    }

    public String getCurrentUserToken() {
        return CSettings.getInstance().getToken();
    }

    /**
     * Builds a local CUser from the stored login and token alone, without any network call. No
     * other fields are filled, so callers get only email and token.
     */
    public CUser getCurrentUser() {
        String userLogin = getCurrentUserLogin();
        String token = getCurrentUserToken();
        CUser currentUser = new CUser();
        currentUser.setEmail(userLogin);
        currentUser.setToken(token);
        return currentUser;
    }

    @Override
    public List<CUserProfile> loadUserProfiles() throws Exception, CWsException {
        String response = getHttpHelper().getData("https://service.example/ws/profile/user", null);
        Type type = new TypeToken<CWsResponse<ArrayList<CUserProfile>>>() {
        }.getType();
        CWsResponse<ArrayList<CUserProfile>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // The parsed ArrayList is returned as the list itself. A null payload skips the licence
        // loop below and is returned as null.
        List<CUserProfile> profiles = wsResponse.getData();
        // When CUserManager asks for a module update, two extra licence requests are made per
        // profile. A failure in any of them aborts the whole load.
        if (profiles != null && CUserManager.needUpdateModules()) {
            // The two licence calls run one after another for each profile. For example, three
            // profiles cost six extra requests on top of the profile list.
            for (CUserProfile p : profiles) {
                p.setSupportedActions(loadActionsPermission(p.getChurchId()));
                p.setModules(getSupportedModules(p.getChurchId()));
            }
        }
        return profiles;
    }

    @Override
    public Boolean updatePassword(final String email) throws Exception {
        String data = "{ \"email\": " + JSONObject.quote(email) + " }";
        HttpEntity entity = new StringEntity(data);
        String respone = getHttpHelper().putData("https://service.example/ws/user/forgotPassword", null, entity);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
        // A failure surfaces as an exception from checkResponse, so this method, like the other
        // Boolean methods here, only ever returns true.
        return true;
    }

    /**
     * Sends the caller's string unchanged as the PUT body to the password endpoint. The caller is
     * responsible for its JSON shape.
     */
    @Override
    public Boolean forgotPassword(final String data) throws Exception {
        HttpEntity entity = new StringEntity(data);
        String respone = getHttpHelper().putData("https://service.example/ws/user/password", null, entity);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
        return true;
    }

    /**
     * Uses the token passed in rather than the one in CSettings. The stored session values are not
     * cleared here.
     */
    @Override
    public Boolean logout(final String token) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(token);
        String response = getHttpHelper().deleteData("https://service.example/ws/user/logout", connection);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return true;
    }

    @Override
    public CUser account(final String churchId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        // A null church id leaves the connection without one, so the account request goes out
        // unscoped.
        if (churchId != null) {
            connection.setChurchId(churchId);
        }
        String response = getHttpHelper().getData("https://service.example/ws/profile/account", connection);
        Type type = new TypeToken<CWsResponse<CUser>>() {
        }.getType();
        CWsResponse<CUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public CNotifications loadNotifications(final CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());
        // Always asks for the first page only. The token and church id come from the input
        // parameter, not from CSettings.
        String response = getHttpHelper().getData("https://service.example/ws/notification?page=1", connection);
        Type type = new TypeToken<CWsResponse<CNotifications>>() {
        }.getType();
        CWsResponse<CNotifications> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public void markNotificationRead(final int churchId, final CNotification notification)
            throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        // The notification id is placed in the path, and a null entity sends a PUT with no body.
        // For example, id 42 marks /notification/42/read.
        String respone = getHttpHelper()
                .putData("https://service.example/ws/notification/" + notification.getId() + "/read", connection, null);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
    }

    @Override
    public void markNotificationDelete(final int churchId, final CNotification notification)
            throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        // Uses the three-argument deleteData overload with no entity; logout uses the two-argument
        // form.
        String respone = getHttpHelper()
                .deleteData("https://service.example/ws/notification/" + notification.getId(), connection, null);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
    }

    @Override
    public void updateUserPhoto(final CUser user, final String photoPath)
            throws IOException, CWsException {
        CConnectionInfo connection = new CConnectionInfo();
        // The same boundary string must appear in both the content-type header and the
        // MultipartEntity, or the server could not split the parts.
        String boundary = "--Asrf456BGe4h";
        connection.setContentType(String.format("multipart/mixed; boundary=%1$s", boundary));
        connection.setToken(user.getToken());
        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.defaultCharset());
        // With a null path the multipart body is posted with no parts at all. Otherwise the file
        // is labelled image/jpeg whatever its real format.
        if (photoPath != null) {
            FileBody fileBody = new FileBody(new File(photoPath), "image/jpeg");
            multipartEntity.addPart("file", fileBody);
        }
        // The upload goes by POST to the same profile/account address that account reads by GET.
        String responseData = getHttpHelper().postData("https://service.example/ws/profile/account", connection, multipartEntity);
        Type responseType = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse response = mJsonHelper.fromJson(responseData, responseType);
        checkResponse(response);
    }

    @Override
    public List<CSocialType> getSocialServices() throws Exception {
        String response = getHttpHelper().getData("https://service.example/ws/dictionary/socialtypes", null);
        Type type = new TypeToken<CWsResponse<List<CSocialType>>>() {
        }.getType();
        CWsResponse<List<CSocialType>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public Boolean forgotLogin(String body) throws IOException, CWsException {
        HttpEntity entity = new StringEntity(body);
        String respone = getHttpHelper().putData("https://service.example/ws/base/user/userName", null, entity);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
        return true;
    }

    @Override
    public Boolean saveAccountChanges(int churchId, String body) throws IOException, CWsException {
        // The connection info is sent with nothing set on it, so neither church id nor token is
        // added here.
        CConnectionInfo connection = new CConnectionInfo();
        HttpEntity entity = new StringEntity(body);
        String respone = getHttpHelper().putData("https://service.example/ws/base/user", connection, entity);
        Type type = new TypeToken<CWsBaseResponse>() {
        }.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(respone, type);
        checkResponse(wsResponse);
        return true;
    }

    @Override
    public List<CGive> getGives(int churchId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        // Asks only for needs filtered as ACTIVE within the given church.
        String response = getHttpHelper().getData("https://service.example/ws/need/all?filter=ACTIVE", connection);
        Type type = new TypeToken<CWsResponse<CGiveResponse>>() {
        }.getType();
        CWsResponse<CGiveResponse> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // The list sits one level down, inside CGiveResponse. upgradeFields is called on each
        // entry before return; a null list is returned as null.
        List<CGive> needs = wsResponse.getData().getNeeds();
        if (needs != null)
            for (CGive g : needs)
                g.upgradeFields();
        return needs;
    }

    @Override
    public String[] getSupportedModules(int churchId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        String response = getHttpHelper().getData("https://service.example/ws/license/modules", connection);
        Type type = new TypeToken<CWsResponse<String[]>>() {
        }.getType();
        CWsResponse<String[]> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public List<Merchant> getSupportedMerchant(int churchId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        String response = getHttpHelper().getData("https://service.example/ws/church/license/merchant/info", connection);
        Type type = new TypeToken<CWsResponse<List<Merchant>>>() {
        }.getType();
        CWsResponse<List<Merchant>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public CPayment pay(final int churchId, String body) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        HttpEntity entity = new StringEntity(body);
        String response = getHttpHelper().postData("https://service.example/ws/need/give/batch", connection, entity);
        Type type = new TypeToken<CWsResponse<CPayment>>() {
        }.getType();
        CWsResponse<CPayment> wsResponse = mJsonHelper.fromJson(response, type);
        try {
            checkResponse(wsResponse);
        } catch (CWsException e) {
            // The two amount-related error codes are tolerated: the exception is swallowed and
            // whatever payload the reply carried is still returned. Every other CWsException
            // propagates to the caller.
            if (ErrorCode.INVALID_AMOUNT.equals(e.getErrorCode()) ||
                    ErrorCode.NEEDS_TOTAL_AMOUNT_INVALID.equals(e.getErrorCode())) {
                // Do nothing
            } else {
                throw e;
            }
        }
        return wsResponse.getData();
    }

    @Override
    public String createPost(int churchId, String needId, String body) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        // The need id is concatenated into the path without encoding. The body is sent as a string
        // entity.
        String response = getHttpHelper().postData("https://service.example/ws/need/" + needId + "/post", connection, new StringEntity
                (body));
        Type type = new TypeToken<CWsResponse<String>>() {
        }.getType();
        CWsResponse<String> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    /**
     * Fetches a map from module name to action names for the church and hands it to
     * makeSupportedActions. Module names that match no known module are dropped there.
     */
    @Override
    public SparseArray<List<ActionSupport>> loadActionsPermission(final int churchId)
            throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setChurchId(String.valueOf(churchId));
        String responseData = getHttpHelper().getData("https://service.example/ws/license/modules/actions", connection);
        Type type = new TypeToken<CWsResponse<HashMap<String, String[]>>>() {
        }.getType();
        CWsResponse<HashMap<String, String[]>> wsResponse = mJsonHelper
                .fromJson(responseData, type);
        checkResponse(wsResponse);
        return makeSupportedActions(wsResponse.getData());
    }

    @Override
    public Version checkVersion() throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        // Authorization is disabled, so the version check can be made before any login has stored
        // a token.
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData("https://service.example/ws/dictionary/version", connection);
        Type type = new TypeToken<CWsResponse<Version>>() {
        }.getType();
        CWsResponse<Version> wsResponse = mJsonHelper.fromJson(responseData, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public String shareEvent(int churchId, int eventId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        String response = getHttpHelper().postData("https://service.example/ws/event/" + eventId + "/share", connection,
                null);
        Type type = new TypeToken<CWsResponse<String>>() {
        }.getType();
        CWsResponse<String> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        String data = wsResponse.getData();
        // A null token is passed back as null. Otherwise it is appended unencoded, so abc becomes
        // .../public/shared.html?data=abc. shareMedia and shareWall below follow the same pattern.
        if (data != null) {
            data = "https://service.example/public/shared.html?data=" + data;
        }
        return data;
    }

    @Override
    public String shareMedia(int churchId, int mediaId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        String response = getHttpHelper().postData("https://service.example/ws/media/" + mediaId + "/share", connection,
                null);
        Type type = new TypeToken<CWsResponse<String>>() {
        }.getType();
        CWsResponse<String> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        String data = wsResponse.getData();
        if (data != null) {
            data = "https://service.example/public/shared.html?data=" + data;
        }
        return data;
    }

    @Override
    public String shareWall(int churchId, int postId) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setChurchId(String.valueOf(churchId));
        String response = getHttpHelper().postData("https://service.example/ws/wall/" + postId + "/share", connection,
                null);
        Type type = new TypeToken<CWsResponse<String>>() {
        }.getType();
        CWsResponse<String> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        String data = wsResponse.getData();
        if (data != null) {
            data = "https://service.example/public/shared.html?data=" + data;
        }
        return data;
    }

    @Override
    public ShareObject checkShare(String data) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData("https://service.example/ws/sharing/" + data, connection);
        Type type = new TypeToken<CWsResponse<ShareObject>>() {
        }.getType();
        // A fresh Gson is built on every call with the custom ShareObject deserializer, instead of
        // using mJsonHelper. The whoLike, whoRsvp, whoCheckIn and whoComment reads repeat this
        // setup.
        GsonBuilder builder = new GsonBuilder().
                registerTypeAdapter(ShareObject.class, new ShareObject.ShareObjectDeserializer());
        CWsResponse<ShareObject> wsResponse = builder.create().fromJson(responseData, type);
        checkResponse(wsResponse);
        return wsResponse.getData();
    }

    @Override
    public List<CFollower> whoLike(final String sharedData) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData(Config.SHARE_LIKE_URL(sharedData), connection);
        Type type = new TypeToken<CWsResponse<CFollowerResponse>>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder().
                registerTypeAdapter(ShareObject.class, new ShareObject.ShareObjectDeserializer());
        CWsResponse<CFollowerResponse> wsResponse = builder.create().fromJson(responseData, type);
        checkResponse(wsResponse);
        // The follower list is unwrapped from CFollowerResponse. A reply with no data object would
        // make this dereference throw.
        return wsResponse.getData().getFollowers();
    }

    @Override
    public List<CFollower> whoRsvp(String sharedData) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData(Config.SHARE_RSVP_URL(sharedData), connection);
        Type type = new TypeToken<CWsResponse<CFollowerResponse>>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder().
                registerTypeAdapter(ShareObject.class, new ShareObject.ShareObjectDeserializer());
        CWsResponse<CFollowerResponse> wsResponse = builder.create().fromJson(responseData, type);
        checkResponse(wsResponse);
        return wsResponse.getData().getFollowers();
    }

    @Override
    public List<CFollower> whoCheckIn(String sharedData) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData(Config.SHARE_CHECKIN_URL(sharedData), connection);
        Type type = new TypeToken<CWsResponse<CFollowerResponse>>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder().
                registerTypeAdapter(ShareObject.class, new ShareObject.ShareObjectDeserializer());
        CWsResponse<CFollowerResponse> wsResponse = builder.create().fromJson(responseData, type);
        checkResponse(wsResponse);
        return wsResponse.getData().getFollowers();
    }

    @Override
    public List<CComment> whoComment(String sharedData) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setContentType("application/json");
        connection.setDisableAuthorization(true);
        String responseData = getHttpHelper().getData(Config.SHARE_COMMENT_URL(sharedData), connection);
        Type type = new TypeToken<CWsResponse<CCommentsResponse>>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder().
                registerTypeAdapter(ShareObject.class, new ShareObject.ShareObjectDeserializer());
        CWsResponse<CCommentsResponse> wsResponse = builder.create().fromJson(responseData, type);
        checkResponse(wsResponse);
        // Each comment gets upgradeFields before return, as needs do in getGives. A null list is
        // returned unchanged.
        List<CComment> comments = wsResponse.getData().getCommentsRows();
        if (comments != null){
            for (CComment item : comments){
                item.upgradeFields();
            }
        }
        return comments;
    }

    /**
     * Never returns null: a null or empty map yields an empty SparseArray. Each key is looked up
     * in UILeftPanel.SupportModule and stored under that enum's ordinal, so reordering the enum
     * changes the keys callers read. For example, a key that matches the module at ordinal 2 puts
     * its action list at index 2.
     */
    private SparseArray<List<ActionSupport>> makeSupportedActions(HashMap<String, String[]> data)
            throws JSONException {
        SparseArray<List<ActionSupport>> items = new SparseArray<>();
        if ((data != null) && (data.isEmpty() == false)) {
            for (String key : data.keySet()) {
                UILeftPanel.SupportModule module = UILeftPanel.SupportModule.find(key);
                if (module != null) {
                    items.put(module.ordinal(), getActions(data.get(key)));
                }
            }
        }
        return items;
    }

    /**
     * Converts action names with ActionSupport.find and keeps response order. Unknown names are
     * skipped and duplicates are kept, so ["a","x","a"], with x unknown, gives two entries. A null
     * array yields an empty list.
     */
    private List<ActionSupport> getActions(String[] actions) {
        List<ActionSupport> items = new ArrayList<>();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                ActionSupport action = ActionSupport.find(actions[i]);
                if (action != null) {
                    items.add(action);
                }
            }
        }
        return items;
    }
}
