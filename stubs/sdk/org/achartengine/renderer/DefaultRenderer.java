// Stands in for the achartengine charting library: chart-wide settings and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chart-wide settings and the ordered series renderers; GraphicalView takes renderer i
 * for series or slice i, so the two lists must line up.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean applyBackground, showLabels = true;
	private int backgroundColor = Color.BLACK, labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	// Stored only: no title, legend, zoom, pan or clicks in the stand-in.
	private String chartTitle;
	private float chartTitleTextSize, legendTextSize;
	private int legendHeight;
	private boolean zoom, pan, inScroll, showLegend, click, zoomButtons;

	public void addSeriesRenderer(SimpleSeriesRenderer r) { renderers.add(r); }

	public int getSeriesRendererCount() { return renderers.size(); }

	public SimpleSeriesRenderer getSeriesRendererAt(int i) { return renderers.get(i); }

	public void setApplyBackgroundColor(boolean apply) { applyBackground = apply; }

	public boolean isApplyBackgroundColor() { return applyBackground; }

	public void setBackgroundColor(int color) { backgroundColor = color; }

	public int getBackgroundColor() { return backgroundColor; }

	public void setLabelsColor(int color) { labelsColor = color; }

	public int getLabelsColor() { return labelsColor; }

	public void setLabelsTextSize(float size) { labelsTextSize = size; }

	public float getLabelsTextSize() { return labelsTextSize; }

	public void setShowLabels(boolean show) { showLabels = show; }

	public boolean isShowLabels() { return showLabels; }

	public void setChartTitle(String title) { chartTitle = title; }

	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }

	public void setLegendTextSize(float size) { legendTextSize = size; }

	public void setLegendHeight(int height) { legendHeight = height; }

	public void setShowLegend(boolean show) { showLegend = show; }

	public void setZoomEnabled(boolean enabled) { zoom = enabled; }

	public void setZoomButtonsVisible(boolean visible) { zoomButtons = visible; }

	public void setPanEnabled(boolean enabled) { pan = enabled; }

	public void setInScroll(boolean in) { inScroll = in; }

	public void setClickEnabled(boolean enabled) { click = enabled; }
}
