package com.example.vod.presenters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalHoverCardSwitcher;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.leanback.widget.VerticalGridView;

import app.rbmain.tv.R;

import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.CustomListRow;

import java.util.HashMap;

/**
 * A {@link RowPresenter} that renders a {@link ListRow} into a {@link GridRowView},
 * laying out the row's items in a {@link VerticalGridView}.
 * <p>
 * For a {@link CustomListRow} the number of columns is derived from the item width
 * and the grid height fills the screen below the row header.
 */
public class GridPresenter extends RowPresenter {
    /**
     * A ViewHolder for a GridPresenter.
     */
    public static class ViewHolder extends RowPresenter.ViewHolder {
        /**
         * Saved from the grid at construction, these four paddings are the base values
         * setVerticalPadding restores or offsets from; they never change afterwards.
         */
        public final VerticalGridView mGridView;
        public final int mPaddingTop;
        public final int mPaddingBottom;
        public final int mPaddingLeft;
        public final int mPaddingRight;
        public ItemBridgeAdapter mItemBridgeAdapter;
        public final GridPresenter mListRowPresenter;
        public final HorizontalHoverCardSwitcher mHoverCardViewSwitcher
                = new HorizontalHoverCardSwitcher();

        public ViewHolder(View rootView, VerticalGridView gridView, GridPresenter rowPresenter) {
            super(rootView);
            mGridView = gridView;
            mListRowPresenter = rowPresenter;
            // save padding since mGridView padding will change
            // for card with hover card.
            mPaddingTop = mGridView.getPaddingTop();
            mPaddingBottom = mGridView.getPaddingBottom();
            mPaddingLeft = mGridView.getPaddingLeft();
            mPaddingRight = mGridView.getPaddingRight();
        }

        /**
         * Returns the VerticalGridView used to display the row.
         */
        public final VerticalGridView getGridView() {
            return mGridView;
        }

    }

    /**
     * Bridge adapter that wires the row's items to click, select and shadow handling.
     */
    public class ListRowPresenterItemBridgeAdapter extends ItemBridgeAdapter {

        /**
         * Each bridge adapter is bound to exactly one row view holder, so listeners it installs
         * always report that row.
         */
        public GridPresenter.ViewHolder mRowViewHolder;

        public ListRowPresenterItemBridgeAdapter(GridPresenter.ViewHolder rowViewHolder) {
            this.mRowViewHolder = rowViewHolder;
        }

        @Override
        public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            // The helper is created in initializeRowViewHolder before any adapter exists, but the
            // null check keeps onCreate harmless if called earlier.
            if (mShadowOverlayHelper != null) {
                mShadowOverlayHelper.onViewCreated(viewHolder.itemView);
            }
        }

        @Override
        public void onBind(final ItemBridgeAdapter.ViewHolder viewHolder) {
            if (mRowViewHolder.getOnItemViewClickedListener() != null) {
                // The item is looked up from the grid at click time rather than captured at bind
                // time, so a recycled view reports the item it currently shows.
                viewHolder.getViewHolder().view.setOnClickListener((v) -> {
                    ItemBridgeAdapter.ViewHolder serverHolder =
                            (ItemBridgeAdapter.ViewHolder) mRowViewHolder.mGridView
                                    .getChildViewHolder(viewHolder.itemView);
                    // The listener is checked again because it may be cleared between bind and
                    // click.
                    if (mRowViewHolder
                            .getOnItemViewClickedListener() != null) {
                        // The cast assumes the bound row is a ListRow, which onBindRowViewHolder
                        // also requires.
                        ListRow row = (ListRow) mRowViewHolder.getRow();
                        mRowViewHolder.getOnItemViewClickedListener().onItemClicked(
                                viewHolder.getViewHolder(),
                                serverHolder.getItem(), mRowViewHolder,
                                row);
                    }
                });
            }
        }

        @Override
        public void onUnbind(final ItemBridgeAdapter.ViewHolder viewHolder) {
            // Cleared only under the same condition it was set, so a view bound without a listener
            // is left untouched.
            if (mRowViewHolder.getOnItemViewClickedListener() != null) {
                viewHolder.getViewHolder().view.setOnClickListener(null);
            }
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
            applySelectLevelToChild(mRowViewHolder, viewHolder.itemView);
            // Only the view holder just attached receives the row's activated status.
            mRowViewHolder.syncActivatedStatus(viewHolder.itemView);
        }

        @Override
        public void onAddPresenter(Presenter presenter, int type) {
            // Pool size is set per view type as each presenter is registered; presenters not in
            // mRecycledPoolSize get 24.
            mRowViewHolder.getGridView().getRecycledViewPool()
                    .setMaxRecycledViews(type, getRecycledPoolSize(presenter));
        }
    }

    public ShadowOverlayHelper mShadowOverlayHelper;
    public PresenterSelector mHoverCardPresenterSelector;
    public ItemBridgeAdapter.Wrapper mShadowOverlayWrapper;
    public int mFocusZoomFactor;
    public boolean mUseFocusDimmer;
    public static int sSelectedRowTopPadding;
    public static int sExpandedSelectedRowTopPadding;
    public static int sExpandedRowNoHovercardBottomPadding;
    public int mRowHeight;
    public int mExpandedRowHeight;
    public int mNumRows = 1;
    public boolean mShadowEnabled = true;
    public int mBrowseRowsFadingEdgeLength = -1;
    public boolean mRoundedCornersEnabled = true;
    public boolean mKeepChildForeground = true;
    public HashMap<Presenter, Integer> mRecycledPoolSize = new HashMap<Presenter, Integer>();


    /**
     * Constructs GridPresenter with a zoom factor for the focused item.
     *
     * @param zoomFactor               An integer that defines how much the focused item is
     *                                 enlarged.
     */
    public GridPresenter(int zoomFactor) {
        this(zoomFactor, false);
    }

    /**
     * Constructs a GridPresenter with a zoom factor for the focused item and a flag
     * that indicates whether the dimmer is used.
     * @param zoomFactor    An integer that defines how much the focused item is
     *                      enlarged.
     * @param useFocusDimmer use BrowseFrame dimmer to indicate selection instead of applying
     *                       alpha on the unselected items.
     */
    public GridPresenter(int zoomFactor, boolean useFocusDimmer) {
        mFocusZoomFactor = zoomFactor;
        mUseFocusDimmer = useFocusDimmer;
    }

    /**
     * Returns the default item height.
     */
    public int getRowHeight() {
        return mRowHeight;
    }

    /**
     * Returns the item height while the row is expanded.
     * If not set, it'll return value set by {@link #getRowHeight()}.
     */
    public int getExpandedRowHeight() {
        // Zero means unset, so the collapsed height is used for both states.
        return mExpandedRowHeight != 0 ? mExpandedRowHeight : mRowHeight;
    }

    @Override
    public void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
     final   GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        Context context = rowViewHolder.view.getContext();
        // The shadow helper and wrapper are built once per presenter and shared by every row view
        // holder it initializes.
        if (mShadowOverlayHelper == null) {
            mShadowOverlayHelper = new ShadowOverlayHelper.Builder()
                    .needsOverlay(needsDefaultListSelectEffect())
                    .needsShadow(needsDefaultShadow())
                    .needsRoundedCorner(isUsingOutlineClipping(context)
                            && areChildRoundedCornersEnabled())
                    .preferZOrder(isUsingZOrder(context))
                    .keepForegroundDrawable(mKeepChildForeground)
                    .options(
                                    createShadowOverlayOptions())
                    .build(context);
            if (mShadowOverlayHelper.needsWrapper()) {
                mShadowOverlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(
                        mShadowOverlayHelper);
            }
        }
        // The adapter must exist before the wrapper and focus highlight are attached to it below.
        rowViewHolder.mItemBridgeAdapter = new GridPresenter.ListRowPresenterItemBridgeAdapter(rowViewHolder);
        rowViewHolder.mItemBridgeAdapter.setWrapper(mShadowOverlayWrapper);
        mShadowOverlayHelper.prepareParentForShadow(rowViewHolder.mGridView);

        FocusHighlightHelper.setupBrowseItemFocusHighlight(rowViewHolder.mItemBridgeAdapter,
                mFocusZoomFactor, mUseFocusDimmer);
        // Focus drawing order is turned off only for dynamic shadows, which order children
        // themselves.
        rowViewHolder.mGridView.setFocusDrawingOrderEnabled(mShadowOverlayHelper.getShadowType()
                        != ShadowOverlayHelper.SHADOW_DYNAMIC);
        rowViewHolder.mGridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                selectChildView(rowViewHolder, view, true);
            }
        });
        rowViewHolder.mGridView.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
            @Override
            public boolean onUnhandledKey(KeyEvent event) {
                // Keys the grid does not consume go to the row's key listener; with none set the
                // key stays unhandled.
                return rowViewHolder.getOnKeyListener() != null
                        && rowViewHolder.getOnKeyListener().onKey(rowViewHolder.view,
                        event.getKeyCode(), event);
            }
        });
        // Three columns is the default; onBindRowViewHolder replaces it for a CustomListRow.
        rowViewHolder.mGridView.setNumColumns(3);
    }

    /**
     * Returns whether to use default list select effect. The value is true when
     * {@link #isUsingDefaultListSelectEffect()} and {@link #getSelectEffectEnabled()} are true.
     */
    public final boolean needsDefaultListSelectEffect() {
        return isUsingDefaultListSelectEffect() && getSelectEffectEnabled();
    }

    /**
     * Returns the recycled view pool size for the view type of the given presenter.
     * The default pool size is 24.
     */
    public int getRecycledPoolSize(Presenter presenter) {
        // An explicit entry wins even when its value differs from 24.
        return mRecycledPoolSize.containsKey(presenter) ? mRecycledPoolSize.get(presenter) : 24;
    }

    /**
     * A non-null view reports its item only while the row is selected; a null view reports a null
     * item, clearing any hover card first.
     */
    public void selectChildView(GridPresenter.ViewHolder rowViewHolder, View view, boolean fireEvent) {
        if (view != null) {
            if (rowViewHolder.isSelected()) {
                ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder)
                        rowViewHolder.mGridView.getChildViewHolder(view);
                if (fireEvent) {
                    if (rowViewHolder.getOnItemViewSelectedListener() != null) {
                        rowViewHolder.getOnItemViewSelectedListener().onItemSelected(
                                vh.getViewHolder(), vh.getItem(), rowViewHolder, rowViewHolder.getRow());
                    }
                }
            }
        } else {
            if (mHoverCardPresenterSelector != null) {
                rowViewHolder.mHoverCardViewSwitcher.unselect();
            }
            if (fireEvent) {
                if (rowViewHolder.getOnItemViewSelectedListener() != null) {
                    rowViewHolder.getOnItemViewSelectedListener().onItemSelected(null, null,
                            rowViewHolder, rowViewHolder.getRow());
                }
            }
        }
    }

    public static void initStatics(Context context) {
        // Zero acts as the not-loaded marker, so the three dimensions are read from resources once
        // per process.
        if (sSelectedRowTopPadding == 0) {
            sSelectedRowTopPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.lb_browse_selected_row_top_padding);
            sExpandedSelectedRowTopPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.lb_browse_expanded_selected_row_top_padding);
            sExpandedRowNoHovercardBottomPadding = context.getResources()
                    .getDimensionPixelSize(
                            R.dimen.lb_browse_expanded_row_no_hovercard_bottom_padding);
        }
    }

    /**
     * Zero when the row has no header; uses the header presenter's baseline space when present,
     * otherwise the header's bottom padding.
     */
    public final int getSpaceUnderBaseline(GridPresenter.ViewHolder rowViewHolder) {
        RowHeaderPresenter.ViewHolder headerViewHolder = rowViewHolder.getHeaderViewHolder();
        if (headerViewHolder != null) {
            if (getHeaderPresenter() != null) {
                return getHeaderPresenter().getSpaceUnderBaseline(headerViewHolder);
            }
            return headerViewHolder.view.getPaddingBottom();
        }
        return 0;
    }

    /**
     * Padding depends on expanded and selected state; left and right always keep their saved
     * values.
     */
    public final void setVerticalPadding(GridPresenter.ViewHolder rowViewHolder) {
        int paddingTop;
        int paddingBottom;
        if (rowViewHolder.isExpanded()) {
            int headerSpaceUnderBaseline = getSpaceUnderBaseline(rowViewHolder);
            if (rowViewHolder.isSelected()) {
                // Subtracting the header's space under baseline places the grid's top just beneath
                // the header text.
                paddingTop = sExpandedSelectedRowTopPadding - headerSpaceUnderBaseline;
            } else {
                paddingTop = rowViewHolder.mPaddingTop - headerSpaceUnderBaseline;
            }
            if (mHoverCardPresenterSelector == null) {
                paddingBottom = sExpandedRowNoHovercardBottomPadding;
            } else {
                paddingBottom = rowViewHolder.mPaddingBottom;
            }
        } else if (rowViewHolder.isSelected()) {
            // Example: with a selected padding of 20 and saved bottom padding of 8, top becomes 12
            // and bottom 20.
            paddingTop = sSelectedRowTopPadding - rowViewHolder.mPaddingBottom;
            paddingBottom = sSelectedRowTopPadding;
        } else {
            paddingTop = 0;
            paddingBottom = rowViewHolder.mPaddingBottom;
        }
        rowViewHolder.getGridView().setPadding(rowViewHolder.mPaddingLeft,
                paddingTop, rowViewHolder.mPaddingRight, paddingBottom);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Statics must be loaded before any padding is computed for this row.
        initStatics(parent.getContext());
        GridRowView rowView = new GridRowView(parent.getContext());
        setupFadingEffect(rowView);

        return new GridPresenter.ViewHolder(rowView, rowView.getGridView(), this);
    }

    @Override
    public void dispatchItemSelectedListener(RowPresenter.ViewHolder holder, boolean selected) {
        GridPresenter.ViewHolder rvh = (GridPresenter.ViewHolder) holder;
        ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder)
                rvh.mGridView.findViewHolderForPosition(rvh.mGridView.getSelectedPosition());
        // With no child at the selected position, the base class reports the selection instead.
        if (vh == null) {
            super.dispatchItemSelectedListener(holder, selected);
        } else {
            if (selected && holder.getOnItemViewSelectedListener() != null) {
                holder.getOnItemViewSelectedListener().onItemSelected(vh.getViewHolder(),
                        vh.getItem(), rvh, rvh.getRow());
            }
        }
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);
         final   GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        setVerticalPadding(rowViewHolder);
        updateFooterViewSwitcher(rowViewHolder);
    }

    public final void updateFooterViewSwitcher(GridPresenter.ViewHolder rowViewHolder) {
        if (rowViewHolder.isExpanded() && rowViewHolder.isSelected()) {
            if (mHoverCardPresenterSelector != null) {
                rowViewHolder.mHoverCardViewSwitcher.init((ViewGroup) rowViewHolder.view,
                        mHoverCardPresenterSelector);
            }
            ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder)
                    rowViewHolder.mGridView.findViewHolderForPosition(
                            rowViewHolder.mGridView.getSelectedPosition());
            // Passing false refreshes the hover card state without firing a selection event.
            selectChildView(rowViewHolder, vh == null ? null : vh.itemView, false);
        } else {
            if (mHoverCardPresenterSelector != null) {
                rowViewHolder.mHoverCardViewSwitcher.unselect();
            }
        }
    }

    public final void setupFadingEffect(GridRowView listRowView) {
        VerticalGridView gridView = listRowView.getGridView();
        // A negative length means not yet read; the theme value is cached on first use and reused
        // for later rows.
        if (mBrowseRowsFadingEdgeLength < 0) {
            TypedArray ta = gridView.getContext().obtainStyledAttributes(
                    androidx.leanback.R.styleable.LeanbackTheme);
            // index 5 of LeanbackTheme is the browse rows fading edge length
            mBrowseRowsFadingEdgeLength = (int) ta.getDimension(
                   5, 0);
            // The TypedArray must be recycled after reading.
            ta.recycle();
        }
        gridView.setFadingEdgeLength(mBrowseRowsFadingEdgeLength);
    }

    @Override
    public void onRowViewExpanded(RowPresenter.ViewHolder holder, boolean expanded) {
        super.onRowViewExpanded(holder, expanded);
        GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        if (getRowHeight() != getExpandedRowHeight()) {
            if (expanded) {
                getExpandedRowHeight();
            } else {
                getRowHeight();
            }
        }
        setVerticalPadding(rowViewHolder);
        updateFooterViewSwitcher(rowViewHolder);
    }


    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        // The item must be a ListRow; the cast throws otherwise.
        rowViewHolder.mItemBridgeAdapter.setAdapter(((ListRow) item).getAdapter());
        rowViewHolder.mGridView.setAdapter(rowViewHolder.mItemBridgeAdapter);
        rowViewHolder.mGridView.setContentDescription(((ListRow) item).getContentDescription());
        if((item instanceof CustomListRow) && ((ListRow) item).getAdapter()!=null) {
            CustomListRow customListRow = (CustomListRow) item;
            float width = customListRow.getListObject().getListObjectWidth();
            float height = customListRow.getListObject().getListObjectHeight();
            int margin = AndroidUtilities.dp(4);
            // Column count comes from the item width, a 4dp margin and two 56dp side insets.
            int columnCount = AndroidUtilities.calculateColumnInGrid(AndroidUtilities.calculateSize(width), margin, AndroidUtilities.dp(56)*2);
            rowViewHolder.getGridView().setNumColumns(columnCount);
                // grid fills the screen height below the fixed insets and the row header
                rowViewHolder.mGridView.getLayoutParams().height = AndroidUtilities.getRealScreenSize().y - AndroidUtilities.dp(256) - CustomRowHeader.Companion.getHEIGHT();
        }
    }

    @Override
    public void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        // The adapter is detached before clearing so the grid does not lay out against emptied
        // data.
        rowViewHolder.mGridView.setAdapter(null);
        rowViewHolder.mItemBridgeAdapter.clear();
        super.onUnbindRowViewHolder(holder);
    }

    /**
     * Returns true if the default shadow should be used, by default the value returns
     * {@link ShadowOverlayHelper#supportsShadow()}.
     *
     * @return True if the default shadow should be used.
     */
    public boolean isUsingDefaultShadow() {
        return ShadowOverlayHelper.supportsShadow();
    }

    /**
     * Whether enable activation shadow.
     */
    public final boolean getShadowEnabled() {
        return mShadowEnabled;
    }

    /**
     * Whether children views use rounded corner clipping.
     * @return true if children views use rounded corner clipping.
     */
    public final boolean areChildRoundedCornersEnabled() {
        return mRoundedCornersEnabled;
    }

    /**
     * Returns true if the default shadow is supported and enabled.
     */
    public final boolean needsDefaultShadow() {
        return isUsingDefaultShadow() && getShadowEnabled();
    }

    /**
     * Create options used by {@link ShadowOverlayHelper}.
     * @return Options used by {@link ShadowOverlayHelper}.
     */
    public ShadowOverlayHelper.Options createShadowOverlayOptions() {
        return ShadowOverlayHelper.Options.DEFAULT;
    }

    @Override
    public final boolean isUsingDefaultSelectEffect() {
        return false;
    }

    /**
     * Whether to use the default select effect for list items or not. By default, value is true.
     */
    public boolean isUsingDefaultListSelectEffect() {
        return true;
    }

    /**
     * Change selected level.
     * @param vh viewholder of the row.
     */
    @Override
    public void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
        super.onSelectLevelChanged(vh);
        GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) vh;
        // Only children currently laid out are updated; views attached later get the level in
        // onAttachedToWindow.
        for (int i = 0, count = rowViewHolder.mGridView.getChildCount(); i < count; i++) {
            applySelectLevelToChild(rowViewHolder, rowViewHolder.mGridView.getChildAt(i));
        }
    }

    public void applySelectLevelToChild(GridPresenter.ViewHolder rowViewHolder, View childView) {
        if (mShadowOverlayHelper != null) {
            mShadowOverlayHelper.needsOverlay();
        }
    }

    /**
     * Freeze/unfreeze the row.
     *
     * @param holder The row ViewHolder to freeze/unfreeze.
     * @param freeze true to freeze, false to unfreeze.
     */
    @Override
    public void freeze(RowPresenter.ViewHolder holder, boolean freeze) {
        GridPresenter.ViewHolder rowViewHolder = (GridPresenter.ViewHolder) holder;
        // Freezing stops both scrolling and child layout animation; unfreezing restores both.
        rowViewHolder.mGridView.setScrollEnabled(!freeze);
        rowViewHolder.mGridView.setAnimateChildLayout(!freeze);
    }

    @Override
    public void setEntranceTransitionState(RowPresenter.ViewHolder holder, boolean afterEntrance) {
        super.setEntranceTransitionState(holder, afterEntrance);
        ((GridPresenter.ViewHolder) holder).mGridView.setChildrenVisibility(afterEntrance
                ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns true if outline clipping should be used inside this presenter.
     * Default implementation always returns true. Subclass may override.
     */
    public boolean isUsingOutlineClipping(Context context) {
        return true;
    }

    /**
     * Returns true if outline z-ordering should be used inside this presenter.
     * Default implementation always returns false. Subclass may override.
     */
    public boolean isUsingZOrder(Context context) {
        return false;
    }
}
