/*
 * Builds the header of a media detail screen. It shows a cover image, title, short description, a
 * tag row, four action icons, a play button, a countdown for media published later, and a muted,
 * looping trailer. setData is the entry point. It stores the entity in mediaEntity, which
 * setButtons, setTimerIfNeeded and onClick then read and change. Icon clicks flip that entity's
 * state locally, animate the icon and report an action through HeaderDelegate, and the play button
 * forwards to the delegate's openVideo. The trailer player is created lazily by preparePlayer,
 * paused and resumed by the host through pausePlayer and playPlayer, and released by
 * destroyPlayer.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.rbmain.tv.R;

import com.example.vod.controller.AppPreferences;
import com.example.vod.pages.player.PlayerView;
import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.GlideHelper;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.NumberUtils;
import com.example.vod.utils.Theme;
import com.example.vod.utils.ViewHelper;
import com.example.vod.vod.UserConfig;
import com.example.vod.vod.domain.model.input.ActionOnMediaInput;
import com.example.vod.vod.domain.model.output.VodMediaEntity;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the like, dislike, wish-list and follow icons, and tells
 * them apart by identity in onClick.
 */
public class HeaderDetailView extends FrameLayout implements View.OnClickListener {
    public final ImageView coverImageView;
    public final ImageView effectImageView;
    public final TextView titleTextView;
    public final TextView shortDesTextView;
    public final LinearLayout tagLayout;
    public final LinearLayout buttonsContainer;
    public final FrameLayout timerContainer;
    public final ImageView likeImageView;

    public final ImageView addToWishListIcon;
    public final ImageView likeIcon;
    public final ImageView dislikeIcon;
    public final ImageView followIcon;

    public final ImageView playIcon;
    public final LinearLayout playLl;
    public final ProgressBar playLoading;
    public final TextView playTextView;
    public TextView timeText;
    public VodTimerCell timerView;


    /**
     * Null until the first trailer reaches preparePlayer; initPlayer creates it once and reuses it
     * afterwards.
     */
    public SimpleExoPlayer player;
    /**
     * Last trailer item handed to the player; preparePlayer compares its URI with the incoming URL
     * to avoid restarting the same trailer.
     */
    public MediaItem mediaItem;
    public PlayerView playerView;

    /**
     * Shared by setButtons, setTimerIfNeeded and onClick; all three do nothing useful while it is
     * null.
     */
    public VodMediaEntity mediaEntity;
    public HeaderDelegate delegate;
    /**
     * When false, setData skips loading the cover, and setShowImage hides the cover and effect
     * views.
     */
    public boolean showImage = true;
    /**
     * Set on every setData with an entity; pausePlayer and playPlayer do nothing while it is
     * false.
     */
    public boolean hasTrailer;

    public HeaderDetailView(Context context) {
        this(context, null);
    }

    public HeaderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header itself takes focus only when no child wants it, so D-pad focus lands on the
        // play button or the icons.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Inflated with attachToRoot true, so every findViewById below finds children of this
        // view; it must run before them.
        LayoutInflater.from(context).inflate(R.layout.header, this, true);
        coverImageView = findViewById(R.id.coverImageView);
        effectImageView = findViewById(R.id.effectImageView);
        buttonsContainer = findViewById(R.id.buttonsContainer);
        playerView = findViewById(R.id.trailer_player_view);
        // Returning false leaves touch events unconsumed, so they pass on to other handlers.
        playerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The player never draws its buffering spinner over the header.
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_NEVER);
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Theme.getHomePageTypeFaceBold());
        shortDesTextView = findViewById(R.id.short_description_textview);
        timerContainer = findViewById(R.id.timerContainer);
        tagLayout = findViewById(R.id.tagsLl);
        // Built in code rather than inflated; setData appends it to the tag row only when a like
        // percent exists.
        likeImageView = new ImageView(context);
        likeImageView.setImageResource(R.drawable.ic_like);

        addToWishListIcon = findViewById(R.id.add_to_list_icon);
        likeIcon = findViewById(R.id.like_icon);
        dislikeIcon = findViewById(R.id.dislike_icon);
        followIcon = findViewById(R.id.follow_icon);

        playLl = findViewById(R.id.play_button);
        playIcon = findViewById(R.id.play_imageview);
        playLoading = findViewById(R.id.play_loading);
        playTextView = findViewById(R.id.play_textview);
        playTextView.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"));
        // Installs the play button's listeners; it needs playLl, playIcon, playTextView and
        // playLoading assigned first.
        setPlayButton();
        likeIcon.setOnClickListener(this);
        dislikeIcon.setOnClickListener(this);
        addToWishListIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        setShowImage(true);
        // Adds the countdown views to timerContainer; setData later decides whether that container
        // is visible.
        createTimerView(context);
    }

    public void setDelegate(HeaderDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Maps the three like states to an icon pair. Any other value, such as null, leaves both like
     * icons unchanged, while the bookmark and follow icons are always refreshed.
     */
    public final void setButtons() {
        if (mediaEntity == null) {
            return;
        }
        if (mediaEntity.getLikeStatus() == VodMediaEntity.LikeStatus.NONE) {
            likeIcon.setImageResource(R.drawable.vod_like_stroke);
            dislikeIcon.setImageResource(R.drawable.vod_dislike_stroke);
        } else if (mediaEntity.getLikeStatus() == VodMediaEntity.LikeStatus.Liked) {
            likeIcon.setImageResource(R.drawable.vod_like_fill1);
            dislikeIcon.setImageResource(R.drawable.vod_dislike_stroke);
        } else if (mediaEntity.getLikeStatus() == VodMediaEntity.LikeStatus.Disliked) {
            likeIcon.setImageResource(R.drawable.vod_like_stroke);
            dislikeIcon.setImageResource(R.drawable.vod_dislike_fill2);
        }
        addToWishListIcon.setImageResource(mediaEntity.getInWishList() ? R.drawable.vod_bookmark_fill : R.drawable.vod_bookmark_stroke);
        followIcon.setImageResource(mediaEntity.isFollowing() ? R.drawable.vod_follow_fill : R.drawable.vod_follow_stroke);
    }

    public final void setPlayButton() {

        // Clicks are ignored until both a delegate and an entity are set.
        playLl.setOnClickListener(v -> {
            if (delegate != null) {
                if (mediaEntity != null) {
                    delegate.openVideo(mediaEntity);
                }
            }
        });

        // Keeps background, text, icon and spinner colours in step. Focused shows black content on
        // the stroked drawable; unfocused shows white content on a red rounded rectangle with
        // radius 8.
        playLl.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_rounded_white_blue_storke));
                playTextView.setTextColor(Color.BLACK);
                playIcon.setColorFilter(Color.BLACK);
                playLoading.setProgressTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                v.setBackground(Theme.createRoundRectDrawable(8, ContextCompat.getColor(getContext(), R.color.redPrimary)));
                playTextView.setTextColor(Color.WHITE);
                playIcon.setColorFilter(Color.WHITE);
                playLoading.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            }
        });
    }

    public final void createTimerView(Context context) {
        timerView = new VodTimerCell(context, true);
        timeText = ViewHelper.createTextView(context, 17, Color.WHITE, false);
        timeText.setText(ViewHelper.getString(R.string.vod_remaining_publish_time));
        // The label sits at the top with an 8 top margin, and the 212-wide timer sits below it
        // with a 36 top margin, both centred horizontally.
        timerContainer.addView(timeText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0.0F, 8.0F, 0.0F, 0.0F));
        timerContainer.addView(timerView, LayoutHelper.createFrame(212, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0.0F, 36.0F, 0.0F, 0.0F));
    }

    public void setData(VodMediaEntity entity, boolean showLoading, String trailerUrl, boolean showActionButtons) {
        mediaEntity = entity;

        // Runs before the null check, so the spinner state applies even when the header is being
        // cleared.
        showLoading(showLoading);

        // A null entity clears the text and tags and loads a black placeholder, then returns
        // early; the timer, icons and trailer keep whatever state they had before.
        if (mediaEntity == null) {
            titleTextView.setText("");
            shortDesTextView.setText("");
            tagLayout.removeAllViews();
            GlideHelper.load(getContext(), coverImageView, null, android.R.color.black);
            return;
        }

        titleTextView.setText(NumberUtils.toPersian(mediaEntity.getName()));
        shortDesTextView.setText(entity.getShortDescription() != null ? entity.getShortDescription() : "");

        List<String> tagList = createTagsList(entity);
        // Also detaches likeImageView from a previous call; re-adding a view that still has a
        // parent would throw.
        tagLayout.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            TextView textView = createTextView(tag);
            tagLayout.addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
            // Dividers go only between tags. For example, three tags produce tag, divider, tag,
            // divider, tag, with nothing after the last one.
            if (i != tagList.size() - 1) {
                View devider = new View(getContext());
                // Half-transparent white bar, 0.5dp wide and 8dp tall, with 2dp on each side.
                devider.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                tagLayout.addView(devider, LayoutHelper.createLinear(AndroidUtilities.dp(0.5f), AndroidUtilities.dp(8), Gravity.RIGHT | Gravity.CENTER_VERTICAL, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(2), 0));
            }
        }
        // The like icon follows the last tag, which createTagsList makes the percent tag whenever
        // a like percent exists.
        if (entity.getLikePercent() != null) {
            tagLayout.addView(likeImageView, LayoutHelper.createLinear(AndroidUtilities.dp(8), AndroidUtilities.dp(8), Gravity.CENTER_VERTICAL, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(2), 0));
        }

        if (showImage) {
            GlideHelper.loadTopCut(getContext(), coverImageView, entity.getCoverUrl(), 0, AndroidUtilities.dp(400));
        }

        // When action buttons are hidden, only the timer is hidden; buttonsContainer keeps its
        // previous visibility.
        if (showActionButtons) {
            setTimerIfNeeded();
        } else {
            timerContainer.setVisibility(GONE);
        }

        setButtons();

        // A null or empty URL hides the trailer view; otherwise preparePlayer starts or keeps the
        // trailer, and the view appears once playback is ready.
        if (!TextUtils.isEmpty(trailerUrl)) {
            hasTrailer = true;
            preparePlayer(trailerUrl);
        } else {
            hasTrailer = false;
            playerView.setVisibility(GONE);
        }

        // The four icons show only for a logged-in user of the selected account when
        // showActionButtons is true; either condition failing hides all four.
        if (!AppPreferences.getInstance(UserConfig.selectedAccount).isUserLoggedIn() || !showActionButtons) {
            likeIcon.setVisibility(GONE);
            dislikeIcon.setVisibility(GONE);
            addToWishListIcon.setVisibility(GONE);
            followIcon.setVisibility(GONE);
        } else {
            likeIcon.setVisibility(VISIBLE);
            dislikeIcon.setVisibility(VISIBLE);
            addToWishListIcon.setVisibility(VISIBLE);
            followIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * The timer replaces the buttons only when the publish-in-future flag is TRUE and the
     * remaining time is above zero. For example, TRUE with 0 remaining, a null flag or a null
     * entity all show the buttons, so the two containers are never visible together.
     */
    public final void setTimerIfNeeded() {
        if (mediaEntity != null) {
            if (mediaEntity.getPublishInFuture() != null) {
                if (mediaEntity.getPublishInFuture() && mediaEntity.getRemainingTime() > 0) {
                    timerContainer.setVisibility(VISIBLE);
                    timerView.setData(mediaEntity.getRemainingTime());
                    buttonsContainer.setVisibility(GONE);
                } else {
                    timerContainer.setVisibility(GONE);
                    buttonsContainer.setVisibility(VISIBLE);
                }
            } else {
                timerContainer.setVisibility(GONE);
                buttonsContainer.setVisibility(VISIBLE);
            }
        } else {
            timerContainer.setVisibility(GONE);
            buttonsContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mediaEntity == null) {
            return;
        }
        // Stays null when the clicked view is none of the four icons, so the delegate is not
        // called.
        ActionOnMediaInput.Action action = null;
        if (v == likeIcon) {
            // Liked goes to NONE and sends an undo; NONE or Disliked goes to Liked, and the
            // dislike icon is reset to its stroke without animation.
            if (mediaEntity.getLikeStatus() == VodMediaEntity.LikeStatus.Liked) {
                mediaEntity.setLikeStatus(VodMediaEntity.LikeStatus.NONE);
                ViewHelper.startChangeAnimation(likeIcon, R.drawable.vod_like_fill1, R.drawable.vod_like_stroke, 150);
                action = ActionOnMediaInput.Action.UndoLikeOrDislike;
            } else {
                mediaEntity.setLikeStatus(VodMediaEntity.LikeStatus.Liked);
                action = ActionOnMediaInput.Action.Liked;
                ViewHelper.startChangeAnimation(likeIcon, R.drawable.vod_like_stroke, R.drawable.vod_like_fill1, 150);
                dislikeIcon.setImageResource(R.drawable.vod_dislike_stroke);
            }
        } else if (v == dislikeIcon) {
            // Mirrors the like branch. Disliked goes to NONE, and any other state goes to Disliked
            // and resets the like icon.
            if (mediaEntity.getLikeStatus() == VodMediaEntity.LikeStatus.Disliked) {
                mediaEntity.setLikeStatus(VodMediaEntity.LikeStatus.NONE);
                action = ActionOnMediaInput.Action.UndoLikeOrDislike;
                ViewHelper.startChangeAnimation(dislikeIcon, R.drawable.vod_dislike_fill2, R.drawable.vod_dislike_stroke, 150);
            } else {
                mediaEntity.setLikeStatus(VodMediaEntity.LikeStatus.Disliked);
                action = ActionOnMediaInput.Action.Disliked;
                ViewHelper.startChangeAnimation(dislikeIcon, R.drawable.vod_dislike_stroke, R.drawable.vod_dislike_fill2, 150);
                likeIcon.setImageResource(R.drawable.vod_like_stroke);
            }
        } else if (v == addToWishListIcon) {

            if (mediaEntity.getInWishList()) {
                mediaEntity.setInWishList(false);
                ViewHelper.startChangeAnimation(addToWishListIcon, R.drawable.vod_bookmark_fill, R.drawable.vod_bookmark_stroke, 150);
                action = ActionOnMediaInput.Action.RemoveWishList;
            } else {
                mediaEntity.setInWishList(true);
                ViewHelper.startChangeAnimation(addToWishListIcon, R.drawable.vod_bookmark_stroke, R.drawable.vod_bookmark_fill, 150);
                action = ActionOnMediaInput.Action.AddWishList;
            }
        } else if (v == followIcon) {
            if (mediaEntity.isFollowing()) {
                mediaEntity.setFollowing(false);
                ViewHelper.startChangeAnimation(followIcon, R.drawable.vod_follow_fill, R.drawable.vod_follow_stroke, 150);
                action = ActionOnMediaInput.Action.UnFollow;
            } else {
                mediaEntity.setFollowing(true);
                ViewHelper.startChangeAnimation(followIcon, R.drawable.vod_follow_stroke, R.drawable.vod_follow_fill, 150);
                action = ActionOnMediaInput.Action.Follow;
            }
        }
        // The entity and icon are updated before the delegate hears of it; with no delegate, the
        // change stays local only.
        if (action != null && delegate != null) {
            delegate.actionOnMedia(action);
        }
    }

    /**
     * Tags come in a fixed order: year, country, dubbing, subtitle, genres, IMDB, age limit, like
     * percent. For example, year "2020", IMDB "7.5" and a like percent of 80 give ["2020", "IMDB
     * 7.5", "80%"].
     */
    public final List<String> createTagsList(VodMediaEntity entity) {
        ArrayList<String> tags = new ArrayList<>();

        if (entity.getYear() != null) {
            tags.add(entity.getYear());
        }
        if (entity.getCountry() != null) {
            tags.add(entity.getCountry());
        }
        // Boolean.TRUE.equals treats a null flag as false, so a missing value adds no label.
        if (Boolean.TRUE.equals(entity.isDubbing())) {
            tags.add("دوبله فارسی");
        }
        if (Boolean.TRUE.equals(entity.getHasSubtitle())) {
            tags.add("زیرنویس فارسی");
        }
        if (entity.getGenres() != null) {
            for (int i = 0; i < entity.getGenres().size(); i++) {
                // A genre with a null title still adds an empty tag, which still gets dividers
                // around it in setData.
                tags.add(entity.getGenres().get(i).getTitle() != null ? entity.getGenres().get(i).getTitle() : "");
            }
        }
        if (entity.getImdb() != null) {
            tags.add("IMDB " + entity.getImdb());
        }
        if (entity.getAgeLimit() != null) {
            tags.add(entity.getAgeLimit());
        }
        if (entity.getLikePercent() != null) {
            tags.add(entity.getLikePercent() + "%");
        }
        return tags;
    }

    public final TextView createTextView(String text) {
        TextView textView = ViewHelper.createTextViewWhite(getContext(), 12, false);
        textView.setText(NumberUtils.toPersian(text));
        // Forces left-to-right order so values such as "IMDB 7.5" or "80%" keep their order inside
        // a right-to-left layout.
        textView.setTextDirection(TEXT_DIRECTION_LTR);
        return textView;
    }

    /**
     * Only toggles visibility; an image already loaded into coverImageView stays there while it is
     * hidden.
     */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        if (showImage) {
            effectImageView.setVisibility(VISIBLE);
            coverImageView.setVisibility(VISIBLE);
        } else {
            effectImageView.setVisibility(GONE);
            coverImageView.setVisibility(GONE);
        }
    }

    /**
     * Swaps the spinner and the play icon so exactly one of them is visible.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            playLoading.setVisibility(VISIBLE);
            playIcon.setVisibility(GONE);
        } else {
            playLoading.setVisibility(GONE);
            playIcon.setVisibility(VISIBLE);
        }
    }


    /**
     * Does nothing once a player exists. The player is muted, has no on-screen controller and
     * loops the current item forever.
     */
    public final void initPlayer() {
        if (player != null) {
            return;
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        playerView.setPlayer(player);
        playerView.setUseController(false);
        player.setVolume(0.f);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                // The trailer view is only revealed once playback actually starts
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    playerView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * A trailer already loaded keeps playing when setData brings it again; a different trailer URL
     * replaces it in the same player.
     */
    public final void preparePlayer(String trailerUrl) {
        // The URL is compared with the item's URI as a string; a match leaves the running trailer
        // untouched instead of restarting it.
        if (player != null && mediaItem != null && trailerUrl.equals(String.valueOf(mediaItem.localConfiguration.uri))) {
            return;
        }
        initPlayer();
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(trailerUrl);
        // Declares the stream as an HLS playlist, so the player does not rely on the URL's
        // extension.
        builder.setMimeType("application/x-mpegURL");
        mediaItem = builder.build();
        // The item must be set before prepare, and prepare must run before play starts loading and
        // playback.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    public void destroyPlayer() {
        if (player != null) {
            player.release();
        }
    }

    public void pausePlayer() {
        // Acts only when a trailer was set by setData and the player is currently playing;
        // otherwise the call has no effect.
        if (hasTrailer && player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void playPlayer() {
        // Resumes only a trailer that exists and is not already playing, so repeated calls have no
        // extra effect.
        if (hasTrailer && player != null && !player.isPlaying()) {
            player.play();
        }
    }

    /**
     * The host implements this to persist icon actions and to open playback for the current
     * entity.
     */
    public interface HeaderDelegate {
        void actionOnMedia(ActionOnMediaInput.Action action);

        void openVideo(VodMediaEntity entity);

    }
}
