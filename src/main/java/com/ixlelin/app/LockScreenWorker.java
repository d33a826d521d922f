/*
 * Background job that refreshes the lock-screen countdown once a day, shortly after midnight.
 * scheduleDaily enqueues one unique periodic request under WORK_NAME. Each run reads the shared
 * "IxleLinWidget" preferences, recomputes and stores daysLeft, and redraws through
 * LockScreenRenderer. The schedule is stopped once the countdown reaches zero.
 */
package com.ixlelin.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Se ejecuta cada día poco después de medianoche para actualizar la imagen de bloqueo.
 * Programado por WallpaperPlugin al activar "countdown en bloqueo".
 */
public class LockScreenWorker extends Worker {

    public static final String WORK_NAME = "rt_lockscreen_daily";

    public LockScreenWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void scheduleDaily(Context ctx) {
        long delaySecs = secondsUntilNextMidnight();
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                LockScreenWorker.class, 1, TimeUnit.DAYS)
            .setInitialDelay(delaySecs, TimeUnit.SECONDS)
            .build();
        // UPDATE keeps a single request under WORK_NAME, so calling this again replaces the
        // existing schedule instead of adding a second one.
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, req);
    }

    public static void cancel(Context ctx) {
        WorkManager.getInstance(ctx).cancelUniqueWork(WORK_NAME);
    }

    @Override
    public Result doWork() {
        SharedPreferences prefs = getApplicationContext()
            .getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);

        boolean enabled = prefs.getBoolean("wallpaperEnabled", false);
        // A disabled countdown or incomplete data ends the run as a success, so nothing is
        // retried.
        if (!enabled) return Result.success();

        String name = prefs.getString("challengeName", "");
        String date = prefs.getString("challengeDate", "");
        if (name.isEmpty() || date.isEmpty()) return Result.success();

        int days = LockScreenRenderer.calcDaysLeft(date);
        prefs.edit().putInt("daysLeft", days).apply();

        // At zero days the schedule is cancelled and the flag cleared, yet the image is still
        // drawn once more so the lock screen shows 0.
        if (days <= 0) {
            cancel(getApplicationContext());
            prefs.edit().putBoolean("wallpaperEnabled", false).apply();
        }

        try {
            LockScreenRenderer.drawAndApply(getApplicationContext(), name, days);
        } catch (Exception e) {
            // A rendering or wallpaper failure asks WorkManager to rerun this attempt later.
            return Result.retry();
        }
        return Result.success();
    }

    private static long secondsUntilNextMidnight() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Targets 00:01 tomorrow, for example 1,860 seconds when called at 23:30, with a floor of
        // 60 seconds.
        return Math.max(60, (cal.getTimeInMillis() - System.currentTimeMillis()) / 1000);
    }
}
