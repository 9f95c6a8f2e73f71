/*
 * Builds its view tree in code: a FrameLayout holding a centre-cropped image and a white title of
 * up to two lines pinned to the bottom, placed inside the leanback BaseCardView. The root starts
 * as wrap_content, so callers fix the card's size through setMainImageDimensions.
 */
package com.example.vod.pages.category;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

/**
 * A category tile: an image with its title over the bottom; a banner shows the image only. Focus
 * scales the card up a little.
 */
public class CategoryCardView extends BaseCardView {
    public final FrameLayout rootLayout;
    public final ImageView mainImage;
    public final TextView titleText;

    public CategoryCardView(Context context, boolean isBanner) {
        super(context);
        // Transparent, so only the image and the title show.
        setBackgroundColor(0);
        rootLayout = new FrameLayout(context);
        mainImage = new ImageView(context);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(mainImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        // The black shadow keeps the white title readable over light images.
        titleText.setShadowLayer(4, 0, 0, Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setVisibility(isBanner ? GONE : VISIBLE);
        rootLayout.addView(titleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // These same params are the ones setMainImageDimensions later edits in place.
        addView(rootLayout, new BaseCardView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnFocusChangeListener((v, hasFocus) -> {
            // Scales around the pivot, the view's centre by default, so a 200 px card draws 220 px
            // wide without changing its layout size.
            setScaleX(hasFocus ? 1.1f : 1f);
            setScaleY(hasFocus ? 1.1f : 1f);
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /** Width and height in px. */
    public void setMainImageDimensions(int width, int height) {
        // The params set in the constructor are reused, so they are not null here; for example,
        // 300 by 170 fixes the root, and the image, which matches its parent, fills it.
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        rootLayout.setLayoutParams(lp);
    }
}
