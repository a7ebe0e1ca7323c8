/*
 * Builds a pie chart view from the title and value lists passed to addParameter, or shows four
 * fixed sample slices when no values are set. Each slice takes its color, in order, from a fixed
 * four-color table. The lists go unchanged to the base class dataset and renderer builders.
 */
package chart;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.DefaultRenderer;

/**
 * 圆形图
 */
public class BudgetDoughnutChart extends AbstractDemoChart2{
	private List<Double> values = new ArrayList<Double>();

	private List<String> titles = new ArrayList<String>();
	/**
	 * Executes the chart demo.
	 * @param context the context
	 * @return the built GraphicalView
	 */
	public GraphicalView executeView(Context context) {
		int[] colors = new int[] { Color.rgb(159,76,76), Color.rgb(191,135,62), Color.rgb(51,51,51), Color.rgb(91,117,160) };
		// With no values (empty lists, or null ones from addParameter) the default data is shown.
		if (values == null || values.isEmpty()) {
			values = new ArrayList<Double>();
			titles = new ArrayList<String>();
			values.add(35.0);
			values.add(30.0);
			values.add(20.0);
			values.add(10.0);
			
			titles.add("35%");
			titles.add("30%");
			titles.add("20%");
			titles.add("10%");
		}
		// One color is copied per value, in order, from a table that holds four.
		int[] colors2 = new int[values.size()];
		for (int i = 0; i < values.size(); i++){
			colors2[i] = colors[i];
		}
		DefaultRenderer renderer = buildCategoryRenderer(colors2);
		renderer.setApplyBackgroundColor(true);
		renderer.setZoomEnabled(false); // 禁止缩放
		renderer.setPanEnabled(false);
		renderer.setInScroll(true);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setLegendHeight(10);
		renderer.setBackgroundColor(1);
		return ChartFactory.getPieChartView(context, buildCategoryDataset("", titles, values), renderer);
	}
	
	/**
	 * The lists are stored as given, not copied. Titles are expected to match values in length and
	 * order.
	 */
	public void addParameter(List<String> titles,List<Double> values){
		this.titles = titles;
		this.values = values;
	}
}
