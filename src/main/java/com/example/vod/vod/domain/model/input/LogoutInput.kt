package com.example.vod.vod.domain.model.input

/**
 * Carries no fields; the call's auth is the session ended.
 */
class LogoutInput
