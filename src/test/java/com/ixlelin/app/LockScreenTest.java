/*
 * Drives the lock-screen countdown through the running app. The web side's setLockScreenCountdown
 * and disableLockScreen calls go through AppHost to the WallpaperManager plugin. The tests then
 * read the IxleLinWidget preferences, the unique daily job in WorkManager, and the lock and system
 * bitmaps held by the wallpaper shadow. The daily job is run directly with TestWorkerBuilder after
 * the preferences are seeded by hand. LockScreenRenderer.calcDaysLeft is also checked on its own,
 * including across daylight-saving changes.
 */
package com.ixlelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void launch() {
        // Launching per test gives each test its own MainActivity and bridge.
        activity = AppHost.launch();
        // This is the preference file that both the plugin and the worker write, so every
        // assertion on stored values reads from it.
        prefs    = activity.getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);
    }

    @Test
    public void countdownIsStoredScheduledDailyAndSetOnTheLockScreenOnly() throws Exception {
        // The date is 30 days out while daysLeft says 5, so the stored 30 shows the plugin counts
        // from challengeDate and ignores the sent daysLeft when a date is given.
        String date  = AppHost.dateInDays(30);
        String reply = AppHost.call(activity, "WallpaperManager", "setLockScreenCountdown", new JSONObject()
            .put("challengeName", "Maraton").put("challengeDate", date).put("daysLeft", 5));

        assertTrue(reply, reply.contains("\"success\":true"));
        assertEquals("Maraton", prefs.getString("challengeName", null));
        assertEquals(date, prefs.getString("challengeDate", null));
        assertEquals(30, prefs.getInt("daysLeft", -1));
        assertTrue(prefs.getBoolean("wallpaperEnabled", false));

        WorkInfo daily = dailyWork();
        assertEquals(WorkInfo.State.ENQUEUED, daily.getState());
        // A repeat interval of one day in milliseconds, which is 86,400,000.
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.getPeriodicityInfo().getRepeatIntervalMillis());
        // Only the lock flag gets a bitmap; the system wallpaper must stay unset.
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void countdownWithoutDateUsesTheGivenDays() throws Exception {
        AppHost.call(activity, "WallpaperManager", "setLockScreenCountdown",
            new JSONObject().put("challengeName", "Maraton").put("daysLeft", 12));

        // With no challengeDate the sent daysLeft of 12 is kept, and the date is stored as an
        // empty string rather than left absent.
        assertEquals(12, prefs.getInt("daysLeft", -1));
        assertEquals("", prefs.getString("challengeDate", null));
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void disableClearsTheFlagAndCancelsTheDailyJob() throws Exception {
        AppHost.call(activity, "WallpaperManager", "setLockScreenCountdown", new JSONObject()
            .put("challengeName", "Maraton").put("challengeDate", AppHost.dateInDays(30)));
        // Disabling acts on the job that the first call enqueued, and dailyWork then finds it
        // cancelled rather than gone.
        String reply = AppHost.call(activity, "WallpaperManager", "disableLockScreen", new JSONObject());

        assertTrue(reply, reply.contains("\"success\":true"));
        assertFalse(prefs.getBoolean("wallpaperEnabled", true));
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().getState());
    }

    @Test
    public void dailyRunStoresTheDaysAndRedraws() throws Exception {
        // Seeding the preferences directly means the worker alone computes daysLeft, so a date 3
        // days out stores 3.
        challenge(true, "Maraton", AppHost.dateInDays(3));

        assertEquals(ListenableWorker.Result.success(), runDailyJob());
        assertEquals(3, prefs.getInt("daysLeft", -1));
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void dailyRunDrawsNothingWhenDisabledOrWithoutData() throws Exception {
        // Each of the three seeds misses one condition in turn: a disabled flag, an empty name,
        // then an empty date. Every run still reports success.
        challenge(false, "Maraton", AppHost.dateInDays(3));
        assertEquals(ListenableWorker.Result.success(), runDailyJob());
        challenge(true, "", AppHost.dateInDays(3));
        assertEquals(ListenableWorker.Result.success(), runDailyJob());
        challenge(true, "Maraton", "");
        assertEquals(ListenableWorker.Result.success(), runDailyJob());

        // challenge clears the file before each seed, so -1 here speaks for the last run, while
        // the null lock bitmap shows that none of the three runs drew.
        assertEquals(-1, prefs.getInt("daysLeft", -1));
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void dailyRunOnTheDayCancelsItselfAndStillDraws() throws Exception {
        challenge(true, "Maraton", AppHost.dateInDays(0));
        // Enqueues the daily job first so the worker has a unique job to cancel and dailyWork
        // finds exactly one entry.
        LockScreenWorker.scheduleDaily(activity);

        assertEquals(ListenableWorker.Result.success(), runDailyJob());
        assertEquals(0, prefs.getInt("daysLeft", -1));
        // On the day itself the worker turns the feature off and cancels its own schedule, yet
        // still draws the final countdown.
        assertFalse(prefs.getBoolean("wallpaperEnabled", true));
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().getState());
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void daysLeftCountsCalendarDaysFromTheDatePart() {
        // Null, a partial date and free text all fall back to 0.
        assertEquals(0, LockScreenRenderer.calcDaysLeft(null));
        assertEquals(0, LockScreenRenderer.calcDaysLeft("2027-01"));
        assertEquals(0, LockScreenRenderer.calcDaysLeft("not a date"));
        // Only the yyyy-MM-dd part is read, so a late time on day 5 still counts 5.
        assertEquals(5, LockScreenRenderer.calcDaysLeft(AppHost.dateInDays(5) + "T23:59:00Z"));
        // Past dates clamp to 0 instead of going negative.
        assertEquals(0, LockScreenRenderer.calcDaysLeft(AppHost.dateInDays(-3)));
        assertEquals(1, LockScreenRenderer.calcDaysLeft(AppHost.dateInDays(1)));

        // One of these zones is in summer time today, so some dates lie past its autumn clock
        // change, where the gap between the two midnights is an hour longer.
        TimeZone before = TimeZone.getDefault();
        try {
            for (String zone : new String[] {"Europe/Madrid", "Australia/Sydney"}) {
                // dateInDays also uses the default zone through Calendar.getInstance, so the
                // expected date and the count are taken in the same zone.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // A 367-day run covers a full year, so each zone passes both of its clock changes.
                for (int days = 0; days <= 366; days++) {
                    assertEquals(zone, days, LockScreenRenderer.calcDaysLeft(AppHost.dateInDays(days)));
                }
            }
        } finally {
            // Restores the zone so later tests in the same JVM keep the original default.
            TimeZone.setDefault(before);
        }
    }

    private void challenge(boolean enabled, String name, String date) {
        // clear drops keys left by earlier runs, such as daysLeft. commit writes synchronously, so
        // the worker reads the new values at once.
        prefs.edit().clear()
            .putBoolean("wallpaperEnabled", enabled)
            .putString("challengeName", name)
            .putString("challengeDate", date)
            .commit();
    }

    private ListenableWorker.Result runDailyJob() {
        // Builds the worker outside WorkManager's scheduling and calls doWork on the test thread,
        // returning its result directly.
        return TestWorkerBuilder.from(activity, LockScreenWorker.class, Executors.newSingleThreadExecutor())
            .build()
            .doWork();
    }

    private WorkInfo dailyWork() throws Exception {
        // Looks the job up by its unique name; the size check fails if nothing was ever enqueued
        // under it.
        List<WorkInfo> infos = WorkManager.getInstance(activity)
            .getWorkInfosForUniqueWork(LockScreenWorker.WORK_NAME).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private Bitmap wallpaper(int which) {
        // Reads the bitmap the wallpaper shadow stored for that flag, or null if none was set.
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(which);
    }
}
