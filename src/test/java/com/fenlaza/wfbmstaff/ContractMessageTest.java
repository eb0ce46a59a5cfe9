/*
 * Robolectric tests that drive, against the stub server, the contract-message inbox, the My
 * contracts list with its tabs and filters, the contract detail screen, the member centre's system
 * messages, and the two message adapters on their own. Most tests log in through the inherited
 * helpers and reach each screen by clicking, as a user would. Results that Robolectric does not
 * deliver between activities are handed over by hand with receiveResult. mySign opens the list and
 * detail opens a row of it, so tests call them in that order.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.adapter.MessageListAdapter;
import com.fenlaza.wfbmstaff.adapter.MessageListSignAdapter;
import com.fenlaza.wfbmstaff.model.MessageEntity;
import com.fenlaza.wfbmstaff.ui.EntDetailActivity;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.ui.MessageList_Activity;
import com.fenlaza.wfbmstaff.ui.MessageList_Sign_Activity;
import com.fenlaza.wfbmstaff.ui.MySignDetail_Activity;
import com.fenlaza.wfbmstaff.ui.MySign_Activity;
import com.fenlaza.wfbmstaff.ui.ReleaseWorkPlanActivity;
import com.fenlaza.wfbmstaff.ui.SignDetailActivity;
import com.fenlaza.wfbmstaff.ui.UnSignDetail_Activity;
import com.fenlaza.wfbmstaff.ui.Usign_Comment_Activity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Contract messages, my contracts, contract detail and system messages (J13, J25, J26, J35). */
public class ContractMessageTest extends ServerTest {
    /**
     * Expected title for each message type, indexed by type minus one, since the adapter test
     * gives the entity at index i the type i + 1. The sign adapter is checked only against the
     * first twelve entries, and its last row is asserted to differ from the thirteenth.
     */
    static final String[] TITLES = { "签约提醒", "变更提醒", "解约提醒", "邀请提醒", "报名提醒", "开工提醒", "收工提醒", "同意签约",
            "拒绝签约", "考勤状态变更", "考勤时间变更", "订单金额变更", "删除提示" };


    /**
     * Returns the drawable resource the row's image background was created from, read through
     * Robolectric's drawable shadow, so a row's read or unread state can be compared with
     * R.drawable ids.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.messagelist_sign_img)).getBackground()).getCreatedFromResId();
    }

    /**
     * Fires the list's item-click listener with a null view and an id equal to the position, so
     * only the position and id reach the activity's handler.
     */
    static void tap(Activity a, int list, int position) {
        ListView lv = (ListView) a.findViewById(list);
        lv.performItemClick(null, position, position);
    }

    /**
     * Clicks an item in the most recent popup window the application has shown, through its
     * popwindow_lv list. Call it only after the click that opens the wanted popup, or it acts on
     * an older one.
     */
    static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popwindow_lv)).performItemClick(null, position, position);
    }

    /** Opens My contracts from the member centre and waits for its first list. */
    static MySign_Activity mySign() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_membercenter_layout);
        click(main, R.id.membercenter_sign_layout);
        MySign_Activity sign = open(MySign_Activity.class, nextStarted(main));
        // The progress layout turning GONE marks the first load as handled, so callers can read
        // rows straight away.
        waitFor(() -> sign.findViewById(R.id.mysign_getdataprogress_layout).getVisibility() == View.GONE);
        return sign;
    }

    /**
     * Expects row 1, the first contract row here, to show sn before tapping it, so a wrong list
     * state fails at this point rather than inside the detail. It then waits until the detail's
     * number field shows sn, which means the detail's reply has been bound.
     */
    static MySignDetail_Activity detail(MySign_Activity sign, String sn) {
        ListView lv = (ListView) sign.findViewById(R.id.mysign_listview);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(sn, text(row, R.id.frag_work_item_sign_tv));
        tap(sign, R.id.mysign_listview, 1);
        MySignDetail_Activity d = open(MySignDetail_Activity.class, nextStarted(sign));
        waitFor(() -> text(d, R.id.mysign_number_tv).equals(sn));
        return d;
    }

    /** J13: bell, offer accepted, publish-plan dialog; the tapped message turns read; a notice opens its detail; a reply without data means no messages. */
    @Test
    public void contractInboxSignsOfferAndOpensNotice() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.rcktop_notice_btn);
        Intent bell = nextStarted(main);
        // Kept as a controller rather than opened through open() so the inbox can be paused and
        // resumed further down.
        ActivityController<MessageList_Sign_Activity> c = Robolectric.buildActivity(MessageList_Sign_Activity.class, bell).setup();
        MessageList_Sign_Activity inbox = c.get();
        ListView lv = (ListView) inbox.findViewById(R.id.messagelist_listview);
        waitFor(() -> lv.getAdapter() != null);
        // Three rows come back, and row 1 is the contract offer, still unread.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("签约提醒", text(lv.getAdapter().getView(1, null, lv), R.id.messagelist_item_title_tv));
        assertEquals(R.drawable.message_notread_img, icon(lv.getAdapter().getView(1, null, lv)));

        tap(inbox, R.id.messagelist_listview, 1);
        SignDetailActivity offer = open(SignDetailActivity.class, nextStarted(inbox));
        waitFor(() -> text(offer, R.id.signdetail_number_tv).equals("HT000004"));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.signdetail_btn_layout).getVisibility());
        // Accepting finishes the offer screen with RESULT_OK and a success toast. That result
        // reaches the inbox only through the receiveResult call below.
        click(offer, R.id.signdetail_agree_btn);
        waitFor(offer::isFinishing);
        assertEquals("签约成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());

        // Pausing and resuming makes the inbox load again. The wait passes once row 1 is redrawn
        // with the read icon, showing that the tapped message now comes back as read.
        c.pause().resume();
        waitFor(() -> icon(lv.getAdapter().getView(1, null, lv)) == R.drawable.message_hasread_img);
        // Row 0 is a notice rather than an offer, so it opens UnSignDetail_Activity, whose
        // contractSn extra is "1" here.
        tap(inbox, R.id.messagelist_listview, 0);
        UnSignDetail_Activity notice = open(UnSignDetail_Activity.class, nextStarted(inbox));
        assertEquals("1", notice.getIntent().getStringExtra("contractSn"));
        waitFor(() -> text(notice, R.id.unsigndetail_title_tv).equals("开工提醒"));

        // Hands the offer screen's RESULT_OK to the inbox by hand. The inbox answers with a dialog
        // whose confirm button starts the work-plan screen and finishes the inbox.
        shadowOf(inbox).receiveResult(new Intent(inbox, SignDetailActivity.class), Activity.RESULT_OK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_btn).performClick();
        assertEquals(ReleaseWorkPlanActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inbox.isFinishing());

        // Feeds a reply whose status succeeds but which carries no data straight into the response
        // handler. The list is hidden and the no-data layout is shown in its place.
        inbox.onResponse("{\"status\":{\"succeed\":\"1\"}}", 1);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.messagelist_nodata_layout).getVisibility());
    }

    /** J25: active and ended tabs, term and type filters, a row opens the detail. */
    @Test
    public void myContractsTabsAndFilters() {
        MySign_Activity sign = mySign();
        ListView lv = (ListView) sign.findViewById(R.id.mysign_listview);
        // Row 1 is the first active contract, and its price field joins the amount and the unit.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("HT000001", text(row, R.id.frag_work_item_sign_tv));
        assertEquals("25元/小时", text(row, R.id.frag_work_item_price_tv));

        // Opens the term filter popup and picks its second entry, after which row 1 shows
        // HT000002.
        click(sign, R.id.mysign_longorshort_layout);
        pick(1);
        waitFor(() -> lv.getVisibility() == View.VISIBLE && text(lv.getAdapter().getView(1, null, lv), R.id.frag_work_item_sign_tv).equals("HT000002"));
        click(sign, R.id.mysign_hasstop_tv);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        // Type entry 1 sets the type label and matches no ended contract, so the no-data layout
        // appears. Entry 0 then restores the default label and the full list.
        click(sign, R.id.mysign_worktype_layout);
        pick(1);
        waitFor(() -> sign.findViewById(R.id.mysign_nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals("服务员", text(sign, R.id.mysign_worktye_tv));
        click(sign, R.id.mysign_worktype_layout);
        pick(0);
        assertEquals("工种", text(sign, R.id.mysign_worktye_tv));
        waitFor(() -> lv.getVisibility() == View.VISIBLE);

        // On the ended tab with no type filter, row 1 is HT000005. Its intent carries hasend 1
        // plus the contract's id and sn.
        tap(sign, R.id.mysign_listview, 1);
        Intent next = nextStarted(sign);
        assertEquals(MySignDetail_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("hasend", -1));
        assertEquals("5", next.getStringExtra("sign_id"));
        assertEquals("HT000005", next.getStringExtra("sign_sn"));
    }

    /** J25: a page load the server refuses keeps the rows and is asked again for the same page; a network failure toasts and ends the wait. */
    @Test
    public void myContractsFailedLoadsKeepRowsAndPage() throws Exception {
        // Adds eleven copies of the first contract with new ids and sns so the active list runs
        // past its first page. Each copy is parsed from toString, so every added row is its own
        // JSONObject.
        for (int i = 0; i < 11; i++)
            StubServer.rows("contracts").add(new JSONObject(StubServer.rows("contracts").get(0).toString()).put("id", "1" + i).put("sn", "HT1" + i));
        MySign_Activity sign = mySign();
        ReFlashListView lv = sign.findViewById(R.id.mysign_listview);
        // The first page holds ten contracts, plus two counted rows that are not contracts.
        assertEquals(10 + 2, lv.getAdapter().getCount());
        // The token is static shared state. It is saved, replaced so the server refuses the next
        // page, and restored before the retry; otherwise the retry would be refused as well.
        String token = MainConfig.USER_TOCKEN;
        MainConfig.USER_TOCKEN = "expired";
        // Reports the last of the 12 items as visible and then an idle scroll state, which is how
        // ReFlashListView is asked for the next page.
        lv.onScroll(lv, 0, 12, 12);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A refused page shows the login toast, yet the loaded rows stay in view and the no-data
        // layout stays hidden.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.mysign_nodata_layout).getVisibility());
        MainConfig.USER_TOCKEN = token;
        // The same scroll sequence retries. Two more contracts arrive, and position 12 holds
        // HT000001, so the retry fetched the second page rather than a later one.
        lv.onScroll(lv, 0, 12, 12);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getAdapter().getCount() == 12 + 2);
        assertEquals("HT000001", text(lv.getAdapter().getView(12, null, lv), R.id.frag_work_item_sign_tv));

        // With the stub server stopped, switching tabs fails at the network level. The failure
        // toast shows, the progress layout is hidden and the no-data layout is shown.
        StubServer.stop();
        click(sign, R.id.mysign_hasstop_tv);
        waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sign.findViewById(R.id.mysign_getdataprogress_layout).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.mysign_nodata_layout).getVisibility());
    }

    /** J26: a detail reply without data toasts a failure; one that arrives after the detail was left is dropped. */
    @Test
    public void contractDetailRepliesWithoutDataOrAfterLeaving() {
        MySign_Activity sign = mySign();
        MySignDetail_Activity d = detail(sign, "HT000001");
        // A successful status without data toasts the fetch failure.
        d.onResponse("{\"status\":{\"succeed\":\"1\"}}", 1);
        assertEquals("获取失败！", ShadowToast.getTextOfLatestToast());
        // Takes the real detail reply the activity logged under tag "tag" (the text after "result=
        // " in its first onresponse line) so it can be replayed later.
        String reply = ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith("MyWorkDetail onresponse")).findFirst().get().msg.split("result= ")[1];
        tap(sign, R.id.mysign_listview, 1);
        // Built as a controller so this second detail can be taken through back, pause, stop and
        // destroy before the reply arrives.
        ActivityController<MySignDetail_Activity> left = Robolectric.buildActivity(MySignDetail_Activity.class, nextStarted(sign)).setup();
        click(left.get(), R.id.back_btn);
        left.pause().stop().destroy();
        // Replaying the stored reply into the destroyed activity must finish without throwing. The
        // test asserts nothing beyond that.
        left.get().onResponse(reply, 1);
    }

    /** J26: an active contract is shown, its shop opens, it is rescinded and the shop rated; the list reloads. */
    @Test
    public void contractDetailRescindsAndRatesShop() {
        MySign_Activity sign = mySign();
        MySignDetail_Activity d = detail(sign, "HT000001");
        // Working hours are shown as a start~end range.
        assertEquals("09:00~14:00", text(d, R.id.mywork_detail_timespace_tv));
        assertEquals(View.VISIBLE, d.findViewById(R.id.mysign_detail_unsign_btn).getVisibility());
        // The shop block opens EntDetailActivity with the shop id and fromsign set to true.
        click(d, R.id.mysign_detail_info_layout);
        Intent shop = nextStarted(d);
        assertEquals(EntDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
        assertTrue(shop.getBooleanExtra("fromsign", false));

        // Rescinding opens the rating screen and at once finishes the detail with RESULT_OK.
        click(d, R.id.mysign_detail_unsign_btn);
        Usign_Comment_Activity rate = open(Usign_Comment_Activity.class, nextStarted(d));
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        ((RatingBar) rate.findViewById(R.id.usign_comment_work_bar)).setRating(4);
        // After four stars and a comment, sending finishes the rating screen with the success
        // toast.
        type(rate, R.id.usign_comment_content_et, "老板人很好");
        click(rate, R.id.usign_comment_send_btn);
        waitFor(rate::isFinishing);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());

        // Hands the detail's RESULT_OK to the list, which reloads. The reload finds no active
        // contracts, so the no-data layout appears.
        shadowOf(sign).receiveResult(new Intent(sign, MySignDetail_Activity.class), Activity.RESULT_OK, null);
        waitFor(() -> sign.findViewById(R.id.mysign_nodata_layout).getVisibility() == View.VISIBLE);
    }

    /** J26: ended contracts show the shop's reviews, or the placeholder whose button opens the rating; the rating then shows. */
    @Test
    public void endedContractShowsReviewsOrPlaceholder() {
        MySign_Activity sign = mySign();
        // The ended tab must be chosen first, because HT000003 is row 1 there.
        click(sign, R.id.mysign_hasstop_tv);
        waitFor(() -> sign.findViewById(R.id.mysign_listview).getVisibility() == View.VISIBLE);
        MySignDetail_Activity d = detail(sign, "HT000003");
        // Ended contracts hide the rescind button. This one has reviews, so the placeholder is
        // hidden and the first review shows its text and a rating bar at 4.
        assertEquals(View.GONE, d.findViewById(R.id.mysign_detail_unsign_btn).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.mysign_detail_nopj_layout).getVisibility());
        View review = ((ViewGroup) d.findViewById(R.id.mysign_detail_pj_listview)).getChildAt(0);
        assertEquals("工作认真，准时到岗", text(review, R.id.personaldetail_commend_item_content_tv));
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.personaldetail_commend_item_techn_bar)).getRating(), 0);

        // Term entry 1 on the ended tab brings up HT000005, a contract without reviews.
        click(sign, R.id.mysign_longorshort_layout);
        pick(1);
        waitFor(() -> sign.findViewById(R.id.mysign_listview).getVisibility() == View.VISIBLE);
        MySignDetail_Activity none = detail(sign, "HT000005");
        assertEquals(View.VISIBLE, none.findViewById(R.id.mysign_detail_nopj_layout).getVisibility());
        // The placeholder's button opens the rating with store_id 2 and finishes the detail.
        click(none, R.id.mysign_detail_pj_btn);
        Intent rate = nextStarted(none);
        assertEquals("2", rate.getStringExtra("store_id"));
        assertTrue(none.isFinishing());
        Usign_Comment_Activity r = open(Usign_Comment_Activity.class, rate);
        type(r, R.id.usign_comment_content_et, "管饭");
        click(r, R.id.usign_comment_send_btn);
        waitFor(r::isFinishing);
        // Reopening the same contract shows the new review first and hides the placeholder.
        MySignDetail_Activity rated = detail(sign, "HT000005");
        assertEquals(View.GONE, rated.findViewById(R.id.mysign_detail_nopj_layout).getVisibility());
        assertEquals("管饭", text(((ViewGroup) rated.findViewById(R.id.mysign_detail_pj_listview)).getChildAt(0), R.id.personaldetail_commend_item_content_tv));
    }

    /** J35: member centre opens the system messages with num; all turn read; the top row is inert; a contract row opens its offer. */
    @Test
    public void systemMessagesMarkAllReadAndOpenContract() {
        MainActivity main = loginToMain(USER);
        click(main, R.id.main_membercenter_layout);
        // The unread badge is part of the member-centre fragment's view, so it is looked up
        // through the fragment manager.
        View badge = main.getSupportFragmentManager().findFragmentById(R.id.membercenter_fragment).getView()
                .findViewById(R.id.membercenter_message_num_tv);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        click(main, R.id.membercenter_message_layout);
        Intent open = nextStarted(main);
        assertTrue(open.hasExtra("num"));
        MessageList_Activity list = open(MessageList_Activity.class, open);
        ListView lv = (ListView) list.findViewById(R.id.messagelist_listview);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("解约提醒", text(lv.getAdapter().getView(1, null, lv), R.id.messagelist_item_title_tv));

        // Row 0 starts nothing. Row 1 opens the offer screen for HT000003, which hides its button
        // layout.
        tap(list, R.id.messagelist_listview, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list, R.id.messagelist_listview, 1);
        SignDetailActivity s = open(SignDetailActivity.class, nextStarted(list));
        assertEquals("HT000003", s.getIntent().getStringExtra("contractSn"));
        waitFor(() -> text(s, R.id.signdetail_number_tv).equals("HT000003"));
        assertEquals(View.GONE, s.findViewById(R.id.signdetail_btn_layout).getVisibility());

        // Returning, even with RESULT_CANCELED, makes the main screen refresh its count, and the
        // badge hides once all messages read as read.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /** Titles per message type in both lists, the date form, the read/unread icon and the entry a row gives. */
    @Test
    public void messageTitlesPerTypeAndReadState() {
        // A plain Activity is enough as context, because the adapters are driven directly without
        // a server.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MessageEntity> list = new ArrayList<>();
        // Entity i gets type i + 1 and status (i + 1) % 2, so even indexes carry status "1" and
        // odd ones "0". For example, i = 0 gives type 1, status "1" and the read icon.
        for (int t = 1; t <= 13; t++) {
            MessageEntity e = new MessageEntity();
            e.setType(t + "");
            e.setStatus(t % 2 + "");
            e.setContent("");
            e.setDate("2024-05-06 10:00:00");
            list.add(e);
        }
        FrameLayout parent = new FrameLayout(a);
        MessageListSignAdapter sign = new MessageListSignAdapter(a, list);
        MessageListAdapter general = new MessageListAdapter(a, list);
        // The sign adapter shows entity i at row i. The general adapter shows it at row i + 1,
        // because its row 0 is view type 0, and getItem(13) returns the last entity.
        for (int i = 0; i < 13; i++) {
            View row = sign.getView(i, null, parent);
            if (i < 12)
                assertEquals(TITLES[i], text(row, R.id.messagelist_item_title_tv));
            assertEquals(i % 2 == 0 ? R.drawable.message_hasread_img : R.drawable.message_notread_img, icon(row));
            assertEquals(TITLES[i], text(general.getView(i + 1, null, parent), R.id.messagelist_item_title_tv));
        }
        assertEquals(list.get(12), general.getItem(13));
        // The date-time string is cut to its day and shown in the year-month-day form with unit
        // characters.
        assertEquals("2024年05月06日", text(sign.getView(0, null, parent), R.id.messagelist_item_date_tv));
        // The sign adapter does not give type 13 the thirteenth title.
        assertFalse(text(sign.getView(12, null, parent), R.id.messagelist_item_title_tv).equals(TITLES[12]));
        assertEquals(0, general.getItemViewType(0));
    }
}
