/*
 * Exercises tab 1 of the main screen against the stub server's seeded rows: the user's work by
 * day, each day's plans with type filter, delete, detail and modify, plus publishing a plan and
 * matching shops to it. The helpers read list rows through the adapter past header views, count
 * rows only while a list is visible, and tap entries in the latest popup's list. Others drive the
 * time and date pickers the release screen opens. Most checks wait on list counts or texts,
 * because each filter, day or page change triggers an asynchronous reload.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.dialog.DeleteWorkPlanDailog;
import com.fenlaza.wfbmstaff.dialog.NotAuthDailog;
import com.fenlaza.wfbmstaff.ui.EntDetailActivity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.MatchingEnt_Activity;
import com.fenlaza.wfbmstaff.ui.MyInfoEditActivity;
import com.fenlaza.wfbmstaff.ui.MyWorkDetail_Activity;
import com.fenlaza.wfbmstaff.ui.ReleaseWorkPlanActivity;
import com.fenlaza.wfbmstaff.ui.WorkPlanDetailActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.view.MyViewFlipper;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My work by day, work plans (list, delete, detail, modify, publish) and shop matching (J14-J18). */
public class WorkPlanTest extends ServerTest {
    /**
     * Read once when the class loads, and every expected date is derived from it. For example,
     * Sunday of this week is TODAY plus 7 minus its ISO day value.
     */
    static final LocalDate TODAY = LocalDate.now();


    static PopupWindow popup() {
        // The newest popup the application has shown. Callers rely on the tap just before having
        // opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View row(View root, int list, int i) {
        ListView lv = (ListView) root.findViewById(list);
        // Builds row i's view from the adapter, skipping header views, so index 0 is the first
        // data row. With one header, i = 1 reads adapter position 2.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static int rows(View root, int list) {
        ListView lv = (ListView) root.findViewById(list);
        // Counts data rows only: the adapter count minus headers and footers, so an adapter of 4
        // with one header and one footer gives 2. A list that is not visible counts as 0, so waits
        // on an empty day don't pass on stale adapter contents.
        return lv.getVisibility() == View.VISIBLE ? lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() : 0;
    }

    static void pick(int position) {
        ListView lv = (ListView) popup().getContentView().findViewById(R.id.popwindow_lv);
        // A null view is passed; the item listener still gets the position and id, here the same
        // number.
        lv.performItemClick(null, position, position);
    }

    /** The tab-1 fragment's view, its first load done. */
    static View myWork(MainActivity main) {
        // Selecting the tab starts its first load, which is done once either the list or the
        // no-data layout becomes visible.
        click(main, R.id.main_mywork_layout);
        View f = main.getSupportFragmentManager().findFragmentById(R.id.mywork_fragment).getView();
        waitFor(() -> f.findViewById(R.id.frag_mywork_listview).getVisibility() == View.VISIBLE
                || f.findViewById(R.id.frag_mywork_nodata_layout).getVisibility() == View.VISIBLE);
        return f;
    }

    /** Taps the day cell of the shown week that holds the date. */
    static void day(View f, LocalDate date) {
        // Cells carry their ISO date string (yyyy-MM-dd, as LocalDate.toString gives) as a tag. A
        // date outside the shown week taps nothing.
        MyViewFlipper flipper = (MyViewFlipper) f.findViewById(R.id.mywork_week_flipper);
        LinearLayout week = (LinearLayout) flipper.getCurrentView();
        for (int i = 0; i < 7; i++)
            if (week.getChildAt(i).getTag().equals(date.toString()))
                week.getChildAt(i).performClick();
    }

    /** The plan list of tab 1 for Sunday of this week (both seeded plans fall on it). */
    static View plans(MainActivity main, int count) {
        View f = myWork(main);
        // The bottom button switches the tab to plans, and the first wait covers that load.
        f.findViewById(R.id.mywork_bottom_btn).performClick();
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) > 0);
        // Taps Sunday of this week: a Wednesday (value 3) gives TODAY plus 4, and on Sunday itself
        // the offset is 0. The next wait needs exactly count rows for that day.
        day(f, TODAY.plusDays(7 - TODAY.getDayOfWeek().getValue()));
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) == count);
        return f;
    }

    static ReleaseWorkPlanActivity release(MainActivity main) {
        // The send button on tab 1 starts the release screen, which is then built from the started
        // intent.
        myWork(main).findViewById(R.id.mywork_workplan_bottom_send_btn).performClick();
        return open(ReleaseWorkPlanActivity.class, nextStarted(main));
    }

    static void pickTime(Activity a, int spinner, int index) {
        click(a, spinner);
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) d.findViewById(R.id.selecttime_starttime_picker);
        // setValue does not call the change listener, so the listener is invoked by hand with the
        // new index before confirming. Both spinners' dialogs use the same picker id. In the
        // publish test, index 19 ends up as 09:00 and 28 as 14:00.
        picker.setValue(index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, index);
        d.findViewById(R.id.sure_btn).performClick();
    }

    static void pickDate(Activity a, int layout, LocalDate date) {
        click(a, layout);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence minus one. The wait makes sure the dialog
        // has closed after the positive button before the next step.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing());
    }

    static String toastAfterSubmit(Activity a) {
        // Clears toasts first, so a submit that toasts nothing reads as null rather than the
        // previous check's text.
        ShadowToast.reset();
        click(a, R.id.release_work_nmatch_btn);
        return ShadowToast.getTextOfLatestToast();
    }

    /** J14: long-term work of today, its detail (a reply without data toasts), then short-term work by the chosen day. */
    @Test
    public void myWorkByDayAndTerm() {
        MainActivity main = loginToMain(USER);
        View f = myWork(main);
        // Row 0 is today's long-term work.
        View row = row(f, R.id.frag_mywork_listview, 0);
        assertEquals("老北京炸酱面馆", text(row, R.id.frag_work_item_name_tv));
        assertEquals("25元/小时", text(row, R.id.frag_work_item_price_tv));
        assertEquals("09:00~14:00", text(row, R.id.frag_work_item_worktime_tv));
        ((ListView) f.findViewById(R.id.frag_mywork_listview)).performItemClick(null, 1, 1);
        // The row opened by item position 1 is the one checked above, the header taking position
        // 0. The detail's start date is 30 days back, as seeded.
        MyWorkDetail_Activity detail = open(MyWorkDetail_Activity.class, nextStarted(main));
        waitFor(() -> !text(detail, R.id.mywork_detail_cycle_tv).isEmpty());
        assertEquals("老北京炸酱面馆", text(detail, R.id.mywork_detail_title_tv));
        assertEquals(TODAY.minusDays(30).toString(), text(detail, R.id.mywork_detail_starttime_tv));
        assertEquals("25元/小时", text(detail, R.id.mywork_detail_price_tv));
        assertEquals("一,二,三,四,五,六,日", text(detail, R.id.mywork_detail_cycle_tv));
        assertEquals("09:00~14:00", text(detail, R.id.mywork_detail_timespace_tv));
        // A reply holding only a status object is fed straight into onResponse with request code
        // 1, which toasts the failure text.
        detail.onResponse("{\"status\":{\"succeed\":\"1\"}}", 1);
        assertEquals("获取失败！", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.back_btn);
        assertTrue(detail.isFinishing());

        // The title opens the long/short popup, and its shot button switches the list to
        // short-term work.
        f.findViewById(R.id.frag_mywork_title_layout).performClick();
        popup().getContentView().findViewById(R.id.longshotpopwindow_shot_btn).performClick();
        assertEquals("短期工作", text(f, R.id.frag_mywork_top_title));
        // Short-term rows show a price per day and a date range as work time, yesterday to
        // tomorrow for the seeded row.
        waitFor(() -> rows(f, R.id.frag_mywork_listview) == 1 && text(row(f, R.id.frag_mywork_listview, 0), R.id.frag_work_item_price_tv).equals("160元/天"));
        assertEquals(TODAY.minusDays(1) + "~" + TODAY.plusDays(1), text(row(f, R.id.frag_mywork_listview, 0), R.id.frag_work_item_worktime_tv));
        f.findViewById(R.id.frag_mywork_title_layout).performClick();
        // Reopening the popup shows the short-term button selected, so the choice is kept.
        assertTrue(popup().getContentView().findViewById(R.id.longshotpopwindow_shot_btn).isSelected());
        popup().dismiss();
        // Monday of this week is TODAY minus (ISO value minus 1). The tapped day is Monday when
        // today is Thursday or later, else Sunday, so it is always at least two days from today
        // and outside the seeded yesterday-to-tomorrow range. For example, on a Tuesday (2) Monday
        // is today minus 1, and the tapped day is today plus 5.
        LocalDate monday = TODAY.minusDays(TODAY.getDayOfWeek().getValue() - 1);
        day(f, TODAY.getDayOfWeek().getValue() > 3 ? monday : monday.plusDays(6));
        waitFor(() -> f.findViewById(R.id.frag_mywork_nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无工作", text(f, R.id.frag_mywork_nodata_text));
    }

    /** J15: plans of a day by work type; delete asks first, then the list reloads without the plan. */
    @Test
    public void plansByDayAndTypeAndDelete() {
        View f = plans(loginToMain(USER), 2);
        View row = row(f, R.id.frag_myworkplan_listview, 1);
        // Row 1 is the second seeded plan on Sunday.
        assertEquals("每周六,日", text(row, R.id.workplan_item_cycle_tv));
        assertEquals("17:00-21:00", text(row, R.id.workplan_item_timespace_tv));
        assertEquals("22元/小时", text(row, R.id.workplan_item_price_tv));
        LinearLayout types = (LinearLayout) f.findViewById(R.id.frag_worktype_parent_layout);
        // Child 3 of the type strip filters the day down to one plan, whose type text is checked
        // next.
        types.getChildAt(3).findViewById(R.id.worktype_item_btn).performClick();
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) == 1);
        assertEquals("收银员", text(row(f, R.id.frag_myworkplan_listview, 0), R.id.workplan_item_type_tv));

        row(f, R.id.frag_myworkplan_listview, 0).findViewById(R.id.workplan_delete_btn).performClick();
        // Delete first shows DeleteWorkPlanDailog; cancelling only closes it.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DeleteWorkPlanDailog);
        ask.findViewById(R.id.cancle_btn).performClick();
        assertFalse(ask.isShowing());
        row(f, R.id.frag_myworkplan_listview, 0).findViewById(R.id.workplan_delete_btn).performClick();
        // Confirming deletes the plan, and the reload shows the no-data layout, since the filter's
        // only plan is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitFor(() -> f.findViewById(R.id.frag_mywork_nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无工作计划", text(f, R.id.frag_mywork_nodata_text));
    }

    /** J16: plan detail, modify in edit mode, the change shows in the detail and the list. */
    @Test
    public void planDetailAndModify() {
        MainActivity main = loginToMain(USER);
        View f = plans(main, 2);
        row(f, R.id.frag_myworkplan_listview, 1).findViewById(R.id.workplan_detail_btn).performClick();
        // The intent is kept so the detail's result can be fed back to the main screen at the end.
        Intent toDetail = nextStarted(main);
        WorkPlanDetailActivity detail = open(WorkPlanDetailActivity.class, toDetail);
        waitFor(() -> !text(detail, R.id.workplandetail_price_tv).isEmpty());
        assertEquals("每周六,日", text(detail, R.id.workplandetail_cycle_tv));
        assertEquals("17:00~21:00", text(detail, R.id.workplandetail_timespace_tv));
        // The detail shows the start date with slashes (yyyy/MM/dd).
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(detail, R.id.workplandetail_startdate_tv));

        click(detail, R.id.workplandetail_modify_tv);
        // Modify opens the release screen in edit mode. It has its own title, no no-match button,
        // a relabelled confirm button, and fields prefilled from the plan, including cycle boxes 1
        // and 7 but not 2.
        Intent toModify = nextStarted(detail);
        ReleaseWorkPlanActivity modify = open(ReleaseWorkPlanActivity.class, toModify);
        assertEquals("修改工作计划", text(modify, R.id.release_work_plan_title_tv));
        assertEquals(View.GONE, modify.findViewById(R.id.release_work_nmatch_btn).getVisibility());
        assertEquals("确认修改", text(modify, R.id.release_work_addtime_btn));
        assertEquals("收银员", text(modify, R.id.release_work_worktype_tv));
        assertTrue(((CheckBox) modify.findViewById(R.id.release_work_checkbox1)).isChecked());
        assertTrue(((CheckBox) modify.findViewById(R.id.release_work_checkbox7)).isChecked());
        assertFalse(((CheckBox) modify.findViewById(R.id.release_work_checkbox2)).isChecked());
        // Only the salary changes, to 30.
        type(modify, R.id.release_input_salary_et, "30");
        click(modify, R.id.release_work_addtime_btn);
        waitFor(modify::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // Robolectric does not run the started screens, so results are handed back by hand. The
        // detail reloads to show 30, then its back button passes RESULT_OK up so the main list
        // reloads too.
        shadowOf(detail).receiveResult(toModify, Activity.RESULT_OK, null);
        waitFor(() -> text(detail, R.id.workplandetail_price_tv).equals("30元/小时"));
        click(detail, R.id.last_step_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(toDetail, Activity.RESULT_OK, null);
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) == 2
                && text(row(f, R.id.frag_myworkplan_listview, 1), R.id.workplan_item_price_tv).equals("30元/小时"));
    }

    /** J17: publish from tab 1 and go on to matching with the plan's times. */
    @Test
    public void publishPlanAndMatch() {
        MainActivity main = loginToMain(USER);
        ReleaseWorkPlanActivity release = release(main);
        // A new plan hides the confirm-modify button, the reverse of edit mode.
        assertEquals(View.GONE, release.findViewById(R.id.release_work_addtime_btn).getVisibility());
        click(release, R.id.release_work_select_wrok_layout);
        pick(1);
        pickTime(release, R.id.release_work_spinner1, 19);
        pickTime(release, R.id.release_work_spinner2, 28);
        type(release, R.id.release_input_salary_et, "26.5");
        pickDate(release, R.id.release_work_select_startdate_layout, TODAY);
        pickDate(release, R.id.release_work_select_enddate_layout, TODAY.plusDays(30));
        // Select-all checks every day, so the saved cycle lists all seven.
        click(release, R.id.release_work_selectall_btn);
        // The match button saves the plan and then starts MatchingEnt_Activity with the chosen
        // times as extras.
        click(release, R.id.release_work_match_btn);
        waitFor(release::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        Intent match = nextStarted(release);
        assertEquals(MatchingEnt_Activity.class.getName(), match.getComponent().getClassName());
        assertEquals("09:00", match.getStringExtra("workstarttime"));
        assertEquals("14:00", match.getStringExtra("workendtime"));

        View f = plans(main, 3);
        ((LinearLayout) f.findViewById(R.id.frag_worktype_parent_layout)).getChildAt(2).findViewById(R.id.worktype_item_btn).performClick();
        // Sunday now holds three plans, since the new one starts today and covers every day for 30
        // days. Strip child 2 filters down to it.
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) == 1);
        View row = row(f, R.id.frag_myworkplan_listview, 0);
        assertEquals("每周日,一,二,三,四,五,六", text(row, R.id.workplan_item_cycle_tv));
        assertEquals("09:00-14:00", text(row, R.id.workplan_item_timespace_tv));
        // The price keeps its decimal in the list.
        assertEquals("26.5元/小时", text(row, R.id.workplan_item_price_tv));
    }

    /** J17: without ID certification the send button shows NotAuthDailog, which leads to certification. */
    @Test
    public void publishNeedsCertification() {
        MainActivity main = loginToMain(NEW_USER);
        // Discards any intent queued during login, so nextStarted below sees the one the dialog
        // starts.
        shadowOf(main).getNextStartedActivity();
        myWork(main).findViewById(R.id.mywork_workplan_bottom_send_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NotAuthDailog && d.isShowing());
        d.findViewById(R.id.notauth_sure_btn).performClick();
        assertEquals(MyInfoEditActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** J17 rules: each check in order toasts its text; the price input keeps two decimals and no leading zero. */
    @Test
    public void publishChecks() {
        ReleaseWorkPlanActivity a = release(loginToMain(USER));
        EditText price = (EditText) a.findViewById(R.id.release_input_salary_et);
        // Each toast names the first rule not met, so the fields are filled one at a time in the
        // order the checks run.
        assertEquals("请选择工种！", toastAfterSubmit(a));
        click(a, R.id.release_work_select_wrok_layout);
        pick(0);
        assertEquals("请选择起始时间！", toastAfterSubmit(a));
        pickTime(a, R.id.release_work_spinner1, 19);
        assertEquals("请选择结束时间！", toastAfterSubmit(a));
        // End index 18 before start 19 fails; an equal index 19 passes this check.
        pickTime(a, R.id.release_work_spinner2, 18);
        assertEquals("结束时间不能小于开始时间！", toastAfterSubmit(a));
        pickTime(a, R.id.release_work_spinner2, 19);
        assertEquals("请输入价格！", toastAfterSubmit(a));
        // The price field rewrites text as it is set: a lone point gains a leading zero, a digit
        // after a leading zero is dropped, and a third decimal is cut. "12.34" stays and passes
        // the price check.
        price.setText(".");
        assertEquals("0.", price.getText().toString());
        price.setText("05");
        assertEquals("0", price.getText().toString());
        price.setText("12.345");
        assertEquals("12.34", price.getText().toString());
        assertEquals("请输入起始日期！", toastAfterSubmit(a));
        // Yesterday breaks the start-date rule; tomorrow passes it.
        pickDate(a, R.id.release_work_select_startdate_layout, TODAY.minusDays(1));
        assertEquals("开始日期不能小于当日日期！", toastAfterSubmit(a));
        pickDate(a, R.id.release_work_select_startdate_layout, TODAY.plusDays(1));
        assertEquals("请输入结束日期！", toastAfterSubmit(a));
        // An end date of today comes before tomorrow's start and fails.
        pickDate(a, R.id.release_work_select_enddate_layout, TODAY);
        assertEquals("结束日期不能小于开始日期！", toastAfterSubmit(a));
        pickDate(a, R.id.release_work_select_enddate_layout, TODAY.plusDays(1));
        assertEquals("请输选择工作周期！", toastAfterSubmit(a));
        // Two taps select and then clear all days, so the label returns to its first text and the
        // cycle is empty again.
        click(a, R.id.release_work_selectall_btn);
        click(a, R.id.release_work_selectall_btn);
        assertEquals("全选", text(a, R.id.release_work_selectall_btn));
        assertEquals("请输选择工作周期！", toastAfterSubmit(a));
    }

    /** J18: matching shops for a plan's times, narrowed by type, price order, distance and time; a row opens the shop; no server: the toast. */
    @Test
    public void matchShopsToPlan() {
        MainActivity main = loginToMain(USER);
        // Fixed coordinates give the distance ordering and filter one known starting point against
        // the seeded shops.
        MainConfig.longitude = 116.404;
        MainConfig.latitude = 39.915;
        View f = plans(main, 2);
        row(f, R.id.frag_myworkplan_listview, 0).findViewById(R.id.workplan_matching_btn).performClick();
        Intent toMatch = nextStarted(main);
        MatchingEnt_Activity m = open(MatchingEnt_Activity.class, toMatch);
        // The decor view serves as root, so rows() and row() search the activity as they do a
        // fragment's view.
        View root = m.getWindow().getDecorView();
        waitFor(() -> rows(root, R.id.matchingent_work_listview) > 2);
        click(m, R.id.work_select_worktype_tv);
        // Type entry 2 narrows the list to two shops.
        pick(2);
        waitFor(() -> rows(root, R.id.matchingent_work_listview) == 2);
        assertEquals("金鼎烤鸭店", text(row(root, R.id.matchingent_work_listview, 0), R.id.frag_work_item_name_tv));
        click(m, R.id.work_select_mode_tv);
        // Mode entry 1 reorders the list so the other shop comes first.
        pick(1);
        waitFor(() -> rows(root, R.id.matchingent_work_listview) == 2
                && text(row(root, R.id.matchingent_work_listview, 0), R.id.frag_work_item_name_tv).equals("云南过桥米线"));
        click(m, R.id.work_select_distance_tv);
        // Distance entry 2 leaves one shop.
        pick(2);
        waitFor(() -> rows(root, R.id.matchingent_work_listview) == 1);
        ((ListView) m.findViewById(R.id.matchingent_work_listview)).performItemClick(null, 1, 1);
        // Item position 1 opens that shop. Its intent carries the shop id and the chosen type.
        Intent shop = nextStarted(m);
        assertEquals(EntDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));
        assertEquals("厨师", shop.getStringExtra("worktype"));
        click(m, R.id.work_select_time_tv);
        // Time entry 2 empties the list.
        pick(2);
        waitFor(() -> m.findViewById(R.id.matchingent_nodata_layout).getVisibility() == View.VISIBLE);

        // Return sets RESULT_OK; once that is fed back, the main screen shows tab 1's top layout
        // and bottom button again.
        click(m, R.id.mathcingent_return_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(main).receiveResult(toMatch, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, f.findViewById(R.id.frag_mywork_top_layout).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.mywork_bottom_btn).getVisibility());

        // With the stub server stopped, the next filter request fails. Progress hides, the failure
        // toast shows and the no-data layout appears.
        StubServer.stop();
        click(m, R.id.work_select_time_tv);
        pick(0);
        waitFor(() -> m.findViewById(R.id.matchingent_getdataprogress_layout).getVisibility() == View.GONE);
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, m.findViewById(R.id.matchingent_nodata_layout).getVisibility());
    }

    /** The unread badge of tab 1; with the server gone, a pulled list toasts and ends its refresh. */
    @Test
    public void badgeAndFailedRefresh() {
        View f = myWork(loginToMain(USER));
        // The badge appears once the unread count loads, which is 2 for the seeded data.
        waitFor(() -> f.findViewById(R.id.membercenter_message_num_tv).getVisibility() == View.VISIBLE);
        assertEquals("2", text(f, R.id.membercenter_message_num_tv));
        StubServer.stop();
        ListView lv = (ListView) f.findViewById(R.id.frag_mywork_listview);
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // A down at y 0, then a move and an up at y 2000, make one long pull that starts a
        // refresh. Each event's arguments are downTime, eventTime, action, x, y and metaState.
        for (int i = 0; i < 3; i++) lv.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, i == 0 ? 0 : 2000, 0));
        View spinner = lv.findViewById(R.id.reflash_header_progress);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The refresh fails because the server is stopped, and the header spinner hides again.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Load-more on a day's plans asks for the next page and keeps the rows already shown. */
    @Test
    public void planListLoadsNextPage() throws Exception {
        JSONObject plan = StubServer.rows("plans").get(0);
        // Adds 11 copies of the first seeded plan with ids c0 to c10 and one shared work category,
        // so that type has 11 plans.
        for (int i = 0; i < 11; i++) StubServer.rows("plans").add(new JSONObject(plan.toString()).put("id", "c" + i).put("workcategory", "厨师"));
        View f = myWork(loginToMain(USER));
        f.findViewById(R.id.mywork_bottom_btn).performClick();
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) > 0);
        ((LinearLayout) f.findViewById(R.id.frag_worktype_parent_layout)).getChildAt(2).findViewById(R.id.worktype_item_btn).performClick();
        // The wait needs exactly 10 rows, so the first page stops short of all 11.
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) == 10
                && text(row(f, R.id.frag_myworkplan_listview, 0), R.id.workplan_item_type_tv).equals("厨师"));
        ReFlashListView lv = (ReFlashListView) f.findViewById(R.id.frag_myworkplan_listview);
        // Reporting the last rows as visible and then an idle scroll state triggers load-more the
        // way a real scroll would.
        lv.onScroll(lv, lv.getCount() - 3, 3, lv.getCount());
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(f, R.id.frag_myworkplan_listview) != 10);
        // 11 rows after the load: the 10 already shown plus one from the next page.
        assertEquals(11, rows(f, R.id.frag_myworkplan_listview));
    }

    /** Weekday digits to text, 7 being Sunday; other characters kept. */
    @Test
    public void cycleDigitsToText() {
        // Digits 1 to 7 become weekday characters, with 7 as Sunday. 8 is outside that range and
        // passes through unchanged.
        assertEquals("一,二,日", NumToCharUtil.NumToChar("1,2,7"));
        assertEquals("日,8", NumToCharUtil.NumToChar("7,8"));
    }
}
