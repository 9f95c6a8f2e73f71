/*
 * Shows one cast member's detail as a single full-width leanback row. createRowViewHolder builds a
 * CastDetailView, a rounded card that stacks a grayscale copy of the photo, a dark overlay, a
 * circular photo at the right, and a scrollable name and description to its left.
 * onBindRowViewHolder loads both images from one URL and sets the texts. After layout it nudges
 * the scroll and focuses the down arrow. The scroll listener and the two arrow bars share the
 * ScrollView: each arrow shows only while content remains in its direction, and clicking an arrow
 * scrolls by 50 pixels.
 */
package com.example.vod.presenters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.rbmain.tv.R;

import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.GlideHelper;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.ViewHelper;
import com.example.vod.vod.domain.model.VodCastEntity;

import java.util.List;

public class CastDetailPresenter extends RowPresenter {


    /**
     * Turns off the row's select dimming and drops the header presenter, so the row draws only the
     * card.
     */
    public CastDetailPresenter() {
        setSelectEffectEnabled(false);
        setHeaderPresenter(null);
    }

    @Override
    public ViewHolder createRowViewHolder(ViewGroup parent) {
        CastDetailView view = new CastDetailView(parent.getContext());
        // Each row is 350dp tall and fills the parent width, with 16dp margins at left and right.
        // The cast to MarginLayoutParams holds because those params were set just above.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(350)));
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams())
                .setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        return new ViewHolder(view);
    }

    @Override
    public void onBindRowViewHolder(ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        CastDetailView view = (CastDetailView) vh.view;

        // Items of any other type leave the view as it was after its previous bind.
        if (item instanceof VodCastEntity) {
            VodCastEntity cast = (VodCastEntity) item;
            // The same image URL feeds both views: a circular crop with a placeholder in the
            // foreground, and a 16-radius rounded copy in the background, which the constructor's
            // color filter turns gray.
            GlideHelper.loadCircle(
                    view.getContext(),
                    view.imageView,
                    cast.getImageUrl(),
                    R.drawable.ic_cast_place_holder
            );

            GlideHelper.loadRoundedCorner(
                    view.getContext(),
                    view.imageViewBg,
                    cast.getImageUrl(),
                    16,
                    0);

            // A null name or description becomes an empty string, so text from an earlier bind is
            // never left behind.
            view.titleRow.setText(cast.getCastName() != null ? cast.getCastName() : "");
            view.description.setText(cast.getFullDescription() != null ? cast.getFullDescription() : "");
            // Posted so it runs after layout. Scrolling to y = 1 is a scroll change, so the scroll
            // listener sets arrow visibility for the new text. The up arrow needs scrollY > 1, so
            // it stays hidden at this offset. Focus then goes to the down arrow bar.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.scrollView.scrollTo(0, 1);
                    view.downFrameLayout.requestFocus();
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item, List<Object> payloads) {
        super.onBindViewHolder(vh, item, payloads);
    }



    /**
     * Card view for the cast detail row. The presenter reads its public fields during bind, and
     * imageSizeInDp and margin size the photo and the space kept for it.
     */
    public static class CastDetailView extends CardView {
        public final ImageView imageViewBg;
        public final ImageView imageView;
        public final TextView titleRow;
        public final TextView description;
        public final ScrollView scrollView;
        public final ImageView upButton;
        public final ImageView downButton;

        public FrameLayout upFrameLayout;
        public FrameLayout downFrameLayout;

        public int imageSizeInDp = 170;
        public int margin = 16;

        public CastDetailView(Context context) {
            super(context);

            setRadius(AndroidUtilities.dp(16));
            setPadding(AndroidUtilities.dp(1), AndroidUtilities.dp(1), AndroidUtilities.dp(1),
                    AndroidUtilities.dp(1));

            imageViewBg = new ImageView(context);

            FrameLayout bgLayout = new FrameLayout(context);
            bgLayout.setBackgroundColor(Color.parseColor("#CC101010"));

            // Saturation 0 makes this matrix a grayscale filter, which is applied to the
            // background image below.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            scrollView = new ScrollView(context);
            // The ScrollView never takes focus itself, so D-pad focus moves between the two arrow
            // bars and scrolling happens through their clicks.
            scrollView.setFocusable(false);
            scrollView.setFocusableInTouchMode(false);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                // Show the arrows only when there is more content to scroll in that direction
                View view = scrollView.getChildAt(scrollView.getChildCount()-1);
                // diff is how much content still lies below the visible area: the bottom of the
                // last child minus (visible height + scroll offset). For example, a content bottom
                // of 1000, a height of 600 and a scrollY of 300 give a diff of 100, so the down
                // arrow stays visible unless dp(40) is at least 100.
                int diff = (view.getBottom()-(scrollView.getHeight()+scrollView.getScrollY()));

                if (diff<=AndroidUtilities.dp(40))
                    downFrameLayout.setVisibility(GONE);
                else
                    downFrameLayout.setVisibility(VISIBLE);

                int scrollY = scrollView.getScrollY();
                if (scrollY>1)
                    upFrameLayout.setVisibility(VISIBLE);
                else
                    upFrameLayout.setVisibility(GONE);

            });

            imageViewBg.setColorFilter(new ColorMatrixColorFilter(matrix));

            imageView = new ImageView(context);

            titleRow = ViewHelper.createTextViewWhite(context, 20, true);
            titleRow.setGravity(Gravity.RIGHT);

            description = ViewHelper.createTextViewWhite(context, 16, false);
            description.setGravity(Gravity.RIGHT);

            upButton = new ImageView(context);
            upButton.setImageResource(R.drawable.double_alt_arrow_up);

            downButton = new ImageView(context);
            downButton.setImageResource(R.drawable.double_alt_arrow_down);

            upFrameLayout = new FrameLayout(context);

            upFrameLayout.addView(upButton, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 40, Gravity.CENTER));

            // Each click on an arrow bar scrolls 50 pixels in its direction. ScrollView stops at
            // the content edges, and the resulting scroll change updates both arrows.
            upFrameLayout.setOnClickListener(v -> scrollView.scrollBy(0, -50));
            upFrameLayout.setClickable(true);
            upFrameLayout.setFocusable(true);
            upFrameLayout.setFocusableInTouchMode(true);


            downFrameLayout = new FrameLayout(context);

            downFrameLayout.addView(downButton, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 40, Gravity.CENTER));

            downFrameLayout.setOnClickListener(v -> scrollView.scrollBy(0, 50));
            downFrameLayout.setClickable(true);
            downFrameLayout.setFocusable(true);
            downFrameLayout.setFocusableInTouchMode(true);


            upFrameLayout.setBackgroundColor(Color.parseColor("#4D000000"));
            downFrameLayout.setBackgroundColor(Color.parseColor("#4D000000"));


            // Both arrows start hidden until the first scroll change sets them.
            upFrameLayout.setVisibility(GONE);
            downFrameLayout.setVisibility(GONE);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(titleRow, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP, 0, 0, margin, margin));

            layout.addView(description, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT | Gravity.TOP,
                    margin,
                    0,
                    margin,
                    44
            ));

            scrollView.addView(layout, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    -1f));

            scrollView.setVerticalScrollBarEnabled(false);

            // requestChildFocus runs whenever focus moves to a descendant. Each arrow is drawn at
            // 1.5x while its bar holds focus and at 1x otherwise. Both arrows are rechecked
            // because focus can move straight from one bar to the other.
            FrameLayout scrollFrameLayout = new FrameLayout(context) {

                @Override
                public void requestChildFocus(View child, View focused) {
                    super.requestChildFocus(child, focused);

                    if (downFrameLayout.hasFocus()) {
                        downButton.setScaleX(1.5f);
                        downButton.setScaleY(1.5f);
                    } else {
                        downButton.setScaleX(1f);
                        downButton.setScaleY(1f);
                    }

                    if (upFrameLayout.hasFocus()) {
                        upButton.setScaleX(1.5f);
                        upButton.setScaleY(1.5f);
                    } else {
                        upButton.setScaleX(1f);
                        upButton.setScaleY(1f);
                    }

                }
            };

            scrollFrameLayout.setFocusable(true);
            // FOCUS_AFTER_DESCENDANTS lets the arrow bars take focus first; the frame takes focus
            // itself only when no descendant does.
            scrollFrameLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            scrollFrameLayout.addView(scrollView, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT | Gravity.TOP,
                    0f, 8f, 0f, 0f));

            scrollFrameLayout.addView(upFrameLayout, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP,
                    0f, 0f, 0f, 0f));

            scrollFrameLayout.addView(downFrameLayout, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM,
                    0f, 0f, 0f, 0f));


            imageView.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3),
                    AndroidUtilities.dp(3));
            imageView.setBackground(ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_circle_gray_dark));



            // Children stack in the order they are added: the gray photo at the bottom, the dark
            // overlay over it, then the circular photo and the text frame on top.
            addView(imageViewBg, LayoutHelper.createFrame(-1, -1f));
            addView(bgLayout, LayoutHelper.createFrame(-1, -1f));

            addView(imageView, LayoutHelper.createFrame(imageSizeInDp, imageSizeInDp,
                    Gravity.RIGHT, margin, margin, margin, margin));


            // The right margin of 170 + 3 × 16 = 218 clears the photo, which takes 170 plus 16 on
            // each side, and leaves another 16 gap before the text.
            addView(scrollFrameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP, 0f, 0f, imageSizeInDp + (margin * 3) , 0f));


        }



    }
}
