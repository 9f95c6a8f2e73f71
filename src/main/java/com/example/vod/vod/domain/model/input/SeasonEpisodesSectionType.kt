package com.example.vod.vod.domain.model.input

/**
 * Where episodes are shown: the media's page or the player.
 */
enum class SeasonEpisodesSectionType { MediaInfo, Player }
