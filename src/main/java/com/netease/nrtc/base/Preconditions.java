/*
 * Throws an IllegalArgumentException with no message when the condition is false.
 */
package com.netease.nrtc.base;

public class Preconditions {

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
