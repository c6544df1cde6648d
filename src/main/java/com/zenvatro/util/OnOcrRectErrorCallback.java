/*
 * Reports failures as code and detail; nulls signal success.
 */
package com.zenvatro.util;

public interface OnOcrRectErrorCallback {
  void callback(String message, String detail);
}
