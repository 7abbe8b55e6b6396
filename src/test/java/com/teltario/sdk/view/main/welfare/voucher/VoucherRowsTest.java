/*
 * Checks that a voucher list row shows the right label, hint, description, text colour and click
 * toast for each status, and that the claim counter counts correctly. holder() builds a fresh
 * Activity, inflates the row with a null presenter and stores both in the fields that view()
 * reads, so each test calls it first. Vouchers are parsed from JSON with Gson and rebound onto the
 * same holder. clickButton clears toasts, presses the button, idles and returns the newest toast.
 */
package com.teltario.sdk.view.main.welfare.voucher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.data.Voucher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VoucherRowsTest extends GameTestCase {

    private Activity mActivity;
    private View mRow;

    /**
     * Besides returning the holder, this sets mActivity and mRow as side effects, so view() fails
     * if it runs before this.
     */
    private VoucherViewHolder holder() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        int layout = mActivity.getResources().getIdentifier("teltario_welfare_voucher_item", "layout", mActivity.getPackageName());
        mRow = LayoutInflater.from(mActivity).inflate(layout, null, false);
        // no presenter: a row that sent a claim would fail
        return new VoucherViewHolder(mRow, null);
    }

    private TextView view(String name) {
        return mRow.findViewById(mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName()));
    }

    private String clickButton() {
        // The reset keeps the previous case's toast from being returned for this click.
        ShadowToast.reset();
        view("teltario_welfare_voucher_item_button").performClick();
        GameRun.idle(20);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Voucher voucher(String json) {
        return new Gson().fromJson(json, Voucher.class);
    }

    @Test
    public void rowsShowTheirStateAndExplainItInsteadOfClaiming() {
        VoucherViewHolder holder = holder();

        // Worked case: recharge_money 648 becomes the hint "累计充值648元可领", effective_day '7' with
        // type day becomes "领取后7天有效", and the click toast shows current 128 against total 648.
        holder.bindView(voucher("{_id:'a',status:'unable',type:'game_pay',recharge_money:648,current_amount:128,total_amount:648,effective_type:'day',effective_day:'7'}"));
        assertEquals("未达标", view("teltario_welfare_voucher_item_button").getText().toString());
        assertEquals("累计充值648元可领", view("teltario_welfare_voucher_item_unable_hint").getText().toString());
        assertEquals(View.VISIBLE, view("teltario_welfare_voucher_item_unable_hint").getVisibility());
        assertEquals("领取后7天有效", view("teltario_welfare_voucher_desc").getText().toString());
        assertEquals("未满足累计充值金额(当前128元/目前648元)", clickButton());

        // usage_money 0 reads as "any amount". The unable hint left visible by the previous bind
        // must be hidden again because the holder is reused.
        holder.bindView(voucher("{_id:'b',status:'over',usage_money:0}"));
        assertEquals("已领光", view("teltario_welfare_voucher_item_button").getText().toString());
        assertEquals("任意金额可用", view("teltario_welfare_voucher_usage_money").getText().toString());
        assertEquals(View.GONE, view("teltario_welfare_voucher_item_unable_hint").getVisibility());
        assertEquals("代金券库存不足，可联系客服咨询", clickButton());

        // A non-zero usage_money of 50 becomes the threshold text "满50元可用".
        holder.bindView(voucher("{_id:'c',status:'timeout-unclaimed',usage_money:50}"));
        assertEquals("已过期", view("teltario_welfare_voucher_item_button").getText().toString());
        assertEquals("满50元可用", view("teltario_welfare_voucher_usage_money").getText().toString());
        assertEquals("已过领取时间", clickButton());

        holder.bindView(voucher("{_id:'d',status:'expired'}"));
        assertEquals("已结束", view("teltario_welfare_voucher_item_button").getText().toString());

        // An unrecognised status gets the label "未知", and the toast echoes the raw status string.
        holder.bindView(voucher("{_id:'e',status:'weird'}"));
        assertEquals("未知", view("teltario_welfare_voucher_item_button").getText().toString());
        assertEquals("未知状态:weird", clickButton());
    }

    @Test
    public void onlyTheVoucherJustClaimedIsMarkedRed() {
        VoucherViewHolder holder = holder();
        // setMarkTime(true) paints the description red. Clearing it and rebinding the same object
        // turns it grey, so the colour is set on every bind, not left over from the last one.
        Voucher claimed = voucher("{_id:'a',status:'claimed',invalid_time:1893456000}");
        claimed.setMarkTime(true);
        holder.bindView(claimed);
        assertEquals("已领取", view("teltario_welfare_voucher_item_button").getText().toString());
        assertEquals(Color.parseColor("#FF4455"), view("teltario_welfare_voucher_desc").getCurrentTextColor());
        claimed.setMarkTime(false);
        holder.bindView(claimed);
        assertEquals(Color.parseColor("#919499"), view("teltario_welfare_voucher_desc").getCurrentTextColor());
    }

    @Test
    public void theCounterCountsClaimsSinceTheLastReset() {
        // increment returns the new count, so five calls give 1 through 5, and after reset the
        // next call gives 1 again.
        VoucherCounter counter = new VoucherCounter();
        for (int i = 1; i <= 5; i++) {
            assertEquals(i, counter.increment());
        }
        counter.reset();
        assertEquals(1, counter.increment());
    }
}
