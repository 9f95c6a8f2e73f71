/*
 * Builds a TV card from movie_card_layout and changes how it looks on focus. A load-more card
 * shows its border when focused. A media card shows its info panel instead and, if scaling is
 * enabled, grows to 110%. The caller sets the card type and scaling flag, fills the texts and
 * sizes the root layout. The focus listener reads the card type and scaling flag each time focus
 * changes.
 */
package com.example.vod.presenters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import app.rbmain.tv.R;

public class MovieCardView extends BaseCardView {
    public final FrameLayout rootLayout;
    public ImageView mainImage;
    public TextView titleText;
    public TextView durationText;
    public TextView loadMoreTextView;
    public TextView rateText;
    public ViewGroup infoContainer;
    /**
     * Boxed flag that the focus listener unboxes, so it must be set through setCardType before the
     * card first gains focus.
     */
    public Boolean isLoadMoreType;
    public ImageView loadMoreBorder;
    public ImageView rateImageView;
    public boolean needToScale = false;

    public MovieCardView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.movie_card_layout, this);
        setBackgroundColor(Color.TRANSPARENT);
        this.rootLayout = findViewById(R.id.rootLayout);
        this.mainImage = findViewById(R.id.mainImageView);
        this.titleText = findViewById(R.id.titleTextView);
        this.durationText = findViewById(R.id.durationTextView);
        this.loadMoreTextView = findViewById(R.id.loadMoreTextView);
        this.rateText = findViewById(R.id.rateTextView);
        this.infoContainer = findViewById(R.id.infoContainer);
        this.loadMoreBorder = findViewById(R.id.load_more_border);
        this.rateImageView = findViewById(R.id.rateImageView);
        // The info panel starts hidden, and only the focus listener shows it again.
        this.infoContainer.setVisibility(View.GONE);


        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // The two focused looks exclude each other: a load-more card never shows the info
                // panel and is never scaled.
                if (isLoadMoreType) {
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
                // Losing focus hides both overlays whatever the card type, so neither stays
                // visible on an unfocused card.
                infoContainer.setVisibility(GONE);
                loadMoreBorder.setVisibility(GONE);
                // Only undone when needToScale is still set; 1.0 restores the size from before the
                // 1.1 growth.
                if (needToScale) {
                    setScaleX(1.0f);
                    setScaleY(1.0f);
                }
            }
        });
    }

    public void setCardType(Boolean isLoadMore) {
        this.isLoadMoreType = isLoadMore;
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public void setMainImage(Drawable drawable) {
        // A null drawable clears the image, as the presenter's unbind asks.
        this.mainImage.setImageDrawable(drawable);
    }

    public void setTitleText(String text) {
        if (this.titleText != null) this.titleText.setText(text);
    }

    public void setDurationText(String text) {
        if (this.durationText != null) this.durationText.setText(text);
    }

    public void setRateText(String text) {
        // Non-empty text gets a percent sign, so "85" shows as "85%". Null or empty text only
        // hides the icon and leaves the previous rate text in place.
        if (this.rateText != null && !TextUtils.isEmpty(text)) {
            this.rateText.setText(text + "%");
            rateImageView.setVisibility(VISIBLE);
        } else rateImageView.setVisibility(GONE);
    }

    /**
     * Hides the load-more label and border and shows the image. The focus listener still decides
     * the border by isLoadMoreType.
     */
    public void prepareViewForMedia() {
        this.loadMoreBorder.setVisibility(View.GONE);
        this.loadMoreTextView.setVisibility(GONE);
        this.mainImage.setVisibility(VISIBLE);
    }

    /**
     * Resizes the root layout rather than the image view, then requests layout so the card is
     * measured again at the new size.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        rootLayout.setLayoutParams(lp);
        requestLayout();
    }

    public void setNeedToScale(boolean needToScale) {
        this.needToScale = needToScale;
    }
}
