package com.example.vod.vod.domain.basemodel;

import com.example.vod.vod.DataOutputV5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.GeneralSecurityException;

/**
 * Response envelope of the messenger protocol. status and status_det travel as constant names.
 * A messenger call's payload arrives in data_enc (see makeDataV5); every other call's in data.
 */
public class MessangerOutput<T> {
    /**
     * Gson is thread-safe, so concurrent responses may share this one instance.
     */
    private static final Gson gson = new Gson();

    public EnumStatus status;
    public EnumStatusDet status_det;
    public T data;
    public String data_enc;

    public enum EnumStatus {OK, ERROR_ACTION, ERROR_TRY_AGAIN}

    public enum EnumStatusDet {OK, NOT_REGISTERED, INVALID_AUTH, INVALID_INPUT, SERVER_ERROR}

    /**
     * Decodes data_enc with the request's key into the DataOutputV5 given by type and copies its
     * data into data. A plain payload (no data_enc) is left alone.
     */
    @SuppressWarnings("unchecked")
    public void makeDataV5(TypeToken type, String key) throws GeneralSecurityException {
        if (data_enc == null) {
            return;
        }
        // type must describe DataOutputV5 of this T; a mismatched token fails only later, where
        // data is read as T.
        DataOutputV5<T> out = gson.fromJson(MessengerCipher.decode(key, data_enc), type.getType());
        // A JSON null decodes to a null out, leaving data null.
        data = out == null ? null : out.data;
        // Cleared so a second call returns early instead of decoding again.
        data_enc = null;
    }
}
