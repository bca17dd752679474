/*
 * Draws daily income and expense as paired bars. onDraw scales every bar against the largest
 * single income or expense, then walks the list from its last element to its first, so the last
 * RowFlow fills the leftmost slot. Each slot gets a green income bar left of its centre, a red
 * expense bar right of it and the day's label underneath. The base line is drawn last, across the
 * full width over the feet of the bars. When isEmptySample is set, the bars are drawn at alpha 90
 * instead of fully opaque.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import mic.app.gastosdiarios.rows.RowFlow;

/**
 * Income and expense bars per day, oldest on the left (index 0 of days is today). Sample data is
 * drawn faded.
 */
public class FlowView extends View {
    private static final int COLOR_INCOME = 0xFF388E3C, COLOR_EXPENSE = 0xFFD32F2F;
    private int textColor;
    private int backgroundColor;
    /**
     * Kept in dp and multiplied by the display density only when the line is drawn.
     */
    private int lineWidth;
    private ArrayList<RowFlow> days;
    private boolean isEmptySample;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * lineWidth is the width in dp of the base line under the bars.
     */
    public FlowView(Context context, int textColor, int backgroundColor, int lineWidth, ArrayList<RowFlow> days, boolean isEmptySample) {
        super(context);
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.lineWidth = lineWidth;
        this.days = days;
        this.isEmptySample = isEmptySample;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        int n = days.size();
        // With no days there are no slots, and returning here keeps the slot width from dividing
        // by zero.
        if (n == 0) return;
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The base sits one text height plus 6 dp above the bottom, which leaves a strip for the
        // labels; top keeps a 4 dp margin above the tallest bar.
        float base = getHeight() - paint.getTextSize() - 6 * density;
        float top = 4 * density;

        double max = 0;
        for (RowFlow day : days) {
            // Both series share one maximum, so income and expense heights can be compared with
            // each other.
            max = Math.max(max, Math.max(day.getIncome(), day.getExpense()));
        }

        // e.g. a width of 700 px with 7 days gives slot 100, bar 25 and a first centre at x = 50.
        float slot = getWidth() / (float) n;
        float bar = slot / 4;
        int alpha = isEmptySample ? 90 : 255;
        for (int i = 0; i < n; i++) {
            // Reversed index: i = 0 reads element n - 1.
            RowFlow day = days.get(n - 1 - i);
            float x = i * slot + slot / 2;
            // A zero maximum means every value is zero, so no bars are drawn and no 0/0 is
            // computed.
            if (max > 0) {
                paint.setColor(COLOR_INCOME);
                // setColor also replaces the alpha, so the alpha has to be set again after each
                // color.
                paint.setAlpha(alpha);
                // e.g. income 50, max 200 and a span of 160 px put the top of the bar 40 px above
                // the base.
                canvas.drawRect(x - bar, base - (float) (day.getIncome() / max) * (base - top), x, base, paint);
                paint.setColor(COLOR_EXPENSE);
                paint.setAlpha(alpha);
                canvas.drawRect(x, base - (float) (day.getExpense() / max) * (base - top), x + bar, base, paint);
            }
            // textColor brings back its own alpha, so the labels are not faded like sample bars.
            paint.setColor(textColor);
            canvas.drawText(day.getLabel(), x, getHeight() - 4 * density, paint);
        }
        paint.setColor(textColor);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawLine(0, base, getWidth(), base, paint);
    }
}
