/*
 * The two play kinds, which PlayDataObject parcels by constant name.
 */
package com.example.vod.vod.domain.model.output

enum class PlayType {
    VOD, Live
}
