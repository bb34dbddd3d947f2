// Stand-in for the progress-wheel library (not served by the registry): only the members the app calls.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring: setProgress(degrees) draws that much of it; spin() spins a short arc until stopSpinning() stops it. */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are ignored; the library reads the bar and rim colours, widths and text
        // from them.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    /** Progress in degrees, 0 to 360. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /** Starts spinning. */
    public void spin() {
        spinning = true;
        invalidate();
    }

    /** Stops spinning. */
    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            progress = (progress + 10) % 360;
            canvas.drawArc(bounds, progress - 90, 90, false, barPaint);
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
