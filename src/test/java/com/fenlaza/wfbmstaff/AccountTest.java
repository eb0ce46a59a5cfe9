/*
 * Robolectric tests of the account screens that run against the stub server. Each test drives the
 * activities by typing into fields and tapping views, then checks toasts, started activities,
 * MainConfig and ApplicationContext. Server replies arrive asynchronously and are awaited with
 * waitFor, while checks made on the device are asserted right after the click. Together the tests
 * pin down the order in which the screens validate their input.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.fenlaza.wfbmstaff.model.User;
import com.fenlaza.wfbmstaff.ui.ForgetPSDActivity;
import com.fenlaza.wfbmstaff.ui.LoginActivity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.RegistActivity;
import com.fenlaza.wfbmstaff.ui.WebViewActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.StubServer;

/** Login, register, forgotten password, the saved login and logout. */
public class AccountTest extends ServerTest {

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types phone and password, ticks the terms as asked and taps 登录. */
    private static void login(LoginActivity login, String phone, String pwd, boolean tick) {
        type(login, R.id.username_edit, phone);
        type(login, R.id.password_edit, pwd);
        if (tick) {
            click(login, R.id.login_haveread_checkbox);
        }
        click(login, R.id.next_step_btn);
    }

    /** The code screen has handled the server's answer to its code request (it logs the answer). */
    private static boolean codeAnswered() {
        // The code reply is asynchronous and is seen through the messages Robolectric captured
        // under the log tag "tag".
        return ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.equals("loginActivity onresponse"));
    }

    @Test
    public void loginChecksToastTheirTexts() {
        LoginActivity login = loginScreen();
        login(login, USER, PWD, false);
        assertEquals("请同意服务条款!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username_edit, "");
        click(login, R.id.next_step_btn);
        // The phone-empty toast appears while the terms box is still unticked, so the empty-field
        // checks run before the terms check.
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username_edit, USER);
        type(login, R.id.password_edit, "");
        click(login, R.id.next_step_btn);
        assertEquals("手机密码不能为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkOpensUserAgreementFromLoginAndRegister() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_haveread_role_tv);
        WebViewActivity web = open(WebViewActivity.class, nextStarted(login));
        // Only the login screen's page title is checked; for the register screen, the started
        // class name is checked.
        assertEquals("用户协议", text(web, R.id.webview_title_tv));
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        click(regist, R.id.login_haveread_role_tv);
        assertEquals(WebViewActivity.class.getName(), nextStarted(regist).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        LoginActivity login = loginScreen();
        login(login, USER, "wrong1", true);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the user on the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginFillsConfigSavesBindsPushAndOpensMain() {
        MainActivity main = loginToMain(USER);
        // Login copies the account's id, authentication flag and phone into MainConfig.
        assertEquals("1", MainConfig.USER_ID);
        assertEquals("1", MainConfig.ISPERSONALAUTH);
        assertEquals(USER, MainConfig.USER_PHONE);
        assertTrue(ApplicationContext.isLogin());
        // The work-type list starts with "不限" and holds at least one more entry.
        assertEquals("不限", ApplicationContext.instance().getWorkType().get(0));
        assertTrue(ApplicationContext.instance().getWorkType().size() > 1);
        // Push binding is asynchronous and is confirmed by its log message.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.equals("Set tag and alias success")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void registerChecksCodeAndPasswordThenLogsIn() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String phone = "13700137000";
        type(regist, R.id.username_edit, phone);
        click(regist, R.id.regist_sendcode_tv);
        waitFor(AccountTest::codeAnswered);
        type(regist, R.id.password_edit, "12345");
        click(regist, R.id.next_step_btn);
        // With phone and password filled but the box unticked, the terms check fires first, then
        // the empty code, then the wrong code, and only then the password length.
        assertEquals("请同意用户协议!", ShadowToast.getTextOfLatestToast());
        click(regist, R.id.login_haveread_checkbox);
        click(regist, R.id.next_step_btn);
        assertEquals("手机验证码不能为空!", ShadowToast.getTextOfLatestToast());
        // Picks a wrong code that cannot equal the one the server issued.
        type(regist, R.id.phonecode_edit, "000000".equals(StubServer.code(phone)) ? "111111" : "000000");
        click(regist, R.id.next_step_btn);
        assertEquals("手机验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.phonecode_edit, StubServer.code(phone));
        // The right code with a different phone is still refused, so the code is checked against
        // the phone it was sent to.
        type(regist, R.id.username_edit, "13700137001");
        click(regist, R.id.next_step_btn);
        assertEquals("手机验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.username_edit, phone);
        click(regist, R.id.next_step_btn);
        // Five characters are too short: passwords must be 6 to 12 long.
        assertEquals("登陆密码应在6~12位之间!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.password_edit, PWD);
        // With the server stopped the request fails, and the button must be enabled again so the
        // same form can be sent once the server is back.
        StubServer.stop();
        click(regist, R.id.next_step_btn);
        waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(regist.findViewById(R.id.next_step_btn).isEnabled());
        startServer();
        click(regist, R.id.next_step_btn);
        Intent next = nextStarted(regist);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ApplicationContext.isLogin());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        ForgetPSDActivity forget = Robolectric.buildActivity(ForgetPSDActivity.class).setup().get();
        type(forget, R.id.username_edit, USER);
        click(forget, R.id.regist_sendcode_tv);
        waitFor(AccountTest::codeAnswered);
        type(forget, R.id.phonecode_edit, StubServer.code(USER));
        // The code is bound to its phone here just as in registration.
        type(forget, R.id.username_edit, NEW_USER);
        click(forget, R.id.next_step_btn);
        assertEquals("手机验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.username_edit, USER);
        // The right phone and code lead on to the new-password fields used below.
        click(forget, R.id.next_step_btn);
        type(forget, R.id.newpsd_edit, "65432");
        type(forget, R.id.renewpsd_edit, "65432");
        click(forget, R.id.sureget_btn);
        assertEquals("登陆密码应在6~12位之间!", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.newpsd_edit, "654321");
        type(forget, R.id.renewpsd_edit, "654322");
        click(forget, R.id.sureget_btn);
        assertEquals("请确保两次密码一致!", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.renewpsd_edit, "654321");
        click(forget, R.id.sureget_btn);
        // Success shows a dialog; tapping its text closes it and finishes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.success_dialog_content_tv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(forget.isFinishing());

        LoginActivity login = loginScreen();
        // Afterwards the old password is refused and the new one accepted.
        login(login, USER, PWD, true);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login = loginScreen();
        login(login, USER, "654321", true);
        assertNotNull(nextStarted(login));
    }

    /** A new start of the app: a new ApplicationContext over the data the last run stored. */
    private static void restartApp() throws Exception {
        // A second ApplicationContext over the same base context reads what the first one stored;
        // attachBaseContext is protected, hence the reflection.
        ApplicationContext restarted = new ApplicationContext();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, ApplicationContext.instance().getBaseContext());
        restarted.onCreate();
        // Clearing the id and token makes any later value come from stored data rather than from
        // the last run's memory.
        MainConfig.USER_ID = MainConfig.USER_TOCKEN = "";
    }

    @Test
    public void savedLoginReachesMainAtNextStart() throws Exception {
        MainActivity main = loginToMain(USER);
        relaunch();
        assertEquals("1", MainConfig.USER_ID);
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_logout_btn);
        nextStarted(main);
        // Logging in as NEW_USER after logout replaces the saved login, so both a relaunch and a
        // full restart bring back id 2.
        nextStarted(loginToMain(NEW_USER));
        relaunch();
        assertEquals("2", MainConfig.USER_ID);
        restartApp();
        relaunch();
        assertEquals("2", MainConfig.USER_ID);
    }

    @Test
    public void logoutShowsLoginAndForgetsTheLogin() throws Exception {
        MainActivity main = loginToMain(USER);
        assertEquals(USER, ApplicationContext.instance().getLoginInfo().getAccount());
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_logout_btn);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ApplicationContext.isLogin());
        User saved = ApplicationContext.instance().getLoginInfo();
        // Logout keeps the saved record but resets its id to "0" and empties the password.
        assertEquals("0", saved.getId());
        assertEquals("", saved.getPassword());
        restartApp();
        LoginActivity login = loginScreen();
        waitFor(() -> true);
        // After a restart the login screen starts nothing, so no automatic login follows a logout.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
