/*
 * Maps a capability level from 1 to 11 to a fixed resolution, from 176x144 up to 1920x1080, each
 * at 15 fps. The table is built on the first lookup under the class lock and is only read after
 * that.
 */
package com.netease.nrtc.video.engine;

import android.util.SparseArray;

public class CapabilityTable {

  private static SparseArray<VideoCapability> capabilityTable;

  public static VideoCapability getCapability(int level) {
    initTable();
    // Out-of-range levels, including 0 and negatives, fall back to level 4, which is 352x288.
    if (level < 1 || level > 11) {
      level = 4;
    }
    return capabilityTable.get(level);
  }

  private synchronized static void initTable() {
    if (capabilityTable == null) {
      capabilityTable = new SparseArray<>();
      capabilityTable.put(1, new VideoCapability(176, 144, 15));
      capabilityTable.put(2, new VideoCapability(240, 160, 15));
      capabilityTable.put(3, new VideoCapability(320, 240, 15));
      capabilityTable.put(4, new VideoCapability(352, 288, 15));
      capabilityTable.put(5, new VideoCapability(480, 320, 15));
      capabilityTable.put(6, new VideoCapability(640, 480, 15));
      capabilityTable.put(7, new VideoCapability(854, 480, 15));
      capabilityTable.put(8, new VideoCapability(960, 540, 15));
      capabilityTable.put(9, new VideoCapability(960, 720, 15));
      capabilityTable.put(10, new VideoCapability(1280, 720, 15));
      capabilityTable.put(11, new VideoCapability(1920, 1080, 15));
    }
  }
}
