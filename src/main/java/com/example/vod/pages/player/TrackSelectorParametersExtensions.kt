package com.example.vod.pages.player

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

// ExoPlayerAdapter's names for DefaultTrackSelector.Parameters.Builder's own setters; each returns
// the builder so the calls chain.
fun DefaultTrackSelector.Parameters.Builder.setPreferredTextLanguage_2(language: String?): DefaultTrackSelector.Parameters.Builder =
    setPreferredTextLanguage(language)

fun DefaultTrackSelector.Parameters.Builder.setPreferredAudioLanguage_2(language: String?): DefaultTrackSelector.Parameters.Builder =
    setPreferredAudioLanguage(language)

fun DefaultTrackSelector.Parameters.Builder.setForceHighestSupportedBitrate_2(force: Boolean): DefaultTrackSelector.Parameters.Builder =
    setForceHighestSupportedBitrate(force)

fun DefaultTrackSelector.Parameters.Builder.setMaxVideoBitrate_2(bitrate: Int): DefaultTrackSelector.Parameters.Builder =
    setMaxVideoBitrate(bitrate)
