/*
 * Home-screen widget that rebuilds its RemoteViews from the shared preferences on every update.
 * updateWidget fills the same four text views in one of two ways. It shows a countdown when both a
 * challenge name and date are stored, with the days recomputed by LockScreenRenderer.calcDaysLeft,
 * and otherwise shows the weekly streak. Both paths end by wiring a tap on the root view to open
 * MainActivity.
 */
package com.ixlelin.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Widget de countdown del reto.
 * Muestra días restantes si hay un reto activo o la racha semanal si no lo hay.
 * Solo toca datos de texto — ninguna imagen, ningún bitmap.
 */
public class StreakWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager manager, int[] ids) {
        for (int id : ids) updateWidget(ctx, manager, id);
    }

    static void updateWidget(Context ctx, AppWidgetManager manager, int widgetId) {
        SharedPreferences prefs = ctx.getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE);

        String challengeName = prefs.getString("challengeName", "");
        String challengeDate = prefs.getString("challengeDate", "");
        int    streak        = prefs.getInt("streak", 0);
        String name          = prefs.getString("name", "Runner");

        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.streak_widget);

        if (!challengeName.isEmpty() && !challengeDate.isEmpty()) {
            // ── Modo cuenta atrás ─────────────────────────────────────────
            int daysLeft = LockScreenRenderer.calcDaysLeft(challengeDate);

            // Names over 18 characters keep 17 plus an ellipsis, a tighter limit than the 22 used
            // on the lock screen.
            String displayName = challengeName.length() > 18
                ? challengeName.substring(0, 17) + "..."
                : challengeName;

            views.setTextViewText(R.id.widget_challenge_name, displayName);
            views.setTextViewText(R.id.widget_days_count, String.valueOf(daysLeft));

            String daysLabel;
            // Zero also covers past dates, since calcDaysLeft clamps negatives and parse failures
            // to 0.
            if (daysLeft <= 0)       daysLabel = "¡Hoy es el dia!";
            else if (daysLeft == 1)  daysLabel = "dia restante";
            else                     daysLabel = "dias restantes";
            views.setTextViewText(R.id.widget_days_label, daysLabel);

            // An empty string clears any streak text left from an earlier update.
            String streakInfo = streak > 0 ? "🔥 " + streak + " sem racha" : "";
            views.setTextViewText(R.id.widget_streak_mini, streakInfo);

            // Same 7-day threshold as the lock-screen image, so both switch colour together.
            int countColor = daysLeft <= 7 ? 0xFFEF4444 : 0xFFFF5722;
            views.setTextColor(R.id.widget_days_count, countColor);

        } else {
            // ── Modo racha (sin reto activo) ──────────────────────────────
            String firstName = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;

            views.setTextViewText(R.id.widget_challenge_name, "Run Together");
            views.setTextViewText(R.id.widget_days_count, String.valueOf(streak));
            views.setTextViewText(R.id.widget_days_label, streak == 1 ? "semana de racha" : "semanas de racha");
            views.setTextViewText(R.id.widget_streak_mini,
                streak == 0 ? "Empieza tu racha hoy" : "Sigue, " + firstName + "!");
            views.setTextColor(R.id.widget_days_count, 0xFFFF5722);
        }

        Intent launch = new Intent(ctx, MainActivity.class);
        // Request code 0 and FLAG_UPDATE_CURRENT make every widget share one PendingIntent;
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pi);

        manager.updateAppWidget(widgetId, views);
    }
}
