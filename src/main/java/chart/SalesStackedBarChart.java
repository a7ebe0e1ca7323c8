/*
 * Builds a bar chart view in which each x title and its value become a separate one-point series
 * at x positions 1 through n. Each series has its own white renderer with a gradient, and its
 * value is printed on the bar. Text sizes come from dimension resources, with fixed fallbacks when
 * a resource is missing. The renderer is a static field, so each call replaces it for the whole
 * class. The no-argument executeView and the name, description and intent methods return null.
 */
package chart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.View;

import com.evtelin.urnyq.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 柱形图
 */
public class SalesStackedBarChart extends AbstractDemoChart {

	private static XYMultipleSeriesRenderer renderer;

	public static String arrangement = XYMultipleSeriesRenderer.Orientation.HORIZONTAL.name();

	public View executeView(Context context,String[] titles_x,double[] values_y) {
		String[] titles_char = new String[1];
		titles_char[0] = "指数";
		renderer = new XYMultipleSeriesRenderer(); // 设置这个图像的多系列渲染对象。
		// 18 is used only when the charts_textview_size dimension cannot be found.
		float textSize = 18;
		try{
			textSize = context.getApplicationContext().getResources().getDimension(R.dimen.charts_textview_size);
		}catch(NotFoundException nfe){
		}
		try{
			renderer.setAxisTitleTextSize(context.getApplicationContext().getResources().getDimension(R.dimen.charts_textview_size));
		}catch(NotFoundException nfe){
			renderer.setAxisTitleTextSize(12);
		}
		renderer.setChartTitleTextSize(textSize);// 设置图表标题文字的大小。
		renderer.setLabelsTextSize(textSize); // 设置轴标签文字的大小。
		renderer.setLegendTextSize(textSize); // 设置图例文字的大小
		// titles_x and values_y are read index by index, so values_y must have at least as many
		// entries as titles_x.
		int length = titles_x.length;
		int[] colors = new int[] {Color.WHITE, Color.RED, Color.GREEN, Color.YELLOW,Color.BLUE, Color.GRAY };
 
 
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
 
		String types[] = new String[length];
		for (int i = 1; i <= length; i++) {
			String title = titles_x[i-1];	
			// A title longer than three characters is split after its second character: a
			// five-character title becomes two characters, a newline, then three.
			if(title.length()>3){
				title = title.substring(0, 2) + "\n" + title.substring(2,title.length());
			}
			renderer.addXTextLabel(i, title); // x轴坐标
			XYSeriesRenderer bar_char = new XYSeriesRenderer(); // 一根柱子的渲染设置
			XYSeries xySeries = new XYSeries("Demo series " + (i)); 
			xySeries.add(i, values_y[i-1]); // 往xySeries里面添加数值
			
			bar_char.setColor(Color.WHITE); // 该系列的绘制颜色。
			
			bar_char.setGradientEnabled(true);
			//设置渐变
			System.out.println((values_y[i-1] - values_y[length-1])*1.5+values_y[i-1]-30);
			// The gradient start rises with how far this bar is above the last bar. For this value
			// 80 and last value 50: (80 - 50) * 1.5 + 80 - 30 = 95. The last bar always starts 30
			// below its own value.
			bar_char.setGradientStart(((values_y[i-1] - values_y[length-1])*1.5+values_y[i-1]-30), Color.parseColor("#0099ff"));
			bar_char.setLineWidth(15);
			//设置数值与柱子之间的距离
			bar_char.setChartValuesSpacing(15);
			//设置字体大小
			try{
				bar_char.setChartValuesTextSize(context.getApplicationContext().getResources().getDimension(R.dimen.charts_axis_size));
			}catch(NotFoundException nfe){
				bar_char.setChartValuesTextSize(10);
			}
			//如果我们需要每次都显示数值大小，就声明这个参数
			bar_char.setDisplayChartValues(true);
			dataset.addSeries(xySeries);
	
			// Each series gets one bar type entry, in the same order as the dataset and the series
			// renderers.
			types[i-1] = BarChart.TYPE; // 设置这个点的渲染类型为柱形图
			renderer.addSeriesRenderer(bar_char); // 每一个点的渲染部分加入
		}
		// X is fixed at 0.5 to 5.5, which fits bars at 1 to 5, and Y is fixed at 0 to 100 whatever
		// the values are.
		setChartSettings(renderer,null,null,null,0.5,5.5,0, 100, Color.WHITE,Color.WHITE);
		renderer.setAxesColor(Color.WHITE);	 //轴颜色   
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0,Color.WHITE);
		renderer.setXLabels(0);
		renderer.setYLabels(1);
		
		renderer.setMargins(new int[] { 40, 35, 5, 20 });   
		renderer.setXLabelsAlign(Align.CENTER); // X轴文字对齐
		renderer.setYLabelsAlign(Align.CENTER); // Y轴文字对齐
		
		
		renderer.setPanEnabled(false, false); // 设置是否可以水平或垂直拖动
		renderer.setZoomEnabled(false);// 禁止缩放
		renderer.setZoomButtonsVisible(false); // 设置是否显示放大按钮。
		renderer.setBarSpacing(-0.653f); // 每一柱在显示时的空间。
		renderer.setChartTitle(null);
		renderer.setShowLegend(false);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor( 1);
 
		renderer.setClickEnabled(true);
		
		return ChartFactory.getCombinedXYChartView(context, dataset, renderer,types);
	}
	
	/**
	 * Returns the largest entry, or 0 when the array is empty or no entry is above 0. type is not
	 * read.
	 */
	public double getValue(double[] values_y,int type){
		double dd = 0;
		for(int i=0;i<values_y.length;i++){
			if(dd<values_y[i]){
				dd = values_y[i];
			}
		}
		
		return dd;
	}

	public String getName() {
		return null;
	}

	public String getDesc() {
		return null;
	}

	public Intent execute(Context context) {
		return null;
	}

	@Override
	public GraphicalView executeView(Context context) {
		return null;
	}
}
