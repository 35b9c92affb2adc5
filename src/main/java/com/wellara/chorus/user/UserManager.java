package com.wellara.chorus.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.wellara.chorus.login.LoginResultModel;

/**
 * The signed-in user of the chorus app: the login result (uid, session, registration status) and
 * the user's profile, kept in memory and in the "chorus_user" preferences so they survive a
 * restart.
 */
public final class UserManager {
    private static final String PREFS = "chorus_user";
    private static final String KEY_LOGIN = "login_result";
    private static final String KEY_USER = "user";
    private static final UserManager instance = new UserManager();

    private final Gson gson = new Gson();
    private LoginResultModel loginResult;
    private UserModel user;
    private boolean loaded;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        loaded = true;
        loginResult = read(prefs.getString(KEY_LOGIN, null), LoginResultModel.class);
        user = read(prefs.getString(KEY_USER, null), UserModel.class);
    }

    private <T> T read(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        Context context = ResourceUtils.getAppContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private synchronized void write(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value != null ? gson.toJson(value) : null).apply();
        }
    }

    public synchronized int getUid() {
        ensureLoaded();
        if (user != null && user.id != 0) {
            return user.id;
        }
        return loginResult != null ? loginResult.uid : 0;
    }

    public synchronized String getSession() {
        ensureLoaded();
        return loginResult != null ? loginResult.session : "";
    }

    /**
     * Signed in: a login result with a user id and a session.
     */
    public synchronized boolean isLogin() {
        ensureLoaded();
        return loginResult != null && loginResult.uid != 0 && !TextUtils.isEmpty(loginResult.session);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * Registration finished: the login result has status 1 (set once name and photo are saved).
     */
    public synchronized boolean isProfileComplete() {
        ensureLoaded();
        return loginResult != null && loginResult.status == 1;
    }

    /**
     * A registered user whose profile is known.
     */
    public synchronized boolean hasUserInfo() {
        ensureLoaded();
        return user != null && user.id != 0 && isProfileComplete();
    }

    public synchronized LoginResultModel getLoginResult() {
        ensureLoaded();
        return loginResult;
    }

    /**
     * Keeps the login result in memory; saveLoginResult also stores it.
     */
    public synchronized void setLoginResult(LoginResultModel result) {
        ensureLoaded();
        loginResult = result;
        write(KEY_LOGIN, result);
    }

    public synchronized void saveLoginResult(LoginResultModel result) {
        setLoginResult(result);
    }

    /**
     * The current user, or null when nobody is signed in.
     */
    public synchronized UserModel getCurrentUser() {
        ensureLoaded();
        return user;
    }

    public UserModel getUserModel() {
        return getCurrentUser();
    }

    /**
     * Never null: an empty model while nobody is signed in.
     */
    public synchronized UserModel getUser() {
        ensureLoaded();
        return user != null ? user : new UserModel();
    }

    public synchronized void setUser(UserModel model) {
        ensureLoaded();
        user = model;
    }

    public synchronized void saveUser() {
        write(KEY_USER, user);
    }

    public synchronized void saveUser(UserModel model) {
        setUser(model);
        saveUser();
    }

    /**
     * Takes the profile the server returned; null is ignored.
     */
    public synchronized void updateUser(UserModel model) {
        if (model == null) {
            return;
        }
        saveUser(model);
    }

    public synchronized void clearUser() {
        ensureLoaded();
        user = null;
        write(KEY_USER, null);
    }

    /**
     * Forgets the login (before signing in again with another account).
     */
    public synchronized void clearLoginState() {
        ensureLoaded();
        loginResult = null;
        write(KEY_LOGIN, null);
    }

    public synchronized void logout() {
        clearLoginState();
        clearUser();
    }
}
