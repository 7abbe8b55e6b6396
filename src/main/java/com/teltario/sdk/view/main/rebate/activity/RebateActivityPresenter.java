/*
 * Loads all rebate activities in one request as a map from category key to activity list, then
 * flattens it into the adapter's item list. Each non-empty category gets one header item followed
 * by that category's activities, in a fixed category order. While flattening, it prepares each
 * activity's plain-text preview and reports the category keys to the view for its chips.
 * getSectionName turns a key into its display label.
 */
package com.teltario.sdk.view.main.rebate.activity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.common.paging.ListTurboPresenter;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateActivityItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class RebateActivityPresenter extends ListTurboPresenter<RebateActivityPresenter.RebateActivityView, Map<String, List<RebateActivity>>, RebateActivityItem> {


    protected RebateActivityPresenter(RebateActivityView mvpView) {
        super(mvpView);
    }


    @NonNull
    @Override
    protected Call<Map<String, List<RebateActivity>>> provideData(int nextPage, int pageSize) {
        // nextPage and pageSize are not used, so each call asks for the whole map.
        return RetrofitUtils.getApi().getRebateActivity(UserManager.getSingleton().getAccessToken(), Config.sGameId, UserManager.getSingleton().getSubUserInfo().getSubId());
    }


    @Override
    protected List<RebateActivityItem> decorateListDataAsItemListData(Map<String, List<RebateActivity>> responseBody) {
        // This list fixes the section order, and response keys that are not in it are dropped.
        List<String> sortKey = new ArrayList<>();
        sortKey.add("single_day_single_recharge");
        sortKey.add("single_day_total_recharge");
        sortKey.add("time_limit_total_recharge");
        sortKey.add("long_time_total_recharge");
        sortKey.add("other");

        List<String> sectionList = new ArrayList<>();
        List<RebateActivityItem> rebateActivityList = new ArrayList<>();

        for (String key : sortKey) {

            List<RebateActivity> rebateActivities = responseBody.get(key);
            // A null or empty group adds neither a chip key nor a header, so sectionList stays
            // one-to-one with the header items.
            if (rebateActivities != null && !rebateActivities.isEmpty()) {
                sectionList.add(key);
                rebateActivityList.add(new RebateActivityItem(key));

                for (RebateActivity rebateActivity : rebateActivities) {
                    // The preview is the HTML-stripped content cut to its first 200 characters, so
                    // a 350-character text keeps characters 0 to 199. Text that is empty after
                    // stripping gets a fixed placeholder instead.
                    String stripHtmlContent = TextHelper.stripHtml(rebateActivity.getRebateConfig().getContent());
                    if (stripHtmlContent.length() > 200) {
                        stripHtmlContent = stripHtmlContent.substring(0, 200);
                    }
                    if (TextUtils.isEmpty(stripHtmlContent)) {
                        stripHtmlContent = "查看活动详情";
                    }
                    // The preview is stored on the activity's config, where
                    // RebateActivityViewHolder reads it.
                    rebateActivity.getRebateConfig().setStripHtmlContent(stripHtmlContent);
                    rebateActivityList.add(new RebateActivityItem(rebateActivity));
                }
            }
        }
        // The section keys reach the view only while it is attached, but the item list is returned
        // either way.
        if (isViewAttached()) {
            getMvpView().onRebateSectionCallback(sectionList);
        }
        return rebateActivityList;
    }

    /**
     * RebateActivityViewHolder calls the two directTo methods through getMvpView, and
     * decorateListDataAsItemListData calls onRebateSectionCallback.
     */
    public interface RebateActivityView extends ListPresenter.ListView<RebateActivityItem> {
        void directToApplyRebateCallBack(RebateActivity rebateActivity);

        void directToRebateActivityDetailCallBack(RebateActivity rebateActivity);


        void onRebateSectionCallback(List<String> sectionList);
    }

    /**
     * A key other than the five known ones is returned unchanged.
     */
    public static String getSectionName(String s) {
        switch (s) {
            case "single_day_single_recharge":
                s = "单日单笔";
                break;
            case "single_day_total_recharge":
                s = "单日累充";
                break;
            case "time_limit_total_recharge":
                s = "限时累充";
                break;
            case "long_time_total_recharge":
                s = "长期累充";
                break;
            case "other":
                s = "其他类型";
                break;
            default:
                break;
        }
        return s;
    }
}
