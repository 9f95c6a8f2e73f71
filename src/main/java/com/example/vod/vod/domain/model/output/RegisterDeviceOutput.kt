/*
 * Empty result type with no fields, constructor parameters or members.
 */
package com.example.vod.vod.domain.model.output

class RegisterDeviceOutput
