/*
 * Linear search of an int array for a value; an empty array gives false.
 */
package com.netease.nrtc.base;

public class ArrayUtils {

    public static boolean contains(int[] array, int value) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
