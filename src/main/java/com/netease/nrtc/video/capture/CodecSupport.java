/*
 * Picks capture parameters for a request. The default format and codec level come from other
 * helpers. findClosestSize chooses the candidate that exceeds the requested size least, and
 * findClosestFpsRange chooses the range whose bounds sit nearest the requested rate.
 */
package com.netease.nrtc.video.capture;

import com.netease.nrtc.base.ArrayUtils;
import com.netease.nrtc.base.Size;
import com.netease.nrtc.video.capture.focus.CameraSupport;
import com.netease.nrtc.video.engine.CodecSelector;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CodecSupport {
    private static int[] resolutions = new int[]{480,720,1080};
    public static int getDefaultFormat(){
        return CameraSupport.getDefaultFormat();
    }

    // The video level (CapabilityTable's 1..11) that this device's CPU encodes by default
    public static int getCodecLevel() {
        return CodecSelector.selectLevelForMode(false);
    }

    // Sizes smaller than requested or without a standard resolution side score worst
    public static Size findClosestSize(List<Size> sizes, final int width, final int height) {
        return Collections.min(sizes, new ScoreComparator<Size>() {
            @Override
            int score(Size item) {
                int dw = item.getHeight()-height;
                int dh = item.getWidth()-width;
                boolean isStandard = ArrayUtils.contains(resolutions,item.getWidth())||ArrayUtils.contains(resolutions,item.getHeight());
                return dw>=0&&dh>=0&&isStandard?dw+dh:Integer.MAX_VALUE;
            }
        });
    }

    public static CaptureFormat.FpsRange findClosestFpsRange(List<CaptureFormat.FpsRange> fpsList, int fps) {
        int value = fps*1000;
        // Ranges scoring at or above fps*100000 are never chosen, so the result is null for an
        // empty list or for fps 0; for 30 fps, [30000,30000] scores 0 and beats [15000,30000] at
        // 15000.
        int minScore = value*100;
        CaptureFormat.FpsRange result = null;
        for (CaptureFormat.FpsRange range:fpsList){
            int score = Math.abs(value-range.min)+ Math.abs(value-range.max);
            if (score < minScore){
                minScore = score;
                result = range;
            }
        }
        return result;
    }

    private static abstract class ScoreComparator<T>
            implements Comparator<T> {
        @Override
        public int compare(T left, T right) {
            return score(left)-score(right);
        }

        abstract int score(T type);
    }
}
