package com.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.smart.church.CApp;
import com.smart.church.CSettings;
import com.smart.church.ErrorCode;
import com.smart.church.MainActivity;
import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.data.CFlagReason;
import com.smart.data.CInvite;
import com.smart.data.CSelectItem;
import com.smart.data.CValue;
import com.smart.exceptions.CWsException;
import com.smart.repositories.IDictionaryRepository;
import com.smart.share.ChoiceSharingMethodDialog;
import com.smart.ui.CRootFragment;
import com.smart.ui.custom.UISelector;
import com.smart.ui.dialogs.AlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Shared helpers: transaction animations, empty checks, error handling, sharing and intents.
 */
public final class CUtils {
	private CUtils(){
	}

	/**
	 * A listener that sets the enter and exit animations on the transaction it is given.
	 */
	public static CRootFragment.ICustomAnimationListener animation(final int enter, final int exit) {
		return new CRootFragment.ICustomAnimationListener() {
			@Override
			public void overrideAnimation(FragmentTransaction transaction) {
				transaction.setCustomAnimations(enter, exit);
			}
		};
	}

	/**
	 * Null, "" and whitespace-only text are empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmpty(EditText edit) {
		return edit == null || isEmpty(valueOf(edit));
	}

	public static boolean isEmpty(UISelector selector) {
		return selector == null || selector.isEmpty();
	}

	public static boolean isEmpty(Collection<?> items) {
		return items == null || items.isEmpty();
	}

	/**
	 * Any other object, such as a CValue or a CContact, is empty only when it is null.
	 */
	public static boolean isEmpty(Object value) {
		return value == null;
	}

	/**
	 * The field's text, trimmed.
	 */
	public static String valueOf(EditText edit) {
		return edit.getText().toString().trim();
	}

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * Takes its layout params from root but does not attach to it, so the inflated view itself is
	 * returned and the caller adds it.
	 */
	public static View inflate(Context context, int layoutId, ViewGroup root) {
		return LayoutInflater.from(context).inflate(layoutId, root, false);
	}

	/**
	 * Reports a failed request. A CWsException shows its message in an AlertDialog, except that a
	 * forbidden or access-denied code sends the app to its forbidden path, and an invalid token
	 * sends it to the login screen once the message is closed. Any other exception is shown only
	 * when showAll is true. A null exception (or a context already gone) does nothing.
	 */
	public static void processError(Context context, Exception e, boolean showAll) {
		if (e == null || context == null) {
			return;
		}

		if (e instanceof CWsException) {
			CWsException wsException = (CWsException) e;
			ErrorCode code = wsException.getErrorCode();
			if (ErrorCode.FORBIDDEN.equals(code) || ErrorCode.ACCESS_DENIED_EXCEPTION.equals(code)) {
				if (CSettings.getInstance().isLogin())
					CObserver.getInstance().forbidden();
				else
					MainActivity.forbidden();
			}
			else if (ErrorCode.INVALID_TOKEN.equals(code)) {
				new AlertDialog(context, "", wsException.getErrorMessage()) {
					@Override
					public void dismiss() {
						super.dismiss();
						MainActivity.login();
					}
				}.showFullscreen();
			}
			else {
				new AlertDialog(context, "", wsException.getErrorMessage()).showFullscreen();
			}
		}
		else if (showAll) {
			new AlertDialog(context, "", e.getMessage() != null ? e.getMessage() : e.toString()).showFullscreen();
		}
	}

	/**
	 * Wraps each item, unselected, as the data of a CSelectItem. A null list gives an empty one.
	 */
	public static List<CSelectItem> convertListToSelectItems(List<?> items) {
		List<CSelectItem> result = new ArrayList<CSelectItem>();
		if (items != null) {
			for (Object item : items) {
				result.add(new CSelectItem(item, false));
			}
		}
		return result;
	}

	/**
	 * The numeric id of the item's data: a CValue's id parsed, or a CEntity's id. Anything else
	 * gives 0.
	 */
	public static int selectItemToId(CSelectItem item) {
		Object data = item.getData();
		if (data instanceof CValue)
			return Integer.valueOf(((CValue) data).getId());
		else if (data instanceof CEntity)
			return ((CEntity) data).getId();
		return 0;
	}

	public static int[] selectItemsToIds(List<CSelectItem> items) {
		int[] result = new int[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = selectItemToId(items.get(i));
		}
		return result;
	}

	/**
	 * Lets the user pick how to share the entity (e-mail, Twitter or Facebook) with its link.
	 */
	public static void share(FragmentActivity context, CEntity entity, String shareUrl) {
		new ChoiceSharingMethodDialog(context, entity, shareUrl, R.string.app_name).showFullscreen();
	}

	/**
	 * Same choice as share, with the invite text for the church.
	 */
	public static void invite(FragmentActivity context, CInvite invite, String shareUrl) {
		new ChoiceSharingMethodDialog(context, invite, shareUrl, R.string.app_name).showFullscreen();
	}

	/**
	 * Opens the Facebook share dialog for the link; the outcome goes to MainActivity's Facebook
	 * callback.
	 */
	public static void postFacebook(FragmentActivity context, String title, String message, String imageUrl, String shareUrl) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentTitle(title)
				.setContentDescription(message);
		if (imageUrl != null)
			builder.setImageUrl(Uri.parse(imageUrl));
		if (shareUrl != null)
			builder.setContentUrl(Uri.parse(shareUrl));

		ShareDialog dialog = new ShareDialog(context);
		dialog.registerCallback(MainActivity.getCallbackManager(), MainActivity.getFacebookCallback());
		dialog.show(builder.build());
	}

	/**
	 * A URL without a scheme is opened as http.
	 */
	public static void openUrl(Context context, String url) {
		if (isEmpty(url)) {
			return;
		}
		String link = url.trim();
		if (!link.startsWith("http://") && !link.startsWith("https://")) {
			link = "http://" + link;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void callPhone(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void sentMail(Context context, String email, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, email));
	}

	/**
	 * Keeps only the characters a phone number (or a comma separated list of them) may hold:
	 * digits, "+", "-", "(", ")", spaces and commas; the result is trimmed. Null stays null.
	 */
	public static String phoneNumber(String phone) {
		if (phone == null) {
			return null;
		}
		return phone.replaceAll("[^0-9+\\-() ,]", "").trim();
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The flag reasons dictionary as select items whose data is a CValue of the reason id and
	 * text. An empty list when the dictionary cannot be read.
	 */
	public static List<CSelectItem> createFlagsList() {
		List<CSelectItem> result = new ArrayList<CSelectItem>();
		try {
			IDictionaryRepository repository = RoboGuice.getInjector(CApp.getInstance()).getInstance(IDictionaryRepository.class);
			List<CFlagReason> reasons = repository.getFlagReasons();
			if (reasons != null) {
				for (CFlagReason reason : reasons) {
					result.add(new CSelectItem(new CValue(String.valueOf(reason.getId()), reason.getReason()), false));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The device's ANDROID_ID, stable for this device and app signing key.
	 */
	public static String deviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text, 32 characters; null stays null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
