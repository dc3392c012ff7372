// Stand-in for AChartEngine's TimeChart: a line chart whose x values are dates (epoch ms), labelled with a date format.
package org.achartengine.chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeChart extends LineChart {

	private static final long serialVersionUID = 1L;

	private String dateFormat;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	public void setDateFormat(String format) {
		dateFormat = format;
	}

	/** count + 1 dates evenly spread from min to max. */
	@Override
	protected List<Double> xTicks(double min, double max, int count) {
		List<Double> list = new ArrayList<Double>();
		for (int i = 0; i <= count && count > 0; i++) {
			list.add(min + (max - min) * i / count);
		}
		return list;
	}

	@Override
	protected String xLabel(double value) {
		SimpleDateFormat f = dateFormat != null ? new SimpleDateFormat(dateFormat) : new SimpleDateFormat("MM/dd");
		return f.format(new Date((long) value));
	}
}
