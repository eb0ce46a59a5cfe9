/*
 * Robolectric tests that drive the staff app's profile screens against the stub server, from
 * logging in through each editor activity. A child activity is built from the intent its parent
 * started. Its result is then handed back through receiveResult, using the intent kept in the
 * shared started field, so open and back must be called in pairs for each child. A content
 * provider registered under the media authority maps Uris to files written in the cache directory,
 * so album, camera and video picks resolve to real paths. Assertions read toasts, view text and
 * the static MainConfig fields the app updates.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.ui.EditImage_Activity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.MyInfoActivity;
import com.fenlaza.wfbmstaff.ui.MyInfoAudioEditActivity;
import com.fenlaza.wfbmstaff.ui.MyInfoEditActivity;
import com.fenlaza.wfbmstaff.ui.MyInfoVidoEditActivity;
import com.fenlaza.wfbmstaff.ui.SelectTradingAreaActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.VideoUploadView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Profile: first completion, field editors, head image, certification, photos, voice and video. */
public class ProfileTest extends ServerTest {
    /**
     * Intent of the child most recently opened through open, or set directly by a test; back
     * passes it to receiveResult, so opening a second child before calling back for the first
     * makes the first result arrive under the wrong request.
     */
    private Intent started;

    /** Opens the activity the given one has just started, keeping its intent for the result. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // nextStarted runs the looper until the parent starts something, and takes that intent off
        // the shadow's queue so a later read sees only newer starts.
        started = nextStarted(from);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the child's views are laid out and any load it
        // begins on resume is already under way.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands the finished child's result back to its parent, as Android does. */
    private void back(Activity parent, Activity child) {
        // Only a finished child has a final result code and intent; this fails fast when a save
        // did not close the editor.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** My info (flag 1) from the member centre tab, loaded. */
    private MyInfoActivity myInfo(String phone) {
        MainActivity main = loginToMain(phone);
        // With the flag at "1", the main screen starts an activity by itself after login; that
        // intent is consumed here so open below reads the one the info tap starts.
        if (MainConfig.SHOW_INFO.equals("1")) {
            nextStarted(main);
        }
        click(main, R.id.main_membercenter_layout);
        // The info row is tapped through the member centre fragment's view, which is shown after
        // the tab click above.
        main.getSupportFragmentManager().findFragmentById(R.id.membercenter_fragment).getView()
                .findViewById(R.id.membercenter_info_layout).performClick();
        MyInfoActivity info = open(main, MyInfoActivity.class);
        // The health certificate label stays empty until the server's profile answer is bound, so
        // a non-empty label means every field has been filled.
        waitFor(() -> !text(info, R.id.myinfo_healthauth_tv).isEmpty());
        return info;
    }

    private static void toast(String text) {
        // For toasts that follow a server answer; checks the app makes without the server are
        // asserted at once instead.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A view of the latest popup window. */
    private static View popup(int id) {
        // Only the latest popup window is searched, so this must run after the tap that shows the
        // popup it expects.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps an item of the latest popup's list. */
    private static void pick(int item) {
        ((AdapterView<?>) popup(R.id.popwindow_lv)).performItemClick(null, item, item);
    }

    private static File png(File f) throws IOException {
        // Parent directories are created because the camera path registered by the media provider
        // may point into a folder that does not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 4 by 4 bitmap is enough to give a valid PNG file; the same File is returned so it
            // can be passed straight to picked.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Android's media store: a scanned file gets a content Uri, whose query answers the file's path. */
    public static class Media extends ContentProvider {
        /**
         * A path's index in this list is the id at the end of its Uri; a null entry gives a row
         * whose DATA is null, which models a pick with no file path.
         */
        static final List<String> files = new ArrayList<>();

        static Uri add(File f) {
            files.add(f == null ? null : f.getPath());
            return Uri.parse("content://media/external/file/" + (files.size() - 1));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Registers the path given as arg and returns its new Uri under EXTRA_STREAM; this is
            // how a test can later find, via Media.files, the file path behind a capture's output
            // Uri.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Columns, selection and order are ignored; the cursor always has the single DATA
            // column and one row.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            // The last path segment is parsed as the index, so /file/2 answers files.get(2); a
            // non-numeric segment throws NumberFormatException.
            c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment())) });
            return c;
        }

        /**
         * Returning true from onCreate lets the provider serve requests; the write methods below
         * change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** What the album or video picker hands back: the picked file's media Uri (null: one the store has no path for). */
    private static Intent picked(File f) {
        // Passing null registers a null path, so the app receives a Uri whose query yields no
        // file.
        return new Intent().setData(Media.add(f));
    }

    /** Taps a trading area in SelectTradingAreaActivity, confirms and hands the ids back. */
    private void chooseArea(MyInfoActivity info, int position, String ids) {
        click(info, R.id.myinfo_tradingarea_layout);
        SelectTradingAreaActivity area = open(info, SelectTradingAreaActivity.class);
        GridView areas = area.findViewById(R.id.selecttradingarea_gridview);
        // The trading areas arrive from the server, so the grid is empty until that answer is
        // bound.
        waitFor(() -> areas.getAdapter().getCount() > 0);
        areas.performItemClick(null, position, position);
        click(area, R.id.selecttradingarea_sure_tv);
        // The ids are checked on the result before back delivers it; for example, position 2 gives
        // "3" and position 0 gives "2" with the seeded areas.
        assertEquals(ids, shadowOf(area).getResultIntent().getStringExtra("ids"));
        back(info, area);
    }

    @Before
    public void mediaStore() {
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /** The app keeps the chosen head path in a static field, so an earlier test's pick is cleared first. */
    @Test
    public void firstProfileChecksEachChoiceThenSaves() throws IOException {
        ReflectionHelpers.setStaticField(MyInfoActivity.class, "picFileFullName", null);
        MainActivity main = loginToMain(NEW_USER);
        // For a first-time user the main screen opens the info screen on its own, with no tap.
        MyInfoActivity info = open(main, MyInfoActivity.class);
        assertEquals(NEW_USER, text(info, R.id.myinfo_phone));
        // Each tap of sure with a choice missing shows the next message at once, in the order
        // health certificate, head, gender, trading area.
        click(info, R.id.myinfo_sure_btn);
        assertEquals("请选择有无健康证！", ShadowToast.getTextOfLatestToast());
        click(info, R.id.myinfo_healthauth_layout);
        pick(0);
        click(info, R.id.myinfo_select_img_btn);
        popup(R.id.btn_pick_photo).performClick();
        // A pick whose Uri has no path leaves the head unset, so the next save still asks for a
        // head.
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK, picked(null));
        click(info, R.id.myinfo_sure_btn);
        assertEquals("请选择头像！", ShadowToast.getTextOfLatestToast());
        click(info, R.id.myinfo_select_img_btn);
        popup(R.id.btn_pick_photo).performClick();
        Intent album = nextStarted(info);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, picked(png(new File(info.getCacheDir(), "head.png"))));
        // USER_IMG takes the uploaded path only when the upload answer arrives, so this waits for
        // the server before the next save.
        waitFor(() -> MainConfig.USER_IMG.startsWith("head/"));
        click(info, R.id.myinfo_sure_btn);
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        click(info, R.id.myinfo_gender_layout);
        pick(1);
        click(info, R.id.myinfo_sure_btn);
        assertEquals("请选择所在商圈！", ShadowToast.getTextOfLatestToast());
        chooseArea(info, 2, "3");
        click(info, R.id.myinfo_sure_btn);
        // Saving goes through the server, so the toast is awaited, and the screen then finishes.
        toast("保存成功!");
        assertTrue(info.isFinishing());
        MyInfoActivity again = myInfo(NEW_USER);
        // Logging in again shows that the server now reports the profile as done, so the main
        // screen no longer starts the info screen by itself.
        assertEquals("0", MainConfig.SHOW_INFO);
        assertEquals("女", text(again, R.id.myinfo_gender));
        assertEquals("有", text(again, R.id.myinfo_healthauth_tv));
        assertEquals("已填写", text(again, R.id.myinfo_tradingarea_tv));
    }

    @Test
    public void editedFieldsAreSavedAndShownOnReturn() {
        MyInfoActivity info = myInfo(USER);
        assertEquals("175cm", text(info, R.id.myinfo_height));
        click(info, R.id.myinfo_height_layout);
        MyInfoEditActivity edit = open(info, MyInfoEditActivity.class);
        // The editor is prefilled with the bare number, and the info screen adds the unit, as in
        // 175 and 175cm.
        assertEquals("175", text(edit, R.id.myinfo_edit_height));
        type(edit, R.id.myinfo_edit_height, "180");
        click(edit, R.id.myinfo_edit_save);
        toast("保存成功！");
        back(info, edit);
        assertEquals("180cm", text(info, R.id.myinfo_height));
        click(info, R.id.myinfo_weight_layout);
        edit = open(info, MyInfoEditActivity.class);
        type(edit, R.id.myinfo_edit_weight, "65");
        click(edit, R.id.myinfo_edit_save);
        // No toast is awaited here; the editor finishing after the server answer is the signal
        // instead.
        waitFor(edit::isFinishing);
        back(info, edit);
        // Gender, certificate and area are changed on the info screen itself; reloading after a
        // fresh login proves the server kept them.
        click(info, R.id.myinfo_gender_layout);
        pick(1);
        click(info, R.id.myinfo_healthauth_layout);
        pick(1);
        chooseArea(info, 0, "2");
        MyInfoActivity again = myInfo(USER);
        assertEquals("180cm", text(again, R.id.myinfo_height));
        assertEquals("65kg", text(again, R.id.myinfo_weight));
        assertEquals("女", text(again, R.id.myinfo_gender));
        assertEquals("无", text(again, R.id.myinfo_healthauth_tv));
        click(again, R.id.myinfo_tradingarea_layout);
        // The saved area reaches the selector as its "ids" extra.
        assertEquals("2", nextStarted(again).getStringExtra("ids"));
    }

    @Test
    public void nameMustBeGivenAndAtMostSix() {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_name_layout);
        MyInfoEditActivity edit = open(info, MyInfoEditActivity.class);
        EditText name = edit.findViewById(R.id.myinfo_edit_name);
        // An empty name is rejected locally with an error on the field, and nothing is sent.
        type(edit, R.id.myinfo_edit_name, "");
        click(edit, R.id.myinfo_edit_save);
        assertEquals("请输入姓名.", name.getError().toString());
        type(edit, R.id.myinfo_edit_name, "一二三四五六七");
        // A seven-character name makes the counter read 7, one over the limit of six.
        assertEquals("7", text(edit, R.id.toast_tv));
        click(edit, R.id.myinfo_edit_save);
        assertEquals("姓名太长.", name.getError().toString());
        // Neither invalid name closes the editor.
        assertFalse(edit.isFinishing());
    }

    /** After a head change the next editor's return still reloads the whole profile. */
    @Test
    public void headImageByCameraIsUploadedAndKept() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyInfoActivity info = myInfo(USER);
        // The seeded user's head path before any change.
        assertEquals("head/1.png", MainConfig.USER_IMG);
        click(info, R.id.myinfo_select_img_btn);
        popup(R.id.btn_take_photo).performClick();
        started = nextStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The capture intent carries an output Uri issued by Media; the test writes the photo to
        // the path registered for that Uri's index, as a camera would.
        Uri out = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(Media.files.get(Integer.parseInt(out.getLastPathSegment()))));
        // The result carries no data, so the upload that follows can only come from the file at
        // the output path.
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> MainConfig.USER_IMG.startsWith("head/1/"));
        String head = MainConfig.USER_IMG;
        click(info, R.id.myinfo_name_layout);
        MyInfoEditActivity edit = open(info, MyInfoEditActivity.class);
        // The editor is prefilled with the seeded name.
        assertEquals("张三", text(edit, R.id.myinfo_edit_name));
        type(edit, R.id.myinfo_edit_name, "李四");
        click(edit, R.id.myinfo_edit_save);
        waitFor(edit::isFinishing);
        back(info, edit);
        waitFor(() -> text(info, R.id.myinfo_name).equals("李四"));
        // The head path from the upload survives the reload the editor's return triggers.
        assertEquals(head, MainConfig.USER_IMG);
    }

    @Test
    public void certificationChecksThenMarksUserAndFillsBirthday() {
        MyInfoActivity info = myInfo(NEW_USER);
        // A first-time user starts out uncertified.
        assertEquals("未认证", text(info, R.id.myinfo_auth));
        click(info, R.id.myinfo_auth_layout);
        MyInfoEditActivity edit = open(info, MyInfoEditActivity.class);
        EditText name = edit.findViewById(R.id.myinfo_edit_name_again), id = edit.findViewById(R.id.myinfo_edit_ID_card);
        click(edit, R.id.person_auth_btn);
        assertEquals("请输入姓名.", name.getError().toString());
        type(edit, R.id.myinfo_edit_name_again, "王五");
        click(edit, R.id.person_auth_btn);
        assertEquals("请输入身份证号.", id.getError().toString());
        // A ten-digit number passes the empty check but fails the format check, which reports by
        // toast and keeps the editor open.
        type(edit, R.id.myinfo_edit_ID_card, "1101011990");
        click(edit, R.id.person_auth_btn);
        toast("身份证号码格式不正确");
        assertFalse(edit.isFinishing());
        type(edit, R.id.myinfo_edit_ID_card, "110101199511204321");
        click(edit, R.id.person_auth_btn);
        toast("保存成功！");
        // The certified flag is set in MainConfig as soon as the save toast shows.
        assertEquals("1", MainConfig.ISPERSONALAUTH);
        back(info, edit);
        // The birthday equals digits seven to fourteen of the accepted number, 19951120, and is
        // shown right after back, before any reload.
        assertEquals("1995-11-20", text(info, R.id.myinfo_birth));
        // Name and certified label are awaited because they come from the reload.
        waitFor(() -> text(info, R.id.myinfo_auth).equals("已认证") && text(info, R.id.myinfo_name).equals("王五"));
    }

    /** The server's birthday is shown; a user whose ID card number is null still loads. */
    @Test
    public void birthdayIsTheServersAndANullIdCardIsSkipped() throws JSONException {
        // Row 1 of the seeded users; the test edits the row StubServer.rows returns and expects
        // the next profile load to reflect the change.
        JSONObject user = StubServer.rows("users").get(1);
        user.put("icardcode", JSONObject.NULL);
        // With no birthday and a null ID code, the birth field is empty and the screen still
        // loads.
        assertEquals("", text(myInfo(NEW_USER), R.id.myinfo_birth));
        user.put("birthday", "1992-05-06");
        // A birthday stored on the server is shown exactly as given.
        assertEquals("1992-05-06", text(myInfo(NEW_USER), R.id.myinfo_birth));
    }

    @Test
    public void resumePhotosAreAddedTickedAndDeleted() throws IOException {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_photo_layout);
        EditImage_Activity photos = open(info, EditImage_Activity.class);
        GridView grid = photos.findViewById(R.id.myinfo_edit_photo_parent_layout);
        // The seeded user starts with two photos.
        assertEquals(2, grid.getAdapter().getCount());
        click(photos, R.id.myinfo_edit_photoe_send_btn);
        popup(R.id.btn_pick_photo).performClick();
        Intent pick = nextStarted(photos);
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, picked(png(new File(photos.getCacheDir(), "p.png"))));
        toast("保存成功！");
        // The album pick is uploaded at once, and after the toast the grid holds three.
        assertEquals(3, grid.getAdapter().getCount());
        click(photos, R.id.editimage_edit_tv);
        // Edit mode relabels the send button as a delete confirmation.
        assertEquals("确认删除", text(photos, R.id.myinfo_edit_photoe_send_btn));
        // A cell view is built fresh from the adapter and tapped to tick the first photo.
        grid.getAdapter().getView(0, null, grid).performClick();
        click(photos, R.id.myinfo_edit_photoe_send_btn);
        toast("操作成功！");
        assertEquals(2, grid.getAdapter().getCount());
        click(photos, R.id.editimage_edit_tv);
        TextView editText = photos.findViewById(R.id.editimage_edit_tv);
        // Leaving edit mode restores the label and a fully opaque text colour, alpha 255.
        assertEquals("编辑", editText.getText().toString());
        assertEquals(255, Color.alpha(editText.getCurrentTextColor()));
        click(photos, R.id.last_step_btn);
        back(info, photos);
        // Each try taps the photo row again and reads the newly started intent, retrying until the
        // reload shows the second seeded photo plus the uploaded one.
        waitFor(() -> {
            click(info, R.id.myinfo_photo_layout);
            String images = shadowOf(info).getNextStartedActivity().getStringExtra("images");
            return images.matches("photo/1/2.png,photo/1/u\\d+.png");
        });
    }

    @Test
    public void confirmingADeleteWithNoPhotosGoesOn() {
        MyInfoActivity info = myInfo(NEW_USER);
        click(info, R.id.myinfo_photo_layout);
        EditImage_Activity photos = open(info, EditImage_Activity.class);
        click(photos, R.id.editimage_edit_tv);
        // Confirming with nothing ticked and no photos still reports success and leaves the screen
        // open.
        click(photos, R.id.myinfo_edit_photoe_send_btn);
        toast("操作成功！");
        GridView grid = photos.findViewById(R.id.myinfo_edit_photo_parent_layout);
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(photos.isFinishing());
    }

    @Test
    public void photoUploadFailureIsShown() throws IOException {
        // Built without a parent or login, since only the upload call matters here.
        EditImage_Activity photos = Robolectric.buildActivity(EditImage_Activity.class).setup().get();
        click(photos, R.id.myinfo_edit_photoe_send_btn);
        popup(R.id.btn_pick_photo).performClick();
        Intent pick = nextStarted(photos);
        // Stopping the server after the picker starts but before the result makes the upload
        // request fail.
        StubServer.stop();
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, picked(png(new File(photos.getCacheDir(), "f.png"))));
        toast("请求失败！");
        // The progress overlay is hidden again after the failure.
        assertEquals(View.GONE, photos.findViewById(R.id.editimage_getdataprogress_layout).getVisibility());
    }

    @Test
    public void voiceIsRecordedPlayedAndSavedToProfile() throws IOException {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_voice_layout);
        MyInfoAudioEditActivity voice = open(info, MyInfoAudioEditActivity.class);
        TextView button = voice.findViewById(R.id.record_voice_button);
        // A long press starts recording and relabels the button.
        button.performLongClick();
        assertEquals("正在录音，松开保存", button.getText().toString());
        recordedFor(voice, 3);
        // The elapsed time is shown as two-digit seconds, so three seconds after the backdated
        // start it reads 03.
        waitFor(() -> text(voice, R.id.record_time_text).equals("03"));
        // Lifting inside the button, at y 10, keeps the clip.
        release(button, 10);
        assertEquals("按住说话开始录音", button.getText().toString());
        // Writes a file at the path the app recorded to, so playback and upload have a file to
        // use.
        png(new File((String) ReflectionHelpers.getField(voice, "mCurrentVoiceFilePath")));
        // The shadow player reports a 3000 ms duration for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(voice, R.id.media_control_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms of playback the position shows as whole seconds: 1500 ms gives 00:01 and
        // 3000 ms gives 00:03.
        assertEquals("00:01/00:03", text(voice, R.id.playback_time_text));
        click(voice, R.id.myinfo_edit_save);
        toast("保存成功！");
        back(info, voice);
        waitFor(() -> {
            click(info, R.id.myinfo_voice_layout);
            // The saved audio comes back as a full URL under the server's Uploads folder.
            return shadowOf(info).getNextStartedActivity().getStringExtra("audio").matches("http://127.0.0.1:\\d+/Uploads/audio/1/u\\d+.amr");
        });
    }

    /** The recording started that many seconds ago (the app times it by the wall clock). */
    private static void recordedFor(Activity voice, int seconds) {
        // The multiplication is done in long, so 30 seconds moves the start back 30000 ms.
        ReflectionHelpers.setField(voice, "mRecordStartTime", System.currentTimeMillis() - seconds * 1000L);
    }

    private static void release(TextView button, int y) {
        // A move and then an up at the same y; y 10 lies inside the button and -300 lies far above
        // it, which the recording tests use to cancel.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * At 30 s a clip is completed on its own and lifting the finger after keeps it, under 2 s it is
     * dropped, and sliding out or a cancelled touch cancels it.
     */
    @Test
    public void recordingTimeRules() {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_voice_layout);
        MyInfoAudioEditActivity voice = open(info, MyInfoAudioEditActivity.class);
        TextView button = voice.findViewById(R.id.record_voice_button);
        click(voice, R.id.media_control_btn);
        // Playing before anything is recorded only reports that there is no audio file.
        assertEquals("没有音频文件", ShadowToast.getTextOfLatestToast());
        button.performLongClick();
        // One idle lets the recording's timer start ticking before the start is backdated.
        shadowOf(Looper.getMainLooper()).idle();
        recordedFor(voice, 30);
        // At 30 seconds the app stops recording on its own, resets the label and hides the dialog.
        toast("录音时间请限制在30s内");
        assertEquals("按住说话开始录音", button.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        release(button, 10);
        ShadowToast.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        click(voice, R.id.media_control_btn);
        // No toast when playing means the 30 s clip was kept.
        assertEquals(0, ShadowToast.shownToastCount());
        button.performLongClick();
        recordedFor(voice, 1);
        release(button, 10);
        // A one-second take is dropped with a too-short message.
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        button.performLongClick();
        recordedFor(voice, 5);
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -300, 0));
        // Sliding far above the button switches both the button and the dialog to the cancel
        // wording.
        assertEquals("正在录音，松开取消", button.getText().toString());
        assertEquals("松开手指，取消保存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
        release(button, -300);
        ShadowToast.reset();
        click(voice, R.id.media_control_btn);
        // After the dropped and cancelled takes, playing reports no file, so the earlier 30 s clip
        // no longer counts.
        assertEquals("没有音频文件", ShadowToast.getTextOfLatestToast());
        button.performLongClick();
        recordedFor(voice, 5);
        // A cancelled touch ends recording like a release outside the button.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals("按住说话开始录音", button.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        click(voice, R.id.media_control_btn);
        assertEquals("没有音频文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoIsRecordedSavedAndThereOnReturn() throws IOException {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_video_layout);
        MyInfoVidoEditActivity video = open(info, MyInfoVidoEditActivity.class);
        click(video, R.id.video_upload_view);
        // The popup's first button serves as the video capture choice here.
        assertEquals("拍摄视频", ((TextView) popup(R.id.btn_pick_photo)).getText().toString());
        popup(R.id.btn_pick_photo).performClick();
        Intent capture = nextStarted(video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture intent asks the camera to limit clips to 30 seconds.
        assertEquals(30, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File clip = new File(video.getCacheDir(), "v.mp4");
        // 64 zero bytes give the upload an existing, non-empty file.
        Files.write(clip.toPath(), new byte[64]);
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK, picked(clip));
        click(video, R.id.myinfo_edit_save);
        toast("保存成功！");
        back(info, video);
        // Retries until the reloaded profile passes the uploaded clip as the "vcr" extra.
        waitFor(() -> {
            click(info, R.id.myinfo_video_layout);
            return shadowOf(info).getNextStartedActivity().getStringExtra("vcr").matches("video/1/u\\d+.mp4");
        });
        click(info, R.id.myinfo_video_layout);
        MyInfoVidoEditActivity again = open(info, MyInfoVidoEditActivity.class);
        click(again, R.id.video_upload_view);
        // A stored clip starts playing when its view is tapped on a later visit.
        assertTrue(((VideoUploadView) again.findViewById(R.id.video_upload_view)).isPlaying());
    }

    /** A pick with no file path (a documents or cloud provider) is passed over, and a failed upload says so. */
    @Test
    public void videoWithoutPathIsPassedOverAndFailedUploadIsShown() throws IOException {
        MyInfoActivity info = myInfo(USER);
        click(info, R.id.myinfo_video_layout);
        MyInfoVidoEditActivity video = open(info, MyInfoVidoEditActivity.class);
        click(video, R.id.video_upload_view);
        popup(R.id.btn_take_photo).performClick();
        // Registers a null path directly so the returned Uri's query yields no file.
        Media.files.add(null);
        Uri noPath = Uri.parse("content://media/external/file/" + (Media.files.size() - 1));
        // The pick with no path is passed over without failing, and the next pick proceeds
        // normally.
        shadowOf(video).receiveResult(nextStarted(video), Activity.RESULT_OK, new Intent().setData(noPath));
        click(video, R.id.video_upload_view);
        popup(R.id.btn_take_photo).performClick();
        File clip = new File(video.getCacheDir(), "v.mp4");
        Files.write(clip.toPath(), new byte[64]);
        shadowOf(video).receiveResult(nextStarted(video), Activity.RESULT_OK, picked(clip));
        // The server stops after the clip is picked, so only the save request fails.
        StubServer.stop();
        click(video, R.id.myinfo_edit_save);
        toast("提交失败，请重试！");
        // On the failed save the editor stays open, so the user can retry.
        assertFalse(video.isFinishing());
    }
}
