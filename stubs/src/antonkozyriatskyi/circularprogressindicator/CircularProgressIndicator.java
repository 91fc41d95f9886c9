/*
 * Every setter goes through changed, which recomputes the description (the truncated progress when
 * no adapter is set) and redraws.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircularProgressIndicator library, which no registry serves: a View that draws
 * a ring, the arc of the progress on it and the adapter's text in its middle. The text is also
 * its content description. Only the members that the app calls.
 */
public class CircularProgressIndicator extends View {
    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double maxProgress = 100;
    private double currentProgress;
    private ProgressTextAdapter adapter;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#3F51B5"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxProgress(double maxProgress) {
        setProgress(currentProgress, maxProgress);
    }

    public void setCurrentProgress(double currentProgress) {
        setProgress(currentProgress, maxProgress);
    }

    public void setProgress(double currentProgress, double maxProgress) {
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
        changed();
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        this.adapter = adapter;
        changed();
    }

    private void changed() {
        setContentDescription(adapter == null ? String.valueOf((int) currentProgress) : adapter.formatText(currentProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        RectF oval = new RectF(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        float sweep = maxProgress > 0 ? (float) (360 * currentProgress / maxProgress) : 0;
        canvas.drawArc(oval, -90, sweep, false, arcPaint);

        String[] lines = getContentDescription().toString().split("\n");
        textPaint.setTextSize(size / 7);
        float y = getHeight() / 2f - (lines.length - 2) * textPaint.getTextSize() / 2;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, textPaint);
            y += textPaint.getTextSize();
        }
    }
}
