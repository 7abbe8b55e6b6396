/*
 * Checks that a gift-package list row reacts correctly to each status and audit mode when no
 * presenter is behind it. A Robolectric Activity inflates the row layout once, and one holder is
 * rebound to one JSON gift after another. bindAndClick binds a gift, clears earlier toasts,
 * presses the row's button, idles and returns the newest toast text. The test then reads back the
 * button label, the visibility of the hint and condition views, and the clipboard contents through
 * views looked up by resource name.
 */
package com.teltario.sdk.view.main.welfare.libao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.data.Libao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LibaoRowsTest extends GameTestCase {

    /**
     * Set inside the test method before any helper runs, because view and button read both fields.
     */
    private Activity mActivity;
    private View mRow;

    /**
     * Resolves the id from its resource name in the activity's package, so no generated id
     * constants are needed. The generic findViewById casts the result to TextView, so it suits
     * only text views.
     */
    private TextView view(String name) {
        return mRow.findViewById(mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName()));
    }

    private String bindAndClick(LibaoItemViewHolder holder, String json) {
        holder.bindView(new Gson().fromJson(json, Libao.class));
        // Clearing recorded toasts first means the returned text can only come from this click,
        // not from an earlier case on the same holder.
        ShadowToast.reset();
        view("teltario_libao_item_button").performClick();
        // The idle lets a toast posted after the click be recorded before it is read.
        GameRun.idle(20);
        return ShadowToast.getTextOfLatestToast();
    }

    private String button() {
        return view("teltario_libao_item_button").getText().toString();
    }

    @Test
    public void giftRowsFollowTheirStatusAndAuditMode() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        int layout = mActivity.getResources().getIdentifier("teltario_libao_item", "layout", mActivity.getPackageName());
        mRow = LayoutInflater.from(mActivity).inflate(layout, null, false);
        // no presenter: a row that sent a claim would fail
        LibaoItemViewHolder holder = new LibaoItemViewHolder(mRow, null);

        // manual audit never claims, even while processing
        assertEquals("礼包领完了，请联系客服", bindAndClick(holder, "{_id:'1',status:'processing',audit_mode:'manual'}"));
        // A processing gift under manual audit gets the "run out, contact support" toast and the
        // "已领光" label, the same outcome as a gift that is truly used up.
        assertEquals("已领光", button());
        assertEquals("礼包未开始", bindAndClick(holder, "{_id:'2',status:'not_started',audit_mode:'normal'}"));
        assertEquals("未开始", button());
        // Without audit_mode, a complete gift's toast lacks the contact-support suffix that the
        // manual-audit case shows.
        assertEquals("礼包领完了", bindAndClick(holder, "{_id:'3',status:'complete'}"));
        assertEquals("礼包已过期", bindAndClick(holder, "{_id:'4',status:'over'}"));
        assertEquals("已结束", button());
        // For not_finish, event_amount 3 shows up as "V3" in the toast, and the condition text
        // gets the "领取条件：" prefix.
        assertEquals("指悦会员V3可领", bindAndClick(holder,
                "{_id:'5',status:'not_finish',event_type:'zhiyue_member',event_amount:3,condition:'会员等级达到V3'}"));
        assertEquals("未达标", button());
        assertEquals(View.VISIBLE, view("teltario_libao_item_hint").getVisibility());
        assertEquals("领取条件：会员等级达到V3", view("teltario_libao_item_condition").getText().toString());
        // A gift with only an id has a null status, and the toast echoes it as "null". Because the
        // holder is reused, the hint and condition container must be hidden again after the
        // previous row showed them.
        assertEquals("未知状态:null", bindAndClick(holder, "{_id:'6'}"));
        assertEquals(View.GONE, view("teltario_libao_item_hint").getVisibility());
        // The container is looked up directly instead of through view(), since it is not expected
        // to be a TextView.
        assertEquals(View.GONE, mRow.findViewById(mActivity.getResources().getIdentifier(
                "teltario_libao_item_condition_container", "id", mActivity.getPackageName())).getVisibility());

        // a used public gift copies the shared code, a private one the user's own
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A public gift copies public_code even when its own code is present, and the private gift
        // below copies code instead.
        assertEquals("复制成功", bindAndClick(holder, "{_id:'7',status:'used',audit_mode:'normal',type:'public',public_code:'PUB-1',code:'OWN-1'}"));
        assertEquals("复制", button());
        assertEquals("PUB-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bindAndClick(holder, "{_id:'8',status:'used',audit_mode:'normal',type:'private',public_code:'PUB-1',code:'OWN-2'}");
        assertEquals("OWN-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
