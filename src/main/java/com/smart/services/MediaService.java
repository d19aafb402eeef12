/*
 * Turns media requests for one church into background calls on the injected media repository and
 * hands each result to the caller's AsyncCallback. Every public method fills a fresh CInputPar
 * with the church id as text and the token currently held by the CSettings singleton, adds any URL
 * part, and pairs it with the repository in a CAsyncInputData. An anonymous RequestAsync then
 * unwraps that pair in requestBackground and calls exactly one repository method on it. Apart from
 * the two fields set by the constructor, no state is kept between calls.
 */
package com.smart.services;

import android.content.Context;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.data.CMediaCategory;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IMediaRepository;
import com.smart.ui.custom.UIWallView;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaService {
    private Context mContext;
    private IMediaRepository mMediaRepository;

    /**
     * Guice supplies both collaborators; this class sets them once here and never reassigns them.
     */
    @Inject
    public MediaService(Context context, IMediaRepository mediaRepository) {
        this.mContext = context;
        this.mMediaRepository = mediaRepository;
    }

    /**
     * Only the church id and the token go into this request, so what counts as recent is left
     * entirely to the repository's getRecent.
     */
    public void getRecentAsync(int churchId, AsyncCallback<List<CMediaRecent>> callback) {
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        // The token is read now, on the calling thread, so a token change after this call does not
        // reach the request already queued.
        params.setToken(CSettings.getInstance().getToken());

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>,List<CMediaRecent>>(this.mContext, callback){

            @Override
            protected List<CMediaRecent> requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                // params[0] is the single CAsyncInputData handed to the execute call below,
                // carrying both the repository and the filled CInputPar.
                return params[0].getService().getRecent(params[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mMediaRepository, params));
    }

    public void getInfoAsync(int churchId, int mediaId, AsyncCallback<CMediaRecent> callback){
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
        // The media id is sent as the URL part, so mediaId 42 becomes the string "42".
        params.setUrlParams(String.valueOf(mediaId));

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>, CMediaRecent>(this.mContext, callback){
            @Override
            protected CMediaRecent requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                return params[0].getService().getInfo(params[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mMediaRepository,params));
    }

    public void getAllAsync(int churchId, UIWallView.LoadedParam loadedParam, int id, AsyncCallback<List<CMediaShortRow>> callback){
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());

        // Unlike getRecentAsync and getInfoAsync, this request is started with executeTask rather
        // than executeInBackgroud.
        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>,List<CMediaShortRow>>(this.mContext,callback){
            @Override
            protected List<CMediaShortRow> requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                return params[0].getService().getAll(params[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mMediaRepository,params));
    }

    public void getCategoryAsync(int churchId, int categoryId, AsyncCallback<CMediaCategory> callback){
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
        // The category id is the URL part, built the same way as the media id in getInfoAsync.
        params.setUrlParams(String.valueOf(categoryId));

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>, CMediaCategory>(this.mContext, callback){
            @Override
            protected CMediaCategory requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                return params[0].getService().getCategory(params[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mMediaRepository,params) );
    }

    public void getSeriesAsync(int churchId, int categoryId, UIWallView.LoadedParam loadedParam, int id, AsyncCallback<List<CMediaRecent>> callback){
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
        // The query string is assembled here, so categoryId 7 yields "?categoryId=7&page=1"; the
        // page number is fixed at 1.
        params.setUrlParams("?categoryId=" + categoryId + "&page=1");

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>,List<CMediaRecent>>(this.mContext,callback){
            @Override
            protected List<CMediaRecent> requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                return params[0].getService().getSeries(params[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mMediaRepository,params));
    }

    public void createPostAsync(int churchId, int mediaId,String message, AsyncCallback<String> callback){
        // Starts empty so that a JSONException below leaves the request with an empty body instead
        // of stopping the post from being sent.
        String strJson = "";
        try{
            // A null message is replaced by an empty string, so null gives {"post":""} while "hi"
            // gives {"post":"hi"}.
            JSONObject json = new JSONObject().put("post", message == null ? "" : message);
            strJson = json.toString();
        }catch (JSONException ex){
            // the body stays empty if the JSON cannot be built
        }

        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
        // The media id goes into the URL part while the message text travels separately in the
        // body.
        params.setUrlParams(String.valueOf(mediaId));
        params.setBody(strJson);

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>, String>(this.mContext, callback){
            @Override
            protected String requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                return  params[0].getService().createPost(params[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mMediaRepository, params));
    }

    /**
     * The returned media item is looked up from a post rather than from a media id.
     */
    public void getMediaByPostAsync(int churchId, int postId, AsyncCallback<CMediaRecent> callback){
        CInputPar params = new CInputPar();
        params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
        // Here the URL part carries the post id, which the repository's getMediaByPost receives
        // inside the same CInputPar shape as the other requests.
        params.setUrlParams(String.valueOf(postId));

        new RequestAsync<CAsyncInputData<IMediaRepository, CInputPar>,CMediaRecent>(this.mContext, callback){
            @Override
            protected CMediaRecent requestBackground(CAsyncInputData<IMediaRepository, CInputPar>... params) throws Exception {
                // Same unwrapping as the other requests: the one CAsyncInputData supplies both the
                // repository and its input.
                return params[0].getService().getMediaByPost(params[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mMediaRepository, params));
    }
}
