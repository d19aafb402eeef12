/*
 * Wraps the wall, like, comment, flag and check-in web-service endpoints behind IWallRepository,
 * turning each call's JSON reply into typed objects. Every public method follows the same path:
 * copy the token and church id from the CInputPar into a fresh CConnectionInfo, build a URL (often
 * by appending input.getUrlParams()), send it through the inherited CHttpHelper with GET, POST,
 * PUT or DELETE, parse the reply into a CWsResponse envelope with the injected CJsonHelper, pass
 * it to checkResponse, and return its data. No state is kept between calls apart from the two
 * injected helpers, so methods can be called in any order.
 */
package com.smart.repositories.concrete;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.data.CComment;
import com.smart.data.CConnectionInfo;
import com.smart.data.CWallRow;
import com.smart.data.CWallUpdateResponse;
import com.smart.data.params.CInputPar;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CCommentsResponse;
import com.smart.data.temp.CWallResponse;
import com.smart.repositories.IWallRepository;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * The type argument Object passed to CHttpRepository is unused here; each method picks its own
 * response type through a Gson TypeToken instead.
 */
public class CWallRepository extends CHttpRepository<Object> implements IWallRepository {

    /**
     * Shared by every method to parse replies; set once by the constructor and never replaced.
     */
    private CJsonHelper mJsonHelper;

    /**
     * Guice supplies both helpers; the HTTP helper goes to the base class and is read back through
     * getHttpHelper().
     */
    @Inject
    public CWallRepository(CHttpHelper httpHelper, CJsonHelper jsonHelper) {
        super(httpHelper);
        this.mJsonHelper = jsonHelper;
    }

    /**
     * Reads a list of wall rows with a GET request whose path suffix comes entirely from
     * input.getUrlParams(), so the caller decides which page or filter is fetched.
     */
    @Override
    public List<CWallRow> load(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        // The same base path is also used by get, comments, comment and flag; only the suffix and
        // the HTTP verb tell the calls apart.
        String url = "https://api.example/ws/wall/church/" + input.getUrlParams();
        String response = getHttpHelper().getData(url, connInfo);

        // The anonymous TypeToken subclass keeps the full generic type CWsResponse<CWallResponse>
        // at runtime, which the erased class alone could not give the JSON parser.
        Type type = new TypeToken<CWsResponse<CWallResponse>>() {}.getType();
        CWsResponse<CWallResponse> respObj = (CWsResponse<CWallResponse>) mJsonHelper.fromJson(response, type);

        // Runs before getData() is read, so whatever checkResponse enforces applies before any
        // payload is used.
        checkResponse(respObj);

        List<CWallRow> rows = respObj.getData().getWallRows();
        // Each row is upgraded in place before it is returned; an empty list skips the loop and is
        // returned as is, while null data or a null row list would end in a NullPointerException.
        for (CWallRow r : rows) {
            r.upgradeFields();
        }

        return rows;
    }

    /**
     * Posts a new wall entry: the body text is sent as a UTF-8 string entity and the server's
     * string payload is returned unchanged.
     */
    @Override
    public String createPost(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/post";
        String response = getHttpHelper().postData(url, connInfo, new StringEntity(input.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<String>>() {}.getType();
        CWsResponse<String> respObj = (CWsResponse<String>)mJsonHelper.fromJson(response, type);

        checkResponse(respObj);

        return respObj.getData();
    }

    /**
     * Posts the caller's body to the update endpoint and returns the rows listed in the
     * CWallUpdateResponse; unlike load, these rows are not passed through upgradeFields.
     */
    @Override
    public List<CWallRow> update(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/update";
        String response = getHttpHelper().postData(url, connInfo, new StringEntity(input.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<CWallUpdateResponse>>(){}.getType();
        CWsResponse<CWallUpdateResponse> respObj = (CWsResponse<CWallUpdateResponse>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData().getWallUpdateRows();
    }

    /**
     * Sends a check-in request and returns the single wall row the server replies with, without
     * calling upgradeFields on it.
     */
    @Override
    public CWallRow checkIn(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        // The token and church id are copied into the connection info from the input.
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        // The entity is built with the charset name "UTF8" and then given a header object through
        // setContentEncoding; both values reach the request exactly as written here.
        StringEntity se = new StringEntity(input.getBody(), "UTF8");
        se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        String url = "https://api.example/ws/church/checkIn";
        String response = getHttpHelper().postData(url, connInfo, se);

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Fetches one wall row by GET on the wall path plus the caller's suffix and upgrades it before
     * returning.
     */
    @Override
    public CWallRow get(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());

        String postUrl = "https://api.example/ws/wall/church/" + input.getUrlParams();
        String response = getHttpHelper().getData(postUrl, connInfo);

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);

        // getData() is read twice, once to upgrade and once to return; both reads give the same
        // object, so the caller gets the upgraded row.
        respObj.getData().upgradeFields();

        return respObj.getData();
    }

    /**
     * Likes a post with a POST that carries no body; the server's updated row is upgraded and
     * returned.
     */
    @Override
    public CWallRow like(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());

        String url = "https://api.example/ws/like/church/post/" + input.getUrlParams();
        // A null entity is passed because the post to like is identified only by the URL suffix.
        String response = getHttpHelper().postData(url, connInfo, null);

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);

        respObj.getData().upgradeFields();

        return respObj.getData();
    }

    /**
     * Removes a like by sending DELETE to the same like URL that like() posts to; the verb alone
     * separates the two operations.
     */
    @Override
    public CWallRow unLike(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());

        String url = "https://api.example/ws/like/church/post/" + input.getUrlParams();
        String response = getHttpHelper().deleteData(url, connInfo);

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);

        respObj.getData().upgradeFields();

        return respObj.getData();
    }

    /**
     * Loads the comments of a post by GET and upgrades each CComment in place; as in load, an
     * empty list is returned unchanged.
     */
    @Override
    public List<CComment> comments(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/" + input.getUrlParams();
        String response = getHttpHelper().getData(url, connInfo);

        Type type = new TypeToken<CWsResponse<CCommentsResponse>>(){}.getType();
        CWsResponse<CCommentsResponse> respObj = (CWsResponse<CCommentsResponse>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);

        List<CComment> comments = respObj.getData().getCommentsRows();
        for (CComment c : comments) {
            c.upgradeFields();
        }

        return comments;
    }

    /**
     * Adds a comment by POSTing the caller's body as UTF-8; the reply row is returned without
     * upgradeFields.
     */
    @Override
    public CWallRow comment(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/" + input.getUrlParams();
        String response = getHttpHelper().postData(url, connInfo, new StringEntity(input.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Flags a post with a body-less POST; which post and which reason are carried only by the URL
     * suffix.
     */
    @Override
    public CWallRow flag(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/" + input.getUrlParams();
        String response = getHttpHelper().postData(url, connInfo, null);

        Type type = new TypeToken<CWsResponse<CWallRow>>(){}.getType();
        CWsResponse<CWallRow> respObj = (CWsResponse<CWallRow>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Edits a post with PUT to the post path plus suffix, sending the new body as UTF-8 and
     * returning the server's string payload.
     */
    @Override
    public String editPost(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/post/" + input.getUrlParams();
        String response = getHttpHelper().putData(url, connInfo, new StringEntity(input.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<String>>(){}.getType();
        CWsResponse<String> respObj = (CWsResponse<String>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Same as editPost but aimed at the comment path, so the suffix must identify a comment rather
     * than a post.
     */
    @Override
    public String editComment(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/post/comment/" + input.getUrlParams();
        String response = getHttpHelper().putData(url, connInfo, new StringEntity(input.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<String>>(){}.getType();
        CWsResponse<String> respObj = (CWsResponse<String>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Deletes a post with DELETE and no body; the string payload from the server is returned.
     */
    @Override
    public String deletePost(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/post/" + input.getUrlParams();
        String response = getHttpHelper().deleteData(url, connInfo);

        Type type = new TypeToken<CWsResponse<String>>(){}.getType();
        CWsResponse<String> respObj = (CWsResponse<String>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }

    /**
     * Deletes a comment through the comment path with DELETE; it differs from deletePost only in
     * the URL prefix.
     */
    @Override
    public String deleteComment(CInputPar input) throws Exception {
        CConnectionInfo connInfo = new CConnectionInfo();
        connInfo.setToken(input.getToken());
        connInfo.setChurchId(input.getChurchId());
        String url = "https://api.example/ws/wall/church/post/comment/" + input.getUrlParams();
        String response = getHttpHelper().deleteData(url, connInfo);
        Type type = new TypeToken<CWsResponse<String>>(){}.getType();
        CWsResponse<String> respObj = (CWsResponse<String>)mJsonHelper.fromJson(response, type);
        checkResponse(respObj);
        return respObj.getData();
    }
}
