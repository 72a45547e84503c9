/*
 * Finds which of seven fixed aspect ratios (1:1, 3:2, 2:3, 4:3, 3:4, 16:9, 9:16) is nearest to a
 * frame's width-to-height ratio. The table is built lazily under the class lock.
 */
package com.netease.nrtc.video.engine;

import android.util.SparseArray;

import com.netease.nrtc.base.Size;

public class RatioTable {

  private static SparseArray<Size> ratioTable;

  public synchronized static int closestRatioIndex(int width, int height) {
    if (ratioTable == null) {
      initRatioTable();
    }

    float ratio = ((float) (width)) / height;
    int result = 0;
    // A candidate must beat a difference equal to the ratio itself, so very tall frames with a
    // ratio of 0.28125 or less, or a zero height, return 0. The strict less-than keeps the lower
    // index on ties. Example: 640x480 gives 1.333, which matches index 4 exactly.
    float diff = ratio;
    for (int i = 1; i <= 7; i++) {
      Size size = ratioTable.get(i);
      if (Math.abs(((float) size.getWidth()) / size.getHeight() - ratio) < diff) {
        result = i;
        diff = Math.abs(((float) size.getWidth()) / size.getHeight() - ratio);
      }
    }
    return result;
  }

  private synchronized static void initRatioTable() {
    if (ratioTable == null) {
      ratioTable = new SparseArray<>();
      ratioTable.put(1, new Size(1, 1));
      ratioTable.put(2, new Size(3, 2));
      ratioTable.put(3, new Size(2, 3));
      ratioTable.put(4, new Size(4, 3));
      ratioTable.put(5, new Size(3, 4));
      ratioTable.put(6, new Size(16, 9));
      ratioTable.put(7, new Size(9, 16));
    }
  }
}
