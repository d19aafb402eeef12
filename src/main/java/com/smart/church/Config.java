/*
 * Holds the app's fixed settings as static constants. It builds every REST endpoint by joining a
 * server root with a path, and its helper methods add ids, paging values or share data to those
 * bases. Payment and PayPal checkout addresses, photo request codes and temporary image file names
 * live here too. The class cannot be instantiated, so callers read the fields and call the helpers
 * through the class name.
 */
package com.smart.church;

public final class Config {

	public static final String	DEFAULT_COUNTRY_NAME	= "United States";
	public static final boolean	USING_GSM_PERMISSION	= true;
	public static final boolean	DEBUG					= false;

	/**
	 * use Test servers
	 */
	private static final String	BASE_URL_TEST			= "https://staging-backend.example";

	/**
	 * use Production servers
	 */
	private static final String	BASE_URL_PRODUCTION		= "https://app-backend.example";

	/**
	 * base servers url
	 */
	public static final String	BASE_URL				= BASE_URL_PRODUCTION;

	/**
	 * dictionaries refresh interval
	 */
	public static final long	DICTIONARY_REFRESH_PERIOD	= 12;

	private static final String	DOMAIN_URL_TEST			= "https://staging-backend.example";
	private static final String	DOMAIN_URL_PRODUCTION	= "https://app-backend.example";
	/**
	 * Both payment page URLs already end in '?', so callers append query parameters with no
	 * separator of their own; the host is written out here and does not follow BASE_URL.
	 */
	public static final String	PAYMENT_DC_URL			= "https://app-backend.example/web/directPayment.html?";
	public static final String	PAYMENT_FA_URL			= "https://app-backend.example/web/americanPayment.html?";

	/**
	 * REST URLs
	 */
	public static final String	CHURCH_URL				= BASE_URL + "/ws/church";
	/**
	 * The SHARE_*_URL helpers further down extend this base.
	 */
	public static final String	SHARE_URL				= BASE_URL + "/ws/sharing";
	public static final String	SHARE_WEB_URL			= BASE_URL + "/public/shared.html?data=";
	public static final String	MEDIA_ALL_URL			= BASE_URL + "/ws/media//category/list/ALL_ACTIVE";
	public static final String	USER_INFO_URL			= BASE_URL + "/ws/profile/accountinfo";
	public static final String	USER_PROFILE_URL		= BASE_URL + "/ws/profile/user";
	public static final String	PROFILE_NOTIFICATIONS_URL	= BASE_URL + "/ws/profile/notifications";
	public static final String	MAKE_HOME_CHURCH_URL	= BASE_URL + "/ws/profile/makeHome";
	public static final String	FOLLOW_CHURCH_URL		= BASE_URL + "/ws/profile/follow";
	/**
	 * FORGOT_PWD_URL and CHANGE_PWD_URL share one path, as do USER_ACCOUNT_URL and ACCOUNT_URL,
	 * and MEDIA_INFO_URL and MEDIA_URL; editing one constant of a pair leaves the other unchanged.
	 */
	public static final String	FORGOT_PWD_URL			= BASE_URL + "/ws/user/password";
	public static final String	FOLLOWERS_URL			= BASE_URL + "/ws/profile/church";
	public static final String	CHANGE_PWD_URL			= BASE_URL + "/ws/user/password";
	public static final String	LIKE_URL				= BASE_URL + "/ws/like";
	public static final String	EDIT_USER_PROFILE_URL	= BASE_URL + "/ws/base/user";
	public static final String	FORGOT_LOGIN_URL		= BASE_URL + "/ws/base/user/userName";
	public static final String	FORGOT_URL				= BASE_URL + "/ws/user/forgotPassword";
	public static final String	USER_ACCOUNT_URL		= BASE_URL + "/ws/profile/account";
	public static final String	WALL_URL				= BASE_URL + "/ws/wall";
	public static final String	WALL_UPDATE_URL			= BASE_URL + "/ws/wall/update";
	public static final String	WALL_CHURCH_URL			= BASE_URL + "/ws/wall/church";
	public static final String	WALL_COMMENT_URL		= BASE_URL + "/ws/wall/church/post/comment";
	public static final String	LICENSE_URL				= BASE_URL + "/ws/license";
	public static final String	MODULES_URL				= BASE_URL + "/ws/license/modules";
	public static final String	LIKE_CHURCH_POST_URL	= BASE_URL + "/ws/like/church/post";
	public static final String	CHURCH_POST_URL			= BASE_URL + "/ws/wall/church/post";
	public static final String	EVENT_URL				= BASE_URL + "/ws/event";
	public static final String	REGISTER_URL			= BASE_URL + "/ws/user/register";
	public static final String	LOGIN_URL				= BASE_URL + "/ws/user/login";
	public static final String	CHURCH_DRAFT_URL		= BASE_URL + "/ws/church/draft";
	public static final String	SEARCH_CHURCH_URL		= BASE_URL + "/ws/church/search";

	public static final String	MEDIA_SERIES_URL		= BASE_URL + "/ws/media/list/ALL_ACTIVE";
	public static final String	MEDIA_INFO_URL			= BASE_URL + "/ws/media";
	public static final String	MEDIA_RECENT_URL		= BASE_URL + "/ws/media/recent";
	public static final String	MEDIA_CATEGORY_URL		= BASE_URL + "/ws/media/category";
	public static final String	MEDIA_URL				= BASE_URL + "/ws/media";
	public static final String	EVENT_CURRENT_URL		= BASE_URL + "/ws/event/current";
	public static final String	EVENT_COMING_URL		= BASE_URL + "/ws/event/coming";
	public static final String	EVENT_PAST_URL			= BASE_URL + "/ws/event/past";
	public static final String	EVENT_ALL_URL			= BASE_URL + "/ws/event/all";
	public static final String	EVENT_RSVP_URL			= BASE_URL + "/ws/event/rsvp";
	public static final String	EVENT_CURRENT_RSVP_URL	= BASE_URL + "/ws/event/current/rsvp";
	public static final String	CHURCH_CHECK_IN_URL		= BASE_URL + "/ws/church/checkIn";
	public static final String	NOTIFICATIONS_URL		= BASE_URL + "/ws/notification";
	public static final String	DISCONNECT_URL			= BASE_URL + "/ws/profile/disconnect";
	public static final String	CONNECT_URL				= BASE_URL + "/ws/profile/connect";
	public static final String	ACCEPT_URL				= BASE_URL + "/ws/profile/accept";
	public static final String	ACCOUNT_URL				= BASE_URL + "/ws/profile/account";
	public static final String	BLOCK_URL				= BASE_URL + "/ws/profile/block";
	public static final String	ACTIONS_URL				= BASE_URL + "/ws/license/modules/actions";
	public static final String	DIC_COUNTRY_WITH_STATES_URL	= BASE_URL + "/ws/dictionary/country/state";
	public static final String	UPLOAD_CHURCH_PHOTO_URL		= BASE_URL + "/ws/church/image";
	public static final String	DIC_MEMBERSHIP_SIZES_URL	= BASE_URL + "/ws/dictionary/membershipSize";
	public static final String	DIC_DENOMINATIONS_URL		= BASE_URL + "/ws/dictionary/denomination";
	public static final String	DIC_WORSHIP_STYLES_URL		= BASE_URL + "/ws/dictionary/worshipStyle";
	public static final String	DIC_COUNTRY_LIST_URL		= BASE_URL + "/ws/dictionary/country";
	public static final String	DIC_SOCIALTYPES_URL			= BASE_URL + "/ws/dictionary/socialtypes";
	/**
	 * The %1$s placeholder must be filled through String.format, as countryStatesUrl does, before
	 * the string is used as an address.
	 */
	public static final String	DIC_COUNTRY_STATES_LIST_URL	= BASE_URL + "/ws/dictionary/country/%1$s/state";
	public static final String	DIC_FLAG_REASONS_URL		= BASE_URL + "/ws/dictionary/flagReasons";
	public static final String	DIC_EVENT_SELLER_URL		= BASE_URL + "/ws/dictionary/sellers";
	public static final String	DIC_YOUTH_LEADERS_URL		= BASE_URL + "/ws/dictionary/youthLeader";

	/**
	 * Donation service
	 */
	public static final String	NEED_URL				= BASE_URL + "/ws/need";
	/**
	 * This already carries a query string, so any further parameter must be joined with '&' rather
	 * than '?'.
	 */
	public static final String	GIVES_URL				= NEED_URL + "/all?filter=ACTIVE";
	public static final String	GIVE_URL				= NEED_URL + "/give/batch";
	public static final String	LOGOUT_URL				= BASE_URL + "/ws/user/logout";

	/**
	 * PayPal API
	 */
	private static final String	PAYMENT_PROD_URL		= "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout";
	private static final String	PAYMENT_TEST_URL		= "https://www.sandbox.paypal.com/cgi-bin/webscr?cmd=_express-checkout";

	/**
	 * This selects the live PayPal express-checkout page; its query already includes the cmd
	 * parameter.
	 */
	public static final String	PAYMENT_URL				= PAYMENT_PROD_URL;

	/**
	 * misc
	 */
	public static String	SHARE_LIKE_URL(String shareData)
	{
		// The share data goes into the path exactly as given and is not encoded, so characters
		// such as '/' or '?' change the URL's shape; a null argument becomes the text "null"
		// through string concatenation.
		return SHARE_URL + "/" + shareData + "/like";
	}

	public static String SHARE_RSVP_URL(String shareData)
	{
		return SHARE_URL + "/" + shareData + "/rsvp";
	}

	public static String SHARE_COMMENT_URL(String shareData)
	{
		return SHARE_URL + "/" + shareData + "/comment";
	}

	public static String SHARE_CHECKIN_URL(String shareData)
	{
		return SHARE_URL + "/" + shareData + "/checkin";
	}
	
	public static final String VERSION_URL = BASE_URL + "/ws/dictionary/version";
	
	/**
	 * Produces a search URL with paging parameters, e.g. searchChurchUrl(20, 10) gives
	 * SEARCH_CHURCH_URL + "?id=20&max=10"; negative numbers are passed through unchecked.
	 */
	public static final String searchChurchUrl(int paging, int paginCount)
	{
		return SEARCH_CHURCH_URL + "?id=" + paging + "&max=" + paginCount; 
	}
	
	public static final String loadPostUrl(String churchId, int rowId)
	{
		return WALL_CHURCH_URL; 
	}

	/**
	 * Joins the church id onto CHURCH_URL, e.g. 42 gives BASE_URL + "/ws/church/42".
	 */
	public static final String getChurchUrl(int cid)
	{
		
		return CHURCH_URL + "/" + cid; 
	}
	
	/**
	 * Fills the placeholder in DIC_COUNTRY_STATES_LIST_URL with the id's decimal form, e.g. 5
	 * gives BASE_URL + "/ws/dictionary/country/5/state".
	 */
	public static final String countryStatesUrl(int countryId)
	{
		return String.format(DIC_COUNTRY_STATES_LIST_URL,  countryId);
	}

	/**
	 * Replacing "http" with "http" leaves the string as it was, so the result matches the value of
	 * REGISTER_URL.
	 */
	public static final String registrationUrl()
	{
		return BASE_URL.replace("http", "http") + "/ws/user/register";
	}
	
	public final static String	TRACING_API_KEY					= "YOUR_TRACING_API_KEY";
	/**
	 * These three codes hold distinct values (101, 102, 103) so that a handler checking the code
	 * can tell the camera, gallery and clear-photo cases apart; keep them distinct when adding
	 * more.
	 */
	public final static int	VIEW_INTENT_CAMERA	= 101;
	public final static int	VIEW_INTENT_GALLERY	= 102;
	public final static int	CLEAR_PHOTO	= 103;
	/**
	 * By value, RAW_FILE_NAME is RAW_NAME + "." + JPEG_FILE_SUFFIX, but it is written out
	 * separately, so editing one of these does not update the others.
	 */
	public static final String	TEMP_FILE_NAME	= "DCIM_TMP"+ ".JPEG";
	public static final String	RAW_FILE_NAME	= "DCIM_RAW"+ ".JPEG";
	public static final String	RAW_NAME	= "DCIM_RAW";
	public static final String	JPEG_FILE_SUFFIX	= "JPEG";

	/**
	 * The private constructor stops the class from being instantiated.
	 */
	private Config()
	{
	}
}
