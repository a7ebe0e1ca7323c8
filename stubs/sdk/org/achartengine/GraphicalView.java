// Stands in for the achartengine charting library: a view that plainly draws bars, lines or pie slices.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the chart straight from the dataset and renderer. A pie is drawn as filled arcs with the
 * category names inside the slices; anything else gets axes, the x text labels, then each series
 * as bars or as circles joined by lines. Unlike achartengine's view, it has no zoom, pan, touch
 * handling, legend, title, grid or numeric axis labels. Bars are always half an x unit wide
 * whatever the bar spacing, and an axis range is never fitted to the data.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset xy;
	private final CategorySeries pie;
	private final DefaultRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset xy, CategorySeries pie, DefaultRenderer renderer,
			String[] types) {
		super(context);
		this.xy = xy;
		this.pie = pie;
		this.renderer = renderer;
		this.types = types;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		if (pie != null) {
			drawPie(canvas);
		} else {
			drawXY(canvas, (XYMultipleSeriesRenderer) renderer);
		}
	}

	private void drawPie(Canvas canvas) {
		double total = 0;
		for (int i = 0; i < pie.getItemCount(); i++) {
			total += pie.getValue(i);
		}
		if (total <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float[] starts = new float[pie.getItemCount() + 1];
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < pie.getItemCount(); i++) {
			float sweep = (float) (pie.getValue(i) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, starts[i], sweep, true, paint);
			starts[i + 1] = starts[i] + sweep;
		}
		if (!renderer.isShowLabels()) {
			return;
		}
		// Each category name inside its slice, after all slices so none covers a name.
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < pie.getItemCount(); i++) {
			double a = Math.toRadians((starts[i] + starts[i + 1]) / 2);
			canvas.drawText(pie.getCategory(i), cx + (float) Math.cos(a) * radius * 0.6f,
					cy + (float) Math.sin(a) * radius * 0.6f, paint);
		}
	}

	private void drawXY(Canvas canvas, XYMultipleSeriesRenderer r) {
		float textSize = r.getLabelsTextSize();
		Map<Double, String> labels = r.getXTextLabels();
		int lines = 0;
		if (r.isShowLabels()) {
			for (String s : labels.values()) {
				lines = Math.max(lines, s.split("\n").length);
			}
		}
		// The plot area: the view less the margins and room for the x labels below it.
		int[] m = r.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2] - lines * textSize;
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		float sx = (float) ((right - left) / (xMax - xMin)), sy = (float) ((bottom - top) / (yMax - yMin));
		float base = bottom - (float) ((Math.min(Math.max(0, yMin), yMax) - yMin) * sy);

		paint.setStyle(Paint.Style.FILL);
		if (r.isShowAxes()) {
			paint.setColor(r.getAxesColor());
			paint.setStrokeWidth(1);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		if (lines > 0) {
			paint.setColor(r.getXLabelsColor());
			paint.setTextSize(textSize);
			paint.setTextAlign(r.getXLabelsAlign());
			for (Map.Entry<Double, String> e : labels.entrySet()) {
				if (e.getKey() < xMin || e.getKey() > xMax) {
					continue;
				}
				float x = left + (float) ((e.getKey() - xMin) * sx);
				String[] parts = e.getValue().split("\n");
				for (int k = 0; k < parts.length; k++) {
					canvas.drawText(parts[k], x, bottom + (k + 1) * textSize, paint);
				}
			}
		}
		for (int i = 0; i < xy.getSeriesCount(); i++) {
			XYSeries s = xy.getSeriesAt(i);
			XYSeriesRenderer sr = (XYSeriesRenderer) r.getSeriesRendererAt(i);
			boolean bar = types != null && BarChart.TYPE.equals(types[i]);
			boolean first = true;
			float px = 0, py = 0;
			for (int k = 0; k < s.getItemCount(); k++) {
				double xv = s.getX(k), yv = s.getY(k);
				if (xv < xMin || xv > xMax) {
					continue;
				}
				// Values outside the y range are drawn at its edge.
				float x = left + (float) ((xv - xMin) * sx);
				float y = bottom - (float) ((Math.min(Math.max(yv, yMin), yMax) - yMin) * sy);
				paint.setColor(sr.getColor());
				paint.setStrokeWidth(sr.getLineWidth());
				if (bar) {
					// Half an x unit wide, from zero (or the nearer range edge) to the value.
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(x - sx / 4, Math.min(y, base), x + sx / 4, Math.max(y, base), paint);
				} else {
					if (!first) {
						canvas.drawLine(px, py, x, y, paint);
					}
					paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, 3 + sr.getLineWidth(), paint);
					paint.setStyle(Paint.Style.FILL);
				}
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(Paint.Align.CENTER);
					String text = yv == Math.rint(yv) ? String.valueOf((long) yv) : String.valueOf(yv);
					canvas.drawText(text, x, Math.min(y, base) - sr.getChartValuesSpacing(), paint);
				}
				first = false;
				px = x;
				py = y;
			}
		}
	}
}
