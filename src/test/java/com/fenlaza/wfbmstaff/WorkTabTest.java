/*
 * Exercises the work tab, its filters and map mode, choosing a place, shop search, shop detail and
 * the sign-ups tab through Robolectric, on top of ServerTest, which supplies loginToMain, click,
 * type, waitFor and nextStarted. The private helpers set a GPS fix and geocoder answers, wait on
 * exact list row counts or on counted log lines, and replay gestures such as a pull, a scroll to
 * the end, a popup pick or a picker turn. Each test logs in, waits for the start's list answers,
 * acts, then checks text, visibility, toasts and the intents started. MainConfig coordinates are
 * static, so they are reset before each test.
 */
package com.fenlaza.wfbmstaff;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.fenlaza.wfbmstaff.dialog.NotAuthDailog;
import com.fenlaza.wfbmstaff.ui.EntDetailActivity;
import com.fenlaza.wfbmstaff.ui.ImageView_Activity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.MapActivity;
import com.fenlaza.wfbmstaff.ui.SearchLocation_Activity;
import com.fenlaza.wfbmstaff.ui.Search_Activity;
import com.fenlaza.wfbmstaff.ui.SelectCityActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Work tab, filters, map mode, choosing a place, shop search, shop detail, sign-ups tab (J7-J12, J19, J20, J44, J45). */
public class WorkTabTest extends ServerTest {
    /**
     * Log prefixes the screens write under tag "tag" once per handled server answer; answers()
     * counts the lines that start with them.
     */
    private static final String WORK = "loginActivity onresponse  result", SEARCH = "Search_Activity onresponse  result";

    /** No fix left from an earlier test; a touch screen, as on a phone. */
    @Before
    public void noFixYet() {
        // MainConfig coordinates are static and outlive any activity; without zeroing, a fix from
        // an earlier test would look like a fix here, while the no-fix test expects -1.
        MainConfig.latitude = MainConfig.longitude = 0;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Builds a Chinese-locale address; LocationClient copies admin area, locality, thoroughfare
     * and sub-thoroughfare into province, city, street and number, which is how the work tab comes
     * to show "北京市,北京市,中关村大街1号".
     */
    private static Address place(double lat, double lng, String city, String name) {
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAdminArea(city);
        a.setLocality(city);
        a.setThoroughfare("中关村大街");
        a.setSubThoroughfare("1号");
        a.setFeatureName(name);
        a.setAddressLine(0, city + name);
        return a;
    }

    /** A GPS fix at 中关村 and its address, where the location stand-in reads them. */
    private static void locate() {
        // A last known GPS location makes LocationClient report a GPS fix, since it tries GPS
        // before the network provider.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.983);
        l.setLongitude(116.316);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // The geocoder answers with the same point, so the fix carries a full address.
        geocoder(place(39.983, 116.316, "北京市", "中关村"));
    }

    private static void geocoder(Address... found) {
        // Called with no arguments, the geocoder returns an empty list, which the place search
        // treats as no match.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(asList(found));
    }

    /** Waits until the list shows that many rows (besides its header and footer). */
    private static ListView loaded(View root, int rows) {
        ListView lv = (ListView) root.findViewById(R.id.frag_work_listview);
        // The adapter counts the header and footer too, so 10 rows mean a count of 12; the exact
        // match keeps a stale page from passing.
        waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 2);
        return lv;
    }

    /** The work tab once both list answers of the start (before and after the location) are in. */
    private static View work(MainActivity main) {
        // Waits for the second answer: one comes from the start without a fix, one after the
        // location attempt.
        answers(WORK, 2);
        return main.getSupportFragmentManager().findFragmentById(R.id.work_fragment).getView();
    }

    private static View alterPos(MainActivity main) {
        // Switches to the sign-ups tab and returns its fragment's view.
        click(main, R.id.main_alterpos_layout);
        return main.getSupportFragmentManager().findFragmentById(R.id.alterpos_fragment).getView();
    }

    /** Pulls the list for the fix (the start's first answer may arrive after the fix's one). */
    private static ListView located(View work) {
        // The pull forces a reload with the fix, and waiting for exactly the third answer makes
        // sure the rows come from that request, whichever order the first two arrived in.
        ListView lv = loaded(work, 10);
        pull(lv);
        answers(WORK, 3);
        return lv;
    }

    /** A view of an activity or inside a view. */
    private static View find(Object in, int id) {
        // Takes Object so the same lookup serves activities and row views.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static boolean shown(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    private static View row(ListView lv, int i) {
        // i + 1 skips the header; a null convertView builds a fresh row from the adapter's current
        // data.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        // Subtracting 2 leaves out the header and footer, so only data rows are read.
        for (int i = 0; i < lv.getAdapter().getCount() - 2; i++) l.add(text(row(lv, i), R.id.frag_work_item_name_tv));
        return l;
    }

    private static Intent forResult(Activity a) {
        // Takes the next intent started for a result off the queue, so each call returns a
        // different intent.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void pick(int position) {
        // Popup menus are found as the application's latest popup window; position 0 is the entry
        // that clears the filter.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.popwindow_lv)).performItemClick(null, position, 0);
    }

    private static void turn(Dialog d, int pickerId, int value) {
        NumberPicker p = (NumberPicker) d.findViewById(pickerId);
        // Calls the picker's listener directly with the new value; the old value of 0 is not read
        // by these checks.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, value);
    }

    private static void enter(Activity a, String text) {
        // Types the text, gives the field focus and sends an ENTER key-down, which the search
        // screens take as submitting it.
        type(a, R.id.search_input_et, text);
        View et = a.findViewById(R.id.search_input_et);
        shadowOf(a).setCurrentFocus(et);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits until the screen has handled n server answers, counted by its log line. */
    private static void answers(String log, long n) {
        // The count is cumulative for the whole test and must match exactly, so a caller has to
        // pass the running total, e.g. 3 after a third answer.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith(log)).count() == n);
    }

    /** What the list hears when the user scrolls it to its end and lets go. */
    private static void more(ListView lv) {
        ((ReFlashListView) lv).onScroll(lv, lv.getCount() - 3, 3, lv.getCount());
        ((ReFlashListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * A down at y 0, then a move and an up at y 2000, is a long downward drag that the list reads
     * as pull to refresh.
     */
    private static void pull(ListView lv) {
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so only the
        // action and y change between the three events.
        for (int i = 0; i < 3; i++) lv.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, i == 0 ? 0 : 2000, 0));
    }

    /** The list for the fix with price, times, stars, distance and the badge; paging, pull to refresh, a shop, reload after it. */
    @Test
    public void browseNearbyWorkPagesAndOpensShop() {
        locate();
        MainActivity main = loginToMain(USER);
        View work = work(main);
        ListView lv = located(work);
        // Province, city, and street with number, from the geocoded fix.
        assertEquals("北京市,北京市,中关村大街1号", text(work, R.id.frag_work_position_text));
        View first = row(lv, 0);
        assertEquals("好再来快餐", text(first, R.id.frag_work_item_name_tv));
        assertEquals("21元/小时", text(first, R.id.frag_work_item_price_tv));
        assertEquals("08:00~16:00 ", text(first, R.id.frag_work_item_worktime_tv));
        assertEquals("距您0.00KM", text(first, R.id.frag_work_item_distance_tv));
        assertEquals(3f, ((RatingBar) first.findViewById(R.id.frag_work_item_ratingbar)).getRating(), 0);
        // The message badge is filled by its own request, so it is awaited separately.
        waitFor(() -> shown(work, R.id.membercenter_message_num_tv));
        assertEquals("2", text(work, R.id.membercenter_message_num_tv));

        // The first page has 10 rows; reaching the end adds 2 more, and the next end reached
        // toasts that there is nothing more.
        more(lv);
        loaded(work, 12);
        more(lv);
        assertEquals("没有更多信息！", ShadowToast.getTextOfLatestToast());
        // A pull reloads from the first page, back to 10 rows.
        pull(lv);
        loaded(work, 10);

        // Position 1 is the first data row, after the header.
        lv.performItemClick(null, 1, 0);
        Intent detail = forResult(main);
        assertEquals("6", detail.getStringExtra("id"));
        assertEquals("0", detail.getStringExtra("worktype"));
        // Loads page two again so the list is at 12, then the detail's RESULT_OK sends it back to
        // the 10 rows of page one.
        more(lv);
        loaded(work, 12);
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        loaded(work, 10);
    }

    /** No fix: the toast, -1 coordinates (the server then uses the user's own place), and the bar still opens the search. */
    @Test
    public void failedLocationToastsAndPositionBarStillWorks() {
        // With no fix set, LocationClient reports TypeCriteriaException and the app falls back to
        // -1 coordinates.
        MainActivity main = loginToMain(USER);
        loaded(work(main), 10);
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, MainConfig.latitude, 0);
        click(main, R.id.frag_work_getposition_layout);
        Intent it = nextStarted(main);
        assertEquals(SearchLocation_Activity.class.getName(), it.getComponent().getClassName());
        // No fix means no city is handed to the place search.
        assertNull(it.getStringExtra("city"));
    }

    /** Work type, distance, time, term and dates reach the server; each first entry clears its filter. */
    @Test
    public void filtersChangeRequestAndList() {
        MainActivity main = loginToMain(USER);
        View work = work(main);
        loaded(work, 10);
        click(main, R.id.work_select_worktype);
        // Entry 2 of the work-type menu narrows the list to two shops and labels the filter.
        pick(2);
        assertEquals(asList("金鼎烤鸭店", "云南过桥米线"), names(loaded(work, 2)));
        assertEquals("厨师", text(work, R.id.work_select_worktype_tv));
        click(main, R.id.work_select_distance);
        // Work type and distance together match nothing, so the no-data layout shows.
        pick(1);
        waitFor(() -> shown(work, R.id.frag_work_selectnodata_layout));
        click(main, R.id.work_select_worktype);
        // Clearing the work type keeps the distance filter, hence a different pair of shops.
        pick(0);
        assertEquals("选择工种", text(work, R.id.work_select_worktype_tv));
        assertEquals(asList("老北京炸酱面馆", "东来顺涮肉"), names(loaded(work, 2)));
        click(main, R.id.work_select_distance);
        pick(0);
        loaded(work, 10);

        click(main, R.id.work_select_time);
        Dialog time = ShadowDialog.getLatestDialog();
        // The values go straight to the picker listeners.
        turn(time, R.id.selecttime_starttime_picker, 19);
        turn(time, R.id.selecttime_endtime_picker, 28);
        time.findViewById(R.id.sure_btn).performClick();
        assertEquals(asList("老北京炸酱面馆", "东来顺涮肉", "鲜果时光"), names(loaded(work, 3)));
        // Confirming the time dialog again without turning any picker brings back all 10 rows.
        click(main, R.id.work_select_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        loaded(work, 10);

        click(main, R.id.frag_work_longshot_layout);
        // Choosing short-term work relabels the time filter as a date filter and shows day prices.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.longshotpopwindow_shot_btn).performClick();
        assertEquals("短期工作", text(work, R.id.frag_work_longshot_tv));
        assertEquals("选择日期", text(work, R.id.work_select_time_tv));
        View first = row(loaded(work, 6), 0);
        assertEquals("150元/天", text(first, R.id.frag_work_item_price_tv));
        LocalDate d = LocalDate.now(), from = d.plusDays(2);
        // Dates are relative to today; LocalDate prints as yyyy-MM-dd, so the first row spans
        // tomorrow to three days ahead, joined by "~" with a trailing space.
        assertEquals(d.plusDays(1) + "~" + d.plusDays(3) + " ", text(first, R.id.frag_work_item_worktime_tv));
        click(main, R.id.work_select_time);
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.selectdate_start_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so the 1-based month is lowered by one.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker must close before the date dialog is confirmed.
        waitFor(() -> !picker.isShowing());
        dates.findViewById(R.id.sure_btn).performClick();
        assertEquals(asList("川味小厨", "麻辣香锅", "西北面食坊"), names(loaded(work, 3)));
    }

    @Test
    public void mapModeShowsListedShopsAsMarkers() {
        MainActivity main = loginToMain(USER);
        View work = work(main);
        assertEquals(asList("老北京炸酱面馆", "东来顺涮肉", "金鼎烤鸭店"), names(loaded(work, 10)).subList(0, 3));
        click(main, R.id.work_select_mode);
        // Entry 1 of the mode menu swaps the list for the map.
        pick(1);
        assertTrue(shown(work, R.id.frag_work_map_view));
        BaiduMap map = ((MapView) work.findViewById(R.id.frag_work_map_view)).getMap();
        // Marker 9 existing means all ten listed shops have been placed.
        waitFor(() -> map.tapMarker(9));
        HashSet<String> marked = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            map.tapMarker(i);
            // Each tap starts the shop detail, and its id is collected in a set because marker
            // order need not follow the list.
            marked.add(forResult(main).getStringExtra("id"));
        }
        // There is no eleventh marker, so the map holds exactly the ten listed shops.
        assertFalse(map.tapMarker(10));
        assertEquals(new HashSet<>(asList("1", "10", "2", "3", "7", "12", "11", "4", "5", "9")), marked);
    }

    /** Keyword search (no match, then a match from history), another city, and the chosen place back on the work tab. */
    @Test
    public void chooseLocationReloadsWorkForIt() {
        locate();
        MainActivity main = loginToMain(USER);
        View work = work(main);
        located(work);
        click(main, R.id.frag_work_getposition_layout);
        Intent it = forResult(main);
        // The city of the fix goes with the place search.
        assertEquals("北京市", it.getStringExtra("city"));
        SearchLocation_Activity search = Robolectric.buildActivity(SearchLocation_Activity.class, it).setup().get();
        // An empty history hides its clear button.
        assertFalse(shown(search, R.id.search_history_clear_tv));
        geocoder();
        enter(search, "外滩");
        waitFor(() -> shown(search, R.id.search_nodata_layout));
        assertEquals("无法搜索到该地址！", ShadowToast.getTextOfLatestToast());

        click(search, R.id.search_city_tv);
        Intent cities = forResult(search);
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, cities).setup().get();
        ListView cityList = (ListView) select.findViewById(R.id.selectcity_listview);
        String city = (String) cityList.getAdapter().getItem(1);
        cityList.performItemClick(null, 1, 0);
        // The city picker's result is handed back by hand, as Robolectric does not return it on
        // its own.
        shadowOf(search).receiveResult(cities, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(city, text(search, R.id.search_city_tv));

        geocoder(place(31.24, 121.49, city, "外滩"));
        // An empty entry leaves the history on screen; it holds the earlier "外滩" search.
        enter(search, "");
        ListView history = (ListView) search.findViewById(R.id.search_history_listview);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the history entry searches again, now with the geocoder answering in the chosen
        // city.
        history.performItemClick(null, 0, 0);
        ListView found = (ListView) search.findViewById(R.id.searchlocation_listview);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        found.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // The chosen place goes back to the main screen, which sets the coordinates and city and
        // reloads the list.
        shadowOf(main).receiveResult(it, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("上海市外滩", text(work, R.id.frag_work_position_text));
        assertEquals(121.49, MainConfig.longitude, 1e-9);
        assertEquals("南翔小笼馆", text(row(loaded(work, 1), 0), R.id.frag_work_item_name_tv));
        assertEquals("上海市", MainConfig.CITYNAME);
        // The history was kept across the search, and clearing it empties the adapter.
        click(search, R.id.search_history_clear_tv);
        assertEquals(0, history.getAdapter().getCount());
    }

    /** No match, a shop by name, the cleared field staying on history, a shop from history. */
    @Test
    public void searchShopsByNameOpensShop() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.rcktop_search_btn);
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class, nextStarted(main)).setup().get();
        type(search, R.id.search_input_et, "没有这家");
        // Typing alone triggers a search answer.
        answers(SEARCH, 1);
        assertTrue(shown(search, R.id.search_nodata_layout));
        enter(search, "烤鸭");
        // Typing and pressing ENTER together bring two more answers, making 3 in all.
        answers(SEARCH, 3);
        ListView found = (ListView) search.findViewById(R.id.search_show_listview);
        assertEquals(1, found.getAdapter().getCount());
        // Clearing the field shows the one saved search and triggers a fourth answer.
        click(search, R.id.search_clear_img);
        ListView history = (ListView) search.findViewById(R.id.search_history_listview);
        assertEquals(1, history.getAdapter().getCount());
        answers(SEARCH, 4);
        assertTrue(shown(search, R.id.search_history_layout));
        assertFalse(shown(search, R.id.search_nodata_layout));
        history.performItemClick(null, 0, 0);
        // Tapping the history entry brings two more answers, and its match is at position 0.
        answers(SEARCH, 6);
        found.performItemClick(null, 0, 0);
        Intent detail = nextStarted(search);
        assertEquals(EntDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        // Opening a shop also finishes the search screen.
        assertTrue(search.isFinishing());
        click(search, R.id.search_history_clear_tv);
        assertFalse(shown(search, R.id.search_history_clear_tv));
    }

    /** Shop, photo full screen, job needs, its place with the distance from the user, and applying. */
    @Test
    public void shopDetailShowsShopPhotosPlaceAndApplies() {
        locate();
        MainActivity main = loginToMain(USER);
        // Position 2 is the second data row of the list for the fix.
        located(work(main)).performItemClick(null, 2, 0);
        EntDetailActivity detail = Robolectric.buildActivity(EntDetailActivity.class, forResult(main)).setup().get();
        waitFor(() -> text(detail, R.id.entdetail_name_tv).equals("鲜果时光"));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.entdetail_jobdemand_layout)).getChildCount());
        assertTrue(shown(detail, R.id.entdetail_nocommend_tv));

        ViewGroup photos = (ViewGroup) detail.findViewById(R.id.entdetail_photo_layout);
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent photo = nextStarted(detail);
        assertEquals("store/9_1.png", photo.getStringExtra("url"));
        ImageView_Activity image = Robolectric.buildActivity(ImageView_Activity.class, photo).setup().get();
        click(image, R.id.imageview_layout);
        assertTrue(image.isFinishing());

        click(detail, R.id.entdetail_address_layout);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, nextStarted(detail)).setup().get();
        assertEquals("鲜果时光", text(map, R.id.storeinfo_storename_tv));
        // Distance from the fix to the shop, with three decimals.
        assertEquals("距您2.050km", text(map, R.id.storeinfo_storedistace_tv));
        click(map, R.id.last_step_btn);
        assertTrue(map.isFinishing());

        click(detail, R.id.entdetail_apply_btn);
        // A successful application disables the button and sets RESULT_OK, which the work tab uses
        // to reload.
        waitFor(() -> !detail.findViewById(R.id.entdetail_apply_btn).isEnabled());
        assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已报名", text(detail, R.id.entdetail_apply_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** A shop's reviews; a worker without ID certification who applies gets NotAuthDailog. */
    @Test
    public void uncertifiedWorkerGetsAuthDialog() {
        // NEW_USER has no ID certification, so applying opens NotAuthDailog instead of sending the
        // application.
        MainActivity main = loginToMain(NEW_USER);
        loaded(work(main), 10).performItemClick(null, 1, 0);
        EntDetailActivity detail = Robolectric.buildActivity(EntDetailActivity.class, forResult(main)).setup().get();
        waitFor(() -> text(detail, R.id.entdetail_name_tv).equals("老北京炸酱面馆"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.entdetail_commend_layout)).getChildCount());
        click(detail, R.id.entdetail_apply_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotAuthDailog);
    }

    /** Both lists by work type (refused rows marked, taken ones left out); an invitation answered reloads the list. */
    @Test
    public void signUpsAndInvitationsByWorkTypeOpenShop() {
        MainActivity main = loginToMain(USER);
        View alter = alterPos(main);
        ListView lv = loaded(alter, 2);
        assertEquals(asList("川味小厨", "金鼎烤鸭店"), names(lv));
        // Only the refused sign-up shows the refused mark.
        assertTrue(shown(row(lv, 0), R.id.frag_work_refuse_layout));
        assertFalse(shown(row(lv, 1), R.id.frag_work_refuse_layout));
        ViewGroup types = (ViewGroup) alter.findViewById(R.id.frag_worktype_parent_layout);
        // Work-type buttons are children of the type bar; child 2 leaves one sign-up, child 4
        // none.
        types.getChildAt(2).findViewById(R.id.worktype_item_btn).performClick();
        assertEquals(asList("金鼎烤鸭店"), names(loaded(alter, 1)));
        types.getChildAt(4).findViewById(R.id.worktype_item_btn).performClick();
        waitFor(() -> shown(alter, R.id.frag_work_nodata_layout));
        assertEquals("您暂时还没有报名的店铺哦，去工作列表报名工作吧！", text(alter, R.id.frag_rck_nodata_text));

        click(main, R.id.frag_alterpos_invited_tv);
        lv = loaded(alter, 2);
        assertEquals(asList("云南过桥米线", "好再来快餐"), names(lv));
        // Position 2 is the second invitation; view_index 1 tells the detail it was opened from
        // the invitations list.
        lv.performItemClick(null, 2, 0);
        Intent it = forResult(main);
        assertEquals("6", it.getStringExtra("id"));
        assertEquals(1, it.getIntExtra("view_index", -1));
        EntDetailActivity detail = Robolectric.buildActivity(EntDetailActivity.class, it).setup().get();
        waitFor(() -> shown(detail, R.id.entdetail_invite_layout));
        click(detail, R.id.entdetail_accept_btn);
        waitFor(() -> !shown(detail, R.id.entdetail_invite_layout));
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        // The detail's result code alone, with no data, makes the tab hide its list and reload.
        shadowOf(main).receiveResult(it, shadowOf(detail).getResultCode(), null);
        assertFalse(shown(alter, R.id.frag_work_listview));
        loaded(alter, 2);
    }

    /** With the server gone, a pulled work list and the sign-ups tab toast and end their loading. */
    @Test
    public void failedLoadsEndLoading() {
        MainActivity main = loginToMain(USER);
        View work = work(main);
        ListView lv = loaded(work, 10);
        // Waiting for the badge means the start's requests have finished before the server stops,
        // so the toast checked below comes from the pull.
        waitFor(() -> shown(work, R.id.membercenter_message_num_tv));
        StubServer.stop();
        pull(lv);
        waitFor(() -> !shown(work, R.id.frag_work_getdataprogress_layout));
        assertTrue(shown(work, R.id.frag_work_nodata_layout));
        assertFalse(shown(lv, R.id.reflash_header_progress));
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes sure the second check sees a toast from the sign-ups tab itself.
        ShadowToast.reset();
        View alter = alterPos(main);
        waitFor(() -> shown(alter, R.id.frag_work_nodata_layout));
        assertFalse(shown(alter, R.id.frag_work_getdataprogress_layout));
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Long press, nothing ticked, one row ticked, cancel, all ticked. */
    @Test
    public void deleteSignUpRecords() {
        MainActivity main = loginToMain(USER);
        View alter = alterPos(main);
        ListView lv = loaded(alter, 2);
        // Long-pressing position 1, the first data row, opens edit mode.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        assertTrue(shown(alter, R.id.frag_hxr_edit_layout));
        // Deleting with nothing ticked only toasts.
        click(main, R.id.frag_hxr_suredel_btn);
        assertEquals("请选择人员！", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(lv, 0).findViewById(R.id.frag_hxr_item_checkbox)).setChecked(true);
        click(main, R.id.frag_hxr_suredel_btn);
        assertEquals(asList("金鼎烤鸭店"), names(loaded(alter, 1)));
        assertFalse(shown(alter, R.id.frag_hxr_edit_layout));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        click(main, R.id.frag_hxr_cancle_btn);
        assertFalse(shown(alter, R.id.frag_hxr_edit_layout));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        // Select all relabels its button to cancel all, and deleting then empties the list.
        click(main, R.id.frag_hxr_selectall_tv);
        assertEquals("取消全选", text(alter, R.id.frag_hxr_selectall_tv));
        click(main, R.id.frag_hxr_suredel_btn);
        waitFor(() -> shown(alter, R.id.frag_work_nodata_layout));
    }
}
