/*
 * Presents a title-and-description row with no header. Each bind copies a TitleDescription's title
 * and description into a vertical view. Selection dimming is done here rather than by the row
 * presenter's default: the select level goes through a white overlay dimmer, and the result is
 * applied to both the title overlay and the description text.
 */
package com.example.vod.presenters;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.graphics.ColorOverlayDimmer;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.example.vod.pages.MediaDetailsFragment;
import com.example.vod.presenters.views.TitleView;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.ViewHelper;

import java.util.List;

public class TextDescriptionPresenter extends RowPresenter {
    public final ColorOverlayDimmer dimmer;

    public TextDescriptionPresenter() {
        // White overlay whose alpha runs from 0.5 when the row is unselected up to 1 when it is
        // fully selected.
        dimmer = ColorOverlayDimmer.createColorOverlayDimmer(Color.WHITE, 1f, 0.5f);
        // With no header presenter, the row draws no header above its content.
        setHeaderPresenter(null);
    }

    @Override
    public ViewHolder createRowViewHolder(ViewGroup parent) {
        return new ViewHolder(new TextDescriptionView(parent.getContext()));
    }

    @Override
    public void onBindRowViewHolder(ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        TextDescriptionView textDescriptionView = (TextDescriptionView) holder.view;

        // Other item types bind nothing, so a recycled view keeps the text it showed before.
        if (item instanceof MediaDetailsFragment.TitleDescription) {
            MediaDetailsFragment.TitleDescription titleDescription = (MediaDetailsFragment.TitleDescription) item;
            textDescriptionView.titleRow.getTitleTextView().setText(titleDescription.getTitle());
            textDescriptionView.description.setText(titleDescription.getDescription());

        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item, List<Object> payloads) {
        super.onBindViewHolder(holder, item, payloads);
    }

    @Override
    public boolean isUsingDefaultSelectEffect() {
        // Returning false turns off the default row dimming, leaving onSelectLevelChanged below as
        // the only selection effect.
        return false;
    }

    @Override
    public void onSelectLevelChanged(ViewHolder holder) {
        super.onSelectLevelChanged(holder);


        if (getSelectEffectEnabled()) {
            // Level 0 gives white at half alpha and level 1 gives opaque white. Paint.getColor
            // returns that alpha in the color.
            dimmer.setActiveLevel(holder.getSelectLevel());
            int color = dimmer.getPaint().getColor();
            ((TextDescriptionView) holder.view).titleRow.setOverlayColor(color);
            ((TextDescriptionView) holder.view).description.setTextColor(color);
        }
    }

    public static class TextDescriptionView extends LinearLayout {

        public final TitleView titleRow;
        public final TextView description;

        public TextDescriptionView(Context context) {
            super(context);

            setFocusable(true);
            setOrientation(LinearLayout.VERTICAL);

            titleRow = new TitleView(context);
            description = ViewHelper.createTextViewWhite(context, 14, false);

            // Both children keep a 50 margin on the right; the description adds 16 above and 22
            // below.
            addView(titleRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 50f, 0f));
            addView(description, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 16f, 50f, 22f));
        }
    }

}
