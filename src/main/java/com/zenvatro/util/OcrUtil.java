/*
 * Converts camera frames between YUV layouts and maps rectangles between view and preview
 * coordinates. getBytesFromImageAsType and convertPlanes2NV21 flatten an Image, or its plane
 * buffers, into one array. The yuv…ToYuv420sp helpers, onPreview and onPreview2 place separate Y,
 * U and V arrays into one buffer: luma first, then alternating V and U. dip2px and getViewRect are
 * standalone helpers for sizing and crop placement.
 */
package com.zenvatro.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.util.Size;
import android.view.Gravity;

import java.nio.ByteBuffer;

public class OcrUtil {

  /**
   * Adds 0.5 before truncating to round, so 10dp at density 2.75 gives 28px. A null context
   * returns the dp value truncated.
   */
  public static int dip2px(Context context, float dpValue) {
    if (context == null) {
      return (int) dpValue;
    }
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Output layout codes for getBytesFromImageAsType: U plane then V plane, interleaved UV, or
   * interleaved VU.
   */
  public static final int YUV420P = 0;//齐次模式 y u v
  public static final int YUV420SP = 1;//半平面模式 y u v
  public static final int NV21 = 2;

  /**
   * Expects y.length to equal w*h and nv21 to hold y.length + u.length/2 + v.length/2 bytes. It
   * keeps every second U and V sample. For w=4, h=2 with four U and four V bytes, it writes
   * v0,u0,v2,u2 at 8 to 11.
   */
  public static void yuv422ToYuv420sp(byte[] y, byte[] u, byte[] v, byte[] nv21, int w, int h) {
    System.arraycopy(y, 0, nv21, 0, y.length);
    int totalSize = y.length + u.length / 2 + v.length / 2;
    int position = w * h;
    int vPosition = 0;
    for (int i = position, j = 0; i < totalSize; i += 2, j += 2) {
      nv21[i] = v[vPosition];
      nv21[i + 1] = u[j];
      vPosition += 2;
    }
  }

  /**
   * Writes V then U in turn after the luma, which gives NV21 order. For 4x2 with two U and two V
   * bytes, it fills 8 to 11 with v0,u0,v1,u1. nv21 must hold y+u+v bytes.
   */
  public static void yuv420ToYuv420sp(byte[] y, byte[] u, byte[] v, byte[] nv21, int w, int h) {
    System.arraycopy(y, 0, nv21, 0, y.length);
    int totalSize = y.length + u.length + v.length;
    int position = w * h;
    int vPosition = 0;
    for (int i = position, j = 0; i < totalSize; ) {
      nv21[i++] = v[vPosition++];
      nv21[i++] = u[j++];
    }
  }


  /**
   * Any exception, such as a stride walk past a buffer end, is logged and null is returned.
   */
  public static byte[] getBytesFromImageAsType(Image image, int type) {
    try {

      //YUV_420_888
      Image.Plane[] planes = image.getPlanes();

      //YUV数据
      byte[] yuvBytes;
      //U、V分量
      byte[] uBytes;
      byte[] vBytes;
      int uSize;
      int vSize;

      int nowWidth = image.getWidth();
      int nowHeight = image.getHeight();

      //尺寸大小
      int nowSize = nowWidth * nowHeight;
      // Each chroma plane holds a quarter of the pixels. YUV_420_888 reports 12 bits per pixel, so
      // 640x480 gives 307200 luma bytes, 76800 per chroma plane and 460800 in total.
      uSize = nowSize / 4;
      uBytes = new byte[uSize];
      vSize = nowSize / 4;
      vBytes = new byte[vSize];
      int byteSize = nowSize * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
      int nowYSize = 0;
      //定义的yuv长度
      yuvBytes = new byte[byteSize];
      OcrLogger.d("image w*h", nowWidth, nowHeight, "yuvBytes.length", yuvBytes.length,
              (nowSize * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8), ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888));

      int tmpNow;
      int uvWidth;
      int uIndex = 0;
      int vIndex = 0;
      for (int i = 0; i < planes.length; i++) {
        //获取pixelsStride，每个元素的距离，隔多少取样
        int pixelsStride = planes[i].getPixelStride();
        //rowStride，图片每行的数据大小，不一定等于真实的宽度
        int rowStride = planes[i].getRowStride();

        ByteBuffer buffer = planes[i].getBuffer();
        // The whole plane is copied from the buffer's position, and the loops below index it by
        // stride.
        byte[] bytes = new byte[buffer.capacity()];
        OcrLogger.d("i", i, "pixels", pixelsStride, "row", rowStride, "width", nowWidth, "height", nowHeight, "buffer.capacity()", buffer.capacity(), "remain()", buffer.remaining());
        buffer.get(bytes);
        if (i == 0) {//y分量的时候
          tmpNow = 0;
          // Copies width bytes per row and jumps by rowStride, which drops the row padding.
          for (int row = 0; row < nowHeight; row++) {
            System.arraycopy(bytes, tmpNow, yuvBytes, nowYSize, nowWidth);
            tmpNow += rowStride;
            nowYSize += nowWidth;
          }
        } else if (i == 1) {//u分量，y的下个分量
          tmpNow = 0;
          uvWidth = nowWidth / 2;
          for (int row = 0; row < nowHeight / 2; row++) {
            for (int col = 0; col < uvWidth; col += 1) {
              uBytes[uIndex++] = bytes[tmpNow];
              tmpNow = tmpNow + pixelsStride;
            }
            //跳过每行末尾的填充数据
            if (pixelsStride == 2) {
              // After uvWidth samples tmpNow has moved uvWidth*pixelsStride bytes: width for
              // stride 2, width/2 for stride 1. Adding rowStride minus that reaches the next row
              // start. Other strides get no adjustment.
              tmpNow += rowStride - nowWidth;
            } else if (pixelsStride == 1) {
              tmpNow += rowStride - nowWidth / 2;
            }
          }
        } else if (i == 2) {//v分量
          // Same stride walk as the U plane.
          tmpNow = 0;
          uvWidth = nowWidth / 2;
          for (int row = 0; row < nowHeight / 2; row++) {
            for (int col = 0; col < uvWidth; col += 1) {
              vBytes[vIndex++] = bytes[tmpNow];
              tmpNow = tmpNow + pixelsStride;
            }
            //跳过每行末尾的填充数据
            if (pixelsStride == 2) {
              tmpNow += rowStride - nowWidth;
            } else if (pixelsStride == 1) {
              tmpNow += rowStride - nowWidth / 2;
            }
          }
        }
      }
      // Chroma is written from nowYSize on. An unknown type leaves that half as zeros.
      switch (type) {
        case YUV420P:
          System.arraycopy(uBytes, 0, yuvBytes, nowYSize, uBytes.length);
          System.arraycopy(vBytes, 0, yuvBytes, nowYSize + uBytes.length, vBytes.length);
          break;
        case YUV420SP:
          int nowUV = 0;
          for (int i = 0; i < vBytes.length; i++) {
            yuvBytes[nowYSize + (nowUV++)] = uBytes[i];
            yuvBytes[nowYSize + (nowUV++)] = vBytes[i];
          }
          break;
        case NV21:
          int nowVU = 0;
          for (int i = 0; i < vBytes.length; i++) {
            yuvBytes[nowYSize + (nowVU++)] = vBytes[i];
            yuvBytes[nowYSize + (nowVU++)] = uBytes[i];
          }
          break;
      }

      return yuvBytes;
    } catch (Exception e) {
      OcrLogger.d(e);
    }
    return null;
  }

  //将Y、U、V三个平面拼成NV21
  public static byte[] convertPlanes2NV21(int width, int height, ByteBuffer yBuffer, ByteBuffer uBuffer,
                                          ByteBuffer vBuffer) {
    // Takes the whole yBuffer capacity as luma, then copies V from that offset. For 640x480 the
    // array is 460800 bytes with V starting at 307200. V's capacity must be at most one byte short
    // of the chroma half, so the single U byte can fill the last slot.
    int imageSize = width * height * 3 / 2;
    byte[] nv21 = new byte[imageSize];
    int yStride = yBuffer.capacity();
    yBuffer.get(nv21, 0, yStride);
    vBuffer.get(nv21, yStride, vBuffer.capacity()); // 完整复制VBuffer
    nv21[imageSize - 1] = uBuffer.get(uBuffer.capacity() - 1); // 补上VU中的最后一个U
    return nv21;
  }

  public static void onPreview2(byte[] data, byte[] uu, byte[] vv, byte[] nu) {
    // nu must hold data plus both chroma arrays. uu must be at least as long as vv, and they
    // alternate V then U.
    System.arraycopy(data, 0, nu, 0, data.length);
    // Starts writing right after the last Y byte.
    int i = data.length;
    for (int j = 0; j < vv.length; j++) {
      nu[i++] = vv[j];
      nu[i++] = uu[j];
    }
  }

  public static byte[] onPreview(byte[] y, byte[] u, byte[] v, byte[] nu, Size mPreviewSize, int w) {
    if (nu == null) {
      // Allocates height*w*3/2 bytes when no buffer is given. Here w is the row width passed in,
      // not mPreviewSize's width.
      nu = new byte[mPreviewSize.getHeight() * w * 3 / 2];
    }
    OcrLogger.d("preview ", mPreviewSize, w, mPreviewSize.getHeight(), y.length / u.length,
            "nv21 length", (mPreviewSize.getHeight() * w * 3 / 2));
    // The luma-to-U size ratio picks the path: 2 means 4:2:2 and 4 means 4:2:0, so 307200 over
    // 76800 goes to the 4:2:0 path. Any other ratio returns nu without writing to it.
    if (y.length / u.length == 2) {//422
      OcrUtil.yuv422ToYuv420sp(y, u, v, nu, w, mPreviewSize.getHeight());
    } else if (y.length / u.length == 4) {//420
      OcrUtil.yuv420ToYuv420sp(y, u, v, nu, w, mPreviewSize.getHeight());
    }
    return nu;
  }

  /**
   * Maps usedRect from view coordinates into preview coordinates for the given rotation. It then
   * resizes or shifts the result by the camera size, according to gravity.
   */
  public static Rect getViewRect(Rect usedRect, int angle, int gravity, int previewWidth, int previewHeight,
                                 int cw, int ch, int vw, int vh) {
    final int orientation = Math.max(vw, vh);
    final int cross = Math.min(vw, vh);
    // xs scales along the long view side and ys along the short one.
    final float xs = previewWidth * 1.0f / orientation;
    final float ys = previewHeight * 1.0f / cross;
    // width is the rect's vertical extent and height its horizontal one, because 90 and 270 swap
    // the axes.
    final int width = usedRect.bottom - usedRect.top;
    final int height = usedRect.right - usedRect.left;
    Rect useRect = new Rect();
    switch (angle) {
      // In every case right and bottom first hold sizes, which become edges after the switch.
      // Example for 90: view 1080x1920, preview 1920x1080 and rect (140,560,940,1060) give xs=ys=1
      // and the result (560,140,1060,940).
      case 90:
        useRect.left = (int) (usedRect.top * xs);
        useRect.top = (int) (ys * (vw - usedRect.right));
        useRect.right = (int) (width * xs);
        useRect.bottom = (int) (height * ys);
        break;
      case 180:
        useRect.left = (int) (xs * (vw - usedRect.right));
        useRect.top = (int) (ys * (vh - usedRect.bottom));
        useRect.right = (int) (height * xs);
        useRect.bottom = (int) (width * ys);
        break;
      case 270:
        useRect.left = (int) (xs * (vh - usedRect.bottom));
        useRect.top = (int) (ys * usedRect.left);
        useRect.right = (int) (width * xs);
        useRect.bottom = (int) (height * ys);
        break;
      case 0:
      default:
        useRect.left = (int) (xs * usedRect.left);
        useRect.top = (int) (ys * usedRect.top);
        useRect.right = (int) (height * xs);
        useRect.bottom = (int) (width * ys);
    }
    useRect.right = useRect.left + useRect.right;
    useRect.bottom = useRect.top + useRect.bottom;


    int maxSide = Math.max(ch, cw);
    int minSide = Math.min(ch, cw);
    int maxRectSide = Math.max(height, width);
    int minRectSide = Math.min(height, width);
    // The adjustment runs only with positive camera and view sizes. needDisW and needDisH are the
    // gap between the rect scaled by camera size and its current size. CENTER grows both axes by
    // half on each side, TOP shifts the rect right, BOTTOM shifts it left, and any other gravity
    // returns unadjusted.
    if (ch > 0 && cw > 0 && orientation > 0 && cross > 0) {
      int needDisW = (int) (maxRectSide * 1.0f / maxSide * previewWidth - useRect.width());
      int needDisH = (int) (minRectSide * 1.0f / minSide * previewHeight - useRect.height());
      float tmpss = 1.0f * maxSide / orientation;
      float cutss = 1.0f * minSide / cross;
      int tmpx = (int) ((orientation - maxSide) * xs / 2f);
      int tmpy = (int) ((cross - minSide) * ys / 2f);
      if (gravity == Gravity.CENTER) {
        useRect.top = useRect.top - needDisH / 2;
        useRect.bottom = useRect.bottom + needDisH / 2;
        useRect.left = useRect.left - needDisW / 2;
        useRect.right = useRect.right + needDisW / 2;
      } else if (gravity == Gravity.TOP) {
        useRect.left = useRect.left + needDisW / 2;
        useRect.right = useRect.right + needDisW / 2;
      } else if (gravity == Gravity.BOTTOM) {
        useRect.left = useRect.left - needDisW / 2;
        useRect.right = useRect.right - needDisW / 2;
      } else {
        return useRect;
      }
      OcrLogger.d("getCameraAngle", angle, "camera w*h", cw, ch, "viewW w*h", vw, vh, "preview w*h", previewWidth,
              previewHeight, "use w*h", orientation, cross, "ratio xss*yss", tmpss, cutss, "ratio xs*ys", xs, ys,
              "distance x*y", tmpx, tmpy, "needDisW * needDisH", needDisW, needDisH, "use rect", useRect,
              "overlay rect", usedRect);
    }
    return useRect;

  }
}
