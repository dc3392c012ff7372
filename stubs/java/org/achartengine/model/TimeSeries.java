// Stand-in for AChartEngine's TimeSeries: an XYSeries whose x values are dates (epoch ms).
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	private static final long serialVersionUID = 1L;

	public TimeSeries(String title) {
		super(title);
	}

	public synchronized void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
