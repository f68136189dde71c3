// Stand-in for the ProgressWheel view (com.todddavies.components.progressbar, not served here): a wheel that draws a download's progress as an arc with its percentage.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a blue arc over it for the progress, and the percentage in the middle. Progress
 * may be set from any thread: the view redraws on its own thread.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	/** Drawn arc in degrees, 0 to 360. */
	private volatile int progressDegrees;
	/** Shown percentage; negative while nothing is counted yet. */
	private volatile int percent = -1;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(Color.rgb(0x1e, 0x6f, 0xc8));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	/**
	 * Sets the wheel to the given arc and shows the given percentage, for example 180 and 50.
	 */
	public void incrementProgress(int progressDegrees, int percent) {
		this.progressDegrees = Math.max(0, Math.min(360, progressDegrees));
		this.percent = percent;
		postInvalidate();
	}

	/**
	 * Clears the wheel back to an empty ring with no percentage.
	 */
	public void resetCount() {
		progressDegrees = 0;
		percent = -1;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = rimPaint.getStrokeWidth();
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progressDegrees, false, barPaint);
		if (percent >= 0) {
			float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(percent + "%", bounds.centerX(), baseline, textPaint);
		}
	}
}
