/*
 * Checks the welfare centre's tabs after opening it through WelfarePages.open. It covers which tab
 * the centre picks and its red dots, claiming and copying a gift code, and the toast for each
 * voucher claim with the hint after the fifth success. button finds a voucher row's claim button
 * by the row's text, and claim taps it and waits for an exact toast. hintVisibility reports
 * whether the claim hint dialog is on screen. claim clears earlier toasts first, so a stale toast
 * can't pass the wait.
 */
package com.teltario.sdk.view.main.welfare;

import static com.teltario.sdk.view.main.welfare.WelfarePages.find;
import static com.teltario.sdk.view.main.welfare.WelfarePages.requested;
import static com.teltario.sdk.view.main.welfare.WelfarePages.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class WelfareTest extends GameTestCase {

    @Test
    public void centrePicksTheFirstTabWithSomethingAndReadingClearsItsDot() throws Exception {
        GameActivity game = startAndInit();
        // no vouchers for this account: the gifts tab is the first that has something
        WelfareContainerFragment centre = WelfarePages.open(game, "welfare01", "",
                account -> account.extra.put("welfare.vouchers", new ArrayList<>()));
        View root = centre.getView();
        ViewPager pager = find(root, "teltario_viewpager");
        // With an empty voucher list and "" as the page, the centre settles on the gifts tab.
        GameRun.waitFor("gifts tab chosen", () -> pager.getCurrentItem() == WelfareContainerFragment.LIBAO_ITEM_POSITION);
        // Choosing the tab sends the server a dot-read request of the libao type.
        GameRun.waitFor("gifts read", () -> requested("common-menu-welfare-red-points-read?welfare_type=libao"));
        ViewGroup tabs = find(root, "teltario_tab_container");
        // Tab children 1 and 2 hold the gift and rebate dots.
        View giftDot = find(tabs.getChildAt(1), "teltario_tab_red_point");
        View rebateDot = find(tabs.getChildAt(2), "teltario_tab_red_point");
        // Only the read tab's dot clears: the rebate dot stays visible, and the first tab shows no
        // dot.
        GameRun.waitFor("gift dot cleared", () -> giftDot.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, rebateDot.getVisibility());
        assertEquals(View.GONE, find(tabs.getChildAt(0), "teltario_tab_red_point").getVisibility());
    }

    @Test
    public void claimingAGiftShowsCopyAndCopiesTheCode() throws Exception {
        GameActivity game = startAndInit();
        View root = WelfarePages.open(game, "welfare02", "libao", null).getView();
        TextView template = find(root, "teltario_libao_template");
        // The exchange template is shown above the gift list once it loads.
        GameRun.waitFor("exchange template", () -> template.getText().toString().contains("兑换方式：进入游戏-设置-兑换码"));
        View gift = row(root, "新手礼包");
        TextView button = find(gift, "teltario_libao_item_button");
        // Before the claim, the gift's button shows the exclusive-claim label.
        assertEquals("专属领取", button.getText().toString());
        button.performClick();
        // The row is looked up again on each poll, so the check reads the current row after the
        // claim.
        GameRun.waitFor("copy button", () -> "复制".contentEquals(((TextView) find(row(root, "新手礼包"), "teltario_libao_item_button")).getText()));
        // The claim was a POST to the codes path of gift l-new.
        assertTrue(requested("POST app.service.example/v5d3/libaos/l-new/codes:ling"));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The claimed code is put on the clipboard, and a copied toast is shown.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("GIFT-l-new-WELFARE02"));
        assertEquals("礼包码已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claimingVouchersToastsEachAnswerAndTheFifthShowsTheHint() throws Exception {
        GameActivity game = startAndInit();
        View root = WelfarePages.open(game, "welfare03", "voucher", null).getView();
        claim(root, "双倍代金券", "领取成功，代金券已放入钱包");
        // A successful claim marks the voucher as claimed.
        assertEquals("已领取", button(root, "双倍代金券").getText().toString());
        // The second 新手 claim is refused as already claimed and doesn't count toward the hint.
        claim(root, "新手代金券", "领取成功，已达到该代金券的领取上限");
        claim(root, "新手代金券", "您已领取过该代金券");
        claim(root, "每日代金券", "领取成功，代金券已放入钱包");
        claim(root, "每日代金券", "领取成功，代金券已放入钱包");
        // Four claims have succeeded so far (双倍, the first 新手 and two 每日), so no hint is shown
        // yet.
        assertEquals(View.GONE, hintVisibility(root));
        claim(root, "每日代金券", "领取成功，代金券已放入钱包");
        // the fifth successful claim since the list loaded
        GameRun.waitFor("ling hint", () -> hintVisibility(root) == View.VISIBLE);
        // Closing the hint with its positive button hides it.
        root.getRootView().findViewById(WelfarePages.id(root, "teltario_dialog_voucher_ling_hint_positive")).performClick();
        assertEquals(View.GONE, hintVisibility(root));
        // the daily voucher had three left: the next claim finds it out of stock
        claim(root, "每日代金券", "代金券库存不足（4000478）");
        GameRun.waitFor("sold out", () -> "已领光".contentEquals(button(root, "每日代金券").getText()));
    }

    private static TextView button(View root, String voucher) {
        return find(row(root, voucher), "teltario_welfare_voucher_item_button");
    }

    private static void claim(View root, String voucher, String toast) {
        // Clears the toast log so a toast from an earlier claim can't satisfy this wait.
        ShadowToast.reset();
        button(root, voucher).performClick();
        try {
            // String.valueOf turns a missing toast into "null", so the comparison doesn't throw.
            GameRun.waitFor("toast " + toast, () -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            // Adds the toast that was actually shown to the failure message.
            throw new AssertionError(e.getMessage() + ", shown: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static int hintVisibility(View root) {
        View hint = root.getRootView().findViewById(WelfarePages.id(root, "teltario_dialog_voucher_ling_hint_positive"));
        // An absent hint and a hidden hint both count as GONE, so callers compare against only two
        // values.
        return hint != null && hint.isShown() ? View.VISIBLE : View.GONE;
    }
}
