package com.example.vod.vod;

/**
 * The decoded form of a messenger response's data_enc: {"data": payload}.
 */
public class DataOutputV5<T> {
    /**
     * Null when the decoded JSON has no data field.
     */
    public T data;
}
