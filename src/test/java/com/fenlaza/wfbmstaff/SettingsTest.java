/*
 * Drives the member centre's settings screens under Robolectric against the stub server. Each test
 * logs in and reaches a screen, either by tapping its member-centre entry or by building it
 * directly. It then feeds input through the shared click and type helpers and checks toasts,
 * dialogs, result codes, stored server rows and, after a relaunch, the saved config. Replies
 * arrive asynchronously, so any check that depends on one goes through waitFor. codeFor counts
 * logged responses to know a verification code was handled before it reads that code from the stub
 * server.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fenlaza.wfbmstaff.ui.AboutUs_Activity;
import com.fenlaza.wfbmstaff.ui.ChangeAccount_Activity;
import com.fenlaza.wfbmstaff.ui.ChangePsd_Activity;
import com.fenlaza.wfbmstaff.ui.FeedBack_Activity;
import com.fenlaza.wfbmstaff.ui.InviteFriend_Activity;
import com.fenlaza.wfbmstaff.ui.LoginActivity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.WebViewActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

/** The member centre's settings entries: password, phone, feedback, about and invite/share. */
public class SettingsTest extends ServerTest {
    /**
     * Toast text the login screen shows for a rejected phone and password pair. The password test
     * waits for it to prove the old password no longer works.
     */
    private static final String WRONG = "手机号或密码错误";

    /** Logs in, opens the member centre tab, taps the entry and opens the screen it starts. */
    private static <T extends Activity> T open(int entry, Class<T> cls) {
        MainActivity main = loginToMain(USER);
        // The entry views live in the member centre tab, so the tab has to be selected before an
        // entry can be tapped.
        click(main, R.id.main_membercenter_layout);
        click(main, entry);
        // nextStarted takes the intent the entry tap queued, and setup() runs the screen through
        // create, start and resume so its views exist before the caller types or clicks.
        return Robolectric.buildActivity(cls, nextStarted(main)).setup().get();
    }

    private static LoginActivity login(String phone, String pwd) {
        // Builds a fresh login screen on each call, so the two logins in the password test never
        // share field text. The caller checks the toast or the started intent afterwards, because
        // the reply is asynchronous.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_edit, phone);
        type(login, R.id.password_edit, pwd);
        click(login, R.id.login_haveread_checkbox);
        click(login, R.id.next_step_btn);
        return login;
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward so delayed posts run. For example, idle(4) runs
        // everything scheduled within the next four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void passwords(Activity a, String old, String nw, String again) {
        // Overwrites all three fields before submitting, so one screen can be reused for several
        // rule checks in a row.
        type(a, R.id.oldpsd_edit, old);
        type(a, R.id.newpsd_edit, nw);
        type(a, R.id.renewpsd_edit, again);
        click(a, R.id.next_step_btn);
    }

    @Test
    public void changedPasswordShowsDialogReturnsAndLogsIn() {
        ChangePsd_Activity psd = open(R.id.membercenter_changepsd_layout, ChangePsd_Activity.class);
        passwords(psd, PWD, "654321", "654321");
        // The success dialog appears only once the server has answered, hence the wait before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(1);
        String text = ((TextView) dialog.findViewById(R.id.success_dialog_content_tv)).getText().toString();
        assertTrue(text, text.startsWith("您的登陆密码已经修改成功，请牢记("));
        // A full back press (down then up) must not close the dialog; it is still showing right
        // after.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // Four more seconds close the dialog and finish the screen with RESULT_OK, so the close is
        // timed rather than done by the user.
        idle(4);
        assertFalse(dialog.isShowing());
        assertTrue(psd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(psd).getResultCode());
        relaunch();
        // The stored user id survives the relaunch.
        assertEquals("1", MainConfig.USER_ID);
        // The old password now gets the rejection toast, while the new one leads to MainActivity.
        login(USER, PWD);
        waitFor(() -> WRONG.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), nextStarted(login(USER, "654321")).getComponent().getClassName());
    }

    @Test
    public void passwordChecksToastTheirTexts() {
        loginToMain(USER);
        ChangePsd_Activity psd = Robolectric.buildActivity(ChangePsd_Activity.class).setup().get();
        type(psd, R.id.oldpsd_edit, PWD);
        type(psd, R.id.newpsd_edit, "654321");
        // With only two of the three fields filled, the submit button stays disabled.
        assertFalse(psd.findViewById(R.id.next_step_btn).isEnabled());
        // The rules fire in this order: new equals old, a new length outside 6 to 12 ("65432" has
        // 5 characters), a mismatched repeat, then a wrong old password. Only the last needs a
        // wait, because the server rejects it.
        passwords(psd, PWD, PWD, PWD);
        assertEquals("新密码与原密码重复！", ShadowToast.getTextOfLatestToast());
        passwords(psd, PWD, "65432", "65432");
        assertEquals("登陆密码应在6~12位之间!", ShadowToast.getTextOfLatestToast());
        passwords(psd, PWD, "654321", "654322");
        assertEquals("请确保两次新密码一致！", ShadowToast.getTextOfLatestToast());
        passwords(psd, "111111", "654321", "654321");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected old password leaves the screen open.
        assertFalse(psd.isFinishing());
    }

    /** Step 1: the old phone's code; step 2: the new phone and its code. */
    private static void codeFor(Activity a, String phone, int button, int codeField) {
        // Snapshots the count before the tap, so the wait below passes only on an answer to this
        // request and not an earlier one.
        long n = codeAnswers();
        click(a, button);
        waitFor(() -> codeAnswers() > n);
        // The stub server reports the code it issued for that phone, which the test then types.
        type(a, codeField, StubServer.code(phone));
    }

    /** How many code answers the phone screen has handled (it logs each one). */
    private static long codeAnswers() {
        // Counts log lines under tag "tag" whose message is exactly that text. The count only
        // grows within a test, so callers compare it with an earlier snapshot.
        return ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.equals("loginActivity onresponse")).count();
    }

    @Test
    public void changedPhoneReturnsOkAndLogsIn() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_changeaccount_layout);
        Intent intent = nextStarted(main);
        ChangeAccount_Activity change = Robolectric.buildActivity(ChangeAccount_Activity.class, intent).setup().get();
        // Step 1 shows the logged-in number as the old phone.
        assertEquals(USER, ((TextView) change.findViewById(R.id.changaccount_oldphone_tv)).getText().toString());
        codeFor(change, USER, R.id.getcode_btn, R.id.phone_code_et);
        // A correct old-phone code makes this press advance to step 2, which reveals the new-phone
        // section.
        click(change, R.id.changeaccount_change_btn);
        assertEquals(View.VISIBLE, change.findViewById(R.id.changeaccount_newphone_layout).getVisibility());
        String phone = "13700137000";
        type(change, R.id.phone_newnumber_et, phone);
        // getcode_nbtn and phone_ncode_et are the step-2 counterparts of the step-1 button and
        // field.
        codeFor(change, phone, R.id.getcode_nbtn, R.id.phone_ncode_et);
        click(change, R.id.changeaccount_change_btn);
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The result is handed to the main screen by hand; it then refreshes the member centre,
        // which shows the new number.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> phone.equals(((TextView) main.findViewById(R.id.membercenter_phone_tv)).getText().toString()));
        relaunch();
        // After relaunch the config holds the new phone, so the change was persisted.
        assertEquals(phone, MainConfig.USER_PHONE);
    }

    @Test
    public void phoneChecksAndServerRefusalsToastTheirTexts() {
        loginToMain(USER);
        ChangeAccount_Activity change = Robolectric.buildActivity(ChangeAccount_Activity.class).setup().get();
        // Submitting with an empty code field toasts before any request is made.
        click(change, R.id.changeaccount_change_btn);
        assertEquals("手机验证码不能为空!", ShadowToast.getTextOfLatestToast());
        codeFor(change, USER, R.id.getcode_btn, R.id.phone_code_et);
        String code = StubServer.code(USER);
        // The wrong code's toast is read at once without a wait, so the code is compared on the
        // device.
        type(change, R.id.phone_code_et, "000000");
        click(change, R.id.changeaccount_change_btn);
        assertEquals("手机验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(change, R.id.phone_code_et, code);
        // The first press with the right code moves to step 2. The second press, with no new
        // number typed, gives the empty-phone toast.
        click(change, R.id.changeaccount_change_btn);
        click(change, R.id.changeaccount_change_btn);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(change, R.id.phone_newnumber_et, "123");
        click(change, R.id.getcode_nbtn);
        // The malformed number's toast is awaited rather than read at once.
        waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        // idle(60) lets any countdown the tap started run out; the new-code button must then be
        // enabled again.
        idle(60);
        assertTrue(change.findViewById(R.id.getcode_nbtn).isEnabled());
        type(change, R.id.phone_newnumber_et, NEW_USER);
        codeFor(change, NEW_USER, R.id.getcode_nbtn, R.id.phone_ncode_et);
        // Changing the number after its code was issued makes the same code fail locally, so a
        // code only counts for the number it was requested for.
        type(change, R.id.phone_newnumber_et, "13700137000");
        click(change, R.id.changeaccount_change_btn);
        assertEquals("手机验证码不正确!", ShadowToast.getTextOfLatestToast());
        type(change, R.id.phone_newnumber_et, NEW_USER);
        // With the original number restored the request reaches the server, and the test awaits
        // its refusal toast.
        click(change, R.id.changeaccount_change_btn);
        waitFor(() -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        // Back on step 2 returns to step 1 instead of closing the screen.
        change.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, change.findViewById(R.id.changeaccount_oldphone_layout).getVisibility());
        assertFalse(change.isFinishing());
    }

    @Test
    public void feedbackNeedsTypeAndTextThenServerHoldsIt() {
        FeedBack_Activity feedback = open(R.id.membercenter_feedback_layout, FeedBack_Activity.class);
        // Sending with no type chosen toasts at once.
        click(feedback, R.id.feedback_send_btn);
        assertEquals("请选择反馈问题类型！", ShadowToast.getTextOfLatestToast());
        click(feedback, R.id.feedback_type_layout);
        ViewGroup types = (ViewGroup) feedback.findViewById(R.id.feedback_typehide_layout);
        // Tapping child 1 of the type list picks it and hides the list again. The server row below
        // records that choice as its feedbackType.
        types.getChildAt(1).performClick();
        assertEquals(View.GONE, types.getVisibility());
        click(feedback, R.id.feedback_send_btn);
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        // A single space passes the local empty check but is refused later. Its toast is awaited
        // and its text differs from the local one by the final mark.
        type(feedback, R.id.feedback_input_et, " ");
        click(feedback, R.id.feedback_send_btn);
        waitFor(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        type(feedback, R.id.feedback_input_et, "希望增加夜班岗位");
        click(feedback, R.id.feedback_send_btn);
        waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one feedback row reached the stub server, so the blank attempt stored nothing.
        assertEquals(1, StubServer.rows("feedback").size());
        assertEquals("产品建议", StubServer.rows("feedback").get(0).optString("feedbackType"));
        assertEquals("希望增加夜班岗位", StubServer.rows("feedback").get(0).optString("content"));
        // Sending does not close the screen.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndPrivacyPageLoads() throws Exception {
        AboutUs_Activity about = open(R.id.membercenter_aboutus_layout, AboutUs_Activity.class);
        assertEquals("八面微风 1.0.0", ((TextView) about.findViewById(R.id.aboutus_cur_version_tv)).getText().toString());
        click(about, R.id.aboutus_secret_layout);
        // The privacy entry starts a web screen with extra index 11, and the test builds
        // WebViewActivity from that intent.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(11, intent.getIntExtra("index", 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私保护", ((TextView) web.findViewById(R.id.webview_title_tv)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webview_wv)).getLastLoadedUrl();
        assertEquals(MainConfig.basUrl + "Static/privacy", url);
        // The page at the loaded URL is fetched directly with java.net.URL and read as UTF-8 to
        // check its body.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("隐私保护"));
    }

    @Test
    public void inviteShowsServerCodeAndSharesToQqAndWeChat() {
        InviteFriend_Activity invite = open(R.id.membercenter_invite_layout, InviteFriend_Activity.class);
        ImageView head = (ImageView) invite.findViewById(R.id.invitefriend_head_iv);
        ImageView code = (ImageView) invite.findViewById(R.id.invitefriend_code_iv);
        // Both images come from server data through Glide; the wait passes once both hold Glide
        // drawables.
        waitFor(() -> head.getDrawable() instanceof GlideDrawable && code.getDrawable() instanceof GlideDrawable);
        assertEquals("您的邀请码为：" + USER, ((TextView) invite.findViewById(R.id.invitefriend_yqm_tv)).getText().toString());
        // Each share target is tried in turn from a freshly opened popup.
        int[] targets = { R.id.sharepopwindo_qq_layout, R.id.sharepopwindo_qzone_layout,
                R.id.sharepopwindo_wechat_layout, R.id.sharepopwindo_pyq_layout };
        for (int target : targets) {
            // Clearing toasts each round keeps a QQ success toast from being read as the result of
            // a later WeChat round.
            ShadowToast.reset();
            click(invite, R.id.invitefriend_share_btn);
            // While the popup shows, the window is dimmed to alpha 0.6; dismissing it restores 1.
            assertEquals(0.6f, invite.getWindow().getAttributes().alpha, 0);
            PopupWindow pop = shadowOf(invite.getApplication()).getLatestPopupWindow();
            pop.getContentView().findViewById(target).performClick();
            waitFor(() -> true);
            assertFalse(pop.isShowing());
            assertEquals(1f, invite.getWindow().getAttributes().alpha, 0);
            // Only the QQ and Qzone targets end with a success toast; the two WeChat targets leave
            // none.
            boolean qq = target == R.id.sharepopwindo_qq_layout || target == R.id.sharepopwindo_qzone_layout;
            assertEquals(qq ? "分享成功！" : null, ShadowToast.getTextOfLatestToast());
        }
        // No WeChat installed: the real library refuses both requests and nothing opens.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count());
        // No share target started an activity.
        assertNull(shadowOf(invite).getNextStartedActivity());
    }

    /** Back before the invite code arrives: the late answer leaves the closed screen alone. */
    @Test
    public void inviteLeftBeforeItsCodeArrives() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_invite_layout);
        // Only create() runs, so the screen never resumes. It is left through its back button and
        // destroyed while its code request may still be pending.
        ActivityController<InviteFriend_Activity> left = Robolectric.buildActivity(InviteFriend_Activity.class, nextStarted(main)).create();
        click(left.get(), R.id.last_step_btn);
        left.destroy();
        // A second invite screen built afterwards must still get its code image.
        ImageView code = (ImageView) Robolectric.buildActivity(InviteFriend_Activity.class).setup().get().findViewById(R.id.invitefriend_code_iv);
        waitFor(() -> code.getDrawable() instanceof GlideDrawable);
    }
}
