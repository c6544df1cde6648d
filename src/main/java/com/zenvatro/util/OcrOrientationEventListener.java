/*
 * Keeps the last known device tilt from orientation events. Combined with the camera facing, it
 * maps that tilt to a rotation of 0, 90, 180 or 270 degrees.
 */
package com.zenvatro.util;

import android.content.Context;
import android.view.OrientationEventListener;

public class OcrOrientationEventListener extends OrientationEventListener {
  private int orientation;

  private boolean isCameraFacingBack = true;

  public OcrOrientationEventListener(Context context) {
    super(context);
  }

  public void setCameraFacingBack(boolean cameraFacingBack) {
    isCameraFacingBack = cameraFacingBack;
  }

  @Override
  public void onOrientationChanged(int orientation) {
    if (orientation == ORIENTATION_UNKNOWN)
      return;
    this.orientation = orientation;
  }

  public int getRotation() {
    // orientation starts at 0, so before the first event a back camera gets 90 and a front one
    // 270. For example, 200 gives 270 for a back camera and 90 for a front one.
    if (orientation <= 325 && orientation > 45) {
      if (orientation <= 135) {
        return 180;
      } else if (orientation <= 225) {
        if (isCameraFacingBack) {
          return 270;
        } else {
          return 90;
        }
      } else {
        return 0;
      }
    } else if (isCameraFacingBack) {
      return 90;
    } else {
      return 270;
    }
  }

}
