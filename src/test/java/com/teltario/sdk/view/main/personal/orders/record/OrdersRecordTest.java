/*
 * Tests the orders record page: it seeds 25 orders into the account's user_orders list, opens the
 * page, and checks pages of 20, a row's fields, expanding a row and copying its order id, the next
 * page loading on scroll, status text on reused rows, and the title's hint dialog. Orders run from
 * ORD-00, the newest, each one minute older than the last.
 */
package com.teltario.sdk.view.main.personal.orders.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.standin.Login2Routes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrdersRecordTest extends UserCentreTestCase {

    @Test
    public void ordersComeInPagesOfTwentyARowExpandsAndCopiesItsIdAndTheHintExplains() throws Exception {
        StandInServer.Account account = StandInServer.addAccount("orders01", "secret01");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 25; i++) {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", String.format("ORD-%02d", i));
            // Indexes 1, 4, 7 and so on are unpaid; the row check below recomputes this from the
            // adapter position.
            order.put("status", i % 3 == 1 ? "unpaid" : "success");
            order.put("server_name", "一区");
            order.put("sub_user_number", "1");
            order.put("pay_name", "支付宝");
            order.put("create_time", now - i * 60);
            order.put("amount", 6);
            order.put("real_pay", 5.5);
            // Only order 0 has a discount, 0.5, which its expanded row shows as ¥0.50.
            order.put("discount_money", i == 0 ? 0.5 : 0);
            Login2Routes.list(account, "user_orders").add(order);
        }
        openPage("orders01", "user_tag");
        waitShown("teltario_page_container");
        click("teltario_expenses_record_item");
        waitPage(OrdersRecordFragment.class);
        // The adapter holds one item beyond the orders, as the later count of 26 for 25 orders
        // shows, so more than 20 means the first page of 20 has arrived.
        GameRun.waitFor("first page", () -> ((RecyclerView) view("teltario_paging_recyclerview")).getAdapter().getItemCount() > 20);
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("user-orders?page=1&page_size=20")));

        View first = rows("teltario_paging_recyclerview").get(0);
        // Row 0 is ORD-00: amount 6 is shown with two decimals, and index 0 is a success.
        assertEquals("¥6.00", ((android.widget.TextView) find(first, "teltario_order_record_amount")).getText().toString());
        assertEquals("支付成功", ((android.widget.TextView) find(first, "teltario_order_record_pay_status")).getText().toString());
        assertEquals(View.GONE, find(first, "teltario_order_record_close_container").getVisibility());
        // The collapsed row hides its detail container; after the tap the row is fetched again,
        // since the list may have rebound it.
        find(first, "teltario_order_record_open_btn").performClick();
        GameRun.idle(100);
        View opened = rows("teltario_paging_recyclerview").get(0);
        assertEquals(View.VISIBLE, find(opened, "teltario_order_record_close_container").getVisibility());
        assertEquals("¥0.50", ((android.widget.TextView) find(opened, "teltario_order_record_voucher_discount")).getText().toString());
        find(opened, "teltario_order_record_order_copy").performClick();
        waitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORD-00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        RecyclerView list = (RecyclerView) view("teltario_paging_recyclerview");
        // the user scrolls to the end of the list: the next page loads
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // 26 items: all 25 orders from pages 1 and 2 plus the one extra item.
        GameRun.waitFor("second page", () -> rows("teltario_paging_recyclerview") != null && list.getAdapter().getItemCount() == 26);
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("user-orders?page=2&page_size=20")));
        // rows reused while scrolling show their own order's status
        for (View row : rows("teltario_paging_recyclerview")) {
            View status = find(row, "teltario_order_record_pay_status");
            // Rows at position 25 or beyond, or without a status view, are skipped; for the rest,
            // position 4 gives 4 % 3 == 1 and so unpaid, while position 3 is a success.
            int position = list.getChildAdapterPosition(row);
            if (status != null && position < 25) {
                assertEquals(position % 3 == 1 ? "未支付" : "支付成功", ((android.widget.TextView) status).getText().toString());
            }
        }

        // The hint beside the toolbar title opens a common dialog whose content must begin with
        // the expected notice.
        click("teltario_toolbar_title_hint");
        GameRun.waitFor("hint dialog", () -> dialogView("teltario_dialog_common_content") != null);
        assertTrue(((android.widget.TextView) dialogView("teltario_dialog_common_content")).getText().toString().startsWith("只展示当前游戏的消费记录"));
    }
}
