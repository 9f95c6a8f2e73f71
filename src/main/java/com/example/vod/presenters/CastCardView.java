/*
 * Card for one cast member in a leanback row: the constructor inflates the actor card layout,
 * looks up the image and the two text views, and gives both texts the same font. Callers then fill
 * the card through setTitleText, setRoleText and getMainImage. Focus is tracked only to swap the
 * ring behind the circular image between a red and a gray drawable.
 */
package com.example.vod.presenters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;

import app.rbmain.tv.R;

import com.example.vod.utils.AndroidUtilities;

public class CastCardView extends BaseCardView {

    public final ImageView mainImage;
    public final TextView titleText;
    public final TextView roleTextView;
    public final LinearLayout mainLl;

    public CastCardView(Context context) {
        super(context);


        LayoutInflater.from(context).inflate(R.layout.actor_card_layout, this);
        setBackgroundColor(Color.TRANSPARENT);
        mainImage = findViewById(R.id.mainImageView);
        titleText = findViewById(R.id.titleTextView);
        roleTextView = findViewById(R.id.roleTextView);
        mainLl = findViewById(R.id.mainLl);

        titleText.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"));
        roleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"));

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The 3dp padding on every side leaves a thin band of the image view's background around
        // the picture, and that band is where the focus ring drawable shows.
        mainImage.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3),
                AndroidUtilities.dp(3));

        // Runs on every focus change. The red drawable marks the focused card and the gray one
        // restores it, so no other state needs resetting.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mainImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_circle_red));
            } else {
                mainImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_circle_gray));
            }
        });
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setRoleText(String text) {
        roleTextView.setText(text);
    }

    public void setMainImageDimensions(int width, int height) {
    }

}
