// Stand-in for AChartEngine's SeriesSelection: the series and point found under a tap.
package org.achartengine.model;

public class SeriesSelection {

	private final int seriesIndex;
	private final int pointIndex;

	/**
	 * Only indices are kept, unlike AChartEngine, whose selection also carries the point's x value
	 * and value.
	 */
	public SeriesSelection(int seriesIndex, int pointIndex) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	/** The index of the point in its series, in the order the points were added. */
	public int getPointIndex() {
		return pointIndex;
	}
}
