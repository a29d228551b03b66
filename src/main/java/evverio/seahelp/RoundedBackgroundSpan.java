/*
 * Replaces a run of text with a pill-shaped badge. getSize reserves exactly the text's measured
 * width, and draw fills a rectangle of that width over the full line height, with a corner radius
 * of half that height, then paints the text on top of it at the baseline.
 */
package evverio.seahelp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a badge: a rounded rectangle in the background colour with the text inside.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is rounded to whole pixels, and fm is left unchanged, so the line keeps the
        // height of the surrounding text.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        RectF rect = new RectF(x, top, x + width, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
