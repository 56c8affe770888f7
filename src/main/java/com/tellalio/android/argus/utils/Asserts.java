package com.tellalio.android.argus.utils;

/**
 * Simple assertion helpers that throw {@link AssertionError} on failure.
 */
public class Asserts {
    /**
     * Returns the argument so the check can be used inline in an assignment.
     */
    public static <T> T  assertNotNull(String message, T object) {
        if(object == null) {
            throw new AssertionError(message != null ? message : "Object cannot be null");
        }
        return object;
    }
    /**
     * Passes a null message.
     */
    public static <T> T  assertNotNull(T object) {
        return assertNotNull(null, object);
    }

    public static void assertFalse(String message, boolean object) {
        if(object) {
            throw new AssertionError("Object should be false");
        }
    }

    public static void assertTrue(String message, boolean object) {
        if(!object) {
            throw new AssertionError("Object should be true");
        }
    }

    public static void assertTrue(boolean object) {
        assertTrue(null, object);
    }

    /**
     * o1 must be non-null. A null o1 throws NullPointerException instead of AssertionError.
     */
    public static <T> void assertEquals(T o1, T o2) {
        if(!o1.equals(o2)) {
            throw new AssertionError("Object should be equals");
        }
    }

    public static <T> void assertEquals(String message, T o1, T o2) {
        if(!o1.equals(o2)) {
            throw new AssertionError(message != null ? message : "Object should be equals");
        }
    }
}
