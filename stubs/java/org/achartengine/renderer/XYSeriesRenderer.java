// Stand-in for AChartEngine's XYSeriesRenderer: line width, point style and fill below the line of one series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private static final long serialVersionUID = 1L;

	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private float lineWidth = 1;
	private boolean fillBelowLine;
	private int fillBelowLineColor;

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** 0 draws a hairline. */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	/** Fills the area between the line and the bottom of the plot. */
	@Deprecated
	public void setFillBelowLine(boolean fill) {
		fillBelowLine = fill;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	@Deprecated
	public void setFillBelowLineColor(int color) {
		fillBelowLineColor = color;
	}
}
