/*
 * Launches the app and checks that the bridge registers the StepCounter, StreakData and
 * WallpaperManager plugins by name. It then sends a saveStreak call through the bridge and reads
 * the saved streak, name and timestamp back from the IxleLinWidget preferences.
 */
package com.ixlelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsPluginsAndSavesAStreakSentByTheWebSide() throws Exception {
        MainActivity activity = AppHost.launch();
        Bridge bridge = activity.getBridge();
        assertNotNull(bridge.getPlugin("StepCounter"));
        assertNotNull(bridge.getPlugin("StreakData"));
        assertNotNull(bridge.getPlugin("WallpaperManager"));

        // Taken before the call, so a lastUpdate at or after it shows the plugin stamped the save
        // itself rather than leaving the default 0.
        long before = System.currentTimeMillis();
        String reply = AppHost.call(activity, "StreakData", "saveStreak",
            new JSONObject().put("streak", 3).put("name", "Ana Lopez"));

        assertTrue(reply, reply.contains("\"success\":true"));
        SharedPreferences prefs = activity.getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("streak", 0));
        assertEquals("Ana Lopez", prefs.getString("name", null));
        assertTrue(prefs.getLong("lastUpdate", 0) >= before);
    }
}
