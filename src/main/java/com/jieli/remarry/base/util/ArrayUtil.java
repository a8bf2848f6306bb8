package com.jieli.remarry.base.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

    /**
     * Copies the array into a new, modifiable list in the same order. A null array gives an empty
     * list.
     */
    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (T item : array) {
                list.add(item);
            }
        }
        return list;
    }
}
