// Stand-in for AChartEngine's ChartFactory: builds line charts, as views or packed in an Intent.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** Intent extra holding the chart (Serializable AbstractChart). */
	public static final String CHART = "chart";
	/** Intent extra holding the title. */
	public static final String TITLE = "title";

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Unlike AChartEngine, which throws IllegalArgumentException when dataset and renderer
		// differ in series count, nothing is checked here.
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}

	/** An Intent with the chart under CHART and the title under TITLE; no chart activity is needed, build the view with new GraphicalView(context, chart). */
	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String activityTitle) {
		Intent intent = new Intent();
		intent.putExtra(CHART, new LineChart(dataset, renderer));
		intent.putExtra(TITLE, activityTitle);
		return intent;
	}
}
