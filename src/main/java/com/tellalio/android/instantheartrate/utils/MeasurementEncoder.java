/*
 * Packs timestamped integer readings into one little-endian byte stream and returns it as Base64.
 * Two lazily created singletons share this class, and reset swaps both for empty instances, so
 * references taken earlier keep their old data. The first add fixes an 8-byte start time. Each add
 * appends a 9-byte record: a type byte, the int offset from that start time, and the int value.
 * getDataAsBase64 joins the header and the records in insertion order.
 */
package com.tellalio.android.instantheartrate.utils;

import android.util.Base64;

import com.tellalio.android.argus.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MeasurementEncoder {
    private static final String LOG_TAG = "MeasurementEncoder";
    public static final byte TYPE_RAW = 0x0;
    private byte[] start;
    private ArrayList<byte[]> readings;
    private ByteBuffer startBuffer;
    private ByteBuffer dataBuffer;
    private int timeDiff;
    private long startTime;
    private static MeasurementEncoder encoder;
    private static MeasurementEncoder encoder_legacy;

    private MeasurementEncoder() {
        this.start = new byte[8];
        this.readings = new ArrayList<byte[]>(100000);
        this.startBuffer = ByteBuffer.allocate(8);
        this.dataBuffer = ByteBuffer.allocate(9);
        this.startBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.startTime = 0L;
    }

    public static MeasurementEncoder instance() {
        if (encoder == null) {
            encoder = new MeasurementEncoder();
        }
        return encoder;
    }

    public static MeasurementEncoder secondInstance() {
        if(encoder_legacy == null) {
            encoder_legacy = new MeasurementEncoder();
        }
        return encoder_legacy;
    }

    public void add(byte type, int data, long time) {
        // Only the first reading of an instance writes the header, so later times are stored
        // relative to it; a start of 1000 and a time of 1250 give an offset of 250.
        if (this.readings.size() == 0) {
            this.startBuffer.putLong(time);
            this.start = this.startBuffer.array();
            this.startTime = time;
        }

        this.timeDiff = (int)(time - this.startTime);
        this.dataBuffer.put(type);
        this.dataBuffer.putInt(this.timeDiff);
        this.dataBuffer.putInt(data);
        // The clone is needed because the backing array of dataBuffer is reused for every record;
        // clear then rewinds both buffers for the next call.
        this.readings.add(this.dataBuffer.array().clone());
        this.dataBuffer.clear();
        this.startBuffer.clear();
    }

    public static void reset() {
        Log.i(LOG_TAG, "reset()");
        encoder = new MeasurementEncoder();
        encoder_legacy = new MeasurementEncoder();
    }

    public String getDataAsBase64() {
        // The size is the header plus 9 bytes per record, so three readings give 8 + 27 = 35
        // bytes; with no readings only the initial 8-byte start array is encoded.
        byte[] output = new byte[this.start.length + this.readings.size() * 9];
        System.arraycopy(this.start, 0, output, 0, this.start.length);

        for (int i = 0; i < this.readings.size(); i++) {
            byte[] input = this.readings.get(i);
            for (int j = 0; j < input.length; j++) {
                int index = this.start.length + i * 9 + j;
                output[index] = input[j];
            }
        }

        try {
            return Base64.encodeToString(output, 2);
        } catch (Exception e) {
            Log.e(LOG_TAG, "could not encode to base64", e);
        }
        // An encoding failure is logged and yields an empty string rather than an exception.
        return "";
    }
}
