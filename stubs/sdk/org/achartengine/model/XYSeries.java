// Stands in for the achartengine charting library: one series of x/y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() { return points.size(); }

	public double getX(int i) { return points.get(i)[0]; }

	public double getY(int i) { return points.get(i)[1]; }
}
