/*
 * Draws a full-window overlay that highlights one view and explains it. showFor attaches the
 * overlay to the activity's decor view. Each onDraw works out the target's position from the
 * current layout and paints four things in order: an outer circle big enough to enclose the text
 * block, a smaller circle behind the target, the target itself and the texts. onDraw also stores
 * the centre and radius that onTouchEvent later hit-tests. dismiss detaches the overlay and
 * reports to the Listener.
 */
package mic.app.gastosdiarios.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Overlay on the decor view that circles a target and shows a title and a description. A tap on
 * the target calls the listener's onTargetClick; a tap elsewhere dismisses it if cancelable.
 */
public class TapTargetView extends View {
    private TapTarget target;
    private Listener listener;
    private float density;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, targetRadius;

    /**
     * Default callbacks meant to be overridden; a tap on the target dismisses with tappedTarget
     * true unless onTargetClick is overridden without calling dismiss.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        density = context.getResources().getDisplayMetrics().density;
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setAlpha(200);
        descriptionPaint.setTextSize(16 * density);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss(boolean tappedTarget) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Runs even when the view had no parent, so the listener hears about every dismiss call.
        listener.onTargetDismissed(this, tappedTarget);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View view = target.getView();
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationOnScreen(from);
        getLocationOnScreen(to);
        // Subtracting the overlay's own screen position turns the target's screen coordinates into
        // this view's canvas coordinates.
        float left = from[0] - to[0];
        float top = from[1] - to[1];
        centerX = left + view.getWidth() / 2f;
        centerY = top + view.getHeight() / 2f;
        // Half the larger side plus 16 dp: a 48 x 48 px view at density 2 gives 24 + 32 = 56 px.
        targetRadius = Math.max(view.getWidth(), view.getHeight()) / 2f + 16 * density;

        // Text block below the target when it is in the upper half of the screen, above otherwise
        float margin = 32 * density;
        // Text width is the view width minus both margins, capped at 360 dp; textLeft below
        // centres the block on the target but clamps it inside the margins.
        int textWidth = (int) Math.min(getWidth() - 2 * margin, 360 * density);
        StaticLayout title = new StaticLayout(target.title, titlePaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout description = new StaticLayout(target.description, descriptionPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + 8 * density + description.getHeight();
        float textLeft = Math.max(margin, Math.min(centerX - textWidth / 2f, getWidth() - margin - textWidth));
        float textTop = centerY < getHeight() / 2f ? centerY + targetRadius + 16 * density : centerY - targetRadius - 16 * density - textHeight;

        // dx and dy reach the corner of the text block farthest from the centre, so the outer
        // circle, 24 dp past that corner, covers all of the text.
        float dx = Math.max(Math.abs(textLeft - centerX), Math.abs(textLeft + textWidth - centerX));
        float dy = Math.max(Math.abs(textTop - centerY), Math.abs(textTop + textHeight - centerY));
        float outerRadius = (float) Math.hypot(dx, dy) + 24 * density;

        paint.setColor(getResources().getColor(target.outerCircleColor));
        paint.setAlpha(245);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setColor(getResources().getColor(target.targetCircleColor));
        paint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, targetRadius, paint);

        // The target is drawn again on top of the circles, shifted to its place on the overlay, so
        // it stays visible through them.
        canvas.save();
        canvas.translate(left, top);
        view.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(textLeft, textTop);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + 8 * density);
        description.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event acts, but returning true for every event keeps all touches from
        // reaching the views underneath.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Hit test against the centre and radius stored by the latest onDraw.
            if (Math.hypot(event.getX() - centerX, event.getY() - centerY) <= targetRadius) {
                listener.onTargetClick(this);
            } else if (target.cancelable) {
                dismiss(false);
            }
        }
        return true;
    }
}
