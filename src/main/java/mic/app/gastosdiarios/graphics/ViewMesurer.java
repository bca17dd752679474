/*
 * Shows a grey track with a blue fill from the left edge whose width is amount / total of the
 * view; setMesurer stores both values and calls invalidate so that onDraw repaints with them.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled in proportion to amount / total.
 */
public class ViewMesurer extends View {
    private double amount;
    private double total;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewMesurer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMesurer(double amount, double total) {
        this.amount = amount;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE0E0E0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // With total at zero or below, only the track shows. e.g. amount 30 of total 120 fills 50
        // px of a 200 px view.
        if (total > 0) {
            paint.setColor(0xFF1976D2);
            canvas.drawRect(0, 0, (float) (getWidth() * amount / total), getHeight(), paint);
        }
    }
}
