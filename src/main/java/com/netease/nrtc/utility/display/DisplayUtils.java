/*
 * Converts display rotation constants, pixel format codes, render modes and frame sizes for the
 * video code. All methods are static and keep no state. Only getScreenRotationDegrees touches the
 * system: it reads the default display's rotation through the window service and hands it to
 * rotationToDegrees. frameBufferSize and computeAdjustedSize are pure arithmetic on the dimensions
 * they are given.
 */
package com.netease.nrtc.utility.display;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.base.Size;
import com.netease.nrtc.video.render.RenderCommon;

public class DisplayUtils {

  /**
   * Maps a Surface rotation constant to clockwise degrees 0, 90, 180 or 270; any unrecognised
   * value yields 0, the same as ROTATION_0.
   */
  public static int rotationToDegrees(int rotation) {
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }
    return degrees;
  }

  /**
   * Returns the byte count of one frame for a numeric format code, or 0 for code 0 and any code
   * not listed. Codes 6 to 9 and 11 take 2 bytes per pixel, code 3 takes 3, and codes 5 and 15
   * take 4.
   */
  public static int frameBufferSize(int format, int width, int height) {
    int size = 0;
    switch (format) {
      case 0:
        break;

      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
        size = (width * height) << 1;

        break;
      case 3:
        size = width * height * 3;
        break;
      case 5:
      case 15:
        size = width * height * 4;
        break;

      case 1:
      case 2:
      case 10:
      case 13:
      case 999:
      case 14:
        // The two extra planes are half size in each dimension, rounded up. So 640x480 gives
        // 307200 + 320*240*2 = 460800 bytes, and an odd 5x3 frame gives 15 + 3*2*2 = 27.
        int align_width = (width + 1) >> 1;
        int align_height = (height + 1) >> 1;
        size = width * height + align_width * align_height * 2;
        break;

      default:
        break;
    }
    return size;
  }

  public static int getScreenRotationDegrees(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final int rotation = wm.getDefaultDisplay().getRotation();
    return rotationToDegrees(rotation);
  }

  /**
   * Render mode 0 maps to aspect fit and 1 to aspect fill; 2 and any other value map to aspect
   * balanced.
   */
  public static RenderCommon.ScalingType scalingTypeFor(int render_mode) {
    switch (render_mode) {
      case 0:
        return RenderCommon.ScalingType.SCALE_ASPECT_FIT;
      case 1:
        return RenderCommon.ScalingType.SCALE_ASPECT_FILL;
      case 2:
        return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
      default:
        return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
    }
  }

  /**
   * Shrinks a size to the largest whole multiple of an aspect ratio chosen by fitMode (1 16:9, 2
   * 4:3, 3 3:2, 4 1:1, 5 16:10, 6 9:8), flipped when the frame is at least as tall as it is wide.
   * fitMode 0 returns the original size unchanged.
   */
  public static Size computeAdjustedSize(int originalWidth, int originalHeight, int fitMode) {
    int sizeHeight = originalHeight;
    int sizeWidth = originalWidth;
    int baseHeight = 0;
    int baseWidth = 0;
    if (fitMode != 0) {
      int ratio_width;
      int ratio_height;
      ratio_height = originalHeight / 4;
      ratio_width = originalWidth / 4;

      // Orientation is judged on the quarter sizes, so a square frame, or one whose sides differ
      // by less than 4, can count as portrait.
      int portrait = ratio_height >= ratio_width ? 1 : 0;

      switch (fitMode) {
        case 1:
        {
          baseWidth = portrait != 0 ? 9 : 16;
          baseHeight = portrait != 0 ? 16 : 9;
          break;
        }

        case 2:
        {
          baseWidth = portrait != 0 ? 3 : 4;
          baseHeight = portrait != 0 ? 4 : 3;
          break;
        }

        case 3:
        {
          baseWidth = portrait != 0 ? 2 : 3;
          baseHeight = portrait != 0 ? 3 : 2;
          break;
        }

        case 4:
        {
          baseWidth = 1;
          baseHeight = 1;
          break;
        }

        case 5:
        {
          baseWidth = portrait != 0 ? 10 : 16;
          baseHeight = portrait != 0 ? 16 : 10;
          break;
        }

        case 6:
        {
          baseWidth = portrait != 0 ? 8 : 9;
          baseHeight = portrait != 0 ? 9 : 8;
          break;
        }
      }

      // sizes are computed in units of 4 pixels
      sizeHeight = ratio_height;
      sizeWidth = ratio_width;

      // An unlisted fitMode leaves both bases at 0, so the size is only rounded down to a multiple
      // of 4. Example with fitMode 1 and 640x480: the quarters are 160x120, landscape 16:9,
      // min(120/9, 160/16) = 10, giving 160x90 and then 640x360 after scaling.
      if ((baseWidth * baseHeight) != 0) {
        sizeHeight = baseHeight * Math.min(ratio_height / baseHeight, ratio_width / baseWidth);
        sizeWidth = baseWidth * Math.min(ratio_height / baseHeight, ratio_width / baseWidth);
      }

      sizeHeight *= 4;
      sizeWidth *= 4;

      // If either side ends at 0, for instance for a width under 4 pixels, the original size is
      // returned instead.
      if ((sizeHeight * sizeWidth) == 0) {
        sizeHeight = originalHeight;
        sizeWidth = originalWidth;
      }

    }

    return new Size(sizeWidth, sizeHeight);
  }

}
