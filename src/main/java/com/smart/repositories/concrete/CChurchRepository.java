/*
 * Talks to the church web service over HTTP. Each method builds a CConnectionInfo with content
 * type, church id and user token as needed, sends a GET, POST or DELETE through the inherited HTTP
 * helper, and parses the JSON reply into a typed response that is passed to checkResponse before
 * its data is read. Saving a church and following one both return a user profile, which is then
 * filled in by two further calls, loadActionsPermission and getSupportedModules, for the same
 * church. Registration and draft saves send a multipart body with a JSON data part and an optional
 * JPEG file part.
 */
package com.smart.repositories.concrete;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.church.Config;
import com.smart.data.ActionSupport;
import com.smart.data.CChurch;
import com.smart.data.CChurchDraft;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CConnectionInfo;
import com.smart.data.CDraftSaveResult;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.params.CWsBaseResponse;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CChurchResponse;
import com.smart.data.temp.CSearchResponse;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IChurchRepository;
import com.smart.ui.custom.UILeftPanel;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class CChurchRepository extends CHttpRepository<Object> implements IChurchRepository {

    /**
     * Serializes request bodies and parses every reply; shared by all methods.
     */
    private CJsonHelper mJsonHelper;

    @Inject
    public CChurchRepository(CHttpHelper httpHelper, CJsonHelper jsonHelper) {

        super(httpHelper);
        mJsonHelper = jsonHelper;
    }

    @Override
    public CUserProfile save(CChurchRegistrationInfo churchInfo, CUser user) throws Exception, CWsException {

        CConnectionInfo info = new CConnectionInfo();
        // The same boundary goes into the Content-Type header and into the MultipartEntity; if
        // they differed, the server could not split the body into its parts.
        String boundary = "--Asrf456BGe4h";
        info.setContentType(String.format("multipart/mixed; boundary=%1$s",  boundary));
        info.setToken(user.getToken());

        String data = mJsonHelper.toJson(churchInfo);
        Log.i("MultiPartData", "data:" + data);

        // The data part sets UTF-8 itself, so the JSON text does not depend on the platform
        // default charset given to the entity.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.defaultCharset());
        entity.addPart("data", new StringBody(data, Charset.forName("UTF-8")));

        String filePath = churchInfo.getPhotoPath();
        // The photo is optional; with a null path, only the data part is sent.
        if(filePath != null) {

            FileBody fileBody = new FileBody(new File(filePath), "image/jpeg");
            Log.i("MultiPartData", "file:" + filePath);
            entity.addPart("file", fileBody);
        }

        String url = "https://app-host.example/ws/church";
        String responseString = getHttpHelper().postData(url, info, entity);

        // The TypeToken keeps the generic CUserProfile argument, which erasure would drop, so
        // getData returns a typed profile.
        Type responseType = new TypeToken<CWsResponse<CUserProfile>>(){}.getType();
        CWsResponse<CUserProfile> response = mJsonHelper.fromJson(responseString, responseType);
        checkResponse(response);

        // The church id is taken from the response rather than the request, so the follow-up calls
        // target the church the server has just saved.
        CUserProfile profile = response.getData();
        // Two more requests follow the save. If one throws, the church has already been saved, but
        // the caller gets the exception instead of the profile.
        profile.setSupportedActions(loadActionsPermission(profile.getChurchId()));
        profile.setModules(getSupportedModules(profile.getChurchId()));


        return profile;
    }

    @Override
    public CUserProfile createUserProfile(int churchId, CUser user) throws IOException,CWsException, Exception {

        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        // The church id travels in the connection info; this POST carries no entity.
        connectionInfo.setChurchId(String.valueOf(churchId));
        connectionInfo.setToken(user.getToken());

        String url = "https://app-host.example/ws/profile/follow";
        String response = getHttpHelper().postData(url, connectionInfo, null);

        Type responseType = new TypeToken<CWsResponse<CUserProfile>>(){}.getType();
        CWsResponse<CUserProfile> wsResponse = mJsonHelper.fromJson(response, responseType);
        checkResponse(wsResponse);

        CUserProfile profile = wsResponse.getData();
        // Here the follow-up calls use the churchId argument, so the profile is completed for the
        // church that was followed.
        profile.setSupportedActions(loadActionsPermission(churchId));
        profile.setModules(getSupportedModules(churchId));
        return profile;
    }

    @Override
    public void createUserHomeProfile(int churchId, CUser user) throws IOException, CWsException {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        connectionInfo.setChurchId(String.valueOf(churchId));
        connectionInfo.setToken(user.getToken());

        String url = "https://app-host.example/ws/profile/makeHome";
        String response = getHttpHelper().postData(url, connectionInfo, null);

        // Only the base response is parsed, since this call returns nothing to the caller;
        // checkResponse alone decides the outcome.
        Type responseType = new TypeToken<CWsBaseResponse>(){}.getType();
        CWsBaseResponse wsResponse = mJsonHelper.fromJson(response, responseType);
        checkResponse(wsResponse);
    }

    /**
     * Sends only the church id, without a user token, and turns the reply, a map from module name
     * to action names, into actions grouped by module.
     */
    public SparseArray<List<ActionSupport>> loadActionsPermission(int churchId) throws Exception {

        CConnectionInfo info = new CConnectionInfo();
        info.setContentType("application/json");
        info.setChurchId(String.valueOf(churchId));

        String url = "https://app-host.example/ws/license/modules/actions";
        String response = getHttpHelper().getData(url, info);

        Type responseType = new TypeToken<CWsResponse<HashMap<String, String[]>>>(){}.getType();
        CWsResponse<HashMap<String, String[]>> wsResponse = mJsonHelper.fromJson(response, responseType);

        checkResponse(wsResponse);
        return makeSupportedActions(wsResponse.getData());
    }

    private SparseArray<List<ActionSupport>> makeSupportedActions(HashMap<String, String[]> rawData) throws JSONException {

        SparseArray<List<ActionSupport>> result = new SparseArray<List<ActionSupport>>();

        // An empty or missing map yields an empty SparseArray rather than null, so callers can
        // look up modules without a null check.
        if(rawData == null || rawData.isEmpty()) {
            return result;
        }

        Iterator<String> keys = rawData.keySet().iterator();
        while (keys.hasNext()) {

            String key = keys.next();
            // Module names that find does not recognise return null and are skipped, rather than
            // failing the whole load.
            UILeftPanel.SupportModule support = UILeftPanel.SupportModule.find(key);
            if(support != null) {

                // Keyed by the module's enum ordinal. If find maps a key to the constant at
                // position 3, that module's actions are read back with get(3).
                result.put(support.ordinal(), getActions(rawData.get(key)));
            }
        }
        return result;
    }

    private List<ActionSupport> getActions(String[] rawActions) {

        List<ActionSupport> result = new ArrayList<ActionSupport>();

        if(rawActions == null) {
            return result;
        }

        // Unrecognised action names are dropped in the same way: for two names of which only one
        // is known, the list has one entry.
        for(int i = 0; i < rawActions.length; i++) {

            ActionSupport actionSupport = ActionSupport.find(rawActions[i]);
            if(actionSupport != null) {
                result.add(actionSupport);
            }
        }
        return result;
    }


    /**
     * Returns the module names for the church exactly as the server sends them. Unlike
     * loadActionsPermission, it sets no content type.
     */
    public String[] getSupportedModules(int churchId) throws IOException, CWsException {

        CConnectionInfo info = new CConnectionInfo();
        info.setChurchId(String.valueOf(churchId));

        String url = "https://app-host.example/ws/license/modules";

        String response = getHttpHelper().getData(url, info);
        Type responseType = new TypeToken<CWsResponse<String[]>>(){}.getType();
        CWsResponse<String[]> wsResponse = mJsonHelper.fromJson(response, responseType);

        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public void deleteUserProfile(int churchId, CUser user) throws IOException,CWsException {

        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        connectionInfo.setChurchId(String.valueOf(churchId));
        connectionInfo.setToken(user.getToken());

        // Same endpoint as createUserProfile; the DELETE method undoes the follow.
        String url = "https://app-host.example/ws/profile/follow";
        String response = getHttpHelper().deleteData(url, connectionInfo);

        Type responseType = new TypeToken<CWsResponse<CUserProfile>>(){}.getType();
        CWsResponse<CUserProfile> wsResponse = mJsonHelper.fromJson(response, responseType);

        checkResponse(wsResponse);
    }

    @Override
    public List<CChurch> search(CSearchType searchType, CUser currentUser) throws Exception {

        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        connectionInfo.setToken(currentUser.getToken());

        String data = mJsonHelper.toJson(searchType);
        // The search criteria are sent as the JSON request body.
        StringEntity entity = new StringEntity(data);

        String url = "https://app-host.example/ws/church/search";
        String response = getHttpHelper().postData(url, connectionInfo, entity);

        Type responseType = new TypeToken<CWsResponse<CSearchResponse>>(){}.getType();
        CWsResponse<CSearchResponse> wsResponse = mJsonHelper.fromJson(response, responseType);
        checkResponse(wsResponse);

        // Only the church list is taken from the search response.
        List<CChurch> chruches = wsResponse.getData().getChurches();
        return chruches;
    }



    @Override
    public CChurch profile(int churchId, CUser currentUser) throws Exception {

        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        connectionInfo.setToken(currentUser.getToken());
        connectionInfo.setChurchId(String.valueOf(churchId));

        // The URL is built per church by Config, and the church id is also passed in the
        // connection info.
        String url = Config.getChurchUrl(churchId);
        String response = getHttpHelper().getData(url, connectionInfo);

        Type responseType = new TypeToken<CWsResponse<CChurchResponse>>(){}.getType();
        CWsResponse<CChurchResponse> wsResponse = mJsonHelper.fromJson(response, responseType);
        checkResponse(wsResponse);

        CChurch church = wsResponse.getData().getChurch();
        return church;
    }

    @Override
    public CChurchDraft getChurchDraft(int churchId, CUser user) throws IOException, CWsException {

        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setContentType("application/json");
        connectionInfo.setChurchId(String.valueOf(churchId));
        connectionInfo.setToken(user.getToken());

        String url = "https://app-host.example/ws/church/draft";
        String response = getHttpHelper().getData(url, connectionInfo);

        Type responseType = new TypeToken<CWsResponse<CChurchDraft>>(){}.getType();
        CWsResponse<CChurchDraft> wsResponse = mJsonHelper.fromJson(response, responseType);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public CDraftSaveResult saveChurchDraft(CChurchDraftUpdate churchDraft, CUser user) throws IOException, CWsException {

        CConnectionInfo connectionInfo = new CConnectionInfo();

        String boundary = "--Asrf456BGe4h";
        connectionInfo.setContentType(String.format("multipart/mixed; boundary=%1$s",  boundary));

        connectionInfo.setToken(user.getToken());
        // Unlike the registration save, the draft names its church up front, taken from the update
        // itself.
        connectionInfo.setChurchId(String.valueOf(churchDraft.getChurchId()));

        String data = mJsonHelper.toJson(churchDraft);
        Log.i("MultiPartData", "data:" + data);

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.defaultCharset());
        entity.addPart("data", new StringBody(data, Charset.forName("UTF-8")));

        // getImageState is a boxed value, so the null check must come first, because comparing a
        // null Integer with 2 would unbox it and throw NullPointerException. Only state 2 attaches
        // the photo; other states send the data part alone.
        if(churchDraft.getImageState() != null && churchDraft.getImageState() == 2) {

            String filePath = churchDraft.getPhotoPath();
            Log.i("MultiPartData", "file:" + filePath);

            // The path is used as given, so state 2 expects getPhotoPath to be set.
            FileBody fileBody = new FileBody(new File(filePath), "image/jpeg");
            entity.addPart("file", fileBody);
        }

        String url = "https://app-host.example/ws/church/draft";
        String responseString = getHttpHelper().postData(url, connectionInfo, entity);

        Type responseType = new TypeToken<CWsResponse<CDraftSaveResult>>(){}.getType();
        CWsResponse<CDraftSaveResult> response = mJsonHelper.fromJson(responseString, responseType);
        checkResponse(response);

        // Returns the server's save result with no follow-up calls, unlike the registration save.
        return response.getData();
    }

}
