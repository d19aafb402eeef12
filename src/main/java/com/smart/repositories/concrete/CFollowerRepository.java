/*
 * Wraps the profile and like endpoints that list followers and change the connection state with
 * another user. Each method builds a CConnectionInfo from the token and church id in the CInputPar
 * and sends a request through the inherited HTTP helper. It deserializes the reply into a
 * CWsResponse and runs checkResponse before it uses the data. load and whoLikesPost unwrap the
 * follower list from a CFollowerResponse. connectUser, disconnectUser, acceptUser and blockUser
 * each send a PUT with no body, take the id from the reply, write it into the caller's CInputPar
 * and then call connectionUserInfo, so each makes two requests and leaves param changed.
 */
package com.smart.repositories.concrete;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.data.CAcceptUser;
import com.smart.data.CBlockUser;
import com.smart.data.CConnectUser;
import com.smart.data.CConnectionInfo;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CDisconnectUser;
import com.smart.data.CFollower;
import com.smart.data.params.CInputPar;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CFollowerResponse;
import com.smart.repositories.IFollowerRepository;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.lang.reflect.Type;
import java.util.List;

public class CFollowerRepository extends CHttpRepository<Object> implements IFollowerRepository {

    /**
     * The JSON helper used by every method to parse the reply into a typed CWsResponse.
     */
    private CJsonHelper mJsonHelper;

    @Inject
    public CFollowerRepository(CHttpHelper httpHelper, CJsonHelper jsonHelper) {
        super(httpHelper);
        mJsonHelper = jsonHelper;
    }

    @Override
    public List<CFollower> load(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // urlParams is appended after the church profile path, and the followers come nested
        // inside a CFollowerResponse instead of as the bare data.
        String response = getHttpHelper().getData("https://api.example/ws/profile/church/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CFollowerResponse>>() {
        }.getType();
        CWsResponse<CFollowerResponse> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData().getFollowers();
    }

    @Override
    public List<CFollower> whoLikesPost(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Has the same response shape as load, reached through the post-like path, with the post
        // given in urlParams.
        String response = getHttpHelper().getData("https://api.example/ws/like/church/post/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CFollowerResponse>>() {
        }.getType();
        CWsResponse<CFollowerResponse> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData().getFollowers();
    }

    @Override
    public CConnectionUserInfo connectUser(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // A PUT with a null entity: the request carries only the path, with the target user named
        // in urlParams, and the connection headers.
        String response = getHttpHelper().putData("https://api.example/ws/profile/connect/" + param.getUrlParams(), connection, null);

        Type type = new TypeToken<CWsResponse<CConnectUser>>() {
        }.getType();
        CWsResponse<CConnectUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        // Overwrites the caller's urlParams with the id from the reply before the follow-up
        // lookup; for an id of 42, the next request goes to accountinfo/42. The caller's param
        // stays changed after this returns, and the second request happens only after
        // checkResponse has returned for the first.
        param.setUrlParams(String.valueOf(wsResponse.getData().getId()));
        return connectionUserInfo(param);
    }

    @Override
    public CConnectionUserInfo connectionUserInfo(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Reads account info for whichever user urlParams names; connect, disconnect, accept and
        // block all end here, so they all return this shape.
        String response = getHttpHelper().getData("https://api.example/ws/profile/accountinfo/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CConnectionUserInfo>>() {
        }.getType();
        CWsResponse<CConnectionUserInfo> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public CConnectionUserInfo disconnectUser(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().putData("https://api.example/ws/profile/disconnect/" + param.getUrlParams(), connection, null);

        Type type = new TypeToken<CWsResponse<CDisconnectUser>>() {
        }.getType();
        CWsResponse<CDisconnectUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        // The same id hand-off as in connectUser, here read from a CDisconnectUser reply.
        param.setUrlParams(String.valueOf(wsResponse.getData().getId()));
        return connectionUserInfo(param);
    }

    @Override
    public CConnectionUserInfo acceptUser(CInputPar param) throws Exception{
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().putData("https://api.example/ws/profile/accept/" + param.getUrlParams(), connection, null);

        Type type = new TypeToken<CWsResponse<CAcceptUser>>() {
        }.getType();
        CWsResponse<CAcceptUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        // The same id hand-off, read from a CAcceptUser reply, so param again ends up holding the
        // returned id.
        param.setUrlParams(String.valueOf(wsResponse.getData().getId()));
        return connectionUserInfo(param);
    }

    @Override
    public CConnectionUserInfo blockUser(CInputPar param) throws Exception{
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().putData("https://api.example/ws/profile/block/" + param.getUrlParams(), connection, null);

        Type type = new TypeToken<CWsResponse<CBlockUser>>() {
        }.getType();
        CWsResponse<CBlockUser> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        // The same id hand-off, read from a CBlockUser reply, followed by the account-info
        // request.
        param.setUrlParams(String.valueOf(wsResponse.getData().getId()));
        return connectionUserInfo(param);
    }
}
