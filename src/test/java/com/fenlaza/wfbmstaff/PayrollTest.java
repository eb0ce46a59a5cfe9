/*
 * Tests the payroll tab, payroll detail, wallet, withdrawal form and withdrawal records against
 * the stub server. Finished server calls are detected from log lines under tag "tag": answers
 * waits for a running total of a screen's onresponse lines, so each test counts on from the
 * answers its opening helper already awaited. Rows are checked by flattening every TextView of a
 * list into one bar-separated string. Expected dates are built relative to today with day.
 */
package com.fenlaza.wfbmstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.ui.JobPayDetail_Activity;
import com.fenlaza.wfbmstaff.ui.JobPayManagerTXActivity;
import com.fenlaza.wfbmstaff.ui.JobPayManager_Activity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.TXRecordActivity;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Payroll list and detail, wallet, withdrawal and withdrawal records (J21-J24). */
public class PayrollTest extends ServerTest {

    /** Waits until the screen logging as `who` has handled n server answers in all. */
    static void answers(String who, int n) {
        // Counts are cumulative over the whole test, so n must include answers already awaited.
        // For example, payrollTab waits for 2, and the first filter click then waits for 3.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith(who + " onresponse")).count() >= n);
    }

    /** Every text the list's rows show, joined with "|". */
    static String texts(ListView list) {
        // Each row is built fresh from the adapter, non-data rows included, so the result covers
        // every row whether or not it is on screen.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), b);
        }
        return b.toString();
    }

    /**
     * Appends every TextView's text with a trailing bar, visible or not, in depth-first order.
     * Matching with bars on both sides keeps one value from matching part of another.
     */
    static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /**
     * An ISO yyyy-MM-dd date offset days from today; for example, -6 is six days ago.
     */
    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Logs in and opens the payroll tab with both of its first answers handled. */
    static MainActivity payrollTab() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_jobroll_layout);
        // Opening the tab produces two answers, and both are awaited before the list is read.
        answers("Jobroll_Fragment", 2);
        return main;
    }

    /** Opens the wallet from the member centre with both answers of its start handled. */
    static JobPayManager_Activity wallet() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_pay_layout);
        JobPayManager_Activity pay = Robolectric.buildActivity(JobPayManager_Activity.class, nextStarted(main)).setup().get();
        // Both start-up answers are awaited, so later waits in a test continue from 3.
        answers("JobPayManagerActivity", 2);
        return pay;
    }

    @Test
    public void payrollListFiltersPaidTabAndEnd() {
        MainActivity main = payrollTab();
        ListView unpaid = main.findViewById(R.id.frag_hasnotpayjobroll_listview);
        // The first unpaid row shows a billing period from six days ago to 24 days ahead and its
        // hourly wage.
        assertTrue(texts(unpaid).contains("|GZ000004|账单周期：|" + day(-6) + "~" + day(24) + "|计时工资：|375元|"));
        int[] filters = { R.id.frag_jobroll_waitsure_btn, R.id.frag_jobroll_waitpay_btn, R.id.frag_jobroll_hasout_btn };
        String[] rows = { "|GZ000003|", "|GZ000002|签约日期：|" + day(-60) + "~" + day(-59) + "|实际金额：|600元|", "|GZ000001|" };
        // Filter i gives the answer after the two initial ones, so it waits for 3 + i.
        for (int i = 0; i < 3; i++) {
            click(main, filters[i]);
            answers("Jobroll_Fragment", 3 + i);
            assertTrue(texts(unpaid).contains(rows[i]));
        }
        // After the last filter the list holds four payrolls plus two non-data rows.
        assertEquals(4 + 2, unpaid.getAdapter().getCount());
        // The paid tab is the sixth answer, and its one payroll is GZ000001 at 240元.
        click(main, R.id.frag_haspay_tv);
        answers("Jobroll_Fragment", 6);
        ReFlashListView paid = main.findViewById(R.id.frag_haspayjobroll_listview);
        assertEquals(View.VISIBLE, paid.getVisibility());
        assertEquals(1 + 2, paid.getAdapter().getCount());
        assertTrue(texts(paid).contains("|GZ000001|账单周期：|" + day(-50) + "~" + day(-21) + "|实际金额：|240元|"));
        // An idle scroll with nothing more to load toasts that there is no more content.
        paid.onScrollStateChanged(paid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多内容！", ShadowToast.getTextOfLatestToast());
    }

    /** Load-more keeps the list in view and in place; with the server gone, a filter toasts and ends the wait. */
    @Test
    public void loadMoreKeepsPlaceAndFailureEndsWait() throws Exception {
        // Eleven copies of order 3 with new ids and sns push the unpaid list past its first page
        // of ten.
        JSONObject order = StubServer.rows("orders").get(3);
        for (int i = 0; i < 11; i++) StubServer.rows("orders").add(new JSONObject(order.toString()).put("id", "c" + i).put("sn", "GZ1" + i));
        MainActivity main = payrollTab();
        ReFlashListView unpaid = main.findViewById(R.id.frag_hasnotpayjobroll_listview);
        assertEquals(10 + 2, unpaid.getAdapter().getCount());
        // Scrolls down first and records the first visible position, so the load below can be
        // shown to leave the view where it was.
        unpaid.setSelection(8);
        waitFor(() -> unpaid.getFirstVisiblePosition() > 0);
        int top = unpaid.getFirstVisiblePosition();
        // Reports the last three rows as visible and then an idle state, which triggers loading
        // the next page.
        unpaid.onScroll(unpaid, unpaid.getCount() - 3, 3, unpaid.getCount());
        unpaid.onScrollStateChanged(unpaid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, unpaid.getVisibility());
        answers("Jobroll_Fragment", 3);
        // Two more payrolls arrive, and the first visible position returns to the recorded one.
        assertEquals(12 + 2, unpaid.getAdapter().getCount());
        waitFor(() -> unpaid.getFirstVisiblePosition() == top);

        // With the server stopped, the filter click fails. The progress layout ends, the no-data
        // layout shows and the failure toast appears.
        StubServer.stop();
        click(main, R.id.frag_jobroll_waitsure_btn);
        waitFor(() -> main.findViewById(R.id.frag_jobroll_getdataprogress_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_jobroll_nodata_layout).getVisibility());
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreeingPayrollToastsAndReloadsList() {
        MainActivity main = payrollTab();
        // The first filter lists GZ000003 at row 1, and opening it loads the detail in one answer.
        click(main, R.id.frag_jobroll_waitsure_btn);
        answers("Jobroll_Fragment", 3);
        ((ListView) main.findViewById(R.id.frag_hasnotpayjobroll_listview)).performItemClick(null, 1, 1);
        Intent open = nextStarted(main);
        JobPayDetail_Activity detail = Robolectric.buildActivity(JobPayDetail_Activity.class, open).setup().get();
        answers("JobPayDetailActivity", 1);
        assertEquals("GZ000003", text(detail, R.id.payrolldetail_number_tv));
        assertEquals("25元/小时", text(detail, R.id.payrolldetail_signprice_tv));
        ViewGroup records = detail.findViewById(R.id.payrolldetail_record_listview);
        // Three attendance records are shown, and the second is marked absent for that day.
        assertEquals(3, records.getChildCount());
        assertEquals("正常", ((TextView) records.getChildAt(0).findViewById(R.id.payrollrecord_item_workstatus_tv)).getText());
        assertEquals("今日旷工", ((TextView) records.getChildAt(1).findViewById(R.id.payrollrecord_item_notwork_tv)).getText());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payrolldetail_btn_layout).getVisibility());
        // Agreeing finishes the detail with RESULT_OK. That result is then passed to the main
        // screen by hand, the fragment reloads as its fourth answer, and the reload shows the
        // no-data layout.
        click(detail, R.id.payrolldetail_agree_btn);
        waitFor(detail::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        answers("Jobroll_Fragment", 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_jobroll_nodata_layout).getVisibility());
    }

    /** A paid payroll shows the fee, received amount and pay date, and no agree/refuse buttons. */
    @Test
    public void paidPayrollShowsFeeWithoutButtons() {
        MainActivity main = payrollTab();
        click(main, R.id.frag_haspay_tv);
        answers("Jobroll_Fragment", 3);
        ((ListView) main.findViewById(R.id.frag_haspayjobroll_listview)).performItemClick(null, 1, 1);
        JobPayDetail_Activity detail = Robolectric.buildActivity(JobPayDetail_Activity.class, nextStarted(main)).setup().get();
        answers("JobPayDetailActivity", 1);
        // A paid payroll hides the button layout. The received amount is the paid amount less the
        // fee, 240 - 10 = 230元, and the pay date is twenty days ago.
        assertEquals(View.GONE, detail.findViewById(R.id.payrolldetail_btn_layout).getVisibility());
        assertEquals("10元  未返还", text(detail, R.id.payrolldetail_poundage_tv));
        assertEquals("230元", text(detail, R.id.payrolldetail_receivemoney_tv));
        assertEquals(day(-20), text(detail, R.id.payrolldetail_zfdate_tv));
    }

    @Test
    public void walletShowsBalanceDetailsAndIncomeByMonthAndWeek() {
        JobPayManager_Activity pay = wallet();
        LocalDate today = LocalDate.now();
        // The balance is the account total and stays at 630元 when stepping back a month; only the
        // month label moves.
        assertEquals("630元", text(pay, R.id.jobpaymanager_money_tv));
        assertEquals(today.toString().substring(0, 7), text(pay, R.id.jobpaymanager_date_tv));
        String rows = texts(pay.findViewById(R.id.jobpaymanager_zhye_listview));
        // The details list starts with its heading row and ends with the 600元 wage credit dated 59
        // days ago.
        assertTrue(rows.startsWith("收支明细|") && rows.endsWith("|延期支付|工资-金鼎烤鸭店|" + day(-59) + "|+600元|"));
        click(pay, R.id.jobpaymanager_left_btn);
        answers("JobPayManagerActivity", 3);
        assertEquals(today.minusMonths(1).toString().substring(0, 7), text(pay, R.id.jobpaymanager_date_tv));
        assertEquals("630元", text(pay, R.id.jobpaymanager_money_tv));
        // The income view opens on the current month, from its first to its last day.
        click(pay, R.id.jobpaymanager_gzsr_tv);
        answers("JobPayManagerActivity", 4);
        assertEquals(pay.getString(R.string.jobpay_manger_dysr), text(pay, R.id.jobpaymanager_title_tv));
        assertEquals(today.withDayOfMonth(1) + "~" + today.with(TemporalAdjusters.lastDayOfMonth()), text(pay, R.id.jobpaymanager_date_tv));
        // The type button switches to weeks, Monday to Sunday, and then offers switching back to
        // months.
        click(pay, R.id.jobpaymanager_gzsrtype_btn);
        answers("JobPayManagerActivity", 5);
        assertEquals("切换到月", text(pay, R.id.jobpaymanager_gzsrtype_btn));
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertEquals(monday + "~" + monday.plusDays(6), text(pay, R.id.jobpaymanager_date_tv));
        // Counts the days one to three before today that fall in this week, each worth 125元. For
        // example, on a Wednesday, Tuesday and Monday count and Sunday does not, giving 250元.
        long worked = IntStream.of(1, 2, 3).filter(k -> !today.minusDays(k).isBefore(monday)).count();
        assertEquals(125 * worked + "元", text(pay, R.id.jobpaymanager_money_tv));
        // The following week has no income, so it shows 0元.
        click(pay, R.id.jobpaymanager_right_btn);
        answers("JobPayManagerActivity", 6);
        assertEquals(monday.plusDays(7) + "~" + monday.plusDays(13), text(pay, R.id.jobpaymanager_date_tv));
        assertEquals("0元", text(pay, R.id.jobpaymanager_money_tv));
    }

    @Test
    public void decimalWithdrawalReloadsWalletAndIsRecorded() {
        JobPayManager_Activity pay = wallet();
        // The form opens filled with the balance and the account holder's name.
        click(pay, R.id.jobpaymanager_tx_btn);
        Intent open = nextStarted(pay);
        JobPayManagerTXActivity tx = Robolectric.buildActivity(JobPayManagerTXActivity.class, open).setup().get();
        assertEquals("630元", text(tx, R.id.jobpaymanager_money_tv));
        assertEquals("张三", text(tx, R.id.tx_layout_name_et));
        // A decimal amount is accepted. 630 - 120.5 leaves 509.50元, which the wallet shows with
        // two decimals.
        type(tx, R.id.tx_layout_tx_et, "120.5");
        type(tx, R.id.tx_layout_cardnum_et, "6222020200112233445");
        click(tx, R.id.next_step_btn);
        waitFor(tx::isFinishing);
        assertEquals("请求成功！", ShadowToast.getTextOfLatestToast());
        // The form's own result code is passed to the wallet by hand, which reloads it as the
        // third answer.
        shadowOf(pay).receiveResult(open, shadowOf(tx).getResultCode(), null);
        answers("JobPayManagerActivity", 3);
        assertEquals("509.50元", text(pay, R.id.jobpaymanager_money_tv));
        assertTrue(texts(pay.findViewById(R.id.jobpaymanager_zhye_listview)).contains("|提现|" + day(0) + "|-120.5元|"));
        click(pay, R.id.jobpaymanager_tx_btn);
        JobPayManagerTXActivity again = Robolectric.buildActivity(JobPayManagerTXActivity.class, nextStarted(pay)).setup().get();
        // Withdrawing the whole remaining 509.5 disables the button as soon as it is pressed,
        // until the request ends and the form finishes.
        type(again, R.id.tx_layout_tx_et, "509.5");
        type(again, R.id.tx_layout_cardnum_et, "6222020200112233445");
        click(again, R.id.next_step_btn);
        assertFalse(again.findViewById(R.id.next_step_btn).isEnabled());
        waitFor(again::isFinishing);
        // The records list shows three withdrawals, newest first: both of today's and one from ten
        // days ago.
        click(again, R.id.tx_layout_record_tv);
        TXRecordActivity records = Robolectric.buildActivity(TXRecordActivity.class, nextStarted(again)).setup().get();
        ListView list = records.findViewById(R.id.txrecord_listview);
        waitFor(() -> list.getAdapter().getCount() == 3 + 2);
        assertTrue(texts(list).contains("|" + day(0) + "|509.5元|" + day(0) + "|120.5元|" + day(-10) + "|100元|"));
    }

    /** The withdrawal checks in order, each once (an amount that is no number counts as none), then the server's refusal; each leaves the button usable. */
    @Test
    public void withdrawalChecksToastTheirTexts() {
        loginToMain(USER);
        // Opens the form straight from an intent, with a balance of 1000.5 as its money extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), JobPayManagerTXActivity.class).putExtra("money", "1000.5");
        JobPayManagerTXActivity tx = Robolectric.buildActivity(JobPayManagerTXActivity.class, open).setup().get();
        // Each step gives the amount, name, card number and expected toast. The checks run in
        // order: missing amount (also for "."), more than the balance, below 100, missing name,
        // missing card. Each step clears the earlier faults, so exactly one check fails each time.
        String[][] steps = { { "", "张三", "1", "请输入提现金额！" }, { ".", "张三", "1", "请输入提现金额！" }, { "1000.6", "张三", "1", "提现金额不能大于账户余额！" },
                { "99.9", "张三", "1", "提现金额不能低于100元！" }, { "100", "", "1", "请输入姓名！" }, { "100", "张三", "", "请输入银行卡号！" } };
        for (String[] step : steps) {
            type(tx, R.id.tx_layout_tx_et, step[0]);
            type(tx, R.id.tx_layout_name_et, step[1]);
            type(tx, R.id.tx_layout_cardnum_et, step[2]);
            click(tx, R.id.next_step_btn);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            // A failed local check must leave the button enabled.
            assertTrue(tx.findViewById(R.id.next_step_btn).isEnabled());
        }
        // 1000.5 equals the balance and passes every local check, keeping the name from the last
        // step. The server then refuses it with its own toast, the button is enabled again and the
        // form stays open.
        type(tx, R.id.tx_layout_tx_et, "1000.5");
        type(tx, R.id.tx_layout_cardnum_et, "1");
        click(tx, R.id.next_step_btn);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tx.findViewById(R.id.next_step_btn).isEnabled());
        assertFalse(tx.isFinishing());
    }
}
