/*
 * Receives a recognition result map keyed by field name.
 */
package com.zenvatro.util;

import java.util.Map;

public interface OnOcrRectCallback {
  void callback(Map<String, Object> res);
}
