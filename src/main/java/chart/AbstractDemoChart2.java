package chart;

import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Helpers for the pie (doughnut) chart.
 */
public abstract class AbstractDemoChart2 {

	/**
	 * One slice renderer per colour.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * One category per value, named by the title at the same index.
	 */
	protected CategorySeries buildCategoryDataset(String title, List<String> titles, List<Double> values) {
		CategorySeries series = new CategorySeries(title);
		// values sets the count; titles needs at least as many entries, and extra titles are
		// ignored.
		for (int i = 0; i < values.size(); i++) {
			series.add(titles.get(i), values.get(i));
		}
		return series;
	}
}
