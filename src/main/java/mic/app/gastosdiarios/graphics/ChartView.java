/*
 * Draws a donut chart of the rows' amounts. onDraw clears to the background, folds the amounts
 * into ten buckets, gives each bucket its share of 360 degrees starting from the top, then paints
 * a background-coloured circle over the centre to hollow it out. The rows and colors lists are the
 * ones passed to the constructor, so changes made to them show on the next redraw.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import mic.app.gastosdiarios.rows.RowCategory;

/**
 * Donut of the rows' amounts: rows 0 to 8 get a slice each, the rest share the tenth slice, as in
 * the card's legend.
 */
public class ChartView extends View {
    private int backgroundColor;
    private ArrayList<RowCategory> rows;
    private ArrayList<Integer> colors;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, int backgroundColor, ArrayList<RowCategory> rows, ArrayList<Integer> colors) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.rows = rows;
        this.colors = colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        double[] amounts = new double[10];
        double total = 0;
        for (int i = 0; i < rows.size(); i++) {
            // Math.min sends index 9 and every later row into bucket 9; e.g. with 12 rows, rows 9,
            // 10 and 11 are summed into the tenth slice.
            amounts[Math.min(i, 9)] += rows.get(i).getAmount();
            total += rows.get(i).getAmount();
        }
        // A zero or negative total leaves only the background and keeps the sweep below from
        // dividing by zero.
        if (total <= 0) return;

        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 puts the first slice at twelve o'clock, because drawArc measures angles clockwise
        // from three o'clock.
        float start = -90;
        for (int i = 0; i < amounts.length; i++) {
            // e.g. 30 out of a total of 120 sweeps 90 degrees; an empty bucket sweeps 0 and shows
            // nothing.
            float sweep = (float) (amounts[i] / total * 360);
            // Colors repeat when fewer than ten are given, so the list needs at least one; e.g.
            // with four colors, bucket 5 gets colors.get(1).
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius * 0.55f, paint);
    }
}
