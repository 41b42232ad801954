/*
 * Drives the account screens end to end, starting from the settings page. Each test launches to
 * the main list and opens settings from the top bar. It then taps through register, login, the
 * user centre or change password. Validation prompts are read from the latest dialog, and results
 * are checked in both places they land: the local AppServer's user map and the UserManager
 * singleton. Tests that need an existing account seed it with account(), which stores the MD5 of
 * "secret1" and, when asked, logs the user in.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltador.document.signature.account.Md5Util;
import com.caltador.document.signature.account.UserManager;
import com.caltador.document.signature.activity.PrivacyActivity;
import com.caltador.document.signature.activity.SettingActivity;
import com.caltador.document.signature.loginAndVip.model.User;
import com.caltador.document.signature.loginAndVip.ui.ChangePasswordActivity;
import com.caltador.document.signature.loginAndVip.ui.LoginActivity;
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity;
import com.caltador.document.signature.loginAndVip.ui.UserActivity;
import com.caltador.document.signature.loginAndVip.ui.VipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/**
 * The account: register, login, the user centre and the password, against the server stand-in.
 */
public class AccountTest extends AppTestSupport {

    /**
     * Storage is granted so launchToMain gets past the permission step. opened then waits until
     * the app really starts SettingActivity.
     */
    private static SettingActivity openSettings() {
        launchToMain(true).findViewById(R.id.top_bar_left_image).performClick();
        return opened(SettingActivity.class);
    }

    /**
     * Validation messages come in a dialog, not a toast. Joining all its texts gives the message,
     * so an equality check fails if the dialog shows any other text.
     */
    private static String tip() {
        return String.join("", texts(latestDialog().getWindow().getDecorView()));
    }

    /**
     * setText replaces the field's content, so typing into the same field again overwrites it
     * rather than appending.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void registeringFromSettingsKeepsTheUserAcrossRestarts() throws Exception {
        SettingActivity settings = openSettings();
        TextView personal = settings.findViewById(R.id.tv_personal);
        assertEquals("登录/注册", personal.getText().toString());
        personal.performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        // The checks run in a fixed order: account, then password, then agreement. Each tap shows
        // only the first missing piece, so filling one field moves the prompt to the next.
        register.findViewById(R.id.ci_register).performClick();
        assertEquals("请输入账号", tip());
        type(register, R.id.et_account, "zhangsan");
        register.findViewById(R.id.ci_register).performClick();
        assertEquals("请输入密码", tip());
        type(register, R.id.et_password, "secret1");
        register.findViewById(R.id.ci_register).performClick();
        assertEquals("请阅读并勾选用户协议", tip());
        // After this tap the agreement check passes, which is why the next register tap reaches
        // the server.
        register.findViewById(R.id.ll_commit).performClick();
        screen("register", register);
        register.findViewById(R.id.ci_register).performClick();
        // Registration waits on the server's answer, so the looper is pumped until the screen
        // closes itself.
        waitUntil(register::isFinishing);

        // The server holds the MD5 of the password, not "secret1" itself.
        assertEquals(Md5Util.md5("secret1"), server.users.get("zhangsan").get("password"));
        // The settings label updates while settings sits underneath, without being reopened.
        assertEquals("zhangsan", personal.getText().toString());
        // Register was entered straight from settings, so nothing follows it. Compare the login
        // test, where success goes on to VipActivity.
        assertNull(nextStarted());
        // Dropping the singleton imitates a restart. loadUser must then bring the user back from
        // what was persisted, without any server call in this test.
        setStatic(UserManager.class, "instance", null);
        UserManager.getInstance().loadUser();
        assertEquals("zhangsan", UserManager.getInstance().getCurUser().getUsername());
    }

    @Test
    public void loginRefusesEachMissingPieceAndAfterAPurchaseTapOpensVip() {
        // The account exists on the server (type "1") but is not logged in on the device.
        account("lisi", "1", false);
        SettingActivity settings = openSettings();
        // Tapping VIP while logged out opens register first; tv_to_login then switches to the
        // login screen.
        settings.findViewById(R.id.iv_vip).performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        register.findViewById(R.id.tv_to_login).performClick();
        LoginActivity login = opened(LoginActivity.class);
        login.findViewById(R.id.ci_login).performClick();
        assertEquals("请输入账号", tip());
        type(login, R.id.et_account, "lisi");
        login.findViewById(R.id.ci_login).performClick();
        assertEquals("请输入密码", tip());
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.ci_login).performClick();
        assertEquals("请阅读并勾选用户协议", tip());

        // Both agreement links open PrivacyActivity, with different text. After the two taps the
        // agree mark is selected, so the next login tap passes local validation.
        login.findViewById(R.id.tv_user_protocol).performClick();
        assertTrue(texts(opened(PrivacyActivity.class).getWindow().getDecorView()).contains("用户协议"));
        login.findViewById(R.id.tv_privacy_agree).performClick();
        assertTrue(texts(opened(PrivacyActivity.class).getWindow().getDecorView()).contains("隐私政策"));
        assertTrue(login.findViewById(R.id.agree).isSelected());

        login.findViewById(R.id.ci_login).performClick();
        // Everything is filled in, so the wrong password goes to the server. Its refusal arrives
        // asynchronously, hence polling tip() until the new dialog is the latest.
        waitUntil(() -> tip().equals("账号或密码错误"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        type(login, R.id.et_password, "secret1");
        screen("login", login);
        login.findViewById(R.id.ci_login).performClick();
        waitUntil(login::isFinishing);
        // The logged-in user keeps the hashed password, the same form the server stores.
        assertEquals(Md5Util.md5("secret1"), UserManager.getInstance().getCurUser().getPassword());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Login was reached from the VIP tap, so success continues on to VipActivity.
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("lisi", ((TextView) settings.findViewById(R.id.tv_personal)).getText().toString());
        // Handing login's result back to register makes register finish as well, leaving settings
        // on top.
        returnResult(register, login);
        assertTrue(register.isFinishing());
    }

    @Test
    public void userCentreShowsTheUserLogsOutAndDeletesTheAccount() {
        // Type "1" is the account/password kind, for which the user centre shows password change
        // and deletion.
        User user = account("wangwu", "1", true);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_personal).performClick();
        UserActivity centre = opened(UserActivity.class);
        // A fresh account is not VIP, so the centre shows the non-member labels and a count of
        // "0".
        assertTrue(screen("user", centre).containsAll(java.util.Arrays.asList("wangwu", "未开通会员", "普通用户", "0")));
        centre.findViewById(R.id.logout).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", ((TextView) settings.findViewById(R.id.tv_personal)).getText().toString());

        // Logout cleared the device user, so the same user is saved again to reach the centre a
        // second time.
        UserManager.getInstance().saveUser(user);
        settings.findViewById(R.id.tv_personal).performClick();
        UserActivity again = opened(UserActivity.class);
        again.findViewById(R.id.delAccount).performClick();
        View ask = latestDialog().getWindow().getDecorView();
        assertTrue(String.join("", texts(ask)).contains("注销账号不是退出登录"));
        // Deletion first asks for confirmation; clickText taps the button that carries this label.
        clickText(ask, "注销");
        waitUntil(again::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Deletion removes the account on the server as well as logging it out on the device.
        assertFalse(server.users.containsKey("wangwu"));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void changePasswordRefusesBadInputThenChangesIt() {
        account("zhaoliu", "1", true);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_personal).performClick();
        opened(UserActivity.class).findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = opened(ChangePasswordActivity.class);
        View commit = change.findViewById(R.id.ci_change_commit);
        // The checks come in this order: old password, new password, a length of at least 6
        // ("short" has 5, "better22" has 8), then matching confirmation. Each failure shows only
        // its own tip.
        commit.performClick();
        assertEquals("请输入旧密码", tip());
        type(change, R.id.et_password, "secret1");
        commit.performClick();
        assertEquals("请输入新密码", tip());
        type(change, R.id.et_password1, "short");
        commit.performClick();
        assertEquals("新密码的长度不能少于6个字符", tip());
        type(change, R.id.et_password1, "better22");
        type(change, R.id.et_password2, "better23");
        commit.performClick();
        assertEquals("密码不一致", tip());
        type(change, R.id.et_password2, "better22");
        commit.performClick();
        // The change is confirmed by the server before the screen closes, so the test waits for
        // that.
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Both the server and the local user hold the new hash, so the next login with "better22"
        // matches either copy.
        assertEquals(Md5Util.md5("better22"), server.users.get("zhaoliu").get("password"));
        assertEquals(Md5Util.md5("better22"), UserManager.getInstance().getCurUser().getPassword());
    }

    @Test
    public void otherLoginTypesShowTheNicknameWithoutPasswordOrDeletion() {
        // A type "2" account shows the nickName that account() sets, not the username "wx_123".
        // Password change and deletion are hidden for it.
        account("wx_123", "2", true);
        SettingActivity settings = openSettings();
        assertEquals("微信用户", ((TextView) settings.findViewById(R.id.tv_personal)).getText().toString());
        settings.findViewById(R.id.tv_personal).performClick();
        UserActivity centre = opened(UserActivity.class);
        assertEquals("微信用户", ((TextView) centre.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, centre.findViewById(R.id.changePassword).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.delAccount).getVisibility());
    }
}
