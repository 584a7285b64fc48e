/*
 * Draws multi-line text with its top left at the source point, one line per font spacing, and
 * reports the text's box as its outline for hit tests; bold and italic are kept as paint settings.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Text whose top left is the source point; lines split at '\n'; size and colour from the paint. */
public class TextShape extends Shape {
    private String text = "";

    public TextShape(Paint paint) {
        super(paint);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /** "bold" or "normal". */
    public String getFontWeight() {
        return paint.isFakeBoldText() ? "bold" : "normal";
    }

    public void setTextBold(String weight) {
        paint.setFakeBoldText("bold".equals(weight));
    }

    /** "italic" or "normal". */
    public String getFontItalic() {
        return paint.getTextSkewX() != 0 ? "italic" : "normal";
    }

    public void setTextItalic(String italic) {
        // Italic is a skew of -0.25; getFontItalic reads any non-zero skew as italic.
        paint.setTextSkewX("italic".equals(italic) ? -0.25f : 0);
    }

    @Override
    protected RectF outline() {
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines and is two
        // spacings tall.
        String[] lines = text.split("\n", -1);
        float w = 0;
        for (String l : lines) {
            w = Math.max(w, paint.measureText(l));
        }
        return new RectF(sourcePoint.x, sourcePoint.y, sourcePoint.x + w, sourcePoint.y + lines.length * paint.getFontSpacing());
    }

    @Override
    public void draw(Canvas canvas) {
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so subtracting it puts the baseline below the line's top; line
            // i's top is source y plus i spacings.
            canvas.drawText(lines[i], sourcePoint.x, sourcePoint.y + i * paint.getFontSpacing() - paint.ascent(), paint);
        }
    }
}
