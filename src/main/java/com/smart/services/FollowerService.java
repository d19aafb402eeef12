/*
 * Runs follower and connection operations of IFollowerRepository off the caller's thread through
 * anonymous RequestAsync tasks and reports the results to an AsyncCallback. Each method builds a
 * CInputPar with the church id (skipped in loadConnectedAsync when it is -1), the current token
 * from CSettings, and a URL suffix. The suffix carries either a paging direction and cursor or a
 * pair of user ids. The repository and parameters travel together in a CAsyncInputData, and
 * requestBackground reads only element 0. The three list loaders use executeInBackgroud, while the
 * five single-user calls use executeTask.
 */
package com.smart.services;

import android.content.Context;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CFollower;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IFollowerRepository;
import com.smart.ui.custom.UIWallView;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.util.List;

public class FollowerService {
	/**
	 * The repository is passed along in each CAsyncInputData, and the background code reaches it
	 * there rather than through this field.
	 */
	private IFollowerRepository mFollowerRepository;
	private Context mContext;
	
	@Inject
	public FollowerService(Context context, IFollowerRepository followerRepository) {
		this.mFollowerRepository = followerRepository;
		this.mContext = context;
	}
	
	/**
	 * The cursor here is a String, and null means there is none. For example, NEXT with id "30"
	 * gives "next?excludeYourself=false&id=30". Any other direction, or a null id, gives the first
	 * page "next?excludeYourself=false".
	 */
	public void loadAsync(int churchId, final UIWallView.LoadedParam loadedParam, String id, final AsyncCallback<List<CFollower>>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		if (loadedParam == UIWallView.LoadedParam.NEXT && id != null) {
			params.setUrlParams("next?excludeYourself=false&id=" + id );
		} else if (loadedParam == UIWallView.LoadedParam.PREV && id != null) {
			params.setUrlParams("back?excludeYourself=false&id=" + id);
		} else  {
			params.setUrlParams("next?excludeYourself=false");
		}
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, List<CFollower>>(mContext, callback) {
			@Override
			protected List<CFollower> requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().load(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	/**
	 * Unlike the other methods, this one does not set the church id when it is -1, and it uses -1
	 * for the cursor too. profileId is added in every branch; for example, PREV with id 8 and
	 * profileId 3 gives "back?connectedOnly=true&id=8&profileId=3".
	 */
	public void loadConnectedAsync(int churchId, int profileId, final UIWallView.LoadedParam loadedParam, int id, final AsyncCallback<List<CFollower>>callback) {
		CInputPar params = new CInputPar();
		if (churchId != -1) {
			params.setChurchId(String.valueOf(churchId));
		}
        params.setToken(CSettings.getInstance().getToken());
		
		if (loadedParam == UIWallView.LoadedParam.NEXT && id != -1) {
			params.setUrlParams("next?connectedOnly=true&id=" + id + "&profileId=" + profileId);
		} else if (loadedParam == UIWallView.LoadedParam.PREV && id != -1) {
			params.setUrlParams("back?connectedOnly=true&id=" + id + "&profileId=" + profileId);
		} else  {
			params.setUrlParams("next?connectedOnly=true&profileId=" + profileId);
		}
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, List<CFollower>>(mContext, callback) {
			@Override
			protected List<CFollower> requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				// This calls the same load method as loadAsync, so the two requests differ only in
				// the URL suffix built above.
				return local[0].getService().load(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	/**
	 * The post id leads the suffix and the like cursor follows it. For example, postId 5 with NEXT
	 * and id 20 gives "5/next?id=20", and id -1 gives "5/next".
	 */
	public void whoLikesPostAsync(int churchId, int postId, final UIWallView.LoadedParam loadedParam, int id, final AsyncCallback<List<CFollower>>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		if (loadedParam == UIWallView.LoadedParam.NEXT && id != -1) {
			params.setUrlParams(postId + "/next?id=" + id);
		} else if (loadedParam == UIWallView.LoadedParam.PREV && id != -1) {
			params.setUrlParams(postId + "/back?id=" + id);
		} else  {
			params.setUrlParams(postId + "/next");
		}
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, List<CFollower>>(mContext, callback) {
			@Override
			protected List<CFollower> requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().whoLikesPost(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	public void connectUserAsync(int churchId, int currentUserId, int userId, final AsyncCallback<CConnectionUserInfo>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		// The suffix puts the current user first and the target user second, for example 4 and 9
		// give "4/9?sp=1".
		params.setUrlParams(currentUserId + "/" + userId + "?sp=1");
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, CConnectionUserInfo>(mContext, callback) {
			@Override
			protected CConnectionUserInfo requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().connectUser(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	public void userInfoAsync(int churchId, int userId, final AsyncCallback<CConnectionUserInfo>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		// Only the target user id is sent, with no current user id, unlike the connect,
		// disconnect, accept and block calls.
		params.setUrlParams(String.valueOf(userId));
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, CConnectionUserInfo>(mContext, callback) {
			@Override
			protected CConnectionUserInfo requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().connectionUserInfo(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	public void disconnectUserAsync(int churchId, int currentUserId, int userId, final AsyncCallback<CConnectionUserInfo>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		// disconnectUserAsync, acceptUserAsync and blockUserAsync build the same
		// "current/target?rp=1" suffix from the same arguments. Only the repository method they
		// call tells the three actions apart.
		params.setUrlParams(currentUserId + "/" + userId + "?rp=1");
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, CConnectionUserInfo>(mContext, callback) {
			@Override
			protected CConnectionUserInfo requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().disconnectUser(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	public void acceptUserAsync(int churchId, int currentUserId, int userId, final AsyncCallback<CConnectionUserInfo>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
        params.setToken(CSettings.getInstance().getToken());
		
		params.setUrlParams(currentUserId + "/" + userId + "?rp=1");
		
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, CConnectionUserInfo>(mContext, callback) {
			@Override
			protected CConnectionUserInfo requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().acceptUser(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
	
	public void blockUserAsync(int churchId, int currentUserId, int userId, final AsyncCallback<CConnectionUserInfo>callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
	    params.setToken(CSettings.getInstance().getToken());
			
		params.setUrlParams(currentUserId + "/" + userId + "?rp=1");
			
		new RequestAsync<CAsyncInputData<IFollowerRepository, CInputPar>, CConnectionUserInfo>(mContext, callback) {
			@Override
			protected CConnectionUserInfo requestBackground(CAsyncInputData<IFollowerRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().blockUser(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IFollowerRepository, CInputPar>(mFollowerRepository, params));
	}
}
