/*
 * Wraps the default SharedPreferences in a singleton that stores the login, token, user id,
 * version, dictionary flags and a JSON list of CPayStore entries. It also builds the Basic
 * authorization header from the device id and the token. Every accessor checks the preferences
 * handle first, so if the handle was never obtained, writes are dropped and reads return null,
 * false or a fallback. logout clears the cached header, resets CUserManager and blanks the stored
 * credentials; all writes use commit, so they are synchronous.
 */
package com.smart.church;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.data.CPayStore;
import com.smart.data.CUser;
import com.smart.utils.CUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CSettings {

    private static final String KEY_DICTIONARY_INIT = "key_dictionary_inited";
    private static final String KEY_VERSION = "key_version";
    private static final String KEY_DICTIONARY_LAST_UPDATE = "key_dictionary_last_update";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_LOGIN = "key_login";
    private static final String KEY_PASS = "key_pass";
    private static final String KEY_GIVE_LIST = "key_give_list";

    private static final CSettings m_instance = new CSettings();
    /**
     * Shared by the dictionary date getter and setter; the pattern has no zone, so values are read
     * and written in the device's default time zone.
     */
    private static final SimpleDateFormat mISO8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SharedPreferences m_prefs;

    /**
     * Cached header value, built lazily by getAuthorization and set back to null only in logout,
     * so a changed token takes effect only after logout.
     */
    private static String AUTHORIZATION_TOKEN = null;

    public static synchronized CSettings getInstance() {
        return m_instance;
    }

    /**
     * m_instance is created when the class first loads, so preferences are obtained only if
     * CApp.onCreate has already run by then; otherwise m_prefs stays null for the life of the
     * process.
     */
    private CSettings() {
        CApp app = CApp.getInstance();
        if (app != null) {
            m_prefs = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext());
        }
    }

    public void setToken(String token) {
        if (m_prefs != null) {
            SharedPreferences.Editor edit = m_prefs.edit();
            edit.putString(KEY_TOKEN, token);
            edit.commit();
        }
    }

    public void setUserId(String id) {
        if (m_prefs != null) {
            SharedPreferences.Editor edit = m_prefs.edit();
            edit.putString(KEY_USER_ID, id);
            edit.commit();
        }
    }

    public void setLogin(String login) {
        if (m_prefs != null) {
            SharedPreferences.Editor editor = m_prefs.edit();

            editor.putString(KEY_LOGIN, login);

            editor.commit();
        }
    }

    /**
     * Clears the cached header first, so the next getAuthorization call rebuilds it from whichever
     * token is stored next.
     */
    public void logout() {
        AUTHORIZATION_TOKEN = null;
        CUserManager.logout();

        if (m_prefs != null) {
            SharedPreferences.Editor editor = m_prefs.edit();

            editor.putString(KEY_TOKEN, "");
            editor.putString(KEY_USER_ID, "");
            editor.putString(KEY_LOGIN, "");

            editor.commit();
        }
    }

    public String getLogin() {

        if (m_prefs != null) {
            return m_prefs.getString(KEY_LOGIN, null);
        }
        return null;
    }

    public String getPass() {

        if (m_prefs != null) {
            return m_prefs.getString(KEY_PASS, null);
        }
        return null;
    }

    public String getToken() {

        if (m_prefs != null) {
            return m_prefs.getString(KEY_TOKEN, null);
        }

        return null;
    }

    public String getUserId() {
        if (m_prefs != null) {
            return m_prefs.getString(KEY_USER_ID, null);
        }

        return null;
    }

    /**
     * Both login and token must be present and non-empty; logout writes empty strings rather than
     * removing the keys, which is why the length checks matter.
     */
    public boolean isLogin() {
        boolean result = false;
        if (m_prefs != null) {
            String login = m_prefs.getString(KEY_LOGIN, null);
            String token = m_prefs.getString(KEY_TOKEN, null);

            if (token != null && login != null) {

                if (login.length() > 0 && token.length() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the key is absent, but an empty string when preferences are unavailable.
     */
    public String getVersion() {
        if (m_prefs != null) {
            return m_prefs.getString(KEY_VERSION, null);
        }

        return "";
    }

    public void setVersion(String ver) {
        if (m_prefs != null) {
            SharedPreferences.Editor editor = m_prefs.edit();

            editor.putString(KEY_VERSION, ver == null ? "" : ver);

            editor.commit();
        }
    }

    public boolean isDictionaryInitialized() {
        boolean result = false;

        if (m_prefs != null) {
            result = m_prefs.getBoolean(KEY_DICTIONARY_INIT, false);
        }

        return result;
    }

    public void setDictionaryInitialized(boolean bVal) {
        if (m_prefs != null) {
            SharedPreferences.Editor editor = m_prefs.edit();

            editor.putBoolean(KEY_DICTIONARY_INIT, bVal);

            editor.commit();
        }
    }

    /**
     * Defaults to the current time when nothing is stored, when preferences are unavailable or
     * when the text does not match the pattern.
     */
    public Date getDictionaryLastUpdate() {
        Date result = new Date();

        if (m_prefs != null) {
            String sVal = m_prefs.getString(KEY_DICTIONARY_LAST_UPDATE, "");

            if (sVal != "") {
                try {
                    result = mISO8601Format.parse(sVal);
                } catch (ParseException px) {
                }
            }
        }

        return result;
    }

    public void setDictionaryLastUpdate(Date d) {
        if (m_prefs != null) {
            SharedPreferences.Editor editor = m_prefs.edit();

            editor.putString(KEY_DICTIONARY_LAST_UPDATE, mISO8601Format.format(d));

            editor.commit();
        }
    }

    /**
     * Builds "Basic " plus the URL-safe, unwrapped Base64 of deviceId:token once and then caches
     * it. For example, device id abc and token t1 give abc:t1 and the header Basic YWJjOnQx.
     * Returns null while nothing is cached and no non-empty token is stored.
     */
    public static final String getAuthorization() {
        String token = CSettings.getInstance().getToken();
        if (AUTHORIZATION_TOKEN == null && token != null && token.length() > 0) {
            String deviceId = CUtils.deviceId(CApp.getInstance().getBaseContext());
            String nonce = deviceId + ":" + token;
            AUTHORIZATION_TOKEN = "Basic " + Base64.encodeToString(nonce.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        }
        return AUTHORIZATION_TOKEN;
    }

    public void setGiveList(List<CPayStore> list) {
        if (m_prefs != null) {

            SharedPreferences.Editor editor = m_prefs.edit();
            // A null or empty list stores null, which SharedPreferences treats as removing the
            // key, so getGiveList then returns null rather than an empty list.
            if (list != null && !list.isEmpty()) {
                Gson gson = new Gson();
                Type listOfPayments = new TypeToken<List<CPayStore>>() {
                }.getType();
                String jsonPayments = gson.toJson(list, listOfPayments);

                editor.putString(KEY_GIVE_LIST, jsonPayments);
            } else {
                editor.putString(KEY_GIVE_LIST, null);
            }

            editor.commit();

        }
    }

    public List<CPayStore> getGiveList() {

        List<CPayStore> list = null;
        if (m_prefs != null) {

            String jsonPayments = m_prefs.getString(KEY_GIVE_LIST, null);
            if (jsonPayments != null) {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson restores CPayStore objects
                // rather than untyped maps.
                Type listOfPayments = new TypeToken<List<CPayStore>>() {
                }.getType();
                list = gson.fromJson(jsonPayments, listOfPayments);
            }
        }
        return list;
    }

    /**
     * Builds a new CUser on each call, using the stored login as the email plus the stored token;
     * either field is null when nothing is stored.
     */
    public CUser getUser() {

        final String userLogin = CSettings.getInstance().getLogin();
        final String userToken = CSettings.getInstance().getToken();

        CUser u = new CUser();

        u.setEmail(userLogin);
        u.setToken(userToken);

        return u;
    }
}
