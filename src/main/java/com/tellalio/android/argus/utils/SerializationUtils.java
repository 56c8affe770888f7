/*
 * Wraps Java object serialization for streams and byte arrays, turning the checked IOException and
 * ClassNotFoundException into the unchecked SerializationException. The byte-array overloads
 * delegate to the stream overloads and map null input to null output.
 */
package com.tellalio.android.argus.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializationUtils {

    /**
     * Unchecked wrapper, so callers are not forced to catch serialization failures; the original
     * exception is kept as the cause.
     */
    public static class SerializationException extends RuntimeException {

        public SerializationException(Throwable throwable) {
            super(throwable);
        }
    }

    private static final String LOG_TAG = SerializationUtils.class.getName();

    /**
     * Closing the ObjectOutputStream also closes the caller's stream, so that stream can't be
     * written afterwards. A failure while closing is only logged, not thrown.
     */
    public static void serialize(Serializable object, OutputStream outputStream) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(outputStream);
            out.writeObject(object);
        } catch (IOException ex) {
            throw new SerializationException(ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, ex);
                }
            }
        }
    }

    /**
     * A null object yields null rather than the bytes of a serialized null; 512 is only the
     * starting buffer size and grows as needed.
     */
    public static byte[] serialize(Serializable object) {
        if (object != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            serialize(object, bos);
            return bos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Like serialize, this closes the given stream when done, and the object read is cast to
     * Serializable.
     */
    public static Serializable deserialize(InputStream inputStream) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(inputStream);
            return (Serializable) in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new SerializationException(ex);
        } catch (IOException ex) {
            throw new SerializationException(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, ex);
                }
            }
        }
    }

    public static Object deserialize(byte[] bytes) {
        // Null or zero-length input returns null instead of reaching ObjectInputStream, which
        // would fail on an empty stream.
        if (bytes != null && bytes.length > 0) {
            return deserialize(new ByteArrayInputStream(bytes));
        } else {
            return null;
        }
    }

    private SerializationUtils() {
    }
}
