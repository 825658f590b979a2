/*
 * Restores the signed-in user from AccountPreference when constructed, keeps it in memory, and
 * writes it back with save(). The constructor and save() both push the login state to
 * com.youku.upload.User, so the uploader sees changes made through setters only after save() runs.
 * Logging in goes through the static AccountCallback, which must be set before login(). logout()
 * blanks every field, saves the blank state, and then notifies YKWebStore and the listener. The
 * collect, uncollect and subscription maps live only in memory.
 */
package com.youku.paike.domain.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youku.paike.web.YKWebStore;
import com.youku.upload.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户账号：登录信息存于 AccountPreference，登录态同时交给上传库（com.youku.upload.User）。
 */
public class Account {
    public interface LoginListener {
        void onLoginOk(Account account);

        void onLoginError(Account account, String msg);
    }

    public interface LogoutListener {
        void onLogoutOk(Account account);

        void onLogoutError(Account account, String msg);
    }

    public interface RegistListener {
        void onRegistOk(String username, String pwd, String nickName);

        void onRegistError(String errorMesaage);
    }

    /**
     * Static, so one callback serves every Account instance; login() calls it directly, so
     * setAccountCallback() must have run first.
     */
    private static AccountCallback sAccountCallback;

    private String mUserName;
    private String mUid;
    private String mToken;
    private String mRefreshToken;
    private long mExpiresIn;
    private String mLoginAccount;
    private String mLoginPasswd;
    private boolean mIsLogined;
    private String mCookie;
    private String mAccountDetailJson;
    /**
     * Parsed form of mAccountDetailJson; setAccountDetail() sets both so they stay in step, and
     * only the JSON string is persisted.
     */
    private AccountDetail mAccountDetail;

    /** 本次会话中收藏、取消收藏的视频，订阅的用户 */
    private final Map<String, String> mCollectedMap = new HashMap<String, String>();
    private final Map<String, String> mUnCollectedMap = new HashMap<String, String>();
    /**
     * Null until setSubscribedUserMap() is called and set back to null by logout(), so callers
     * must check for null.
     */
    private Map<String, String> mSubscribedUserMap;

    /**
     * Reads the account saved by the last login.
     */
    public Account(Context context) {
        mUserName = AccountPreference.getPreferenceString(AccountPreference.USER_NAME);
        mUid = AccountPreference.getPreferenceString(AccountPreference.USER_ID);
        mToken = AccountPreference.getPreferenceString(AccountPreference.USER_ACCESS_TOKEN);
        mRefreshToken = AccountPreference.getPreferenceString(AccountPreference.USER_REFRESH_TOKEN);
        mLoginAccount = AccountPreference.getPreferenceString(AccountPreference.USER_LOGIN_ACCOUNT);
        mLoginPasswd = AccountPreference.getPreferenceString(AccountPreference.USER_LOGIN_PASSWD);
        mCookie = AccountPreference.getPreferenceString(AccountPreference.USER_COOKIE);
        mIsLogined = AccountPreference.getPreferenceBoolean(AccountPreference.USER_IS_LOGINED);
        String expiresIn = AccountPreference.getPreferenceString(AccountPreference.USER_EXPIRES_IN);
        // An empty preference means no expiry was stored, giving 0.
        mExpiresIn = TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn);
        String detail = AccountPreference.getPreferenceString(AccountPreference.USER_DETAIL);
        // Skipped when empty, which leaves mAccountDetail null for an account with no stored
        // detail.
        if (!TextUtils.isEmpty(detail)) {
            setAccountDetail(detail);
        }
        handOnToUploader();
    }

    public static void setAccountCallback(AccountCallback callback) {
        sAccountCallback = callback;
    }

    public boolean isEmpty() {
        // Both the flag and a uid are required: a saved flag of true with an empty uid still
        // counts as empty.
        return !mIsLogined || TextUtils.isEmpty(mUid);
    }

    /**
     * The account callback asks the user to log in; the listener hears the result.
     */
    public void login(Context context, LoginListener listener) {
        sAccountCallback.relogin(context, this, listener);
    }

    /**
     * Clears what login stored: the saved account, this client's cookies and the uploader's login.
     */
    public void logout(LogoutListener listener) {
        // Fields are blanked to "" rather than null, so save() stores empty strings and the next
        // constructor reads them back as an empty account.
        mUserName = mUid = mToken = mRefreshToken = mLoginAccount = mLoginPasswd = mCookie = mAccountDetailJson = "";
        mExpiresIn = 0;
        mIsLogined = false;
        mAccountDetail = null;
        mCollectedMap.clear();
        mUnCollectedMap.clear();
        mSubscribedUserMap = null;
        // Persisting first means an Account built later from preferences sees the logged-out
        // state, and save() also clears the uploader's login.
        save();
        YKWebStore.get().accountLogout();
        if (listener != null) {
            listener.onLogoutOk(this);
        }
    }

    /**
     * Setters only change memory; this is the step that makes changes survive a restart and reach
     * the uploader. mExpiresIn is written as a decimal string, the same form the constructor
     * parses.
     */
    public void save() {
        AccountPreference.savePreferenceString(AccountPreference.USER_NAME, mUserName);
        AccountPreference.savePreferenceString(AccountPreference.USER_ID, mUid);
        AccountPreference.savePreferenceString(AccountPreference.USER_ACCESS_TOKEN, mToken);
        AccountPreference.savePreferenceString(AccountPreference.USER_REFRESH_TOKEN, mRefreshToken);
        AccountPreference.savePreferenceString(AccountPreference.USER_EXPIRES_IN, String.valueOf(mExpiresIn));
        AccountPreference.savePreferenceString(AccountPreference.USER_LOGIN_ACCOUNT, mLoginAccount);
        AccountPreference.savePreferenceString(AccountPreference.USER_LOGIN_PASSWD, mLoginPasswd);
        AccountPreference.savePreferenceString(AccountPreference.USER_COOKIE, mCookie);
        AccountPreference.savePreferenceBoolean(AccountPreference.USER_IS_LOGINED, mIsLogined);
        AccountPreference.savePreferenceString(AccountPreference.USER_DETAIL, mAccountDetailJson);
        handOnToUploader();
    }

    /**
     * Uploads run for the logged-in user with the account's token.
     */
    private void handOnToUploader() {
        // The login flag and uid follow isEmpty(), and the uid becomes null when the account is
        // empty, while the name and tokens are passed through unchanged even then.
        User.setUserLogin(!isEmpty());
        User.setUserId(isEmpty() ? null : mUid);
        User.setUserName(mUserName);
        User.setUserAccessToken(mToken);
        User.setUserRefreshToken(mRefreshToken);
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUsername() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setExpiresIn(long expiresIn) {
        mExpiresIn = expiresIn;
    }

    public void setLoginAccount(String loginAccount) {
        mLoginAccount = loginAccount;
    }

    public void setLoginPasswd(String loginPasswd) {
        mLoginPasswd = loginPasswd;
    }

    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public AccountDetail getAccountDetail() {
        return mAccountDetail;
    }

    /**
     * Takes the body of /v3/users/info; save() keeps it for the next start.
     */
    public void setAccountDetail(String detail) {
        mAccountDetailJson = detail;
        // A new Gson instance maps the JSON onto AccountDetail; the raw string is kept so save()
        // can store it.
        mAccountDetail = new Gson().fromJson(detail, AccountDetail.class);
    }

    /**
     * Returns the live map; entries callers add here are cleared by logout().
     */
    public Map<String, String> getCollectedMap() {
        return mCollectedMap;
    }

    public Map<String, String> getUnCollectedMap() {
        return mUnCollectedMap;
    }

    public Map<String, String> getSubscribedUserMap() {
        return mSubscribedUserMap;
    }

    public void setSubscribedUserMap(Map<String, String> subscribedUserMap) {
        mSubscribedUserMap = subscribedUserMap;
    }
}
