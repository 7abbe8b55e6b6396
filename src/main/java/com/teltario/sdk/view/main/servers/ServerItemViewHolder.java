/*
 * Shows one server entry in a list row: the name is copied into a text view, and the opening time
 * is formatted relative to the current clock. The constructor looks up the three child views by
 * resource name once. bindView runs for each row and chooses a date pattern and the right padding.
 * The choice depends on how far the time is from now and on whether the list shows upcoming or
 * past openings.
 */
package com.teltario.sdk.view.main.servers;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fixed for each holder; decides whether same-day times count forward to the opening or back
     * from it.
     */
    private final boolean mIsFuture;

    private final View mContentContainer;
    private final TextView mServerName;
    private final TextView mServerTime;

    public ServerItemViewHolder(View itemView, boolean isFuture) {
        super(itemView);

        mIsFuture = isFuture;

        mContentContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_server_item_content_container"));
        mServerName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_server_item_name"));
        mServerTime = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_server_item_time"));
    }

    @SuppressLint("SimpleDateFormat")
    public void bindView(Server server) {
        mServerName.setText(server.getName());

        long serverTimestamp = server.getTime();
        long currentTimestamp = System.currentTimeMillis();

        // Both paddings are converted from dp to pixels for the current screen density: 8 dp for
        // the normal sides and 2 dp for a row that carries a relative hint.
        int fixDip = DisplayUtils.dip2px(mContentContainer.getContext(), 8);
        int fixFight = DisplayUtils.dip2px(mContentContainer.getContext(), 2);
        // Reset to equal side padding on every bind, because a recycled holder may still have the
        // narrower right padding set for an earlier row.
        mContentContainer.setPadding(fixDip, 0, fixDip, 0);

        final DateFormat dateFormat;
        if (DateUtils.isToday(serverTimestamp)) {
            // Positive when the opening is still ahead of now.
            long offsetTimestamp = serverTimestamp - currentTimestamp;
            if (mIsFuture) {
                // Within the hour the hint counts whole minutes, e.g. an offset of 1,500,000 ms
                // gives 1500000 / 60000 = 25.
                if (offsetTimestamp > 0 && offsetTimestamp < 60 * 60 * 1000) {
                    // The count is concatenated into the pattern; digits and the full-width
                    // brackets are not pattern letters, so SimpleDateFormat prints them literally.
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (offsetTimestamp / (60 * 1000)) + "分钟后）");
                    mContentContainer.setPadding(fixDip, 0, fixFight, 0);
                } else if (offsetTimestamp > 0 && offsetTimestamp < 4 * 60 * 60 * 1000) {
                    // Hours are truncated by integer division, so an offset of 9,000,000 ms (2.5
                    // h) shows 2.
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (offsetTimestamp / (60 * 60 * 1000)) + "小时后）");
                    mContentContainer.setPadding(fixDip, 0, fixFight, 0);
                } else {
                    // Reached for same-day openings already passed, exactly now, or four or more
                    // hours ahead.
                    dateFormat = new SimpleDateFormat("今天 HH:mm");
                }
            } else {
                // Mirrors the upcoming branch with the offset negated, so only openings earlier
                // today get a hint.
                if (-offsetTimestamp > 0 && -offsetTimestamp < 60 * 60 * 1000) {
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (-offsetTimestamp / (60 * 1000)) + "分钟前）");
                    mContentContainer.setPadding(fixDip, 0, fixFight, 0);
                } else if (-offsetTimestamp > 0 && -offsetTimestamp < 4 * 60 * 60 * 1000) {
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (-offsetTimestamp / (60 * 60 * 1000)) + "小时前）");
                    mContentContainer.setPadding(fixDip, 0, fixFight, 0);
                } else {
                    dateFormat = new SimpleDateFormat("今天 HH:mm");
                }
            }
        } else if (DateUtils.isToday(serverTimestamp - 24 * 60 * 60 * 1000)) {
            dateFormat = new SimpleDateFormat("明天 HH:mm");
        } else {
            // Any other day gets the full date with no hint.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        mServerTime.setText(dateFormat.format(new Date(serverTimestamp)));
    }
}
