/*
 * Chooses one anonymous converter by the requested class, with boxed and primitive classes sharing
 * the same converter. Each converter returns null for null. Otherwise it reads a Number or byte[]
 * directly, or parses the value's trimmed text.
 */
package com.tellalio.android.argus.utils.converters;

/**
 * Turns a raw database value (String, Long, Double, byte[] or null) into the Java type of a
 * column.
 */
public abstract class ValueConverter<T> {

    /** The value as T; null stays null. */
    public abstract T convert(Object raw);

    /** The converter to the type: the boxed numbers, Boolean, String, byte[] or (else) a cast. */
    @SuppressWarnings("unchecked")
    public static <T> ValueConverter<T> valueConverterForType(final Class<T> type) {
        // The unchecked cast holds because this branch is reached only when T is exactly String,
        // the type this converter returns.
        if (type == String.class) {
            return (ValueConverter<T>) new ValueConverter<String>() {
                @Override
                public String convert(Object raw) {
                    // Bytes decode with the platform default charset; any other value uses its
                    // toString, so a Long 5 gives "5".
                    return raw == null ? null : raw instanceof byte[] ? new String((byte[]) raw) : raw.toString();
                }
            };
        }
        if (type == Long.class || type == long.class) {
            return (ValueConverter<T>) new ValueConverter<Long>() {
                @Override
                public Long convert(Object raw) {
                    // Text is parsed after trimming, so " 42 " gives 42 while "4.2" throws
                    // NumberFormatException; a Double 4.9 truncates to 4.
                    return raw == null ? null : raw instanceof Number ? ((Number) raw).longValue() : Long.valueOf(raw.toString().trim());
                }
            };
        }
        if (type == Integer.class || type == int.class) {
            return (ValueConverter<T>) new ValueConverter<Integer>() {
                @Override
                public Integer convert(Object raw) {
                    // A Long beyond the int range keeps only its low 32 bits through intValue.
                    return raw == null ? null : raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(raw.toString().trim());
                }
            };
        }
        if (type == Double.class || type == double.class) {
            return (ValueConverter<T>) new ValueConverter<Double>() {
                @Override
                public Double convert(Object raw) {
                    return raw == null ? null : raw instanceof Number ? ((Number) raw).doubleValue() : Double.valueOf(raw.toString().trim());
                }
            };
        }
        if (type == Float.class || type == float.class) {
            return (ValueConverter<T>) new ValueConverter<Float>() {
                @Override
                public Float convert(Object raw) {
                    return raw == null ? null : raw instanceof Number ? ((Number) raw).floatValue() : Float.valueOf(raw.toString().trim());
                }
            };
        }
        if (type == Boolean.class || type == boolean.class) {
            return (ValueConverter<T>) new ValueConverter<Boolean>() {
                @Override
                public Boolean convert(Object raw) {
                    if (raw == null) {
                        return null;
                    }
                    // Any non-zero number is true, so 2L gives true; text is true only for "1" or
                    // a case-insensitive "true", so "yes" gives false.
                    if (raw instanceof Number) {
                        return ((Number) raw).longValue() != 0;
                    }
                    String text = raw.toString().trim();
                    return "1".equals(text) || Boolean.parseBoolean(text);
                }
            };
        }
        if (type == byte[].class) {
            return (ValueConverter<T>) new ValueConverter<byte[]>() {
                @Override
                public byte[] convert(Object raw) {
                    // Text becomes bytes in the platform default charset.
                    return raw == null ? null : raw instanceof byte[] ? (byte[]) raw : raw.toString().getBytes();
                }
            };
        }
        return new ValueConverter<T>() {
            @Override
            public T convert(Object raw) {
                // Any other type is a plain cast, which throws ClassCastException when the raw
                // value is not of that type.
                return raw == null ? null : type.cast(raw);
            }
        };
    }
}
