/*
 * Exposed to the web layer as "WallpaperManager", it turns the lock-screen countdown on or off.
 * Enabling stores the challenge, sets wallpaperEnabled, schedules LockScreenWorker and draws the
 * first image immediately. Disabling clears the flag and cancels the worker.
 */
package com.ixlelin.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "WallpaperManager")
public class WallpaperPlugin extends Plugin {

    @PluginMethod
    public void setLockScreenCountdown(PluginCall call) {
        String challengeName = call.getString("challengeName", "Mi reto");
        String challengeDate = call.getString("challengeDate", "");
        int daysLeft;

        // A date takes priority over a caller-supplied count; with no date the stored date stays
        // empty, and each daily worker run then returns without redrawing.
        if (!challengeDate.isEmpty()) {
            // Calcular días exactos desde la fecha
            daysLeft = LockScreenRenderer.calcDaysLeft(challengeDate);
        } else {
            daysLeft = call.getInt("daysLeft", 0);
        }

        // Persistir para WorkManager y widget
        SharedPreferences prefs = getContext()
            .getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);
        // Written before scheduling so the worker's first run finds the flag and challenge data.
        prefs.edit()
            .putString("challengeName", challengeName)
            .putString("challengeDate", challengeDate)
            .putInt("daysLeft", daysLeft)
            .putBoolean("wallpaperEnabled", true)
            .apply();

        // Programar actualizaciones automáticas a medianoche
        LockScreenWorker.scheduleDaily(getContext());

        // Generar imagen y aplicar ahora mismo
        try {
            LockScreenRenderer.drawAndApply(getContext(), challengeName, daysLeft);
            call.resolve();
        } catch (Exception e) {
            // Preferences and schedule stay in place even when this first draw fails.
            call.reject("Error al establecer el fondo: " + e.getMessage());
        }
    }

    @PluginMethod
    public void disableLockScreen(PluginCall call) {
        getContext().getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("wallpaperEnabled", false)
            .apply();

        LockScreenWorker.cancel(getContext());
        call.resolve();
    }
}
