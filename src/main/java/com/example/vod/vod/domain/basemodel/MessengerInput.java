package com.example.vod.vod.domain.basemodel;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;

/**
 * Request envelope of the messenger protocol, sent as the JSON body of every call. The messenger
 * calls run makeDataV6, which moves data into data_enc encoded with MessengerCipher.
 */
public class MessengerInput<T> {
    private static final Gson gson = new Gson();

    public String auth;
    public String method;
    public T data;
    public String data_enc;
    public String api_version;
    public String tmp_session;
    /** "vod" for the VOD API, "iptv" for the gateway. */
    public String client;

    public MessengerInput(String auth) {
        this.auth = auth;
    }

    public void setVodInput() {
        client = "vod";
    }

    public void setIptvInput() {
        client = "iptv";
    }

    /**
     * Encodes data with the call's key (tmp_session when non-empty, else auth, else "") into
     * data_enc and clears data. A resubscribe finds data already moved and keeps data_enc.
     */
    public void makeDataV6() throws GeneralSecurityException {
        // Null data means it was already moved into data_enc (or there is nothing to send);
        // returning here keeps that earlier data_enc.
        if (data == null) {
            return;
        }
        String key = tmp_session != null && !tmp_session.isEmpty() ? tmp_session : auth;
        data_enc = MessengerCipher.encode(key, gson.toJson(data));
        // Clearing data keeps the plain value out of the body: default Gson leaves null fields out
        // of the JSON.
        data = null;
    }
}
