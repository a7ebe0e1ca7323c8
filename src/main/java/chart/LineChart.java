/*
 * Builds a two-series line chart view from data stored by addParameter, which must be called
 * before executeView. Series titles, x coordinates and y values go to buildDataset. The Y range
 * comes from the larger maximum of the first two value arrays, and the X range from the number of
 * x titles. Axes, grid, legend, axis labels, zoom and pan are turned off, and clicks are enabled.
 */
package chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Line chart.
 */
public class LineChart extends AbstractDemoChart {
	String[] titles;
	String[] Xtitle;
	List<double[]> x;
	List<double[]> values;
	XYMultipleSeriesRenderer renderer ;

	public String getName() {
		return null;
	}

	public String getDesc() {
		return null;
	}


	public Intent execute(Context context) {
		return null;
	}
	
	public GraphicalView executeView(Context context) {
		int[] colors = new int[] {Color.WHITE, Color.RED };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
	    // Two colors and two styles give exactly two series renderers, one for each of the two
	    // value arrays read below.
	    renderer = buildRenderer(colors, styles);
	    // 填充数据点
	    int length = renderer.getSeriesRendererCount();
	    for (int i = 0; i < length; i++) {
	      ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
	    }
	    // find is applied to each series, and the larger of the two results sets the top of the Y
	    // range.
	    double max1 = find(values.get(0));
	    double max2 = find( values.get(1));
	    double max = max1>max2 ? max1 : max2;
	    int max_int = (int) max;
	    // Y runs from -10 up to the peak plus a third, using integer division. For a peak of 90.7,
	    // max_int is 90 and the top is 90 + 30 = 120. X runs from 0.5 to count + 0.5, so with 7 x
	    // titles, points 1 to 7 sit half a unit from each edge.
	    setChartSettings(renderer, null, null, null, 0.5, Xtitle.length +0.5, -10,
		        max_int+max_int/3, Color.BLUE, Color.LTGRAY);
	    // 去除Y轴，X轴以及边框参数
	    renderer.setXLabels(0);
	    renderer.setYLabels(0);
	    renderer.setShowAxes(false);
	    renderer.setShowCustomTextGrid(false);
	    renderer.setShowGridX(false);
	    renderer.setShowGridY(false); // 隐藏表格
	    renderer.setXLabelsAlign(Align.CENTER);
	    renderer.setYLabelsAlign(Align.RIGHT);
	    renderer.setPanEnabled(false, false);
	    renderer.setZoomEnabled(false);
	    renderer.setZoomButtonsVisible(false); // 不可缩放
	    renderer.setShowLegend(false); // 隐藏图例
	    renderer.setClickEnabled(true);
	    renderer.setChartTitle(null);
	    renderer.setShowLegend(false);
	    renderer.setMarginsColor( 1);
	    renderer.setShowLabels(true);
	    XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
	    // 生成视图
	    return ChartFactory.getLineChartView(context, dataset, renderer);
	}
	
	/**
	 * The arrays and lists are stored as given. values needs at least two entries for executeView.
	 */
	public void addParameter(String[] titles,String[] xtitle,List<double[]> x,List<double[]> values){
		this.titles = titles;
		this.Xtitle = xtitle;
		this.x = x;
		this.values = values;
	}
}
