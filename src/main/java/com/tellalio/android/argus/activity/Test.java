/*
 * Prints the double values of an Integer and a Double stored as Number in one map, showing both
 * read through doubleValue.
 */
package com.tellalio.android.argus.activity;

import java.util.HashMap;
import java.util.Map;

public class Test {

    public static void main(String[] args) {

        Integer i = 1;
        Double d = i.doubleValue();

        Map<String, Number> map = new HashMap<>();
        map.put("integer", i);
        map.put("double", d);

        System.out.println(map.get("integer").doubleValue());
        System.out.println(map.get("double").doubleValue());

    }
}
