/*
 * Robolectric tests, with native graphics, of GlyphRasterizer: each test rasterizes a code point
 * into one byte per pixel, laid out row by row, and checks the glyph's placement, its scaling,
 * blank output and the refusal of bad input. The ink helper reduces a glyph to the bounding box of
 * its nonzero bytes, and the placement tests compare that box against the cell edges.
 */
package com.talbedex.vera20k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlyphRasterizerTest {
    /** Returns the ink box {left, top, right, bottom}, inclusive, of a glyph of the given columns. */
    private static int[] ink(byte[] glyph, int columns) {
        // The box starts inverted so that any inked byte narrows it, and a blank glyph returns it
        // unchanged with right and bottom at -1. With 12 columns, index 30 is column 6, row 2.
        int[] box = {columns, glyph.length, -1, -1};
        for (int i = 0; i < glyph.length; i++) {
            if (glyph[i] == 0) continue;
            box[0] = Math.min(box[0], i % columns);
            box[1] = Math.min(box[1], i / columns);
            box[2] = Math.max(box[2], i % columns);
            box[3] = Math.max(box[3], i / columns);
        }
        return box;
    }

    private static int inkedRows(byte[] glyph, int columns, int column) {
        int count = 0;
        // Steps down one column by adding the row width each time, counting the nonzero bytes it
        // meets.
        for (int i = column; i < glyph.length; i += columns) if (glyph[i] != 0) count++;
        return count;
    }

    @Test
    public void letterIsCentredInTheCellAndNotEnlarged() {
        byte[] glyph = new GlyphRasterizer(16).rasterize('A', 12);
        // The array holds columns times the constructor's value, here 12 by 16.
        assertEquals(12 * 16, glyph.length);
        int[] box = ink(glyph, 12);
        // The left margin and the right margin (11 is the last column) may differ by at most one
        // pixel. The next check does the same for rows, with 15 as the last row.
        assertTrue(Math.abs(box[0] - (11 - box[2])) <= 1);
        assertTrue(Math.abs(box[1] - (15 - box[3])) <= 1);
        // Ink on fewer than 14 of the 16 rows shows the letter was not scaled up to fill the cell.
        assertTrue(box[3] - box[1] + 1 < 14);
    }

    @Test
    public void wideGlyphIsShrunkToFitNotCutOff() {
        // Both sides of the box of 0x56FD stay whole when it is narrowed to 12 columns.
        byte[] glyph = new GlyphRasterizer(32).rasterize(0x56FD, 12);
        int[] box = ink(glyph, 12);
        assertTrue(Math.abs(box[0] - (11 - box[2])) <= 1);
        // Both edge columns must be inked on more than 24 of the 32 rows, so neither side was
        // clipped.
        assertTrue(inkedRows(glyph, 12, box[0]) > 24);
        assertTrue(inkedRows(glyph, 12, box[2]) > 24);
    }

    @Test
    public void spaceIsBlank() {
        assertArrayEquals(new byte[12 * 16], new GlyphRasterizer(16).rasterize(' ', 12));
    }

    @Test
    public void refusesWhatItCannotDraw() {
        GlyphRasterizer rasterizer = new GlyphRasterizer(16);
        // Zero and 129 columns, a surrogate, a code point above 0xFFFF and 0x0378 all yield null,
        // while a constructor value of 0 or 129 throws instead.
        assertNull(rasterizer.rasterize('A', 0));
        assertNull(rasterizer.rasterize('A', 129));
        assertNull(rasterizer.rasterize(0xD800, 12));
        assertNull(rasterizer.rasterize(0x10000, 12));
        assertNull(rasterizer.rasterize(0x0378, 12));
        assertThrows(IllegalArgumentException.class, () -> new GlyphRasterizer(0));
        assertThrows(IllegalArgumentException.class, () -> new GlyphRasterizer(129));
    }
}
