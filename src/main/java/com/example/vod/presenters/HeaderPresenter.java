package com.example.vod.presenters;

import android.view.ViewGroup;

import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.example.vod.presenters.models.HeaderContainer;
import com.example.vod.presenters.views.HeaderDetailView;
import com.example.vod.vod.domain.model.output.VodMediaEntity;

public class HeaderPresenter extends RowPresenter {

    public final HeaderDetailView.HeaderDelegate delegate;

    public HeaderPresenter(HeaderDetailView.HeaderDelegate delegate) {
        this.delegate = delegate;
        // The header row draws its own selection, so the default select effect and row header are
        // turned off.
        setSelectEffectEnabled(false);
        setHeaderPresenter(null);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        HeaderDetailView headerView = new HeaderDetailView(parent.getContext());

        headerView.setLayoutParams(new ViewGroup.MarginLayoutParams( // leanback 1.0.0 takes a plain RecyclerView.LayoutParams as its own
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        headerView.setDelegate(delegate);

        return new RowPresenter.ViewHolder(headerView);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);

        if (item instanceof HeaderContainer) {
            HeaderContainer container = (HeaderContainer) item;
            VodMediaEntity data = container.getVodMediaEntity();
            if (data != null) {
                HeaderDetailView view = (HeaderDetailView) vh.view;
                // Only a HeaderContainer with non-null media updates the view; other items leave
                // the previous content shown.
                view.setData(data, container.getLoading(), container.getTrailerUrl(), true);
            }
        }
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);

        if (selected) {
            // Selecting the row moves focus into the detail view so its controls receive keys.
            if (vh.view instanceof HeaderDetailView) {
                vh.view.requestFocus();
            }
        }
    }
}
