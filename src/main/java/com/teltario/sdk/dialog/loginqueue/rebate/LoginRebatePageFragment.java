/*
 * Renders one rebate page. It reads its RebateConfig from arguments under the class-name key set
 * by LoginRebateDialog, fills in the title, pay time and rule text, and loads the HTML content
 * into a DWebView. If the config is missing, it reports through ExceptionHelper and leaves the
 * inflated layout unfilled. An empty description hides both the rule text and its heading.
 */
package com.teltario.sdk.dialog.loginqueue.rebate;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.widget.webview.DWebView;

public class LoginRebatePageFragment extends BaseFragment {

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false; the base class is left to place the
        // view.
        return LayoutInflater.from(inflater.getContext()).inflate(ResUtils.getLayout(inflater.getContext(), "teltario_login_rebate_item"), null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        // Assumes arguments were set, as LoginRebateDialog always does before adding the page.
        RebateConfig rebateConfig = getArguments().getParcelable(RebateConfig.class.getName());
        if (rebateConfig == null) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry("LoginRebatePageFragment data is null");
        } else {
            TextView title = view.findViewById(ResUtils.getId(view.getContext(), "teltario_login_rebate_item_title"));
            TextView time = view.findViewById(ResUtils.getId(view.getContext(), "teltario_login_rebate_item_time"));
            TextView rule = view.findViewById(ResUtils.getId(view.getContext(), "teltario_login_rebate_item_rule"));
            DWebView content = view.findViewById(ResUtils.getId(view.getContext(), "teltario_login_rebate_item_content"));
            TextView ruleTitle = view.findViewById(ResUtils.getId(view.getContext(), "teltario_login_rebate_item_rule_title"));
            String rebateRule = rebateConfig.getDesc();
            // TextUtils.isEmpty treats both null and "" as empty, so either hides the rule
            // section.
            if (!TextUtils.isEmpty(rebateRule)) {
                rule.setText(rebateConfig.getDesc());
            } else {
                rule.setVisibility(View.GONE);
                ruleTitle.setVisibility(View.GONE);
            }
            time.setText(rebateConfig.getPayTime());
            title.setText(rebateConfig.getName());
            // Loads the content as an HTML string in UTF-8 with no base URL.
            content.loadDataWithBaseURL(null, rebateConfig.getContent(), "text/html", "utf-8", null);
            // A colour of 0 is fully transparent, so the dialog background shows behind the HTML.
            content.setBackgroundColor(0);
            content.setVerticalScrollBarEnabled(false);
            content.getSettings().setUseWideViewPort(false);
            content.setFocusable(false);
        }
    }
}
