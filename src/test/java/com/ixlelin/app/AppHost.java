package com.ixlelin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The device's part, for the start command and the tests: installs the manifest's content provider
 * (which starts WorkManager), provides a WebView package, launches MainActivity as the launcher
 * does, and carries the web side's messages to the bridge and its replies back.
 */
final class AppHost {

    private AppHost() {}

    static MainActivity launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixlelin.app.androidx-startup");

        Intent launch = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Posts one message ({callbackId, pluginId, methodName, options}) to the androidBridge interface
     * and returns the script that brings its reply back to the web view.
     */
    static String post(MainActivity activity, String message) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        String callbackId = "\"callbackId\":\"" + new JSONObject(message).getString("callbackId") + "\"";
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message);

        // The plugin runs on the bridge's own thread; its reply is posted to the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js != before && js.contains(callbackId)) return js;
            Thread.sleep(10);
        }
        throw new AssertionError("No reply to " + message);
    }

    static String call(MainActivity activity, String pluginId, String methodName, JSONObject options)
            throws Exception {
        JSONObject message = new JSONObject()
            .put("callbackId", String.valueOf(System.nanoTime()))
            .put("pluginId", pluginId)
            .put("methodName", methodName)
            .put("options", options);
        return post(activity, message.toString());
    }

    /** The date in {@code days} days, as the web side sends challengeDate. */
    static String dateInDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }
}
