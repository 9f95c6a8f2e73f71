package com.example.vod.vod.domain.model.input

/**
 * Carries no fields.
 */
class GetBaseInfoInput
