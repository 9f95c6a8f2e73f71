/*
 * Card for either a channel or a load-more entry in a leanback row. The constructor inflates the
 * channel card layout and hides the info container. It adds a rounded badge at the top-left of the
 * root frame, holding a localized playing label and a live indicator, and gives the channel image
 * a circular tinted background. The focus listener then switches visuals by card type: a load-more
 * card shows its border, while any other card shows the info container and, when needToScale is
 * set, grows to 1.1x. Presenters set the type, scale flag, size, images and title through the
 * setters.
 */
package com.example.vod.presenters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import app.rbmain.tv.R;

import com.example.vod.common.utils.LocaleController;
import com.example.vod.presenters.views.VodLiveIndicatorView;
import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.GlideHelper;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.Theme;
import com.example.vod.utils.ViewHelper;

public class ChannelCardView  extends BaseCardView {

    /**
     * The focus listener reads this on every focus gain, so setCardType has to run before the card
     * can take focus. True selects the load-more visuals.
     */
    public Boolean isLoadMoreType;
    public ImageView mainImage;
    public TextView titleText;
    public TextView loadMoreTextView;
    public final FrameLayout rootLayout;
    public final FrameLayout rootFrameLayout;
    public ViewGroup infoContainer;
    public ImageView loadMoreBorder;
    public ImageView channelImageView;
    public boolean needToScale = false;

    public ChannelCardView(Context context) {
        super(context);


        LayoutInflater.from(context).inflate(R.layout.channel_card_layout, this);

        setBackgroundColor(Color.TRANSPARENT);

        rootLayout = findViewById(R.id.rootLayout);
        rootFrameLayout = findViewById(R.id.rootFrameLayout);
        mainImage = findViewById(R.id.mainImageView);
        titleText = findViewById(R.id.titleTextView);
        loadMoreTextView = findViewById(R.id.loadMoreTextView);
        infoContainer = findViewById(R.id.infoContainer);
        loadMoreBorder = findViewById(R.id.load_more_border);
        channelImageView = findViewById(R.id.channelImageView);

        infoContainer.setVisibility(GONE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12),
                Color.parseColor("#87000000")));

        linearLayout.setPadding(AndroidUtilities.dp(6f), AndroidUtilities.dp(2f), AndroidUtilities.dp(4f),
                AndroidUtilities.dp(2f));

        TextView stateTitle = ViewHelper.createTextView(context, 8, Color.WHITE, true);
        stateTitle.setGravity(Gravity.CENTER);
        stateTitle.setText(LocaleController.getString(R.string.playing));

        VodLiveIndicatorView vodLiveIndicatorView = new VodLiveIndicatorView(context);

        linearLayout.addView(stateTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL, 4, 0, 4, 0));


        linearLayout.addView(vodLiveIndicatorView, LayoutHelper.createLinear(18, 18,
                Gravity.CENTER_VERTICAL));

        // The badge is added after the inflated content, so it draws over it at the top-left, with
        // 8 margins on every side.
        rootFrameLayout.addView(linearLayout, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT, 8f, 8f, 8f, 8f));


        channelImageView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4),
                AndroidUtilities.dp(4));
        channelImageView.setBackground(Theme.createCircleDrawable(40, Color.parseColor("#1AFFFFFF")));


        setFocusable(true);
        setFocusableInTouchMode(true);

        // Losing focus hides both the info container and the border, and returns the scale to 1
        // when scaling is enabled, which undoes either focused state. A load-more card never
        // scales.
        setOnFocusChangeListener((view, hasFocus) -> {

            if (hasFocus) {
                if (isLoadMoreType)    {
                    loadMoreBorder.setVisibility(VISIBLE);
                    infoContainer.setVisibility(GONE);

                } else {
                    infoContainer.setVisibility(VISIBLE);
                    loadMoreBorder.setVisibility(GONE);
                    if (needToScale) {
                        setScaleX(1.1f);
                        setScaleY(1.1f);
                    }
                }

            } else {
                infoContainer.setVisibility(GONE);
                loadMoreBorder.setVisibility(GONE);
                if (needToScale) {
                    setScaleX(1f);
                    setScaleY(1f);
                }

            }

        });
    }

    public void setCardType(Boolean isLoadMoreType) {
        this.isLoadMoreType = isLoadMoreType;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public ImageView getChannelImageView() {
        return channelImageView;
    }

    /**
     * A null drawable clears the image, as the presenter's unbind asks.
     */
    public void setMainImage(Drawable drawable) {
        mainImage.setImageDrawable(drawable);
    }

    public void setChannelImage(String channelImageUrl) {
        GlideHelper.loadCircle(getContext(), channelImageView, channelImageUrl);
    }

    public void setTitleText(String titleString) {
        if (titleText != null) titleText.setText(titleString);
    }

    /**
     * Hides the load-more border and text and shows the main image. The border can still appear on
     * focus if isLoadMoreType is true.
     */
    public void prepareViewForMedia() {
        loadMoreBorder.setVisibility(GONE);
        loadMoreTextView.setVisibility(GONE);
        mainImage.setVisibility(VISIBLE);
    }

    /**
     * Sizes rootLayout rather than the image itself, so the whole card area follows the given
     * width and height; requestLayout makes the card measure again.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rootLayout.setLayoutParams(layoutParams);
        requestLayout();
    }

    /**
     * Takes effect only at the next focus change; a card that is already focused keeps its current
     * scale.
     */
    public void setNeedToScale(boolean needToScale) {
        this.needToScale = needToScale;
    }
}
