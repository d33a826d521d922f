/*
 * Receives streak and challenge data from the web layer and stores it in the shared preferences.
 * It then asks any placed StreakWidget instances to redraw, and each method writes its keys and
 * calls pushWidgetUpdate before resolving.
 */
package com.ixlelin.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The JavaScript side calls this plugin as "StreakData". Its keys share the "IxleLinWidget"
 * preferences with the widget, worker and wallpaper plugin.
 */
@CapacitorPlugin(name = "StreakData")
public class StreakDataPlugin extends Plugin {

    @PluginMethod
    public void saveStreak(PluginCall call) {
        int streak = call.getInt("streak", 0);
        String name = call.getString("name", "Runner");

        SharedPreferences prefs = getContext().getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the widget refresh triggered next already reads the new values.
        prefs.edit()
            .putInt("streak", streak)
            .putString("name", name)
            .putLong("lastUpdate", System.currentTimeMillis())
            .apply();

        pushWidgetUpdate();
        call.resolve();
    }

    @PluginMethod
    public void saveChallenge(PluginCall call) {
        String challengeName = call.getString("challengeName", "");
        int daysLeft = call.getInt("daysLeft", 0);
        String challengeDate = call.getString("challengeDate", "");

        SharedPreferences prefs = getContext().getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);
        // The stored daysLeft is taken as given; StreakWidget ignores it and recomputes from
        // challengeDate, and an empty name or date puts the widget in streak mode.
        prefs.edit()
            .putString("challengeName", challengeName)
            .putInt("daysLeft", daysLeft)
            .putString("challengeDate", challengeDate)
            .apply();

        pushWidgetUpdate();
        call.resolve();
    }

    private void pushWidgetUpdate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
        int[] ids = manager.getAppWidgetIds(new ComponentName(getContext(), StreakWidget.class));
        // No broadcast is sent when no widget is placed; otherwise the explicit intent reaches
        // StreakWidget.onUpdate with every current id.
        if (ids.length > 0) {
            Intent intent = new Intent(getContext(), StreakWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getContext().sendBroadcast(intent);
        }
    }
}
