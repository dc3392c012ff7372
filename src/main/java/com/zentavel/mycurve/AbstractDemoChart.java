/*
 * Abstract base for charts whose execute builds a GraphicalView from a Context and returns it
 * directly. Subclasses supply a name, a description and execute. The three protected helpers hold
 * no state and only forward to static methods of com.zentavel.curve.AbstractDemoChart.
 * setChartSettings fills in empty strings for both axis titles, so subclasses pass only the chart
 * title, the x and y ranges and the colors.
 */
package com.zentavel.mycurve;

import android.content.Context;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 趋势图的公共方法（由 curve.AbstractDemoChart 完成）：execute 直接返回图表控件
 */
public abstract class AbstractDemoChart {

	public abstract String getName();

	public abstract String getDesc();

	public abstract GraphicalView execute(Context context);

	/**
	 * 每条线一个渲染器，颜色和记号按下标对应
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		return com.zentavel.curve.AbstractDemoChart.buildRenderer(colors, styles);
	}

	/**
	 * 标题、坐标范围和颜色（坐标轴标题为空）
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		com.zentavel.curve.AbstractDemoChart.setChartSettings(renderer, title, "", "", xMin, xMax, yMin, yMax,
				axesColor, labelsColor);
	}

	/**
	 * 数值横坐标的数据集，第i条线取 titles[i]、xValues[i]、yValues[i]
	 */
	protected XYMultipleSeriesDataset buildDataset1(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		return com.zentavel.curve.AbstractDemoChart.buildDataset(titles, xValues, yValues);
	}
}
