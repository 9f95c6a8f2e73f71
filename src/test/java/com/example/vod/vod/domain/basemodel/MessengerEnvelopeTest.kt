/*
 * Round-trips the messenger envelope with Gson. MessengerInput.makeDataV6 moves the request data
 * into data_enc, encoded with tmp_session. MessangerOutput.makeDataV5 decodes a response's
 * data_enc with the same key back into data. MessengerCipher encode and decode act as each other's
 * inverse here to build and read the wire form.
 */
package com.example.vod.vod.domain.basemodel

import com.example.vod.vod.DataOutputV5
import com.example.vod.vod.domain.model.input.SendCodeInput
import com.example.vod.vod.domain.model.output.GetDcsOutput
import com.example.vod.vod.domain.model.output.SendCodeOutput
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerEnvelopeTest {
    private val gson = Gson()

    @Test
    fun encodedRequestAndResponseRoundTripWithTheCallKey() {
        val input = MessengerInput<SendCodeInput>(null)
        input.tmp_session = "session-key"
        input.method = "sendCode"
        input.data = SendCodeInput("989121234567", SendCodeInput.SendType.SMS, null)
        input.makeDataV6()
        // A second call must leave data_enc decodable to the same request.
        input.makeDataV6() // a retry must not encode twice
        val request = gson.fromJson(gson.toJson(input), JsonObject::class.java)
        // Gson skips null fields, so a missing data key shows the plain data was cleared.
        assertNull(request.get("data"))
        val sent = gson.fromJson(MessengerCipher.decode("session-key", request.get("data_enc").asString), JsonObject::class.java)
        assertEquals("989121234567", sent.get("phone_number").asString)
        assertEquals("SMS", sent.get("send_type").asString)

        val payload = """{"data":{"status":"OK","phone_code_hash":"h1","code_digits_count":5}}"""
        // The response carries only status and data_enc, with the payload's data object encoded
        // inside it.
        val body = """{"status":"OK","data_enc":"${MessengerCipher.encode("session-key", payload)}"}"""
        val output: MessangerOutput<SendCodeOutput> =
            gson.fromJson(body, object : TypeToken<MessangerOutput<SendCodeOutput>>() {}.type)
        // Decoded through DataOutputV5 with the request's key, filling output.data.
        output.makeDataV5(object : TypeToken<DataOutputV5<SendCodeOutput>>() {}, input.tmp_session)
        assertEquals(MessangerOutput.EnumStatus.OK, output.status)
        assertEquals(SendCodeOutput.Status.OK, output.data.status)
        assertEquals("h1", output.data.phone_code_hash)
        assertEquals(5, output.data.code_digits_count)
    }

    @Test
    fun plainResponseIsLeftAlone() {
        val body = """{"status":"ERROR_ACTION","status_det":"INVALID_AUTH","data":{"default_api_urls":["http://a/"]}}"""
        val output: MessangerOutput<GetDcsOutput> =
            gson.fromJson(body, object : TypeToken<MessangerOutput<GetDcsOutput>>() {}.type)
        // With no data_enc the plain data and status_det are kept and the key is not used.
        output.makeDataV5(object : TypeToken<DataOutputV5<GetDcsOutput>>() {}, "any")
        assertEquals(MessangerOutput.EnumStatusDet.INVALID_AUTH, output.status_det)
        assertEquals(listOf("http://a/"), output.data.default_api_urls)
    }
}
