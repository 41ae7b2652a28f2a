/*
 * Drives the SDK's pay flows end to end under Robolectric. Each test starts the example game, logs
 * in a new player, presses 支付 or opens the user centre, then walks the screens and dialogs. It
 * checks either the line the game records or the request the in-process BackendServer received.
 * The helpers chain in a fixed order: openPayCenter sets game and player and returns the
 * PayCenterActivity, select and submit pick a pay type by partner number, and awaitResult,
 * awaitDialog and finishPay idle the looper until a result or dialog shows. The backend is shared
 * across tests, so tearDown restores its pay types, login rules and the stubbed Alipay and
 * UnionPay answers.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.idleASecond;
import static com.rensavex.example.SdkTestSupport.last;
import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.text;
import static com.rensavex.example.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rensavex.backend.BackendServer;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.adapter.PayTypeAdapter;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.GameSdk;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;
import com.rensavex.host.session.SdkInternal;
import com.rensavex.open.MyPayListener;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay jobs as a player meets them: the game's 支付 button (SdkInternal.pay) or the user
 * centre, through the pay centre and each pay type, to the game's result line or the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Counts read from getReceived keep growing over the whole run, so tests take a baseline just
     * before the step they check instead of expecting zero.
     */
    private BackendServer backend;
    /**
     * Set by openPayCenter or startInitialisedGame; awaitResult reads its result lines, so it must
     * be set before any helper that waits for a result.
     */
    private ExampleGameActivity game;
    private String player;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend = RobolectricHost.backend();
    }

    @After
    public void tearDown() {
        // The backend outlives the test: give the next one its defaults back.
        backend.setPayTypes(1, 2, 6, 21, 33, 34, 35);
        backend.setLoginRules(false, 1, 0);
        PayTask.setResultStatus("6001");
        UPPayAssistEx.setPayResult("cancel");
    }

    @Test
    public void payCentreAsksFor400009WhenInitGaveNoListAndRetries() {
        // With no partners at all, init gives the pay centre no list, so it asks for 400009 itself
        // and lands in the 获取支付方式失败 dialog.
        backend.setPayTypes();
        Activity pay = openPayCenter();
        awaitDialog("获取支付方式失败");
        // Only now does the backend have a list to give, so the retried 400009 request returns
        // exactly partner 2.
        backend.setPayTypes(2);
        clickInDialog("重试");
        // The adapter appears only once the retried list arrives, hence the wait rather than a
        // single idle.
        RobolectricHost.idleUntil(() -> payTypes(pay) != null, 20000);
        assertEquals(1, payTypes(pay).getCount());
        assertEquals(2, payTypes(pay).getPayType(0).getPartner());
    }

    @Test
    public void payListErrorDialogExitFails() {
        backend.setPayTypes();
        openPayCenter();
        awaitDialog("获取支付方式失败");
        clickInDialog("退出");
        awaitResult("支付失败");
    }

    @Test
    public void payCentreBackAsksAndKeepsPayingOrCancels() {
        Activity pay = openPayCenter();
        // The first back press only asks: 继续支付 leaves the pay centre open, while the second back
        // press with 放弃支付 finishes it and reports a cancel.
        pay.onBackPressed();
        clickInDialog("继续支付");
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        clickInDialog("放弃支付");
        awaitResult("取消支付");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayWebLeadsToTheResultOnceTheOrderIsPaid() throws Exception {
        // Web pay types stop at WebPayActivity; marking the order paid on the backend first lets
        // the page followed next end in PayFinishActivity.
        Activity web = submit(openPayCenter(), 1);
        assertTrue(backend.markPaid(backend.getLastOrderNum()));
        followPayPage(web);
        finishPay();
    }

    @Test
    public void tenpayWebLeadsToTheResultOnceTheOrderIsPaid() throws Exception {
        Activity web = submit(openPayCenter(), 2);
        assertTrue(backend.markPaid(backend.getLastOrderNum()));
        followPayPage(web);
        finishPay();
    }

    @Test
    public void unionPayWebLeadsToTheResultOnceTheOrderIsPaid() throws Exception {
        Activity web = submit(openPayCenter(), 35);
        assertTrue(backend.markPaid(backend.getLastOrderNum()));
        // Its page is a form that posts the order number to the pay page.
        followPayPage(web);
        finishPay();
    }

    @Test
    public void webPayBackWithoutHistoryAsksAndCancels() {
        Activity web = submit(openPayCenter(), 1);
        // With no page history, back cannot step back inside the web view, so it asks the same
        // question the pay centre does.
        web.onBackPressed();
        clickInDialog("放弃支付");
        awaitResult("取消支付");
    }

    @Test
    public void alipaySdkUnpaidCancels() {
        // Partner 21 stays in the pay centre (see submit); PayTask answers with the 6001 status
        // that tearDown restores as the default, and this flow ends in a cancel.
        submit(openPayCenter(), 21);
        awaitResult("取消支付");
    }

    @Test
    public void alipaySdkPaidEndsInTheResultScreenWhichBackCloses() {
        // With the stub answering 9000 the flow reaches PayFinishActivity, and closing that screen
        // with back still reports 支付成功.
        PayTask.setResultStatus("9000");
        submit(openPayCenter(), 21);
        next(PayFinishActivity.class).onBackPressed();
        awaitResult("支付成功");
    }

    @Test
    public void unionPaySdkUnpaidCancels() {
        Activity pay = openPayCenter();
        // submit returns the plugin's PayActivity, whose answer (cancel by default) must be handed
        // back by hand before the pay centre reports.
        unionPayAnswers(pay, submit(pay, 6));
        awaitResult("取消支付");
    }

    @Test
    public void unionPaySdkPaidEndsInTheResultScreen() {
        // With the stub answering success, partner 33 takes the same plugin route as 6 and ends in
        // the result screen.
        UPPayAssistEx.setPayResult("success");
        Activity pay = openPayCenter();
        unionPayAnswers(pay, submit(pay, 33));
        finishPay();
    }

    @Test
    public void wechatLinkWithNoAppToOpenItFails() {
        Activity pay = openPayCenter();
        // Partner 34 is submitted here without submit, which would wait for a WebPayActivity; a
        // dialog naming 微信 shows instead, and closing it fails the pay.
        select(pay, 34);
        RobolectricHost.view(pay, "my_submit_btn").performClick();
        awaitDialog("微信");
        clickInDialog("关闭");
        awaitResult("支付失败");
    }

    @Test
    public void voucherCoveringThePricePaysAtOnce() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        // The voucher granted here covers the whole price, so the pay centre offers 直接支付 and no
        // pay type is needed.
        backend.grantVoucher(player, 0, 6, 6);
        Activity pay = pressPay();
        // The voucher arrow appears only once the player's vouchers have loaded.
        RobolectricHost.idleUntil(() -> RobolectricHost.view(pay, "my_pay_voucher_arrow") != null, 20000);
        RobolectricHost.view(pay, "my_pay_voucher_btn").performClick();
        pickVoucher(0);
        clickInDialog("直接支付");
        finishPay();
        assertEquals("0", last(500001).get("paybill"));

        // The voucher is used up: the player's voucher page shows none, and its records show it.
        QueryVoucherActivity vouchers = (QueryVoucherActivity) fromUserCentre("my_voucher_count_btn",
                QueryVoucherActivity.class);
        // Waiting for the record list and then a further second lets the empty-voucher text be
        // drawn before it is read.
        RobolectricHost.idleUntil(() -> !vouchers.getRecordList().isEmpty(), 20000);
        idleASecond();
        assertTrue(RobolectricHost.visibleTexts(vouchers.getWindow().getDecorView()).contains("暂无代金券"));
        // my_record_btn switches the page to the used records, after which my_record_tv must have
        // the my_white colour.
        RobolectricHost.view(vouchers, "my_record_btn").performClick();
        idleASecond();
        assertTrue(RobolectricHost.visibleTexts(vouchers.getWindow().getDecorView()).contains("已使用"));
        assertEquals(ResourceUtil.getColor(vouchers, "my_white"),
                ((TextView) RobolectricHost.view(vouchers, "my_record_tv")).getCurrentTextColor());
    }

    @Test
    public void floatVoucherItemShowsThePlayersVouchers() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        backend.grantVoucher(player, 2, 5, 85);
        // The game's onResume shows the float icon of the logged-in player.
        SdkInternal.getInstance().onResume(game);
        idleASecond();
        // Float windows are added through the WindowManager rather than an activity, so the newest
        // window view is read from WindowManagerGlobal; its first child is the float icon.
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        View icon = ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        // A down and an up at (5,5) with no move between them open the icon's menu, which becomes
        // the newest window.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idleASecond();
        windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ViewGroup menu = (ViewGroup) windows.get(windows.size() - 1);
        // Every child of the menu whose visible texts include 代金券 is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (RobolectricHost.visibleTexts(menu.getChildAt(i)).contains("代金券")) {
                menu.getChildAt(i).performClick();
            }
        }
        Activity vouchers = next(QueryVoucherActivity.class);
        RobolectricHost.idleUntil(() -> RobolectricHost.view(vouchers, "my_list_view") != null, 20000);
        ListView list = RobolectricHost.view(vouchers, "my_list_view");
        // Exactly one voucher was granted, so the list holds one row.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void chargeRecordsListTheOrdersAndLongPressCopiesTheNumber() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        // Baseline of 500002 requests; one more means the records page's query has been answered.
        int recordsAsked = backend.getReceived(500002).size();
        Activity none = fromUserCentre("my_query_btn", QueryPayActivity.class);
        RobolectricHost.idleUntil(() -> backend.getReceived(500002).size() == recordsAsked + 1, 20000);
        idleASecond();
        assertTrue(RobolectricHost.visibleTexts(none.getWindow().getDecorView()).contains("暂无充值记录"));

        // A cancelled Alipay SDK order still leaves an order on the backend, which the records
        // page then lists as its one row.
        submit(pressPay(), 21);
        awaitResult("取消支付");
        Activity records = fromUserCentre("my_query_btn", QueryPayActivity.class);
        RobolectricHost.idleUntil(() -> RobolectricHost.view(records, "my_list_view") != null, 20000);
        ListView list = RobolectricHost.view(records, "my_list_view");
        assertEquals(1, list.getAdapter().getCount());
        // The row is built from the adapter and handed to the long-click listener directly; the
        // clip must equal the last order number, and the 订单号已复制 toast must show.
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) records.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.getLastOrderNum(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameCheckComesBeforeThePayCentre() {
        // Moving the third login rule from the default 0 to 3 puts VerifyIdActivity in front of
        // the pay centre, and backing out of it cancels the pay.
        backend.setLoginRules(false, 1, 3);
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        RobolectricHost.press(game, "支付");
        next(VerifyIdActivity.class).onBackPressed();
        awaitResult("取消支付");

        // The idle second passes the rapid-click window before 支付 is pressed again.
        idleASecond();
        RobolectricHost.press(game, "支付");
        Activity verify = next(VerifyIdActivity.class);
        type(verify, "my_name_et", "张三");
        type(verify, "my_id_et", "11010519491231002X");
        // Once a name and ID number are submitted, the same 支付 press leads on to
        // PayCenterActivity.
        RobolectricHost.view(verify, "my_submit_btn").performClick();
        next(PayCenterActivity.class);
    }

    // ---------------- rules ----------------

    @Test
    public void priceOfZeroIsRefusedWithoutAPayResult() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        StringBuilder results = new StringBuilder();
        // Price 0 goes straight into SdkInternal.pay with a recording listener, so the test can
        // see whether any callback runs.
        SdkInternal.getInstance().pay(game, 0, "order-1", GameSdk.SERVER_ID, "60 钻石", recorder(results));
        Activity pay = next(PayCenterActivity.class);
        awaitDialog("支付金额有误");
        clickInDialog("确定");
        // 确定 closes the pay centre, yet results stays empty: the refusal reports neither success,
        // fail nor cancel.
        assertTrue(pay.isFinishing());
        assertEquals("", results.toString());
    }

    @Test
    public void theOrderCarriesTheGamesServerIdAndOrderAndAnEmptyServerIdIsZero() {
        submit(openPayCenter(), 21);
        awaitResult("取消支付");
        // 500001 is the order request; last returns the parameters of its most recent one, which
        // carry the game button's server id, order-1001 and 600.
        Map<String, String> order = last(500001);
        assertEquals("1", order.get("appserverid"));
        assertEquals("order-1001", order.get("custominfo"));
        assertEquals("600", order.get("gamebill"));

        StringBuilder results = new StringBuilder();
        // An empty server id must reach the order as 0. This result goes to the recorder rather
        // than to the game's lines, so the wait is on results.
        SdkInternal.getInstance().pay(game, 6, "order-7", "", "60 钻石", recorder(results));
        submit(next(PayCenterActivity.class), 21);
        RobolectricHost.idleUntil(() -> results.length() > 0, 20000);
        assertEquals("0", last(500001).get("appserverid"));
    }

    @Test
    public void payCentreKeepsTheKnownPartnersOfTheInitList() {
        // The init list includes 3 and 99, which the pay centre drops; the other partners keep
        // their order.
        backend.setPayTypes(1, 2, 3, 6, 21, 33, 34, 35, 36, 38, 99);
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        // Baseline: the pay centre must use the init list and send no 400009 request of its own.
        int listsAsked = backend.getReceived(400009).size();
        Activity pay = pressPay();
        List<Integer> partners = new ArrayList<>();
        for (int i = 0; i < payTypes(pay).getCount(); i++) {
            partners.add(payTypes(pay).getPayType(i).getPartner());
        }
        assertEquals(Arrays.asList(1, 2, 6, 21, 33, 34, 35, 36, 38), partners);
        assertEquals(listsAsked, backend.getReceived(400009).size());
    }

    @Test
    public void vouchersLowerTheAmountStillToPayWithinTheirLimits() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        backend.grantVoucher(player, 2, 1, 50); // half off, at most 1
        backend.grantVoucher(player, 1, 2, 2); // 2 off
        backend.grantVoucher(player, 0, 4, 4); // 4 of cash, less than the price
        String coupon = backend.grantVoucher(player, 1, 10, 10); // more than the price, but no cash
        Activity pay = pressPay();
        RobolectricHost.idleUntil(() -> RobolectricHost.view(pay, "my_pay_voucher_arrow") != null, 20000);
        // Each pick replaces the one before, against a price of 6元: half off capped at 1 leaves
        // 5元, 2 off leaves 4元, 4 of cash leaves 2元, and 10 off stops at 0元.
        String[] stillToPay = {"5元", "4元", "2元", "0元"};
        for (int i = 0; i < stillToPay.length; i++) {
            RobolectricHost.view(pay, "my_pay_voucher_btn").performClick();
            pickVoucher(i);
            clickInDialog("使用代金券");
            assertEquals(stillToPay[i], text(pay, "my_need_pay_tv"));
        }
        // Even with 0元 left, submitting with the last pick opens WebPayActivity and sends no
        // 320006 request; the order carries paybill 0 and the coupon's id in cids.
        int voucherPays = backend.getReceived(320006).size();
        RobolectricHost.view(pay, "my_submit_btn").performClick();
        next(WebPayActivity.class);
        Map<String, String> order = last(500001);
        assertEquals("0", order.get("paybill"));
        assertEquals(coupon, order.get("cids"));
        assertEquals(voucherPays, backend.getReceived(320006).size());
    }

    /**
     * Clicks a row of the voucher dialog shown last, finding its list by id name in the dialog's
     * package, then idles a second before the next click.
     */
    private static void pickVoucher(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier("my_list_view", "id", dialog.getContext().getPackageName()));
        list.performItemClick(null, index, index);
        idleASecond();
    }

    /**
     * Appends success, fail or cancel for each callback, so an empty builder proves that no
     * callback came.
     */
    private static MyPayListener recorder(StringBuilder results) {
        return new MyPayListener() {
            @Override
            public void onSuccess() {
                results.append("success");
            }

            @Override
            public void onFail() {
                results.append("fail");
            }

            @Override
            public void onCancel() {
                results.append("cancel");
            }
        };
    }

    /**
     * Opens the user centre from the game and presses one of its buttons by id name; the first
     * idle second keeps the press outside the rapid-click window.
     */
    private Activity fromUserCentre(String button, Class<? extends Activity> screen) {
        idleASecond();
        RobolectricHost.press(game, "用户中心");
        Activity centre = next(UserCenterActivity.class);
        RobolectricHost.view(centre, button).performClick();
        Activity opened = next(screen);
        idleASecond();
        return opened;
    }

    /**
     * Always a fresh game and a new player, so the game field points at the game that will record
     * the result.
     */
    private Activity openPayCenter() {
        game = SdkTestSupport.startInitialisedGame();
        player = SdkTestSupport.loginNewPlayer(game);
        return pressPay();
    }

    private Activity pressPay() {
        RobolectricHost.press(game, "支付");
        return next(PayCenterActivity.class);
    }

    /**
     * Null until the pay centre's list has its adapter, which is why callers wait on it before
     * reading.
     */
    private static PayTypeAdapter payTypes(Activity pay) {
        return (PayTypeAdapter) ((ListView) RobolectricHost.view(pay, "my_list_view")).getAdapter();
    }

    /**
     * Waits for the list, then clicks the first row whose partner matches; a partner the list
     * lacks fails the test.
     */
    private static void select(Activity pay, int partner) {
        RobolectricHost.idleUntil(() -> payTypes(pay) != null, 20000);
        ListView list = RobolectricHost.view(pay, "my_list_view");
        for (int i = 0; i < payTypes(pay).getCount(); i++) {
            if (payTypes(pay).getPayType(i).getPartner() == partner) {
                list.performItemClick(null, i, i);
                idleASecond();
                return;
            }
        }
        throw new AssertionError("no pay type " + partner);
    }

    /** Chooses the pay type, submits, and brings up the screen that the pay type opens. */
    private static Activity submit(Activity pay, int partner) {
        select(pay, partner);
        RobolectricHost.view(pay, "my_submit_btn").performClick();
        // Partner 21 stays in the pay centre, 6 and 33 open the UnionPay plugin's PayActivity, and
        // every other partner opens a WebPayActivity.
        return partner == 21 ? pay : next(partner == 6 || partner == 33 ? PayActivity.class : WebPayActivity.class);
    }

    /**
     * The UnionPay plugin's screen answers into the pay_result extra; Robolectric does not hand an
     * activity result back by itself, so it is handed to the pay centre as the system would.
     */
    private static void unionPayAnswers(Activity pay, Activity plugin) {
        // The plugin screen must already have finished with its result set; its own intent, result
        // code and result intent are what the pay centre receives.
        assertTrue(plugin.isFinishing());
        shadowOf(pay).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(),
                shadowOf(plugin).getResultIntent());
    }

    /** Loads the order's pay page as the web view would and hands the address it leads to to the page's client. */
    private void followPayPage(Activity web) throws Exception {
        String html;
        // The page address is the KEY_URL extra plus the last order number as ordernum.
        String page = web.getIntent().getStringExtra(WebPayActivity.KEY_URL) + "?ordernum=" + backend.getLastOrderNum();
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first url= value ending at a double quote is the address the page leads to; if none
        // is found, the assertion message shows the whole page.
        Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        WebView view = RobolectricHost.view(web, "my_web_view");
        // Called on the web view's own client, as the web view would call it on a redirect.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1));
    }

    private void finishPay() {
        // PayFinishActivity's my_submit_btn is clicked only after a second has passed, and the
        // game must then show 支付成功.
        Activity done = next(PayFinishActivity.class);
        idleASecond();
        RobolectricHost.view(done, "my_submit_btn").performClick();
        awaitResult("支付成功");
    }

    private void awaitResult(String line) {
        RobolectricHost.idleUntil(() -> game.getResults().contains(line), 20000);
    }

    private static void awaitDialog(String text) {
        // Matches the latest dialog's visible texts joined together, and only while it is showing,
        // so an earlier dismissed dialog does not count.
        RobolectricHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.join("", RobolectricHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains(text), 20000);
    }

    private static void clickInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only a touchable TextView with exactly this text is clicked, followed by a second of
        // idling so the next click is not refused as too quick.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                idleASecond();
                return;
            }
        }
        // The failure message lists the dialog's visible texts to show what was there instead.
        throw new AssertionError("no " + text + " in " + RobolectricHost.visibleTexts(root));
    }
}
