/*
 * Renders a full-screen countdown image, installs it as the lock-screen wallpaper, and computes
 * the whole days left until a date string. drawAndApply builds a bitmap the size of the display
 * and paints layers from top to bottom at positions given as fractions of the height. It then
 * hands the bitmap to WallpaperManager and frees it. calcDaysLeft turns a stored date into the
 * number that drawAndApply and the widget show, and the worker and wallpaper plugin call it too.
 */
package com.ixlelin.app;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dibuja una imagen del tamaño de la pantalla con el countdown del reto y la aplica
 * como fondo de pantalla bloqueada via WallpaperManager.FLAG_LOCK.
 */
public class LockScreenRenderer {

    /**
     * Genera la imagen y la establece como lock screen.
     *
     * @param ctx           Contexto de la app
     * @param challengeName Nombre del reto
     * @param daysLeft      Días restantes
     */
    public static void drawAndApply(Context ctx, String challengeName, int daysLeft)
            throws IOException {

        // Display size in pixels; every text size and y position below scales with H, so a
        // 2400-pixel-tall screen gets a 768-pixel day number (0.320 × 2400) on a baseline at 1584
        // (0.660 × 2400).
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int W = dm.widthPixels;
        int H = dm.heightPixels;

        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c   = new Canvas(bmp);

        // ── Fondo gradiente oscuro ────────────────────────────────────────
        Paint bg = new Paint();
        // Vertical three-stop gradient spanning the full height; CLAMP only matters outside 0..H,
        // which the rectangle never reaches.
        LinearGradient grad = new LinearGradient(
            0, 0, 0, H,
            new int[]{ 0xFF1A1D26, 0xFF1E2233, 0xFF0F1118 },
            new float[]{ 0f, 0.5f, 1f },
            Shader.TileMode.CLAMP
        );
        bg.setShader(grad);
        c.drawRect(0, 0, W, H, bg);

        // ── Glow decorativo (top-right naranja) ───────────────────────────
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setColor(0x18FF5722);
        // Both circle centres lie off the canvas, so only part of each shows. On a 1080×2400
        // screen the first is centred at (1188, −120) with radius 912, reaching into the top-right
        // corner; the second, with lower alpha, fills the bottom-left.
        c.drawCircle(W * 1.1f, -H * 0.05f, H * 0.38f, glow);
        glow.setColor(0x0EFF5722);
        c.drawCircle(-W * 0.15f, H * 1.1f, H * 0.35f, glow);

        // ── Etiqueta superior ─────────────────────────────────────────────
        Paint tag = new Paint(Paint.ANTI_ALIAS_FLAG);
        tag.setColor(0xFFFF5722);
        tag.setTextSize(H * 0.026f);
        tag.setTextAlign(Paint.Align.CENTER);
        tag.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        tag.setLetterSpacing(0.18f);
        c.drawText("RUN TOGETHER", W / 2f, H * 0.11f, tag);

        // Línea separadora
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0x55FF5722);
        line.setStrokeWidth(1.5f);
        c.drawLine(W * 0.3f, H * 0.145f, W * 0.7f, H * 0.145f, line);

        // ── Nombre del reto ───────────────────────────────────────────────
        Paint name = new Paint(Paint.ANTI_ALIAS_FLAG);
        name.setColor(0xFFFFFFFF);
        name.setTextSize(H * 0.050f);
        name.setTextAlign(Paint.Align.CENTER);
        name.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Names over 22 characters keep the first 21 plus an ellipsis, so a 30-character name
        // becomes 24 characters; a null name falls back to a default label.
        String displayName = (challengeName != null && challengeName.length() > 22)
            ? challengeName.substring(0, 21) + "..."
            : (challengeName != null ? challengeName : "Mi reto");
        c.drawText(displayName, W / 2f, H * 0.240f, name);

        // ── "DÍAS RESTANTES" ──────────────────────────────────────────────
        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(0x66FFFFFF);
        sub.setTextSize(H * 0.028f);
        sub.setTextAlign(Paint.Align.CENTER);
        sub.setLetterSpacing(0.12f);
        c.drawText("DIAS RESTANTES", W / 2f, H * 0.360f, sub);

        // ── Número de días ────────────────────────────────────────────────
        Paint dias = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Counts of 7 or fewer switch to the second colour, the same threshold StreakWidget uses
        // for its count.
        dias.setColor(daysLeft > 7 ? 0xFFFF5722 : 0xFFEF4444);
        dias.setTextSize(H * 0.320f);
        dias.setTextAlign(Paint.Align.CENTER);
        dias.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        c.drawText(String.valueOf(daysLeft), W / 2f, H * 0.660f, dias);

        // ── Pie de imagen ─────────────────────────────────────────────────
        Paint foot = new Paint(Paint.ANTI_ALIAS_FLAG);
        foot.setColor(0x44FFFFFF);
        foot.setTextSize(H * 0.028f);
        foot.setTextAlign(Paint.Align.CENTER);
        c.drawText("Puedes lograrlo. Sigue adelante.", W / 2f, H * 0.900f, foot);

        // ── Aplicar como wallpaper ────────────────────────────────────────
        WallpaperManager wm = WallpaperManager.getInstance(ctx);
        try {
            // A null crop rectangle uses the whole bitmap and FLAG_LOCK targets only the lock
            // screen; failures reach the caller as IOException.
            wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
        } finally {
            // Recycled whether or not setBitmap throws, so the bitmap must not be touched after
            // this point.
            bmp.recycle();
        }
    }

    /** Días hasta challengeDate (formato "yyyy-MM-dd"). */
    public static int calcDaysLeft(String challengeDate) {
        // Null or strings shorter than ten characters yield 0, as do parse failures below; longer
        // strings are cut to their first ten characters so a trailing time part is ignored.
        if (challengeDate == null || challengeDate.length() < 10) return 0;
        try {
            String date = challengeDate.substring(0, 10);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date end = fmt.parse(date);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);
            // Both calendars are truncated to local midnight so the difference counts calendar
            // days rather than elapsed hours.
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 0);
            endCal.set(Calendar.MILLISECOND, 0);

            Calendar todayCal = Calendar.getInstance();
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);

            long diffMs = endCal.getTimeInMillis() - todayCal.getTimeInMillis();
            // Rounding absorbs days that are 23 or 25 hours long around clock changes: a 23-hour
            // gap gives 0.958, which rounds to 1. Past dates give negative values that clamp to 0.
            return (int) Math.max(0L, Math.round(diffMs / (24.0 * 60 * 60 * 1000)));
        } catch (Exception e) {
            return 0;
        }
    }
}
