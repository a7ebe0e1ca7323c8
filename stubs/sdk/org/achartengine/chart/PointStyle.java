// Stands in for the achartengine charting library: the point styles.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
