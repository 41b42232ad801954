/*
 * Keeps the current user in memory and mirrors it as JSON under the key "user" in the "UserInfo"
 * preferences. Call loadUser once at start so curUser reflects what was stored; saveUser and
 * logout then change memory and storage together.
 */
package com.caltador.document.signature.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltador.document.signature.App;
import com.caltador.document.signature.ads.AdConfig;
import com.caltador.document.signature.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The logged-in user, kept as JSON in SharedPreferences so it survives restarts.
 */
public class UserManager {

    private static UserManager instance;
    private User curUser;

    /**
     * Lazy single instance; it is created on the first call and reused after that.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored user; a VIP user sees no ads.
     */
    public void loadUser() {
        String json = preferences().getString("user", null);
        // curUser stays null when nothing was ever saved or after logout, so isLoggedIn and isVip
        // both return false.
        curUser = json == null ? null : new Gson().fromJson(json, User.class);
        if (isVip()) {
            // Only turns ads off; nothing here turns them back on for a user who is not VIP.
            AdConfig.adEnabled = false;
        }
    }

    public void saveUser(User user) {
        curUser = user;
        // curUser is set before the write, and apply() writes in the background, so reads in this
        // process see the new user at once.
        preferences().edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void logout() {
        curUser = null;
        preferences().edit().remove("user").apply();
    }

    public User getCurUser() {
        return curUser;
    }

    public boolean isLoggedIn() {
        return curUser != null;
    }

    public boolean isVip() {
        // The user counts as VIP only when isVip is exactly 1.
        return curUser != null && curUser.getIsVip() == 1;
    }
}
