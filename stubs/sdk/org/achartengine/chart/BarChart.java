// Stands in for the achartengine charting library: the bar chart type name for combined charts.
package org.achartengine.chart;

public class BarChart {
	public static final String TYPE = "Bar";
}
