/*
 * Tests the main screen after login: switching among five tabs, the confirm dialog the back key
 * raises, the profile form a first-time user is sent to, and a push message reaching the app's
 * receiver once the IM connection is logged as up. Each test logs in through the inherited
 * loginToMain with either the regular or the new user.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.MyInfoActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The main screen: tabs, the exit dialog, the first-time profile form, push and IM. */
public class MainScreenTest extends ServerTest {

    @Test
    public void tabsSwitchAndShowTheirFragment() {
        MainActivity main = loginToMain(USER);
        // Each row holds a tab's clickable layout, the fragment that must then be visible, and the
        // icon that must be selected.
        int[][] tabs = { { R.id.main_mywork_layout, R.id.mywork_fragment, R.id.main_mywork_image },
                { R.id.main_alterpos_layout, R.id.alterpos_fragment, R.id.main_alterpos_image },
                { R.id.main_jobroll_layout, R.id.jobroll_fragment, R.id.main_jobroll_image },
                { R.id.main_membercenter_layout, R.id.membercenter_fragment, R.id.main_membercenter_image },
                { R.id.main_work_layout, R.id.work_fragment, R.id.main_work_image } };
        for (int[] tab : tabs) {
            click(main, tab[0]);
            waitFor(() -> true);
            assertTrue(main.getSupportFragmentManager().findFragmentById(tab[1]).isVisible());
            assertTrue(main.findViewById(tab[2]).isSelected());
            // The work tab's icon must not stay selected once another tab is chosen. On the work
            // tab itself the check holds trivially.
            assertFalse(main.findViewById(R.id.main_work_image).isSelected() && tab[1] != R.id.work_fragment);
        }
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        MainActivity main = loginToMain(USER);
        // The first back press is cancelled in the dialog and the activity stays. The second press
        // is confirmed and the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancle_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstTimeUserIsSentToProfileForm() {
        MainActivity main = loginToMain(NEW_USER);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("flag", -1));
    }

    @Test
    public void pushMessageReachesReceiverAndImConnects() {
        MainActivity main = loginToMain(USER);
        // Waits for the IM client to log a CONNECTED status before broadcasting.
        waitFor(() -> ShadowLog.getLogsForTag("ConnectionStatus").stream().anyMatch(l -> l.msg.contains("CONNECTED")));
        String app = main.getPackageName();
        // The broadcast carries the package as its category and requires the package's
        // JPUSH_MESSAGE permission, the way JPush custom messages are addressed. The receiver must
        // then log the message and its extras in one showMsg line.
        main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "新合同").putExtra(JPushInterface.EXTRA_EXTRA, "{\"contractId\":\"1\"}"),
                app + ".permission.JPUSH_MESSAGE");
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream()
                .anyMatch(l -> l.msg.equals("showMsg =message : 新合同\nextras : {\"contractId\":\"1\"}\n")));
    }
}
