/*
 * Holds the views of one article row and fills them from an Article in bindView. The views are
 * looked up by resource name once, in the constructor. The category label is resolved through the
 * map passed in by the adapter. Whether a thumbnail exists decides if the image is shown and how
 * much top padding the bottom area gets. A click on the row goes through the presenter to its
 * attached ArticleView.
 */
package com.teltario.sdk.view.main.article;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.TimeHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Article;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.Map;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    private final ArticlePresenter mPresenter;
    private final Map<String,String> mArticleClassifyMap;

    private final TextView mArticleTitle;
    private final TextView mArticleTime;
    private final TextView mArticleName;
    private final ImageView mArticleImage;
    private final TextView mArticleDesc;
    private final View mBottomContainer;

    public ArticleViewHolder(View itemView, ArticlePresenter presenter, Map<String, String> articleClassifyMap) {
        super(itemView);
        this.mPresenter = presenter;
        this.mArticleClassifyMap = articleClassifyMap;

        // These lookups happen once per holder, not on every bind.
        mArticleTitle = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_title"));
        mArticleTime = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_time"));
        mArticleName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_classify"));
        mArticleImage = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_image"));
        mArticleDesc = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_desc"));
        mBottomContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_article_bottom_container"));

        // The shadow is applied once, when the holder is created.
        ShadowDrawable.setDefaultShadowDrawable(
                itemView.findViewById(
                        ResUtils.getId(itemView.getContext(), "teltario_article_content_container")));

    }

    @SuppressLint("SimpleDateFormat")
    public void bindView(final Article article) {

        // getTime is multiplied by 1000L to turn seconds into milliseconds. The long literal keeps
        // the math in long; an int value of 1,600,000,000 times 1000 would overflow.
        mArticleTime.setText(TimeHelper.transformSimpleTime(article.getTime() * 1000L));

        String classify = article.getClassify();
        String classifyText = mArticleClassifyMap.get(classify);
        // The label is chosen in this order: the mapped name if it is non-empty; otherwise "其他"
        // for the key "no_classify"; otherwise the raw key. For example, "news" with no map entry
        // shows "news".
        mArticleName.setText(
                !TextUtils.isEmpty(classifyText) ?
                        classifyText :
                        "no_classify".equals(classify) ? "其他" : classify);

        mArticleTitle.setText(article.getTitle());
        mArticleDesc.setText(article.getDesc());

        String thumbnail = article.getThumbnail();
        // A row with a thumbnail shows the rounded image and gives the bottom area 5dp of top
        // padding. Without a thumbnail the image is hidden and the padding is 10dp. Both branches
        // set the padding because the row may be recycled.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageHelper.loadRoundImage(mArticleImage, thumbnail, 3);
            mArticleImage.setVisibility(View.VISIBLE);
            mBottomContainer.setPadding(0 , DisplayUtils.dip2px(itemView.getContext(),5) , 0 , 0);
        } else {
            mArticleImage.setVisibility(View.GONE);
            mBottomContainer.setPadding(0 , DisplayUtils.dip2px(itemView.getContext(),10) ,0 , 0);
        }
        // A new listener is set on each bind so a recycled row opens the article it now shows. The
        // attached check drops clicks that come after the view has detached.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.isViewAttached()) {
                    mPresenter.getMvpView().itemClickCallBack(article);
                }
            }
        });
    }
}
