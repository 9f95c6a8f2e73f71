package com.example.vod.vod.domain.model.input

/**
 * Carries no fields; the call's auth names the account.
 */
class GetAccountInfoInput
