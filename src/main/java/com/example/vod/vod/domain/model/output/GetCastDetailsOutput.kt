/*
 * Gson-mapped response wrapping a single nullable cast entity under the cast key.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.VodCastEntity
import com.google.gson.annotations.SerializedName

class GetCastDetailsOutput (
    @SerializedName("cast")
    val cast: VodCastEntity?
)
