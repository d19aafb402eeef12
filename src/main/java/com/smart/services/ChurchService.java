/*
 * Wraps church repository operations for callers. search and profile call IChurchRepository
 * directly and let its exceptions propagate. Each Async method instead packs its arguments into a
 * CAsyncInputData together with the injected repository, then runs an anonymous RequestAsync built
 * with the injected Context and the caller's AsyncCallback, and does the repository work in
 * requestBackground. The parameter objects (CAddChurchPar, CFollowChurchPar, CChurchDraftPar)
 * carry a church id or draft plus the CUser through that single input slot. Guice supplies the
 * repositories and the Context through the constructor, and every request shares them.
 */
package com.smart.services;

import android.content.Context;

import com.google.inject.Inject;
import com.smart.data.CChurch;
import com.smart.data.CChurchDraft;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CDraftSaveResult;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.taskinput.CAddChurchPar;
import com.smart.data.taskinput.CChurchDraftPar;
import com.smart.data.taskinput.CFollowChurchPar;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IUserRepository;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.util.List;

public class ChurchService {

	/**
	 * Passed to every RequestAsync this class creates.
	 */
	private Context mContext;
	private IChurchRepository mChurchRepository;
	/**
	 * Used only by unFollowChurchAsync, to reload profiles after a church is left.
	 */
	private IUserRepository mUserRepository;

	/**
	 * Guice calls this constructor with the bound implementations of both repository interfaces.
	 */
	@Inject
	public ChurchService( Context context, IChurchRepository churchRepository, IUserRepository userRepository ) {
		mContext = context;
		mChurchRepository = churchRepository;
		mUserRepository = userRepository;
	}

	/**
	 * Runs on the calling thread and forwards the repository's exceptions, unlike the Async
	 * methods, which hand the work to RequestAsync.
	 */
	public List<CChurch> search(final CSearchType searchType, final CUser user)
			throws Exception {
		final List<CChurch> result = mChurchRepository.search(searchType, user);
		return result;
	}

	public CChurch profile(final int churchId, final CUser user)
			throws Exception {
		final CChurch result = mChurchRepository.profile(churchId, user);
		return result;
	}

	/**
	 * Loads a church profile and chooses how the request runs: fullScreen true uses executeTask
	 * and false uses executeInBackgroud, while every other Async method here always uses
	 * executeTask.
	 */
	public void loadChurchAsync(final boolean fullScreen, final int churchId,
			final CUser user, final AsyncCallback<CChurch> callback) {

		RequestAsync<CAsyncInputData<IChurchRepository, CUser>, CChurch> request = new RequestAsync<CAsyncInputData<IChurchRepository, CUser>, CChurch>(
				mContext, callback) {
			@Override
			protected CChurch requestBackground(
					CAsyncInputData<IChurchRepository, CUser>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();
				// churchId is captured from the enclosing method's final parameter, while the user
				// arrives through the CAsyncInputData input.
				CChurch result = churchService.profile(churchId,
						params[0].getInput());
				return result;
			}
		};

		if (fullScreen) {
			// The array is created raw because Java cannot instantiate an array of a parameterized
			// type; requestBackground reads only element zero.
			request.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CUser>(
					mChurchRepository, user) });
		} else {
			request.executeInBackgroud(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CUser>(
					mChurchRepository, user) });
		}
	}

	public void createChurchAsync(final CChurchRegistrationInfo church,
			final CUser user, final AsyncCallback<CUserProfile> callback) {

		// Bundles the registration info and the user so both fit the single input slot of
		// CAsyncInputData.
		final CAddChurchPar params = new CAddChurchPar(church, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CAddChurchPar>, CUserProfile>(
				mContext, callback) {
			@Override
			protected CUserProfile requestBackground(
					CAsyncInputData<IChurchRepository, CAddChurchPar>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();

				CAddChurchPar churchParams = params[0].getInput();
				// The repository's save returns a CUserProfile, so the callback receives that
				// profile rather than a CChurch.
				return churchService.save(
						churchParams.getChurchRegistrationInfo(),
						churchParams.getUser());
			}
		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CAddChurchPar>(
				mChurchRepository, params) });
	}

	public void followChurchAsync(int churchId, CUser user, final AsyncCallback<CUserProfile> callback) {

		final CFollowChurchPar params = new CFollowChurchPar(churchId, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CFollowChurchPar>, CUserProfile>(
				mContext, callback) {
			@Override
			protected CUserProfile requestBackground(
					CAsyncInputData<IChurchRepository, CFollowChurchPar>... params)
					throws Exception {
				IChurchRepository churchService = params[0].getService();
				CFollowChurchPar followChurchPar = params[0].getInput();
				// Following a church means creating a user profile for that church id and user,
				// and the new CUserProfile is the result.
				return churchService.createUserProfile(
						followChurchPar.getChurchId(), followChurchPar.getUser());
			}
		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CFollowChurchPar>(
				mChurchRepository, params) });
	}

	public void unFollowChurchAsync(final int churchId, final CUser user,
			final AsyncCallback<List<CUserProfile>> callback) {

		final CFollowChurchPar unFollowChurchParams = new CFollowChurchPar(
				churchId, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CFollowChurchPar>, List<CUserProfile>>(
				mContext, callback) {
			@Override
			protected List<CUserProfile> requestBackground(
					CAsyncInputData<IChurchRepository, CFollowChurchPar>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();
				CFollowChurchPar unFollowChurchPar = params[0].getInput();

				// The profile is deleted first, then the full profile list is reloaded through
				// mUserRepository, which the anonymous class reaches from the outer instance
				// rather than from params; that fresh list is the result.
				churchService.deleteUserProfile(
						unFollowChurchPar.getChurchId(), unFollowChurchPar.getUser());

				return mUserRepository.loadUserProfiles();
			}
		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CFollowChurchPar>(
				mChurchRepository, unFollowChurchParams) });
	}

	public void makeHomeChurchAsync(final int churchId, CUser user,
			final AsyncCallback<Void> callback) {

		final CFollowChurchPar params = new CFollowChurchPar(churchId, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CFollowChurchPar>, Void>(
				mContext, callback) {
			@Override
			protected Void requestBackground(
					CAsyncInputData<IChurchRepository, CFollowChurchPar>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();

				CFollowChurchPar inputData = params[0].getInput();

				// Marks the church as home by creating a home profile; the Void result carries no
				// data.
				churchService.createUserHomeProfile(inputData.getChurchId(),
						inputData.getUser());

				return null;
			}
		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CFollowChurchPar>(
				mChurchRepository, params) });
	}

	public void getChurchDraftAsync(final int churchId, final CUser user,
			final AsyncCallback<CChurchDraft> callback) {

		// CChurchDraftPar has one constructor taking a church id, used here for reading, and
		// another taking a CChurchDraftUpdate, used by saveChurchDraftAsync.
		final CChurchDraftPar params = new CChurchDraftPar(churchId, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CChurchDraftPar>, CChurchDraft>(
				mContext, callback) {

			@Override
			protected CChurchDraft requestBackground(
					CAsyncInputData<IChurchRepository, CChurchDraftPar>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();
				CChurchDraftPar input = params[0].getInput();

				return churchService.getChurchDraft(input.getChurchId(),
												 	input.getUser());
			}

		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CChurchDraftPar>(
				mChurchRepository, params) });
	}

	public void saveChurchDraftAsync(final CChurchDraftUpdate draft,
			final CUser user, final AsyncCallback<CDraftSaveResult> callback) {

		final CChurchDraftPar params = new CChurchDraftPar(draft, user);

		new RequestAsync<CAsyncInputData<IChurchRepository, CChurchDraftPar>, CDraftSaveResult>(
				mContext, callback) {

			@Override
			protected CDraftSaveResult requestBackground(
					CAsyncInputData<IChurchRepository, CChurchDraftPar>... params)
					throws Exception {

				IChurchRepository churchService = params[0].getService();
				// These locals shadow the enclosing draft and user parameters; the values used
				// come from the CChurchDraftPar passed in params.
				CChurchDraftUpdate draft =
						params[0].getInput().getChurchDraft();
				CUser user = params[0].getInput().getUser();

				return churchService.saveChurchDraft(draft, user);
			}

		}.executeTask(new CAsyncInputData[] { new CAsyncInputData<IChurchRepository, CChurchDraftPar>(
				mChurchRepository, params) });
	}
}
