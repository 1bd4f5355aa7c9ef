/*
 * Builds and binds one search result row for a VideoInfo, extending TxtLinkHolder. buildLayout
 * adds a corner icon, a source bar under the body and a type badge to rootLayout, while
 * createContentLayout supplies the title and two-line description. setupHolder copies the source,
 * description, icon visibility and type badge from the bound item, then runs the parent setup.
 * Image loading adds the item's icon type URL as one more key beside the parent's, and the load
 * callbacks pick it out by comparing keys. In a SearchActivity, tapping the row, title or source
 * bar opens VideoDetailActivity with the item.
 */
package com.quaneza.video.Holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.MovieType;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.SearchActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.util.StringUtils;

public class SearchItemHolder extends TxtLinkHolder<VideoInfo> {
    /**
     * Null until createSourceText runs, which is why setSource checks it.
     */
    private TextView sourceText;

    private TextView mDescribe;

    /**
     * Corner icon whose drawable arrives from the load of getDocerUrl.
     */
    private ImageView mImgDocer;

    /**
     * Type badge, reset on each setupHolder from the item's type.
     */
    private ImageView mImgType;



    public SearchItemHolder(ThemeBasedActivity activity, VideoInfo data) {
        super(activity, data);

    }


    @Override
    protected LinearLayout.LayoutParams createImageLayoutParams() {
        // Both image sides come from theme dimensions, and the top margin reuses the general
        // padding.
        int imgWidth = getActivity().getThemeDimensionPixel(R.dimen.search_image_width);

        int imgHeight = getActivity().getThemeDimensionPixel(R.dimen.search_image_height);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);


        int imgMargainRight = getActivity().getThemeDimensionPixel(R.dimen.search_image_margain_right);
        int imgMargainTop = getActivity().getThemeDimensionPixel(R.dimen.general_rule_padding);
        params.topMargin = imgMargainTop;
        params.rightMargin = imgMargainRight;
        return params;
    }


    @Override
    protected void buildLayout() {
        super.buildLayout();
        mImgDocer = new ImageView(getActivity());
        mImgDocer.setBackgroundDrawable(getActivity().getThemeDrawable(R.mipmap.ic_launcher));
        // -2 is WRAP_CONTENT, so the icon takes its drawable's size, pinned to the top right of
        // rootLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(- 2, - 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(mImgDocer, params);
        // Must follow super.buildLayout, because the source bar is placed below getBodyLayout by
        // that view's id.
        createSourceText();

        // Also pinned top right but with a fixed size and its own margins; it is added after the
        // icon, so it draws over it where they overlap.
        mImgType = new ImageView(getActivity());
        mImgType.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.movie));
        int typeImgWidth = getActivity().getThemeDimensionPixel(R.dimen.type_image_width);

        int typeImgHeight = getActivity().getThemeDimensionPixel(R.dimen.type_image_height);

        int typeImgMargainRight = getActivity().getThemeDimensionPixel(R.dimen.type_image_margain_right);
        int typeImgMargainTop = getActivity().getThemeDimensionPixel(R.dimen.type_image_margain_top);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(typeImgWidth, typeImgHeight);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.topMargin = typeImgMargainTop;
        params2.rightMargin = typeImgMargainRight;
        rootLayout.addView(mImgType, params2);

    }


    //===============来源===================
    protected TextView createSourceText() {
        sourceText = new TextView(getActivity());
        // Giving this view the title's id makes the id test in onClick match it too.
        sourceText.setId(R.id.txt_link_title);
        sourceText.setLines(1);
        sourceText.setEllipsize(TextUtils.TruncateAt.END);
        sourceText.setOnClickListener(this);
        // Fixed to the tab bar height; one line with horizontal scrolling and an end ellipsis
        // keeps a long source on a single truncated line.
        sourceText.setHeight(getActivity().getThemeDimensionPixel(R.dimen.tab_bar_height));


        sourceText.setHorizontallyScrolling(true);
        sourceText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        sourceText.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));


        sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_18_pt));

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, directly under the body layout inside the RelativeLayout root.
        params.addRule(RelativeLayout.BELOW, getBodyLayout().getId());

        sourceText.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.source_normal));


        rootLayout.addView(sourceText, params);
        return sourceText;
    }


    @Override
    protected View createContentLayout() {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding only; vertical spacing comes from each child's top margin.
        content.setPadding(getPaddingSize(), 0, getPaddingSize(), 0);
        //标题
        titleView = new TextView(getActivity());
        titleView.setId(R.id.txt_link_title);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setOnClickListener(this);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getActivity().getThemeColor(R.color.txt_color_normal));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_20_pt));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Title and description share search_image_margain_top as their top margin.
        int topMargain = getActivity().getThemeDimensionPixel(R.dimen.search_image_margain_top);
        params.topMargin = topMargain;

        content.addView(titleView, params);


        //描述
        mDescribe = new TextView(getActivity());
        mDescribe.setId(R.id.txt_link_describe);
        // The description is held to two lines and cut with an ellipsis at the end.
        mDescribe.setLines(2);
        mDescribe.setEllipsize(TextUtils.TruncateAt.END);
        mDescribe.setGravity(Gravity.LEFT);
        mDescribe.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_8));


        mDescribe.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPixel(R.dimen.text_size_15_pt));


        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = getActivity().getThemeDimensionPixel(R.dimen.search_image_margain_top);


        content.addView(mDescribe, params2);

        return content;

    }




    public void setSource(String text) {
        // When the text is empty the view keeps its old text, which may belong to an item bound
        // earlier through setData.
        if (!StringUtils.isEmpty(text)) {
            if (sourceText != null)
                sourceText.setText(text);
        }
    }

    public void setDescribe(String text) {
        if (!StringUtils.isEmpty(text)) {
            mDescribe.setText(text);
        }
    }



    /**
     * Drops any pending icon request for this holder, lets the parent load its images, then asks
     * for the icon by its URL.
     */
    @Override
    public void loadImages() {
        imageLoader.cancel(getDocerUrl(), this);
        super.loadImages();
        imageLoader.load(getDocerUrl(), this);
    }

    @Override
    public boolean onLoadStart(Object key) {
        // The icon key is gated only by shouldDisplayImages; every other key goes to the parent.
        // With no data the URL is "", so only an empty key would match it.
        if (key.equals(getDocerUrl())) {
            return shouldDisplayImages();
        }
        return super.onLoadStart(key);
    }

    public void setDocerIcon(Drawable drawable) {
        if (mImgDocer != null) {
            mImgDocer.setBackgroundDrawable(drawable);
        }
    }


    @Override
    public void onLoadComplete(Object key, Drawable d) {
        // The parent handles its own keys first; a finished load for an icon URL of earlier data
        // no longer equals getDocerUrl and is not shown.
        super.onLoadComplete(key, d);
        if (key.equals(getDocerUrl())) {
            setDocerIcon(d);
        }
    }


    @Override
    public void cancelLoadImages() {
        // The icon request is cancelled before the parent cancels its own.
        imageLoader.cancel(getDocerUrl(), this);
        super.cancelLoadImages();
    }


    public String getDocerUrl() {
        // Returns "" instead of null, so equals and StringUtils.isEmpty in the callers work
        // without data.
        if (getData() != null) {
            return getData().getIconTypeUrl();
        }
        return "";
    }


    @Override
    public void setupHolder() {


        final VideoInfo getData = getData();
        // The prefix always makes the argument non-empty, so the source bar is overwritten every
        // time; a source "X" shows "来源：X".
        setSource("来源：" + getData.getSource());
        setDescribe(getData.getDescribe());
        // With no icon URL the icon is removed from layout; otherwise it shows the launcher
        // drawable from buildLayout, or the last one set, until onLoadComplete replaces it.
        if (StringUtils.isEmpty(getDocerUrl())) {
            mImgDocer.setVisibility(View.GONE);
        } else {
            mImgDocer.setVisibility(View.VISIBLE);
        }

        // Variety and teleplay get their own badges; any other type, or no match at all (null),
        // falls back to the movie badge, so a rebound holder never keeps an old badge.
        MovieType movieType = MovieType.valueOfNameOrType(getData.getType());
        if (movieType != null) {
            switch (movieType) {
                case VARIETY_TYPE:
                    mImgType.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.variety));
                    break;
                case TELEPLAY_TYPE:
                    mImgType.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.teleplay));
                    break;
                default :
                    mImgType.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.movie));
                    break;

            }
        } else {
            mImgType.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.movie));
        }

        super.setupHolder();


    }



    @Override
    protected int getOrientation() {
        return LinearLayout.HORIZONTAL;
    }

    @Override
    protected int getGravity() {
        return Gravity.LEFT;
    }


    @Override
    public void onClick(View v) {
        // Opens the detail screen only when the host is a SearchActivity and the row (layout_root),
        // its title or its source bar (both txt_link_title) is tapped.
        if (getActivity() instanceof SearchActivity) {
            if ((v.getId() == R.id.layout_root || v.getId() == R.id.txt_link_title) && getData() != null) {
                Intent detailIntent = new Intent(getActivity(), VideoDetailActivity.class);
                // The detail screen must read the item back under the same "EXTRA_VIDEO_INFO" key.
                detailIntent.putExtra("EXTRA_VIDEO_INFO", getData());
                getActivity().startActivity(detailIntent);

            }
        }
    }
}
