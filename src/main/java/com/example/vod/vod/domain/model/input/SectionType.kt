package com.example.vod.vod.domain.model.input

/**
 * Where related medias are shown: the media's page or the player.
 */
enum class SectionType { MediaInfo, Player }
