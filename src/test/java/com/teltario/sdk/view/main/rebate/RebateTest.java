/*
 * Walks the welfare centre's rebate tab after a login made through WelfarePages. It covers the
 * activity list by section with an activity detail, the apply form with its server, role, QQ and
 * order steps, and the record list with a record detail. Each test opens the centre on the rebate
 * page and follows each new page with top() once it is the panel's top page. Views are found by id
 * name and rows by their text. Results are checked in the UI and against StandInServer's account
 * data and request log.
 */
package com.teltario.sdk.view.main.rebate;

import static com.teltario.sdk.view.main.welfare.WelfarePages.find;
import static com.teltario.sdk.view.main.welfare.WelfarePages.requested;
import static com.teltario.sdk.view.main.welfare.WelfarePages.row;
import static com.teltario.sdk.view.main.welfare.WelfarePages.top;
import static com.teltario.sdk.view.main.welfare.WelfarePages.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.view.main.rebate.activity.detail.RebateActivityDetailFragment;
import com.teltario.sdk.view.main.rebate.apply.ApplyRebateFragment;
import com.teltario.sdk.view.main.rebate.apply.order.ApplyRebateOrderFragment;
import com.teltario.sdk.view.main.rebate.record.RebateRecordFragment;
import com.teltario.sdk.view.main.rebate.record.detail.RebateRecordDetailFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;
import com.teltario.sdk.view.main.welfare.WelfarePages;
import com.teltario.sdk.widget.webview.DWebView;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RebateTest extends GameTestCase {

    /**
     * Opens the centre at its rebate page and returns the view of the child fragment at
     * REBATE_ITEM_POSITION, which holds the activity list and section tabs.
     */
    private static View rebateTab(GameActivity game, String user) {
        WelfareContainerFragment centre = WelfarePages.open(game, user, "rebate", null);
        return centre.getFragmentsList().get(WelfareContainerFragment.REBATE_ITEM_POSITION).getView();
    }

    @Test
    public void activitiesShowBySectionAndADetailComparesPaidWithTarget() throws Exception {
        View list = rebateTab(startAndInit(), "rebate01");
        ViewGroup sections = find(list, "teltario_fragment_rebate_section_container");
        // The sections load asynchronously, so the test waits for all three tabs before reading
        // them.
        GameRun.waitFor("sections", () -> sections.getChildCount() == 3);
        // in the SDK's order of sections, not the server's
        assertEquals("单日单笔 限时累充 长期累充", ((TextView) sections.getChildAt(0)).getText() + " "
                + ((TextView) sections.getChildAt(1)).getText() + " " + ((TextView) sections.getChildAt(2)).getText());
        // The open single-day activity offers the apply action.
        assertEquals("申请", ((TextView) find(row(list, "单日单笔充值返利"), "teltario_rebate_activity_action")).getText().toString());
        // a section tab scrolls its activities into view
        sections.getChildAt(1).performClick();
        // The time-limited activity in the second section has ended, so its action shows the ended
        // label.
        assertEquals("已结束", ((TextView) find(row(list, "春节限时累充"), "teltario_rebate_activity_action")).getText().toString());
        sections.getChildAt(2).performClick();
        row(list, "长期累充返利").performClick();
        // Opening an activity pushes its detail page; top() waits until that page is the panel's
        // top page and has a view.
        View detail = top(RebateActivityDetailFragment.class).getView();
        waitText(detail, "长期累充返利");
        DWebView content = find(detail, "teltario_rebate_activity_detail_content");
        // The activity text is loaded into the web view as data with a base URL. The shadow keeps
        // the last such data, which must contain the bolded target amount.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<b>500元</b>"));
        TextView button = find(detail, "teltario_rebate_activity_detail_button");
        // Below target the button shows the not-reached label. Clicking it fetches the user's pay
        // count and toasts the amount paid against the target, here 128 of 500 yuan.
        assertEquals("未达标", button.getText().toString());
        button.performClick();
        GameRun.waitFor("paid toast", () -> "已充值128元/目标金额500元".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requested("get-user-pay-count?game_id="));
    }

    @Test
    public void applyingPicksServerRoleAndQqAndRefreshesTheActivities() throws Exception {
        View list = rebateTab(startAndInit(), "rebate02");
        find(row(list, "单日单笔充值返利"), "teltario_rebate_activity_action").performClick();
        View form = top(ApplyRebateFragment.class).getView();
        // The form fills in today's date as yyyy-MM-dd, so seeing that date means the form has
        // loaded.
        waitText(form, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals("单日单笔充值返利", ((TextView) find(form, "teltario_apply_rebate_name")).getText().toString());

        // The server is picked before the role, and pick() taps the entry in whichever popup
        // window opened last.
        find(form, "teltario_apply_rebate_server_selector").performClick();
        pick("二区 白虎");
        find(form, "teltario_apply_rebate_role_selector").performClick();
        pick("刺客小张");
        // The chosen server is written into the form's server field.
        assertEquals("二区 白虎", ((EditText) find(form, "teltario_apply_rebate_server")).getText().toString());

        // The QQ dialog's views are found from the form's root view, not from the form itself.
        find(form, "teltario_apply_rebate_qq_selector").performClick();
        ((EditText) find(form.getRootView(), "teltario_dialog_apply_rebate_qq_input")).setText("12345678");
        find(form.getRootView(), "teltario_dialog_apply_rebate_qq_positive").performClick();
        waitText(form, "12345678");
        // Confirming the QQ saves it on the server account as well as showing it in the form.
        assertEquals("12345678", StandInServer.ACCOUNTS.get("rebate02").qq);

        // The time check opens the order list. Seeing 98.00 means the orders have loaded, and the
        // order page's button returns to the form.
        find(form, "teltario_apply_rebate_time_check").performClick();
        View orders = top(ApplyRebateOrderFragment.class).getView();
        waitText(orders, "98.00");
        find(orders, "teltario_apply_rebate_order_button").performClick();
        // Waits for the apply form to be back on top before the next tap.
        top(ApplyRebateFragment.class);

        find(form, "teltario_apply_rebate_button").performClick();
        // Submitting asks for confirmation and warns that the activity can't be applied for again
        // that day.
        waitText(form.getRootView(), "申请后当日不可再次申请，是否确认提交?");
        find(form.getRootView(), "teltario_dialog_common_positive").performClick();
        // Confirming leaves the form and returns to the centre. Its activity list then refreshes
        // to show the applied state.
        top(WelfareContainerFragment.class);
        GameRun.waitFor("applied", () -> "已申请".contentEquals(
                ((TextView) find(row(list, "单日单笔充值返利"), "teltario_rebate_activity_action")).getText()));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> records = (List<Map<String, Object>>) StandInServer.ACCOUNTS.get("rebate02").extra.get("welfare.records");
        // The application is the last entry of the account's welfare.records and carries the
        // chosen server, role and QQ.
        Map<String, Object> applied = records.get(records.size() - 1);
        assertEquals("二区 白虎/刺客小张/12345678", applied.get("server_name") + "/" + applied.get("role_name") + "/" + applied.get("qq"));
    }

    @Test
    public void recordsListTheApplicationsAndADetailShowsStatusAndOrders() throws Exception {
        GameActivity game = startAndInit();
        WelfareContainerFragment centre = WelfarePages.open(game, "rebate03", "rebate", null);
        TextView menu = find(centre.getView(), "teltario_tab_menu");
        // On the rebate page the centre's tab menu offers the records entry; the test waits until
        // the menu is shown with that text.
        GameRun.waitFor("records menu", () -> menu.isShown() && "返利记录".contentEquals(menu.getText()));
        menu.performClick();
        View records = top(RebateRecordFragment.class).getView();
        // The record for the time-limited activity is listed with the issued status.
        View record = row(records, "春节限时累充");
        assertEquals("已发放", ((TextView) find(record, "teltario_rebate_record_status")).getText().toString());
        record.performClick();
        View detail = top(RebateRecordDetailFragment.class).getView();
        // The detail loads the application's orders. Seeing 128.00 means they have arrived, and
        // the request log shows the fetch for apply-0.
        waitText(detail, "128.00");
        assertTrue(requested("rebate-apply-data/apply-0"));
        assertEquals("已发放", ((TextView) find(detail, "teltario_rebate_record_detail_status")).getText().toString());
        assertEquals("奖励发放", ((TextView) find(detail, "teltario_rebate_record_detail_feedback_title")).getText().toString());
        // An issued record shows a feedback section titled for the reward payout, and 100.00 also
        // appears in the detail.
        assertTrue(find(detail, "teltario_rebate_record_detail_feedback_container").isShown());
        waitText(detail, "100.00");
    }

    /** Taps the entry with this text in the selector window shown last. */
    private static void pick(String entry) {
        // Robolectric's shadow application keeps the latest popup window, which is the selector
        // that was just opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitText(window.getContentView(), entry).performClick();
        // Lets the selection's effects run before the form is read.
        GameRun.idle(50);
    }
}
