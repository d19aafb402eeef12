/*
 * Calls the event web service to list, read, RSVP, check in, create, edit and post, and returns
 * the unwrapped payload. Each method builds a CConnectionInfo from the token and church id in the
 * CInputPar and sends one request through the inherited HTTP helper. It deserializes the reply
 * into a CWsResponse of the expected type, runs checkResponse, and returns getData or a list taken
 * from it. The methods that read events (all, get, getEventByPost, and the current, coming, past
 * and current-RSVP lists) call upgradeFields on each event first, while rsvp, unRsvp, checkIn and
 * edit return the row as parsed. create and edit send multipart bodies with an optional JPEG file;
 * the other writes send the body as UTF-8 text.
 */
package com.smart.repositories.concrete;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.smart.data.CCheckInRow;
import com.smart.data.CConnectionInfo;
import com.smart.data.CEventRow;
import com.smart.data.CRsvpRow;
import com.smart.data.params.CInputPar;
import com.smart.data.params.CWsResponse;
import com.smart.data.temp.CCheckInResponse;
import com.smart.data.temp.CRsvpResponse;
import com.smart.repositories.IEventRepository;
import com.smart.utils.CHttpHelper;
import com.smart.utils.CJsonHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CEventRepository extends CHttpRepository<Object> implements IEventRepository {

    /**
     * The JSON helper used by every method to turn the reply text into a typed CWsResponse.
     */
    private CJsonHelper mJsonHelper;

    @Inject
    public CEventRepository(CHttpHelper httpHelper, CJsonHelper jsonHelper) {
        super(httpHelper);
        mJsonHelper = jsonHelper;
    }

    @Override
    public HashMap<String, List<CEventRow>> all(CInputPar param) throws Exception {
        // The connection info carries the caller's token and church id to the HTTP helper; this
        // same setup opens every method except create and edit, which also set a content type.
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().getData("https://api.example/ws/event/all",connection);

        // The anonymous subclass keeps the nested map-of-lists type, so each list element is
        // deserialized as a CEventRow.
        Type type = new TypeToken<CWsResponse<HashMap<String, List<CEventRow>>>>() {
        }.getType();
        CWsResponse<HashMap<String, List<CEventRow>>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // Walks every group's list and upgrades each event in place, so the map that is returned
        // holds the upgraded rows. This assumes the data, each list and each row's event are
        // non-null; an empty map returns with no work done.
        for(String key: wsResponse.getData().keySet()) {
            List<CEventRow> eventsList = wsResponse.getData().get(key);
            for(CEventRow e: eventsList) {
                e.getEvent().upgradeFields();
            }
        }

        return wsResponse.getData();
    }

    @Override
    public CEventRow get(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // getUrlParams is appended unchanged after the event path, so the caller supplies the
        // event id or sub-path; for "15" the request goes to event/15.
        String response = getHttpHelper().getData("https://api.example/ws/event/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // This runs only after checkResponse, so upgradeFields is applied only to an event from a
        // checked response.
        wsResponse.getData().getEvent().upgradeFields();

        return wsResponse.getData();
    }

    @Override
    public CEventRow rsvp(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // The body text goes as a UTF-8 StringEntity to the rsvp path, and the returned row is
        // passed back without upgradeFields.
        String response = getHttpHelper().postData("https://api.example/ws/event/rsvp", connection, new StringEntity(param.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public CEventRow unRsvp(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Uses the same path and body as rsvp, but it is sent through deleteData, so the two calls
        // differ only in the HTTP method the helper uses.
        String response = getHttpHelper().deleteData("https://api.example/ws/event/rsvp", connection, new StringEntity(param.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public CEventRow getEventByPost(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Looks up the event that belongs to a post: getUrlParams is appended after the post
        // segment, and the event is then upgraded the same way as in get.
        String response = getHttpHelper().getData("https://api.example/ws/event/post/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        wsResponse.getData().getEvent().upgradeFields();

        return wsResponse.getData();
    }

    @Override
    public List<CEventRow> getCurrentsEvents(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().getData("https://api.example/ws/event/current", connection);

        Type type = new TypeToken<CWsResponse<List<CEventRow>>>() {
        }.getType();
        CWsResponse<List<CEventRow>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // Each row's event is upgraded in place, and the list returned below is the same list read
        // here, so the caller receives the upgraded rows.
        List<CEventRow> eventsList = wsResponse.getData();
        for(CEventRow e: eventsList) {
            e.getEvent().upgradeFields();
        }

        return wsResponse.getData();
    }

    @Override
    public List<CEventRow> getComingEvents(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().getData("https://api.example/ws/event/coming", connection);

        Type type = new TypeToken<CWsResponse<List<CEventRow>>>() {
        }.getType();
        CWsResponse<List<CEventRow>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        // The same in-place upgrade as in getCurrentsEvents; only the request path differs.
        List<CEventRow> eventsList = wsResponse.getData();
        for(CEventRow e: eventsList) {
            e.getEvent().upgradeFields();
        }

        return wsResponse.getData();
    }

    @Override
    public List<CEventRow> getPastEvents(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().getData("https://api.example/ws/event/past", connection);

        Type type = new TypeToken<CWsResponse<List<CEventRow>>>() {
        }.getType();
        CWsResponse<List<CEventRow>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        List<CEventRow> eventsList = wsResponse.getData();
        for(CEventRow e: eventsList) {
            e.getEvent().upgradeFields();
        }

        return wsResponse.getData();
    }

    @Override
    public List<CRsvpRow> getRsvpList(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Builds the same event/<urlParams> form as get, so urlParams has to name the RSVP
        // listing; the reply is a CRsvpResponse wrapper, and only its getRsvpList is returned.
        String response = getHttpHelper().getData("https://api.example/ws/event/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CRsvpResponse>>() {
        }.getType();
        CWsResponse<CRsvpResponse> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData().getRsvpList();
    }

    @Override
    public List<CCheckInRow> getCheckInList(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // The same path form as getRsvpList, but the reply is read as a CCheckInResponse, and only
        // its check-in list is returned.
        String response = getHttpHelper().getData("https://api.example/ws/event/" + param.getUrlParams(), connection);

        Type type = new TypeToken<CWsResponse<CCheckInResponse>>() {
        }.getType();
        CWsResponse<CCheckInResponse> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData().getCheckInList();
    }

    @Override
    public List<CEventRow> getCurrentRsvpEvents(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        String response = getHttpHelper().getData("https://api.example/ws/event/current/rsvp", connection);

        Type type = new TypeToken<CWsResponse<List<CEventRow>>>() {
        }.getType();
        CWsResponse<List<CEventRow>> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);
        List<CEventRow> eventsList = wsResponse.getData();
        for(CEventRow e: eventsList) {
            e.getEvent().upgradeFields();
        }

        return wsResponse.getData();
    }

    @Override
    public CEventRow checkIn(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // Posts the UTF-8 body to whichever event sub-path urlParams names, and returns the row
        // without upgradeFields.
        String response = getHttpHelper().postData("https://api.example/ws/event/" + param.getUrlParams(), connection,
                new StringEntity(param.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }

    @Override
    public String create(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();

        // The same boundary string goes into the Content-Type header and into the MultipartEntity;
        // if the two differed, the body parts would not match the boundary declared in the header.
        String boundary = "--Asrf456BGe4h";
        connection.setContentType(String.format("multipart/mixed; boundary=%1$s", boundary));
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // The entity's charset argument is the platform default, while the data part below sets
        // UTF-8 for itself.
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset
                .defaultCharset());

        multipartEntity.addPart("data", new StringBody(param.getBody(), Charset.forName("UTF-8")));
        // The file part is added only when a path is given; a null path sends the data part alone.
        // The file is always labelled image/jpeg, whatever its actual format.
        if(param.getFilePath() != null) {
            FileBody fileBody = new FileBody(new File(param.getFilePath()), "image/jpeg");
            multipartEntity.addPart("file", fileBody);
        }

        String responseData = getHttpHelper().postData("https://api.example/ws/event", connection, multipartEntity);

        Type responseType = new TypeToken<CWsResponse<String>>() {
        }.getType();
        // The create reply carries a String payload, which is returned as it is after the check.
        CWsResponse<String> response = mJsonHelper.fromJson(responseData, responseType);
        checkResponse(response);

        return response.getData();
    }

    @Override
    public CEventRow edit(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();

        // The multipart body is built the same way as in create, but it is posted to
        // event/<urlParams>, and the reply is a full CEventRow instead of a String.
        String boundary = "--Asrf456BGe4h";
        connection.setContentType(String.format("multipart/mixed; boundary=%1$s", boundary));
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset
                .defaultCharset());

        multipartEntity.addPart("data", new StringBody(param.getBody(), Charset.forName("UTF-8")));

        Log.i("EDIT EVENT", "DATA: " + param.getBody());

        if(param.getFilePath() != null) {
            FileBody fileBody = new FileBody(new File(param.getFilePath()), "image/jpeg");
            multipartEntity.addPart("file", fileBody);
        }

        String responseData = getHttpHelper().postData("https://api.example/ws/event/" + param.getUrlParams(), connection, multipartEntity);


        Type responseType = new TypeToken<CWsResponse<CEventRow>>() {
        }.getType();
        CWsResponse<CEventRow> response = mJsonHelper.fromJson(responseData, responseType);
        checkResponse(response);

        return response.getData();
    }

    @Override
    public String createPost(CInputPar param) throws Exception {
        CConnectionInfo connection = new CConnectionInfo();
        connection.setToken(param.getToken());
        connection.setChurchId(param.getChurchId());

        // urlParams sits between the event path and a trailing post segment, so for "15" the
        // request goes to event/15/post.
        String response = getHttpHelper().postData("https://api.example/ws/event/" + param.getUrlParams() + "/post", connection,
                new StringEntity(param.getBody(), "UTF-8"));

        Type type = new TypeToken<CWsResponse<String>>() {}.getType();
        CWsResponse<String> wsResponse = mJsonHelper.fromJson(response, type);
        checkResponse(wsResponse);

        return wsResponse.getData();
    }
}
