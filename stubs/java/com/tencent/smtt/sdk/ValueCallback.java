// Stand-in for Tencent X5 (TBS): a value handed back to the page (the files picked for an upload).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
