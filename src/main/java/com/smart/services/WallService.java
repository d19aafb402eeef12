/*
 * Wraps the wall repository's operations (loading and paging posts, reading and writing comments,
 * creating, editing, deleting, flagging, liking and checking in) as asynchronous calls. Each
 * public method builds a fresh CInputPar with the church id as a string and the session token read
 * from the CSettings singleton at call time. Where needed it also sets a URL suffix and a JSON
 * body. It then subclasses RequestAsync inline so the background step calls one IWallRepository
 * method, and the result or failure goes to the caller's AsyncCallback. No state is kept between
 * calls beyond the injected collaborators.
 */
package com.smart.services;

import android.content.Context;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.data.CComment;
import com.smart.data.CWallRow;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.IWallRepository;
import com.smart.ui.custom.UIWallView;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WallService {
    private IWallRepository mWallRepository;
    private Context mContext;
    private IUserRepository mUserRepository;

    /**
     * Guice builds this service. The context is handed to every RequestAsync, and the wall
     * repository is the object every background step invokes.
     */
    @Inject
    public WallService(Context context, IWallRepository wallRepository, IUserRepository userRepository) {
        mContext = context;
        mWallRepository = wallRepository;
        mUserRepository = userRepository;
    }

    /**
     * Loads a page of wall rows around lastIndex. A lastIndex of -1 means there is no anchor row.
     */
    public void loadWallAsync(int churchId, final UIWallView.LoadedParam loadedParam, int lastIndex,
                              AsyncCallback<List<CWallRow>> callback) {
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());

        // Direction counts only when an anchor exists: NEXT with lastIndex 42 gives "next?id=42",
        // and PREV with 42 gives "back?id=42".
        if (loadedParam == UIWallView.LoadedParam.NEXT && lastIndex != -1){
            input.setUrlParams("next?id=" + lastIndex);
        }else if (loadedParam == UIWallView.LoadedParam.PREV && lastIndex != -1){
            input.setUrlParams("back?id=" + lastIndex);
        }else{
            // Every other case falls through to a plain "next" for the first page. That includes
            // NEXT or PREV with -1, and a null loadedParam.
            input.setUrlParams("next");
        }

        // The repository and input travel together as the single CAsyncInputData argument, which
        // is why the background step reads both back from parameters[0].
        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, List<CWallRow>>(mContext, callback) {
            @Override
            protected List<CWallRow> requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().load(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }


    public void getCommentsAsync(int churchId, int postId, int lastIndex, AsyncCallback<List<CComment>> callback) {
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // Comments are only paged forward. For example, postId 7 with lastIndex -1 gives
        // "post/7/comment/next", and with lastIndex 15 gives "post/7/comment/next?id=15".
        input.setUrlParams("post/" + postId + "/comment/next" + (lastIndex != -1 ? ("?id=" + lastIndex) : ""));

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, List<CComment>>(mContext, callback) {
            @Override
            protected List<CComment> requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().comments(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void getWallAsync(int churchId, int id, AsyncCallback<CWallRow> callback){
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // Fetches a single post through a query parameter, so id 12 gives "post?id=12".
        input.setUrlParams("post?id=" + id);

        // Unlike most methods here, this request is started with executeTask rather than
        // executeInBackgroud.
        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
            @Override
            protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().get(parameters[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mWallRepository, input));
    }

    public void createPostAsync(int churchId, String post, AsyncCallback<String> callback){
        final CInputPar input = new CInputPar();

        // JSONObject builds {"post": ...} with proper quoting and escaping of the text. A null
        // post is sent as an empty string, and if put throws, the body stays empty.
        String body = "";
        try {
            JSONObject post_jsobj = new JSONObject().put("post", post != null ? post : "");
            body = post_jsobj.toString();
        } catch (JSONException e) {
        }
        // No URL suffix is set for a new post; church id, token and body are the whole input.
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        input.setBody(body);

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, String>(mContext, callback) {
            @Override
            protected String requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().createPost(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void commentAsync(int churchId, int postId, String comment, AsyncCallback<CWallRow> callback){
        // The body is built the same way as for a new post, but under the "comment" key.
        String body = "";
        try {
            JSONObject post_jsobj = new JSONObject().put("comment", comment != null ? comment : "");
            body = post_jsobj.toString();
        } catch (JSONException e) {
        }
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // The comment is sent to "post/<postId>/comment", so postId 7 gives "post/7/comment".
        input.setUrlParams("post/" + postId + "/comment");
        input.setBody(body);
        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
            @Override
            protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().comment(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void flagAsync(int churchId, int id, String isComment, AsyncCallback<CWallRow> callback){
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // isComment is appended verbatim as the last path segment, so id 9 gives "post/9/flag/"
        // followed by that string. A null isComment becomes the text "null" through string
        // concatenation.
        input.setUrlParams("post/" + id + "/flag/" + isComment);

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
            @Override
            protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().flag(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void likeAsync(int churchId, int postId, boolean like, AsyncCallback<CWallRow> callback){
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // The URL suffix is just the post id in both directions. The like flag decides only
        // whether the background step calls like or unLike.
        input.setUrlParams(String.valueOf(postId));

        RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow> request;
        if (like) {
            request = new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
                @Override
                protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                    return parameters[0].getService().like(parameters[0].getInput());
                }
            };
        } else {
            request = new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
                @Override
                protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                    return parameters[0].getService().unLike(parameters[0].getInput());
                }
            };
        }
        // Both variants share one input and start the same way, so the repository method is the
        // only difference.
        request.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void checkInAsync(int churchId, String checkin, AsyncCallback<CWallRow> callback){
        final CInputPar input = new CInputPar();

        String body = "";
        try {
            // Check-in text is sent under the same "post" key that createPostAsync uses, with the
            // same null and exception handling.
            JSONObject post_jsobj = new JSONObject().put("post", checkin != null ? checkin : "");
            body = post_jsobj.toString();
        } catch (JSONException e) {
        }

        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        input.setBody(body);

        // Started with executeTask, like getWallAsync.
        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, CWallRow>(mContext, callback) {
            @Override
            protected CWallRow requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().checkIn(parameters[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mWallRepository, input));
    }

    public void updateAsync(int churchId, int toId, int fromId, AsyncCallback<List<CWallRow>> callback){
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // The body is concatenated by hand, with both ids quoted as strings: toId 30 and fromId 25
        // give {"toId":"30","fromId":"25"}. Int values hold no quotes, so nothing needs escaping.
        String body = "{\"toId\":\"" + toId + "\",\"fromId\":\"" + fromId + "\"}";
        input.setBody(body);

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, List<CWallRow>>(mContext, callback) {
            @Override
            protected List<CWallRow> requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().update(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void editPostAsync(int churchId, int id, String post, AsyncCallback<String> callback){
        final CInputPar input = new CInputPar();

        String body = "";
        try {
            JSONObject post_jsobj = new JSONObject().put("post", post != null ? post : "");
            body = post_jsobj.toString();
        } catch (JSONException e) {
        }
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // The post id is the whole URL suffix. The new text goes in a {"post": ...} body built as
        // in createPostAsync.
        input.setUrlParams(String.valueOf(id));
        input.setBody(body);

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, String>(mContext, callback) {
            @Override
            protected String requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().editPost(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void editCommentAsync(int churchId, int id, String comment, AsyncCallback<String> callback){
        final CInputPar input = new CInputPar();

        String body = "";
        try {
            JSONObject post_jsobj = new JSONObject().put("comment", comment != null ? comment : "");
            body = post_jsobj.toString();
        } catch (JSONException e) {
        }
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // As with post edits, the comment id alone forms the URL suffix, and the body uses the
        // "comment" key.
        input.setUrlParams(String.valueOf(id));
        input.setBody(body);

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, String>(mContext, callback) {
            @Override
            protected String requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().editComment(parameters[0].getInput());
            }
        }.executeInBackgroud(new CAsyncInputData<>(mWallRepository, input));
    }

    public void deletePostAsync(int churchId, int id, AsyncCallback<String> callback) {
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // Deletion sends only the id as the URL suffix and sets no body.
        input.setUrlParams(String.valueOf(id));

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, String>(mContext, callback) {
            @Override
            protected String requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().deletePost(parameters[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mWallRepository, input));
    }

    public void deleteCommentAsync(int churchId, int id, AsyncCallback<String> callback) {
        final CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(churchId));
        input.setToken(CSettings.getInstance().getToken());
        // Same input shape as deletePostAsync. Whether the id names a post or a comment is carried
        // only by which repository method runs, not by the suffix.
        input.setUrlParams(String.valueOf(id));

        new RequestAsync<CAsyncInputData<IWallRepository, CInputPar>, String>(mContext, callback) {
            @Override
            protected String requestBackground(CAsyncInputData<IWallRepository, CInputPar>... parameters) throws Exception {
                return parameters[0].getService().deleteComment(parameters[0].getInput());
            }
        }.executeTask(new CAsyncInputData<>(mWallRepository, input));
    }
}
