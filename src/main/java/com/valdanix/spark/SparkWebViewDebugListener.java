/*
 * Receives JavaScript alerts, with the page URL and their JsResult, and console messages from a
 * WebView.
 */
package com.valdanix.spark;

import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

public interface SparkWebViewDebugListener {
    boolean onJsAlert(@NonNull String url, @NonNull JsResult result);
    boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage);
}
