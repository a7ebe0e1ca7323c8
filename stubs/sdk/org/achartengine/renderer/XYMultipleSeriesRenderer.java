// Stands in for the achartengine charting library: settings of an x/y (line or bar) chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the axis ranges, x text labels, colours and margins of an x/y chart, which GraphicalView
 * reads. Each axis range starts at 0 to 1 and stays there until it is set, whereas achartengine
 * fits an unset range to the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	public enum Orientation {
		HORIZONTAL
	}

	private double xMin, xMax = 1, yMin, yMax = 1;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private int xLabelsColor = Color.LTGRAY, axesColor = Color.LTGRAY;
	private Align xLabelsAlign = Align.CENTER;
	private boolean showAxes = true;
	// Top, left, bottom, right.
	private int[] margins = { 20, 30, 10, 20 };
	// Stored only: no titles, grid or numeric labels in the stand-in.
	private String xTitle, yTitle;
	private int xLabels, yLabels, marginsColor, yLabelsColor;
	private float axisTitleTextSize;
	private double barSpacing;
	private boolean gridX, gridY, customTextGrid, panX, panY;
	private Align yLabelsAlign;

	public void setXAxisMin(double min) { xMin = min; }

	public double getXAxisMin() { return xMin; }

	public void setXAxisMax(double max) { xMax = max; }

	public double getXAxisMax() { return xMax; }

	public void setYAxisMin(double min) { yMin = min; }

	public double getYAxisMin() { return yMin; }

	public void setYAxisMax(double max) { yMax = max; }

	public double getYAxisMax() { return yMax; }

	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }

	/** Text labels by x value, in x order. */
	public Map<Double, String> getXTextLabels() { return xTextLabels; }

	public void setXLabelsColor(int color) { xLabelsColor = color; }

	public int getXLabelsColor() { return xLabelsColor; }

	public void setXLabelsAlign(Align align) { xLabelsAlign = align; }

	public Align getXLabelsAlign() { return xLabelsAlign; }

	public void setAxesColor(int color) { axesColor = color; }

	public int getAxesColor() { return axesColor; }

	public void setShowAxes(boolean show) { showAxes = show; }

	public boolean isShowAxes() { return showAxes; }

	public void setMargins(int[] margins) { this.margins = margins; }

	public int[] getMargins() { return margins; }

	public void setXTitle(String title) { xTitle = title; }

	public void setYTitle(String title) { yTitle = title; }

	public void setXLabels(int n) { xLabels = n; }

	public void setYLabels(int n) { yLabels = n; }

	/**
	 * The scale argument is ignored and a single colour is kept, where achartengine keeps a y
	 * label colour per scale.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }

	public void setYLabelsAlign(Align align) { yLabelsAlign = align; }

	public void setMarginsColor(int color) { marginsColor = color; }

	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }

	public void setBarSpacing(double spacing) { barSpacing = spacing; }

	public void setShowGridX(boolean show) { gridX = show; }

	public void setShowGridY(boolean show) { gridY = show; }

	public void setShowCustomTextGrid(boolean show) { customTextGrid = show; }

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}
}
