package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.ui.LoginActivity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the job tests: the replacement server on a free loopback port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /** Seeded users: a certified one and a first-time one, both with password 123456. */
    protected static final String USER = "13800138000", NEW_USER = "13900139000", PWD = "123456";

    @Before
    public void startServer() throws Exception {
        String server = "http://127.0.0.1:" + StubServer.start(0) + "/";
        MainConfig.basUrl = server + "App/";
        MainConfig.imageUrl = server + "Uploads/";
        MainConfig.video_url = MainConfig.imageUrl;
        MainConfig.USER_ID = MainConfig.USER_TOCKEN = MainConfig.CITYNAME = "";
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive from OkHttp's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Builds the activity an intent starts, checking that it is the expected one. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The launcher again: the login screen logs in with the saved login and opens the main screen. */
    protected static void relaunch() {
        MainConfig.USER_ID = MainConfig.USER_PHONE = "";
        Intent next = nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Logs in through the login screen as a user does and opens the main screen it starts. */
    protected static MainActivity loginToMain(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_edit, phone);
        type(login, R.id.password_edit, PWD);
        click(login, R.id.login_haveread_checkbox);
        click(login, R.id.next_step_btn);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }
}
