/*
 * Runs each event operation of IEventRepository off the caller's thread through an anonymous
 * RequestAsync and reports the result to the given AsyncCallback. Every public method has the same
 * shape. It builds a fresh CInputPar with the church id and the token read from CSettings at call
 * time, then adds any JSON body, file path or URL suffix. It wraps the repository and those
 * parameters in a CAsyncInputData, and requestBackground calls exactly one repository method on
 * it. The only shared state is the injected Context and repository, and each call builds its own
 * parameters, so calls need no particular order; some start with executeInBackgroud and others
 * with executeTask.
 */
package com.smart.services;

import android.content.Context;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.data.CCheckInRow;
import com.smart.data.CEventRow;
import com.smart.data.CRsvpRow;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IEventRepository;
import com.smart.ui.custom.UIWallView;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventService {

	/**
	 * The repository is never called through this field in background code; it is handed over
	 * inside each CAsyncInputData and reached there as local[0].getService().
	 */
	private IEventRepository mEventRepository;
	private Context mContext;

	/**
	 * Both dependencies come from Guice constructor injection and are only stored, so neither is
	 * used until one of the async methods runs.
	 */
	@Inject
	public EventService(Context context, IEventRepository eventRepository) {
		this.mContext = context;
		this.mEventRepository = eventRepository;
	}

	public void getComingEventsAsync(String churchId,
			final AsyncCallback<List<CEventRow>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(churchId);
		// The token is copied into the parameters now, so a token changed in CSettings after this
		// call does not affect a request already started.
		params.setToken(CSettings.getInstance().getToken());

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CEventRow>>(
				mContext, callback) {
			@Override
			protected List<CEventRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				// local is the varargs array filled by executeInBackgroud; only element 0 is read,
				// which is the single CAsyncInputData passed below.
				return local[0].getService()
						.getComingEvents(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getPastEventsAsync(String churchId,
			final AsyncCallback<List<CEventRow>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(churchId);
		params.setToken(CSettings.getInstance().getToken());

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CEventRow>>(
				mContext, callback) {
			@Override
			protected List<CEventRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService()
						.getPastEvents(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getCurrentEventsAsync(int churchId,
			final AsyncCallback<List<CEventRow>> callback) {
		CInputPar params = new CInputPar();
		// Unlike the two methods above, this one and those below take an int church id and turn it
		// into the String that CInputPar holds, for example 3 becomes "3".
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CEventRow>>(
				mContext, callback) {
			@Override
			protected List<CEventRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().getCurrentsEvents(
						local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getAllEvents(int churchId,
			final AsyncCallback<HashMap<String, List<CEventRow>>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, HashMap<String, List<CEventRow>>>(
				mContext, callback) {
			@Override
			protected HashMap<String, List<CEventRow>> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				// The result maps String keys to event lists; what the keys are is decided by the
				// repository's all method, not here.
				return local[0].getService().all(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void checkInEventAsync(int churchId, int eventId, String message, final AsyncCallback<CEventRow> callback) {
		JSONObject jObj = new JSONObject();
		String body = "";
		// If put throws JSONException the catch discards it and body keeps its initial value, so
		// the request is still sent.
		try {
			// A null message is replaced by an empty string, so the body still carries a "post"
			// key with a string value.
			jObj.put("post", message == null ? "" : message);
			body = jObj.toString();
		} catch (JSONException e) {
		}
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());
		params.setBody(body);
		// The URL suffix targets one event's check-in, for example eventId 12 gives "12/checkIn";
		// how the suffix joins the base address is left to the repository.
		params.setUrlParams(eventId + "/checkIn");

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
				mContext, callback) {
			@Override
			protected CEventRow requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().checkIn(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getCurrentRsvpEventsAsync(int churchId,
			final AsyncCallback<List<CEventRow>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CEventRow>>(
				mContext, callback) {
			@Override
			protected List<CEventRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().getCurrentRsvpEvents(
						local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void editEventAsync(int churchId, int eventId, String body,
			String path, final AsyncCallback<CEventRow> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());
		params.setBody(body);
		// path is passed through unchanged, so edit receives the caller's body, this file path and
		// the event id in one CInputPar.
		params.setFilePath(path);
		params.setUrlParams(String.valueOf(eventId));

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
				mContext, callback) {
			@Override
			protected CEventRow requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().edit(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void createEventAsync(int churchId, String body, String path,
			final AsyncCallback<String> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());
		params.setBody(body);
		// No URL suffix is set here, unlike edit, so create works from the church id, body and
		// file path alone and returns a String rather than an event row.
		params.setFilePath(path);

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, String>(
				mContext, callback) {
			@Override
			protected String requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().create(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getCheckInListAsync(int churchId, int eventId,
			final UIWallView.LoadedParam loadedParam, final int checkInId,
			final AsyncCallback<List<CCheckInRow>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		// The checkInId value -1 means there is no paging cursor. For example, eventId 7, NEXT and
		// checkInId 15 give "7/checkIn/next?checkInId=15", and PREV gives
		// "7/checkIn/back?checkInId=15". Any other direction, or a -1 cursor, falls through to the
		// first-page form "7/checkIn/next".
		if (loadedParam == UIWallView.LoadedParam.NEXT && checkInId != -1) {
			params.setUrlParams(eventId + "/checkIn/next?" + "checkInId="
					+ checkInId);
		} else if (loadedParam == UIWallView.LoadedParam.PREV && checkInId != -1) {
			params.setUrlParams(eventId + "/checkIn/back?" + "checkInId="
					+ checkInId);
		} else {
			params.setUrlParams(eventId + "/checkIn/next");
		}

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CCheckInRow>>(
				mContext, callback) {
			@Override
			protected List<CCheckInRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().getCheckInList(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getRsvpListAsync(int churchId, int eventId,
			final AsyncCallback<List<CRsvpRow>> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		// The RSVP list always asks for the first page, with no direction or cursor, unlike
		// getCheckInListAsync.
		params.setUrlParams(eventId + "/rsvp/next");

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, List<CRsvpRow>>(
				mContext, callback) {
			@Override
			protected List<CRsvpRow> requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().getRsvpList(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void rsvpAsync(int churchId, int wallPostId, boolean rsvp,
						  final AsyncCallback<CEventRow> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		// The body is built by concatenation and the id is quoted as a JSON string; for example
		// wallPostId 42 gives { "wallPostId": "42" }. Because wallPostId is an int, it cannot add
		// quotes or braces that would break the JSON.
		params.setBody("{ \"wallPostId\": \"" + wallPostId + "\" }");
		// The same parameters go out either way; the flag only chooses whether the repository's
		// rsvp or unRsvp method runs.
		if (rsvp) {
			new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
					mContext, callback) {
				@Override
				protected CEventRow requestBackground(
						CAsyncInputData<IEventRepository, CInputPar>... local)
						throws Exception {
					return local[0].getService().rsvp(local[0].getInput());
				}
			}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
							     mEventRepository, params));
		} else {
			new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
					mContext, callback) {
				@Override
				protected CEventRow requestBackground(
						CAsyncInputData<IEventRepository, CInputPar>... local)
						throws Exception {
					return local[0].getService().unRsvp(local[0].getInput());
				}
			}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
							     mEventRepository, params));
		}
	}

	public void getEventByPostAsync(int churchId, int postId,
			final AsyncCallback<CEventRow> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		// The post id is the whole URL suffix here, while getEventAsync below uses the event id in
		// the same place; the two requests differ only in which repository method they call.
		params.setUrlParams(String.valueOf(postId));

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
				mContext, callback) {
			@Override
			protected CEventRow requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService()
						.getEventByPost(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void getEventAsync(int churchId, int eventId,
			final AsyncCallback<CEventRow> callback) {
		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());

		params.setUrlParams(String.valueOf(eventId));

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, CEventRow>(
				mContext, callback) {
			@Override
			protected CEventRow requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService().get(local[0].getInput());
			}
		}.executeTask(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}

	public void createPostAsync(int churchId, int eventId, String message,
			final AsyncCallback<String> callback) {
		JSONObject jObj = new JSONObject();
		String body = "";
		try {
			// The body has the same "post" shape as in checkInEventAsync, including the empty
			// string for a null message and the ignored JSONException.
			jObj.put("post", message == null ? "" : message);
			body = jObj.toString();
		} catch (JSONException e) {
		}

		CInputPar params = new CInputPar();
		params.setChurchId(String.valueOf(churchId));
		params.setToken(CSettings.getInstance().getToken());
		// The suffix is the bare event id, whereas a check-in appends "/checkIn" to it.
		params.setUrlParams(String.valueOf(eventId));
		params.setBody(body);

		new RequestAsync<CAsyncInputData<IEventRepository, CInputPar>, String>(
				mContext, callback) {
			@Override
			protected String requestBackground(
					CAsyncInputData<IEventRepository, CInputPar>... local)
					throws Exception {
				return local[0].getService()
						.createPost(local[0].getInput());
			}
		}.executeInBackgroud(new CAsyncInputData<IEventRepository, CInputPar>(
				mEventRepository, params));
	}
}
