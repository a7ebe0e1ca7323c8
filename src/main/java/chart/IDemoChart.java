package chart;

import android.content.Context;
import android.content.Intent;

import org.achartengine.GraphicalView;

/**
 * An interface for implementation by all the charts to be displayed in the
 * demo.
 */
public interface IDemoChart {
  /**
   * The name extra parameter key for a chart intent.
   */
  public static String NAME = "name";
  /**
   * The description extra parameter key for a chart intent.
   */
  public static String DESC = "desc";

  /**
   * Returns the name of the chart.
   * 
   * @return the name of the chart
   */
  String getName();

  /**
   * Returns the description of the chart.
   * 
   * @return the description of the chart
   */
  String getDesc();

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);
  
  /**
   * Executes the chart demo.
   * @param context the context
   * @return the built GraphicalView
   */
  GraphicalView executeView(Context context);
}
