package com.quavatro.cyvozo.mechanism.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.plugin.model.FirstChargeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in account: the login result (uid and session) from the login server, the user's profile and
 * the login type. All three are kept in shared preferences, so a login survives a restart of the app.
 * Listeners hear of login, logout and changes of the user.
 */
public class UserManager implements UserAccount {

    private static final String PREF_NAME = "user_manager";
    private static final String KEY_LOGIN_RESULT = "login_result";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static volatile UserManager instance;

    private final Gson gson = new Gson();
    private final List<UserListener> listeners = new CopyOnWriteArrayList<>();

    private volatile LoginResultModel loginResult;
    private volatile UserModel user;
    private volatile LoginTypeModel loginType;
    private volatile FirstChargeModel firstChargeModel;
    private volatile boolean firstCharge;

    /**
     * Whether the account has a bound phone number, as the phone-bind flows report it.
     */
    public volatile boolean hasPhone;

    private UserManager() {
        refresh();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public static UserManager ins() {
        return getInstance();
    }

    public static UserAccount getAccount() {
        return getInstance();
    }

    // ---- listeners

    @Override
    public void addListener(UserListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    // ---- login state

    @Override
    public synchronized void refresh() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        loginResult = read(prefs, KEY_LOGIN_RESULT, LoginResultModel.class);
        user = read(prefs, KEY_USER, UserModel.class);
        loginType = read(prefs, KEY_LOGIN_TYPE, LoginTypeModel.class);
    }

    /**
     * Logged in when the login server gave a uid and a session.
     */
    public boolean isLogin() {
        LoginResultModel result = loginResult;
        return result != null && result.uid != 0 && !TextUtils.isEmpty(result.session);
    }

    /**
     * Same as {@link #checkLogin(Context)}.
     */
    public boolean isLogin(Context context) {
        return checkLogin(context);
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    public boolean checkLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        if (context != null) {
            LoginCallback login = ServiceCenter.get(LoginCallback.class);
            if (login != null) {
                login.loginWithAccount(context, "CHECK_LOGIN");
            }
        }
        return false;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isLoggedOut() {
        return !isLogin();
    }

    public boolean needLogin() {
        return !isLogin();
    }

    /**
     * A visitor login or no login at all.
     */
    public boolean isGuest() {
        LoginResultModel result = loginResult;
        return !isLogin() || result.isVisitor;
    }

    public void setLoginType(LoginTypeModel type) {
        loginType = type;
        write(KEY_LOGIN_TYPE, type);
    }

    /**
     * Saves the result of a login; when it makes the account logged in, the listeners hear onLogin.
     */
    public void setLoginResult(LoginResultModel result) {
        loginResult = result;
        write(KEY_LOGIN_RESULT, result);
        if (isLogin()) {
            for (UserListener listener : listeners) {
                listener.onLogin();
            }
            notifyStateChanged();
        }
    }

    public void saveLoginResult(LoginResultModel result) {
        setLoginResult(result);
    }

    /**
     * Saves changed fields (e.g. a newly bound phone) of the current login without a new login.
     */
    public void updateLoginResult(LoginResultModel result) {
        loginResult = result;
        write(KEY_LOGIN_RESULT, result);
    }

    public LoginResultModel getLoginResult() {
        return loginResult;
    }

    public LoginResultModel getLoginInfo() {
        return loginResult;
    }

    public String getSession() {
        LoginResultModel result = loginResult;
        return result == null || result.session == null ? "" : result.session;
    }

    public String getSessionId() {
        return getSession();
    }

    /**
     * The session, sent as the user's token in request headers.
     */
    public String getToken() {
        return getSession();
    }

    /**
     * The uid of the login, or that of the saved user before the login result is known; 0 when neither.
     */
    @Override
    public int getUid() {
        LoginResultModel result = loginResult;
        if (result != null && result.uid != 0) {
            return result.uid;
        }
        UserModel model = user;
        return model == null ? 0 : model.id;
    }

    public int getUserId() {
        return getUid();
    }

    public int userId() {
        return getUid();
    }

    public int getId() {
        return getUid();
    }

    public int getCurrentUserId() {
        return getUid();
    }

    /**
     * A per-account prefix for keys of locally stored values.
     */
    public String getUserKey() {
        return String.valueOf(getUid());
    }

    // ---- logout

    /**
     * Drops login, user and login type; listeners hear onLogout when an account was logged in.
     */
    public void logout() {
        boolean wasLogin = isLogin() || user != null;
        loginResult = null;
        user = null;
        loginType = null;
        firstChargeModel = null;
        firstCharge = false;
        hasPhone = false;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        if (wasLogin) {
            for (UserListener listener : listeners) {
                listener.onLogout();
            }
            notifyStateChanged();
        }
    }

    public void clear() {
        logout();
    }

    public void clearUser() {
        logout();
    }

    public void clearLoginState() {
        logout();
    }

    public void clearLoginInfo() {
        logout();
    }

    // ---- user

    public UserModel getUser() {
        return user;
    }

    public UserModel getCurrentUser() {
        return user;
    }

    public UserModel currentUser() {
        return user;
    }

    public UserModel getUserModel() {
        return user;
    }

    public boolean hasUser() {
        return user != null;
    }

    /**
     * Saves the user's profile; listeners hear onUserChanged (old, new), onUpdate and onUserStateChanged.
     */
    public void setUser(UserModel model) {
        if (model == null) {
            return;
        }
        UserModel old = user;
        user = model;
        write(KEY_USER, model);
        for (UserListener listener : listeners) {
            listener.onUserChanged(old, model);
            listener.onUpdate();
        }
        notifyStateChanged();
    }

    public void updateUser(UserModel model) {
        setUser(model);
    }

    public void saveUser(UserModel model) {
        setUser(model);
    }

    public void setUserModel(UserModel model) {
        setUser(model);
    }

    public void updateUserInfo(UserModel model) {
        setUser(model);
    }

    /**
     * A profile without nick or portrait still has to be filled in after login.
     */
    public boolean isProfileIncomplete() {
        UserModel model = user;
        return model == null || TextUtils.isEmpty(model.nick) || TextUtils.isEmpty(model.portrait);
    }

    /**
     * No source of a chat ban is kept for the account, so it is never silenced.
     */
    public boolean isSilenced() {
        return false;
    }

    // ---- first charge

    /**
     * Keeps the first-charge offer of the account (its flag and rewards).
     */
    public void setFirstChargeModel(FirstChargeModel model) {
        firstChargeModel = model;
        firstCharge = model != null && model.is_first_charge;
    }

    public boolean isFirstCharge() {
        return firstCharge;
    }

    public void setFirstCharge(boolean first) {
        firstCharge = first;
    }

    public void setFirstChargeDone(boolean first) {
        firstCharge = first;
    }

    /**
     * The head frame among the first-charge rewards, or null.
     */
    public FirstChargeModel.HeadFrameInfo getHeadFrameInfo() {
        FirstChargeModel model = firstChargeModel;
        if (model == null || model.gifts == null) {
            return null;
        }
        for (FirstChargeModel.GiftInfo gift : model.gifts) {
            if (gift != null && gift.headframe != null) {
                return gift.headframe;
            }
        }
        return null;
    }

    /**
     * The verification badge among the first-charge rewards, or null.
     */
    public FirstChargeModel.VerifyInfo getVerifyInfo() {
        FirstChargeModel model = firstChargeModel;
        if (model == null || model.gifts == null) {
            return null;
        }
        for (FirstChargeModel.GiftInfo gift : model.gifts) {
            if (gift != null && gift.verify != null) {
                return gift.verify;
            }
        }
        return null;
    }

    // ---- storage

    private void notifyStateChanged() {
        for (UserListener listener : listeners) {
            listener.onUserStateChanged();
        }
    }

    private SharedPreferences prefs() {
        Context context = ContextUtils.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private <T> T read(SharedPreferences prefs, String key, Class<T> type) {
        String json = prefs.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
