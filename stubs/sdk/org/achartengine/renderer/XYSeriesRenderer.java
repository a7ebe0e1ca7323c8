// Stands in for the achartengine charting library: how one x/y series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Per-series line width, point fill and value-label settings that GraphicalView reads for one x/y
 * series, on top of the inherited colour.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 2, valuesSpacing = 5, valuesTextSize = 10;
	private boolean fillPoints, displayValues;
	// Stored only: the stand-in draws points as circles and bars in one colour.
	private PointStyle pointStyle = PointStyle.CIRCLE;
	private boolean gradient;
	private double gradientStart;
	private int gradientStartColor;

	public void setLineWidth(float w) { lineWidth = w; }

	public float getLineWidth() { return lineWidth; }

	public void setFillPoints(boolean fill) { fillPoints = fill; }

	public boolean isFillPoints() { return fillPoints; }

	public void setDisplayChartValues(boolean display) { displayValues = display; }

	public boolean isDisplayChartValues() { return displayValues; }

	public void setChartValuesSpacing(float spacing) { valuesSpacing = spacing; }

	public float getChartValuesSpacing() { return valuesSpacing; }

	public void setChartValuesTextSize(float size) { valuesTextSize = size; }

	public float getChartValuesTextSize() { return valuesTextSize; }

	public void setPointStyle(PointStyle style) { pointStyle = style; }

	public void setGradientEnabled(boolean enabled) { gradient = enabled; }

	public void setGradientStart(double value, int color) {
		gradientStart = value;
		gradientStartColor = color;
	}
}
