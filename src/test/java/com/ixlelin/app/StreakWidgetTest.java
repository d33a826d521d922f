/*
 * Places one streak widget on the shadow AppWidgetManager and sends saveStreak and saveChallenge
 * through the bridge as the web side would. It then reads the widget's current views to check the
 * texts and the colour of the count. The widget stays in streak mode until a challenge is saved,
 * then shows a countdown computed from challengeDate. A separate test clicks the widget root and
 * checks the launch intent.
 */
package com.ixlelin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class StreakWidgetTest {

    /**
     * ARGB colours that the count text is compared against with getCurrentTextColor.
     */
    private static final int ORANGE = 0xFFFF5722;
    private static final int RED    = 0xFFEF4444;

    private MainActivity activity;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        activity = AppHost.launch();
        widgets  = shadowOf(AppWidgetManager.getInstance(activity));
        // The id is used to fetch the widget's latest views after each update.
        widgetId = widgets.createWidget(StreakWidget.class, R.layout.streak_widget);
    }

    @Test
    public void savedStreakRedrawsStreakMode() throws Exception {
        // The mini line uses the first word of the name. A streak of 1 takes the singular label,
        // while 0 keeps the plural and swaps the mini line for a start prompt.
        saveStreak(3, "Ana Lopez");
        assertShows("Run Together", "3", "semanas de racha", "Sigue, Ana!", ORANGE);

        saveStreak(1, "Ana");
        assertShows("Run Together", "1", "semana de racha", "Sigue, Ana!", ORANGE);

        saveStreak(0, "Ana Lopez");
        assertShows("Run Together", "0", "semanas de racha", "Empieza tu racha hoy", ORANGE);
    }

    @Test
    public void savedChallengeRedrawsCountdownFromItsDate() throws Exception {
        saveStreak(0, "Ana Lopez");
        // The 23-character name shows as its first 17 characters plus "...", while the
        // 11-character name below fits whole. With no streak the mini line is empty and the count
        // is orange; with a 3-week streak it shows the streak and the count is red.
        saveChallenge("Maraton de Sevilla 2027", 10);
        assertShows("Maraton de Sevill...", "10", "dias restantes", "", ORANGE);

        saveStreak(3, "Ana Lopez");
        saveChallenge("Carrera 10K", 7);
        assertShows("Carrera 10K", "7", "dias restantes", "🔥 3 sem racha", RED);

        // One day takes the singular label, and zero days replaces the label with the day's
        // message.
        saveChallenge("Carrera 10K", 1);
        assertShows("Carrera 10K", "1", "dia restante", "🔥 3 sem racha", RED);

        saveChallenge("Carrera 10K", 0);
        assertShows("Carrera 10K", "0", "¡Hoy es el dia!", "🔥 3 sem racha", RED);
    }

    @Test
    public void tapOpensMainActivity() {
        // Finds the root in the widget's inflated views and clicks it, which fires its click
        // intent.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_root).performClick();

        // getNextStartedActivity returns the intent that the click started, and its component must
        // name MainActivity.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private void saveStreak(int streak, String name) throws Exception {
        AppHost.call(activity, "StreakData", "saveStreak",
            new JSONObject().put("streak", streak).put("name", name));
    }

    private void saveChallenge(String challengeName, int daysFromToday) throws Exception {
        // daysLeft is sent wrong on purpose: the widget counts from the date.
        AppHost.call(activity, "StreakData", "saveChallenge", new JSONObject()
            .put("challengeName", challengeName)
            .put("daysLeft", 99)
            .put("challengeDate", AppHost.dateInDays(daysFromToday)));
    }

    private void assertShows(String name, String count, String label, String mini, int countColor) {
        assertEquals(name, text(R.id.widget_challenge_name));
        assertEquals(count, text(R.id.widget_days_count));
        assertEquals(label, text(R.id.widget_days_label));
        assertEquals(mini, text(R.id.widget_streak_mini));
        assertEquals(countColor, view(R.id.widget_days_count).getCurrentTextColor());
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private TextView view(int id) {
        return widgets.getViewFor(widgetId).findViewById(id);
    }
}
