/*
 * Pairs an optional media entity with a mutable loading flag and an optional trailer URL.
 */
package com.example.vod.presenters.models

import com.example.vod.vod.domain.model.output.VodMediaEntity

data class HeaderContainer(val vodMediaEntity: VodMediaEntity?,var loading:Boolean = false,var trailerUrl:String? = null)
