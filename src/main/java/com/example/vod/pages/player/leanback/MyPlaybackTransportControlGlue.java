package com.example.vod.pages.player.leanback;

import android.content.Context;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

/**
 * leanback's transport glue plus the play state the player sets when the user toggles playback
 * itself, and the update that shows that state on the play/pause action.
 */
public class MyPlaybackTransportControlGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {

    /** The play state the user asked for; onUpdatePlaybackStatusAfterUserAction shows it. */
    public boolean mIsPlaying;

    public MyPlaybackTransportControlGlue(Context context, T impl) {
        super(context, impl);
    }

    /** Switches the play/pause action of the controls row to mIsPlaying. */
    public void onUpdatePlaybackStatusAfterUserAction() {
        PlaybackControlsRow row = getControlsRow();
        ObjectAdapter actions = row == null ? null : row.getPrimaryActionsAdapter();
        // Without a row, or with a different adapter type, there is nothing to update;
        // notifyItemChanged needs an ArrayObjectAdapter.
        if (!(actions instanceof ArrayObjectAdapter)) return;
        // Does not stop at the first match: every PlayPauseAction in the row is updated.
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) instanceof PlaybackControlsRow.PlayPauseAction) {
                PlaybackControlsRow.PlayPauseAction action = (PlaybackControlsRow.PlayPauseAction) actions.get(i);
                // While playing, the action shows pause, which is what a press would do next.
                action.setIndex(mIsPlaying ? PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE
                        : PlaybackControlsRow.PlayPauseAction.INDEX_PLAY);
                // setIndex alone does not redraw; this makes the presenter rebind the action.
                notifyItemChanged((ArrayObjectAdapter) actions, action);
            }
        }
    }
}
