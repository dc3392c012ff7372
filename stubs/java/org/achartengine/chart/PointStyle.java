// Stand-in for AChartEngine's PointStyle: how the points of a series are marked.
package org.achartengine.chart;

/**
 * AChartEngine also has X, TRIANGLE, SQUARE and DIAMOND, which are absent here.
 */
public enum PointStyle {
	/** A one-pixel dot. */
	POINT,
	/** A circle of the renderer's point size. */
	CIRCLE
}
