/*
 * Handles picking an episode: it returns false when the chosen episode is the one already playing,
 * otherwise it starts it in the fragment and returns true.
 */
package com.example.vod.pages.player

import com.example.vod.vod.domain.model.output.VodMediaEntity

class OtherEpisodeSelectionHandler(
    private val viewModel: VodPlayerActivityViewModel,
    private val fragment: PlaybackVideoFragment
) : Function1<VodMediaEntity, Boolean> {
    override fun invoke(mediaEntity: VodMediaEntity): Boolean {
        if (mediaEntity.mediaId == viewModel.media.mediaId) return false
        fragment.playMedia(mediaEntity)
        return true
    }
}
