/*
 * Checks that the app's launcher activity is the login screen. It resolves the launch intent the
 * package manager gives for this package, starts that activity with Robolectric, and collects
 * every visible text or hint in its view tree, which it prints and then searches for the login
 * label.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start: the manifest's launcher opened as the host opens it, printing what its screen shows. */
public class LauncherTest extends ServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher entry, which makes the cast unchecked.
        // The assertion below confirms the class is LoginActivity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Launcher " + launcher.getSimpleName() + " shows: " + texts);
        assertEquals(LoginActivity.class, launcher);
        assertTrue(texts.contains("登录"));
    }

    /**
     * Walks the tree depth first, skipping an invisible or gone view together with its children. A
     * TextView adds its text, or its hint when the text is empty, and adds nothing when both are
     * empty.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
