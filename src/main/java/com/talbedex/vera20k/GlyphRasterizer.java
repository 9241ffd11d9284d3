/*
 * Draws one Basic Multilingual Plane character with an Android Paint into an offscreen ARGB bitmap
 * that is the requested number of columns wide and the constructor's row count tall. It then
 * returns the alpha channel as one coverage byte per pixel, in row-major order. The bitmap, canvas
 * and pixel buffer are kept between calls and rebuilt only when the column count changes, so all
 * calls share that state.
 */
package com.talbedex.vera20k;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;

import java.util.Locale;

public final class GlyphRasterizer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Rect bounds = new Rect();
    private final int rows;
    private Bitmap bitmap;
    private Canvas canvas;
    private int[] pixels;

    public GlyphRasterizer(int rows) {
        if (rows <= 0 || rows > 128)
            throw new IllegalArgumentException("Invalid font height");
        this.rows = rows;
        Typeface base = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        paint.setTypeface(Typeface.create(base, FontStyle.FONT_WEIGHT_MEDIUM, false));
        paint.setTextLocale(Locale.SIMPLIFIED_CHINESE);
        paint.setTextSize(rows);
        paint.setColor(Color.WHITE);
        paint.setHinting(Paint.HINTING_ON);
    }

    public byte[] rasterize(int codePoint, int columns) {
        // Returns null for widths outside 1..128, code points above U+FFFF, or lone surrogates,
        // because only a single char is drawn.
        if (columns <= 0 || columns > 128 || codePoint < 0 || codePoint > Character.MAX_VALUE
                || (codePoint >= Character.MIN_SURROGATE && codePoint <= Character.MAX_SURROGATE))
            return null;
        String text = String.valueOf((char) codePoint);
        if (!paint.hasGlyph(text)) return null;
        if (bitmap == null || bitmap.getWidth() != columns) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            pixels = new int[columns * rows];
        }

        bitmap.eraseColor(Color.TRANSPARENT);
        paint.getTextBounds(text, 0, text.length(), bounds);
        if (!bounds.isEmpty()) {
            float left = Math.min(0.0f, bounds.left);
            // The width runs from the leftmost of the origin and the ink's left edge to the larger
            // of the ink's right edge and the advance, and is never less than 1.
            float glyphWidth = Math.max(1.0f, Math.max(bounds.right, paint.measureText(text)) - left);
            float maxWidth = Math.max(0.25f, columns - 0.5f);
            float maxHeight = Math.max(0.25f, rows - 0.5f);
            // Glyphs are only shrunk, never enlarged. For example, with 8 columns and a width of
            // 10, maxWidth is 7.5 and scaleX is 0.75, so the glyph is drawn 7.5 wide and centred
            // at targetLeft 0.25.
            float scaleX = Math.min(1.0f, maxWidth / glyphWidth);
            float scaleY = Math.min(1.0f, maxHeight / bounds.height());
            float targetLeft = (columns - glyphWidth * scaleX) * 0.5f;
            float targetTop = (rows - bounds.height() * scaleY) * 0.5f;
            canvas.save();
            // drawText puts the baseline at y 0, so shifting by the scaled bounds.top moves the
            // ink's top edge to targetTop.
            canvas.translate(targetLeft - left * scaleX, targetTop - bounds.top * scaleY);
            canvas.scale(scaleX, scaleY);
            canvas.drawText(text, 0.0f, 0.0f, paint);
            canvas.restore();
        }
        bitmap.getPixels(pixels, 0, columns, 0, 0, columns, rows);
        byte[] glyph = new byte[columns * rows];
        // Keep only the alpha channel as per-pixel coverage.
        for (int i = 0; i < glyph.length; i++) {
            // The unsigned shift keeps only the alpha; full coverage 255 is stored as byte -1, so
            // readers must treat the bytes as unsigned.
            glyph[i] = (byte) (pixels[i] >>> 24);
        }
        return glyph;
    }
}
