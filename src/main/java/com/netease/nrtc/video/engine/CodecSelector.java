/*
 * Chooses video codec codes and resolution level codes from settings overrides, CPU level, device
 * type and pixel count. Hardware codec state lives in the encoder and decoder helper classes; the
 * two static override flags force the hardware path when set. init must run first, because it
 * creates both flags and every override accessor and hardware check dereferences them. Level
 * selection goes through levelToDefault and clampLevel, which compare the resulting codes
 * numerically.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.settings.SettingsStore;
import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.utility.CpuUtils;
import com.netease.nrtc.utility.device.DeviceInfo;
import com.netease.nrtc.video.codec.CodecNames;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class CodecSelector {

  private static AtomicBoolean encoderOverride;

  private static AtomicBoolean decoderOverride;

  public static void init() {
    decoderOverride = new AtomicBoolean(false);
    encoderOverride = new AtomicBoolean(false);
    VideoHardwareDecoderHelper.enable();
    VideoHardwareEncoderHelper.enable();
  }

  /**
   * Buckets a pixel count into a level number, and the numbers do not rise with size. Examples:
   * 640x480 = 307200 gives 4, 960x540 = 518400 gives 6, 1280x720 = 921600 gives 5, 1920x1080 =
   * 2073600 gives 7, and anything larger gives 5.
   */
  public static int computeResolutionLevel(int width, int height) {
    Preconditions.checkArgument(width * height > 0);

    int level;
    long px = width * height;
    if (px <= 38400L) {
      level = 1;
    } else if (px <= 101376L) {
      level = 2;
    } else if (px <= 153600L) {
      level = 3;
    } else if (px <= 307200L) {
      level = 4;
    } else if (px <= 518400L) {
      level = 6;
    } else if (px <= 921600L) {
      level = 5;
    } else if (px <= 2073600L) {
      level = 7;
    } else {
      level = 5;
    }

    return level;
  }

  /**
   * Levels 1 to 7 map to codes 2, 3, 5, 6, 10, 8 and 11; any other level returns default_code
   * unchanged.
   */
  public static int mapLevelToCode(int level, int default_code) {
    switch (level) {
      case 1:
        default_code = 2;
        break;
      case 2:
        default_code = 3;
        break;
      case 3:
        default_code = 5;
        break;
      case 4:
        default_code = 6;
        break;
      case 5:
        default_code = 10;
        break;
      case 6:
        default_code = 8;
        break;
      case 7:
        default_code = 11;
        break;
    }
    return default_code;
  }

  /**
   * Starts from 6, so level 4 and unknown levels both end at 6. The switch yields the same codes
   * as mapLevelToCode, so the final call returns them unchanged.
   */
  public static int levelToDefault(int level) {
    int default_code = 6;
    switch (level) {
      case 1:
        default_code = 2;
        break;
      case 2:
        default_code = 3;
        break;
      case 3:
        default_code = 5;
        break;
      case 5:
        default_code = 10;
        break;
      case 6:
        default_code = 8;
        break;
      case 7:
        default_code = 11;
        break;
    }

    return mapLevelToCode(level, default_code);
  }

  /**
   * Always 5, whatever the flag.
   */
  public static int constantLevel(boolean localSmallGallery) {
    return 5;
  }

  /**
   * Without the override, frames up to 153600 pixels are refused, as are frames up to 307200
   * pixels on CPU level 7 or higher. Other sizes defer to whether the hardware decoder helper is
   * enabled. With the override the helper is enabled first, and the result follows its state after
   * that.
   */
  private static boolean shouldUseHwDecoder(int width, int height) {
    boolean shouldUse = false;
    if (!decoderOverride.get()) {
      long px = width * height;

      // small resolutions are decoded in software
      if (px <= 153600L || CpuUtils.getCpuLevel() >= 7 && px <= 307200L) {
        return shouldUse;
      }
    } else {
      VideoHardwareDecoderHelper.enable();
    }

    shouldUse = VideoHardwareDecoderHelper.isEnabled();
    return shouldUse;
  }

  /**
   * Works like shouldUseHwDecoder, except that the band from 153600 to 307200 pixels on CPU level
   * 7 or higher goes to software only when the device type is not 10. A frame of exactly 307200
   * pixels is not in that band.
   */
  private static boolean shouldUseHwEncoder(Context context, int width, int height) {
    boolean shouldUse = false;
    if (!encoderOverride.get()) {
      long px = width * height;

      // small resolutions are encoded in software
      if (px <= 153600L || px > 153600L && px < 307200L && CpuUtils.getCpuLevel() >= 7
          && DeviceInfo.getDeviceType(context.getApplicationContext()) != 10) {
        return shouldUse;
      }
    } else {
      VideoHardwareEncoderHelper.enable();
    }

    shouldUse = VideoHardwareEncoderHelper.isEnabled();
    return shouldUse;
  }

  /**
   * Decides by device type alone: types 10 and 20 qualify, and with the encoder override set any
   * device qualifies. Even then the hardware encoder helper must report enabled.
   */
  private static boolean shouldUseHwEncoderByDevice(Context context) {
    boolean shouldUse = false;
    if (encoderOverride.get()) {
      VideoHardwareEncoderHelper.enable();
      shouldUse = true;
    } else {
      int deviceType = DeviceInfo.getDeviceType(context.getApplicationContext());
      if (deviceType == 20 || deviceType == 10) {
        shouldUse = true;
      }
    }

    if (shouldUse) {
      shouldUse = VideoHardwareEncoderHelper.isEnabled();
    }
    return shouldUse;
  }

  /**
   * Requires init to have run, since the flag is created there.
   */
  public static void setEncoderOverride(boolean encoderOverrided) {
    encoderOverride.set(encoderOverrided);
  }

  public static boolean isEncoderOverride() {
    return encoderOverride.get();
  }

  public static boolean isDecoderOverride() {
    return decoderOverride.get();
  }

  public static void setDecoderOverride(boolean decoderOverrided) {
    decoderOverride.set(decoderOverrided);
  }

  public static boolean isHwEncoderSupported() {
    return VideoHardwareEncoderHelper.isSupported();
  }

  public static boolean isHwDecoderSupported() {
    return VideoHardwareDecoderHelper.isSupported();
  }

  public static boolean isHwEncoderEnabled() {
    return VideoHardwareEncoderHelper.isEnabled();
  }

  public static boolean isHwDecoderEnabled() {
    return VideoHardwareDecoderHelper.isEnabled();
  }

  public static void setHwEncoderEnabled(boolean hwEncoderEnabled) {
    if (hwEncoderEnabled) {
      VideoHardwareEncoderHelper.enable();
    } else {
      VideoHardwareEncoderHelper.disable();
    }
  }

  public static void setHwDecoderEnabled(boolean hwDecoderEnabled) {
    if (hwDecoderEnabled) {
      VideoHardwareDecoderHelper.enable();
    } else {
      VideoHardwareDecoderHelper.disable();
    }
  }

  /**
   * A non-empty encoder codec setting wins outright and is mapped by name. Otherwise, when the
   * hardware encoder is enabled and the hardware setting key exists, code 4 stays. In every other
   * case shouldUseHwEncoder picks 4, or else software code 5 for cloud-managed levels and 1
   * otherwise.
   */
  public static int selectEncoder(Context context, int level, int width, int height, boolean cloudManagedLevel) {
    int codec = 4;
    if (SettingsStore.contains(CompatKeys.ENCODER_CODEC)) {
      String vc = (String) SettingsStore.get(CompatKeys.ENCODER_CODEC);
      if (StringUtils.isNotEmpty(vc)) {
        codec = CodecNames.fromName(vc);
        return codec;
      }
    }
    if (!isHwEncoderEnabled() || !SettingsStore.contains(CompatKeys.ENCODER_HW)) {
      boolean shouldUseHw = shouldUseHwEncoder(context, width, height);
      if (shouldUseHw) {
        codec = 4;
      } else {
        if (cloudManagedLevel) {
          codec = 5;
        } else {
          codec = 1;
        }
      }
    }
    return codec;
  }

  /**
   * Same order as selectEncoder: a named decoder setting comes first. Then 4 is kept when hardware
   * is enabled and the hardware key is set; otherwise shouldUseHwDecoder picks 4, or software code
   * 2.
   */
  public static int selectDecoder(int level, int width, int height) {
    int codec = 4;
    if (SettingsStore.contains(CompatKeys.DECODER_CODEC)) {
      String vc = (String) SettingsStore.get(CompatKeys.DECODER_CODEC);
      if (StringUtils.isNotEmpty(vc)) {
        codec = CodecNames.fromName(vc);
        return codec;
      }
    }

    if (!isHwDecoderEnabled() || !SettingsStore.contains(CompatKeys.DECODER_HW)) {
      boolean shouldUseHw = shouldUseHwDecoder(width, height);
      if (shouldUseHw) {
        codec = 4;
      } else {
        codec = 2;
      }
    }
    return codec;
  }

  /**
   * CPU level 1 gives code 2, levels 2 to 5 give 3, and 6 to 7 give 6. Levels 8 to 10 give 10 on a
   * hardware-capable device and 6 otherwise, and unknown CPU levels give 6. The result is then
   * clamped by device type.
   */
  private static int pickEncoderLevel(Context context, boolean localSmallGallery) {
    int cpuLevel = CpuUtils.getCpuLevel();

    int outLevel;

    switch (cpuLevel) {
      case 1: {
        outLevel = levelToDefault(1);
        break;
      }

      case 2:
      case 3:
      case 4:
      case 5: {
        outLevel = levelToDefault(2);
        break;
      }

      case 6:
      case 7: {
        outLevel = levelToDefault(4);
        break;
      }

      case 8:
      case 9:
      case 10: {
        boolean shouldUseHw = shouldUseHwEncoderByDevice(context);
        if (shouldUseHw) {
          outLevel = levelToDefault(5);
        } else {
          outLevel = levelToDefault(4);
        }
        break;
      }

      default: {
        outLevel = levelToDefault(4);
        break;
      }
    }

    outLevel = clampLevel(context, outLevel, localSmallGallery);
    return outLevel;
  }

  /**
   * Codes above 6 are allowed only on device types 10 and 20; elsewhere they drop to 6, or to 5
   * for a small local gallery. Codes above 10, that is 11, drop to 10, or to 6 for a small
   * gallery. Example: with the encoder override and the helper enabled, a CPU level 9 device of
   * another type gets 10 and is clamped to 6.
   */
  private static int clampLevel(Context context, int outputLevel, boolean localSmallGallery) {
    int devType = DeviceInfo.getDeviceType(context.getApplicationContext());

    if (outputLevel > levelToDefault(4) && devType != 10 && devType != 20) {
      if (localSmallGallery) {
        outputLevel = levelToDefault(3);
      } else {
        outputLevel = levelToDefault(4);
      }
    }

    if (outputLevel > levelToDefault(5)) {
      if (localSmallGallery) {
        outputLevel = levelToDefault(4);
      } else {
        outputLevel = levelToDefault(5);
      }
    }

    return outputLevel;
  }

  /**
   * CPU level 1 gives code 2, levels 2 to 3 give 3, 4 to 5 give 5, and all others give 6. No
   * device clamp is applied.
   */
  private static int defaultLevel() {
    int level;
    int cpuLevel = CpuUtils.getCpuLevel();

    switch (cpuLevel) {
      case 1: {
        level = levelToDefault(1);
        break;
      }

      case 2:
      case 3: {
        level = levelToDefault(2);
        break;
      }

      case 4:
      case 5: {
        level = levelToDefault(3);
        break;
      }

      default: {
        level = levelToDefault(4);
        break;
      }
    }

    return level;
  }

  /**
   * Groups CPU levels into three tiers: levels 1 and 2 give 0, 3 and 4 give 1, and everything else
   * gives 2.
   */
  public static int cpuTier() {
    int level;
    switch (CpuUtils.getCpuLevel()) {
      case 1:
      case 2:
        level = 0;
        break;
      case 3:
      case 4:
        level = 1;
        break;
      default:
        level = 2;
        break;
    }
    return level;
  }

  /**
   * True returns 11, the highest code, directly; false uses the CPU-based default.
   */
  public static int selectLevelForMode(boolean mode) {
    return mode ? 11 : defaultLevel();
  }

  public static int getVideoLevel(Context context, boolean localSmallGallery) {
    return pickEncoderLevel(context, localSmallGallery);
  }

  public static boolean isLevelFour(int level) {
    boolean retLevelFour;
    switch (level) {
      case 4:
        retLevelFour = true;
        break;
      default:
        retLevelFour = false;
    }
    return retLevelFour;
  }

  /**
   * Compares the two levels by their codes but returns the level, not the code, and ties go to
   * levelTwo. Example: larger(5, 6) compares 10 with 8 and returns 5.
   */
  public static int larger(int levelOne, int levelTwo) {
    return levelToDefault(levelOne) <= levelToDefault(levelTwo) ? levelTwo : levelOne;
  }
}
