/*
 * Covers the user centre's wallet page against an account seeded by wallet(). It checks the coin,
 * score, voucher and gift counts, the voucher list with its detail and usage-range search, and the
 * gift list with its copy dialog. Each test seeds its own account, opens the wallet by its menu
 * tag, follows each page with waitPage and reads views by id name. The checks tie each shown value
 * back to a field wallet() set, and some tests also look in StandInServer's request log.
 */
package com.teltario.sdk.view.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.sdk.view.main.wallet.libao.MyLibaoFragment;
import com.teltario.sdk.view.main.wallet.voucher.MyVoucherFragment;
import com.teltario.sdk.view.main.wallet.voucher.detail.VoucherDetailFragment;
import com.teltario.sdk.view.main.wallet.voucher.detail.usage.VoucherUsageRangeFragment;
import com.teltario.sdk.view.main.web.WebFragment;
import com.teltario.standin.Login2Routes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletTest extends UserCentreTestCase {

    @Test
    public void walletShowsCoinScoreVoucherAndGiftCountsAndOpensTheCoinPage() throws Exception {
        StandInServer.Account account = wallet("wallet01");
        openPage("wallet01", "wallet_menu_tag");
        waitShown("teltario_wallet_content_container");
        // The counts follow wallet(): coin 120, score 30, two vouchers and one gift.
        assertEquals("120", text("teltario_wallet_coin").getText().toString());
        assertEquals("30", text("teltario_wallet_score").getText().toString());
        assertEquals("2", text("teltario_wallet_voucher").getText().toString());
        assertEquals("1", text("teltario_wallet_libao").getText().toString());
        // The voucher count came from a HEAD request to the unused-vouchers path.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.startsWith("HEAD ") && r.contains("user-unused-vouchers")));

        click("teltario_wallet_coin_container");
        // The coin entry opens a WebFragment.
        waitPage(WebFragment.class);
    }

    @Test
    public void myVouchersOpenTheirDetailAndSearchTheirUsageRange() throws Exception {
        wallet("wallet02");
        openPage("wallet02", "wallet_menu_tag");
        waitShown("teltario_wallet_content_container");
        click("teltario_wallet_voucher_container");
        waitPage(MyVoucherFragment.class);
        // Waits until both seeded vouchers are listed.
        GameRun.waitFor("vouchers", () -> rows("teltario_paging_recyclerview").size() >= 2);
        View first = rows("teltario_paging_recyclerview").get(0);
        // The usage line comes from usage_money 30.
        assertEquals("满30元可用", ((TextView) find(first, "teltario_voucher_usage_money")).getText().toString());
        first.performClick();

        waitPage(VoucherDetailFragment.class);
        // The game from played_games is shown inside 《》 brackets.
        GameRun.waitFor("played games", () -> "《示例游戏》".equals(text("teltario_voucher_detail_played_game").getText().toString()));
        TextView range = text("teltario_voucher_detail_game_range");
        // The range text holds a clickable span, and the test calls its onClick directly, as a tap
        // on the link would.
        assertEquals("使用范围：查看适用游戏", range.getText().toString());
        ((Spanned) range.getText()).getSpans(0, range.length(), ClickableSpan.class)[0].onClick(range);

        waitPage(VoucherUsageRangeFragment.class);
        // The usage-range list starts with all games, at least 10 rows.
        GameRun.waitFor("all games", () -> rows("teltario_paging_recyclerview").size() >= 10);
        waitShown("teltario_voucher_usage_range_search_container");
        type("teltario_voucher_usage_range_search_input", "三国");
        // The search has finished when the first row is the matching game and the adapter holds at
        // most 2 items.
        GameRun.waitFor("search", () -> rows("teltario_paging_recyclerview").size() >= 1
                && "《三国群英》".equals(((TextView) find(rows("teltario_paging_recyclerview").get(0), "teltario_voucher_usage_range_item_name")).getText().toString())
                && ((android.support.v7.widget.RecyclerView) view("teltario_paging_recyclerview")).getAdapter().getItemCount() <= 2);
        // The search went to the server as a games request filtered by name.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("/games?name=%E4%B8%89%E5%9B%BD")));
    }

    @Test
    public void myGiftsCopyTheCodeAndTellHowToUseIt() throws Exception {
        wallet("wallet03");
        openPage("wallet03", "wallet_menu_tag");
        waitShown("teltario_wallet_content_container");
        click("teltario_wallet_libao_container");
        waitPage(MyLibaoFragment.class);
        GameRun.waitFor("gifts", () -> !rows("teltario_paging_recyclerview").isEmpty());
        View first = rows("teltario_paging_recyclerview").get(0);
        // The code shown is the one stored under welfare.code.l-1 for the seeded gift.
        assertEquals("GIFT-CODE-1", ((TextView) find(first, "teltario_my_libao_item_code")).getText().toString());
        // The row's button copies the code and opens a dialog with the code and how to redeem it.
        find(first, "teltario_my_libao_item_button").performClick();
        GameRun.waitFor("copied dialog", () -> dialogView("teltario_dialog_common_content") != null);
        assertEquals("礼包码：GIFT-CODE-1\n兑换方式：进入游戏-设置-兑换码，输入礼包码领取\n温馨提示：请尽快使用",
                ((TextView) dialogView("teltario_dialog_common_content")).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the code, not the dialog's text.
        assertEquals("GIFT-CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** An account with coin and score, two vouchers claimed at login and one gift claimed. */
    private static StandInServer.Account wallet(String username) {
        // Each test passes its own username, so every test gets its own account.
        StandInServer.Account account = StandInServer.addAccount(username, "secret01");
        account.extra.put("coin", 120);
        account.extra.put("score", 30);
        // Voucher times are in seconds since the epoch, so the current milliseconds are divided by
        // 1000.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> voucher = new LinkedHashMap<>();
            // Ids differ per user and per voucher, for example wallet02-uv-1 and wallet02-uv-2.
            voucher.put("_id", username + "-uv-" + i);
            voucher.put("voucher_id", "v-" + i);
            voucher.put("voucher_name", "满减代金券" + i);
            voucher.put("discount_money", 5);
            voucher.put("usage_money", 30);
            // Each voucher became valid 60 seconds ago and expires 7 × 86400 = 604800 seconds from
            // now, so both are current while the test runs.
            voucher.put("effective_time", now - 60);
            voucher.put("expiry_time", now + 7 * 86400);
            voucher.put("can_use_count", 12);
            voucher.put("can_use", true);
            Login2Routes.list(account, "vouchers").add(voucher);
        }
        // The voucher detail shows this game name as a played game.
        Login2Routes.list(account, "played_games").add("示例游戏");
        List<Map<String, Object>> libaos = new ArrayList<>();
        Map<String, Object> libao = new LinkedHashMap<>();
        libao.put("_id", "l-1");
        libao.put("name", "新手礼包");
        libaos.add(libao);
        account.extra.put("welfare.libaos", libaos);
        // The gift's code is stored under a key built from the gift's _id, l-1.
        account.extra.put("welfare.code.l-1", "GIFT-CODE-1");
        return account;
    }
}
