/*
 * Maps rotation angles in degrees to a small byte code and back: 90, 180 and 270 pair with 1, 2
 * and 3, and any other input on either side gives 0.
 */
package com.netease.nrtc.video.packet;

public class RotationCodec {
    public static byte fromDegrees(int degrees) {
        switch (degrees) {
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
        }
        return 0;
    }

    public static int toDegrees(byte rotation) {
        switch (rotation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
        }
        return 0;
    }
}
