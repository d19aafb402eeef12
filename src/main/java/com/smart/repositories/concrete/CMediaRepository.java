/*
 * Fetches media data from a remote web service and adapts it for callers. Every method follows the
 * same path: copy the token and church id into a fresh CConnectionInfo, call the inherited HTTP
 * helper on a fixed service URL, deserialize the JSON into a CWsResponse wrapper, pass it to
 * checkResponse, and only then read its data. getRecent, getInfo, getSeries and getMediaByPost run
 * upgradeFields on the returned media items. getAll, getCategory and createPost return the data
 * untouched.
 */
package com.smart.repositories.concrete;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.data.CConnectionInfo;
import com.smart.data.CMediaCategory;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.params.CInputPar;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CRowsResponse;
import com.smart.repositories.IMediaRepository;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CMediaRepository extends CHttpRepository<Object> implements IMediaRepository
{
    private CJsonHelper mJsonHelper;

    @Inject
    public CMediaRepository(CHttpHelper httpHelper,CJsonHelper jsonHelper)
    {
        super(httpHelper);
        mJsonHelper=jsonHelper;
    }

    @Override
    public List<CMediaRecent> getRecent(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        String url = "https://api.service.example/ws/media/recent/90";
        String responseJson = getHttpHelper().getData(url, connectionInfo);
        // The anonymous TypeToken subclass keeps the full generic type, so the helper can build a
        // list of CMediaRecent inside the wrapper rather than untyped objects.
        Type type = new TypeToken<CWsResponse<List<CMediaRecent>>>(){}.getType();
        CWsResponse<List<CMediaRecent>> response = mJsonHelper.fromJson(responseJson, type);
        // This check runs before the data is read, so a non-success error code surfaces as
        // CWsException and no partial list is returned.
        checkResponse(response);
        List<CMediaRecent> recentMediaList = response.getData();
        // A null or empty list is returned as is, without being reversed or trimmed.
        if (recentMediaList != null && !recentMediaList.isEmpty()) 
        {
            // The list is reversed before it is cut, so the result is the last five items as sent:
            // with eight items A to H, the method returns H, G, F, E, D, each upgraded.
            Collections.reverse(recentMediaList);
            for (CMediaRecent media : recentMediaList)
                media.upgradeFields();
            // The trimmed result is a subList view backed by the reversed list, not a separate
            // copy.
            if (recentMediaList.size()>5)
                recentMediaList=recentMediaList.subList(0,5);
        }
        return recentMediaList;
    }

    @Override
    public List<CMediaShortRow> getAll(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        String url = "https://api.service.example/ws/media//category/list/ALL_ACTIVE";
        String responseJson = getHttpHelper().getData(url, connectionInfo);
        Type type = new TypeToken<CWsResponse<List<CMediaShortRow>>>(){}.getType();
        CWsResponse<List<CMediaShortRow>> response = mJsonHelper.fromJson(responseJson, type);
        checkResponse(response);
        return response.getData();
    }

    @Override
    public CMediaRecent getInfo(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        // The caller's URL parameters are appended verbatim as the final path segment.
        String url = "https://api.service.example/ws/media/" + param.getUrlParams();
        String json = getHttpHelper().getData(url, connectionInfo);
        Type type = new TypeToken<CWsResponse<CMediaRecent>>(){}.getType();
        CWsResponse<CMediaRecent> response = mJsonHelper.fromJson(json, type);
        checkResponse(response);
        CMediaRecent media = response.getData();
        // A null payload is passed back as null rather than raising an error.
        if (media != null)
            media.upgradeFields();
        return media;
    }

    @Override
    public CMediaCategory getCategory(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        String url = "https://api.service.example/ws/media/category/" + param.getUrlParams();
        String json = getHttpHelper().getData(url, connectionInfo);
        Type type = new TypeToken<CWsResponse<CMediaCategory>>(){}.getType();
        CWsResponse<CMediaCategory> response = mJsonHelper.fromJson(json, type);
        checkResponse(response);
        return response.getData();
    }

    @Override
    public List<CMediaRecent> getSeries(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        // getUrlParams is appended directly after ALL_ACTIVE with no separator, so the caller's
        // text must supply its own leading slash or query marker.
        String url = "https://api.service.example/ws/media/list/ALL_ACTIVE" + param.getUrlParams();
        String json = getHttpHelper().getData(url, connectionInfo);
        // This endpoint wraps the items in a rows container, unlike getRecent, whose data is the
        // list itself.
        Type type = new TypeToken<CWsResponse<CRowsResponse<CMediaRecent>>>(){}.getType();
        CWsResponse<CRowsResponse<CMediaRecent>> response = mJsonHelper.fromJson(json, type);
        checkResponse(response);
        List<CMediaRecent> seriesList = response.getData().getRows();
        // Items are upgraded in place and keep the server's order, with no reversal or size limit.
        if (seriesList != null && !seriesList.isEmpty()) for (CMediaRecent media:seriesList) media.upgradeFields();
        return seriesList;
    }

    @Override
    public String createPost(CInputPar param) throws Exception
    {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        String url = "https://api.service.example/ws/media/" + param.getUrlParams() + "/post";
        // The request body is sent as a UTF-8 string entity through postData, and the response
        // data is returned as a plain string.
        String responseJson = getHttpHelper().postData(url, connectionInfo, new StringEntity(param.getBody(), "UTF-8"));
        Type type = new TypeToken<CWsResponse<String>>(){}.getType();
        CWsResponse<String> response = mJsonHelper.fromJson(responseJson, type);
        checkResponse(response);
        return response.getData();
    }

    @Override
    public CMediaRecent getMediaByPost(CInputPar param) throws Exception {
        CConnectionInfo connectionInfo = new CConnectionInfo();
        connectionInfo.setToken(param.getToken());
        connectionInfo.setChurchId(param.getChurchId());
        String url = "https://api.service.example/ws/media/post/" + param.getUrlParams();
        String responseJson = getHttpHelper().getData(url, connectionInfo);
        Type type = new TypeToken<CWsResponse<CMediaRecent>>(){}.getType();
        CWsResponse<CMediaRecent> response = mJsonHelper.fromJson(responseJson, type);
        checkResponse(response);
        // Same null-tolerant upgrade as getInfo, applied to media looked up by post.
        if (response.getData()!=null)
            response.getData().upgradeFields();
        return response.getData();
    }

}
