/*
 * Setters store the scale, point count, labels or values and request a redraw. onDraw splits the
 * width into count equal slots, labels each slot at the bottom and plots each value at its slot's
 * centre between a top and bottom margin. The dots are joined by one path, and each dot carries
 * its value as text.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * The trend line: day labels along the bottom, the values as dots joined by a line, white on the
 * page's dark background.
 */
public class PathView extends View {
	private float max = 100;
	private int count;
	private int type = 1;
	private String[] days;
	private float[] data;
	private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DecimalFormat df = new DecimalFormat("0.#");

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		line.setColor(Color.WHITE);
		line.setStrokeWidth(2 * dp);
		line.setStyle(Paint.Style.STROKE);
		text.setColor(Color.WHITE);
		text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		text.setTextAlign(Paint.Align.CENTER);
	}

	/** max: the top of the y scale; count: the number of points. */
	public void setXCount(int max, int count) {
		this.max = max;
		this.count = count;
		invalidate();
	}

	/** 1: the plain line (the only kind drawn). */
	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setDays(String[] days) {
		this.days = days;
		invalidate();
	}

	public void setData(float[] data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setXCount gives a positive count, which also prevents a division
		// by zero in step.
		if (count <= 0) {
			return;
		}
		float w = getWidth(), h = getHeight();
		float ts = text.getTextSize();
		// Margins of two text heights above and below leave room for the value labels and the day
		// labels.
		float top = ts * 2, bottom = h - ts * 2;
		float step = w / count;
		if (days != null) {
			for (int i = 0; i < count && i < days.length; i++) {
				if (days[i] != null) {
					// With w 700 and count 7, step is 100, so labels are centred at x 50, 150, and
					// so on.
					canvas.drawText(days[i], step * (i + 0.5f), h - ts / 2, text);
				}
			}
		}
		if (data == null) {
			return;
		}
		// Only as many points as both count and data allow are drawn.
		int n = Math.min(count, data.length);
		float r = line.getStrokeWidth() * 2;
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			// The dot is clamped into 0..max, but its label below shows the unclamped value.
			float v = Math.max(0, Math.min(max, data[i]));
			float x = step * (i + 0.5f);
			// With h 200 and text size 12: top is 24, bottom is 176, so a value of 50 on a max of
			// 100 gives y = 176 - 152 × 0.5 = 100.
			float y = bottom - (bottom - top) * (max > 0 ? v / max : 0);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// The text paint is used because it keeps the default fill style, so dots are drawn
			// solid; the radius is twice the line width.
			canvas.drawCircle(x, y, r, text);
			canvas.drawText(df.format(data[i]), x, y - r - ts / 2, text);
		}
		canvas.drawPath(path, line);
	}
}
