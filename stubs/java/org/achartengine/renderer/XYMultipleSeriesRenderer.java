// Stand-in for AChartEngine's XYMultipleSeriesRenderer (with its DefaultRenderer part): how a chart is drawn and touched.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Axis bounds left unset (NaN) are taken from the data. Titles and the legend are not drawn:
 * every chart of the app sets empty titles and turns the legend off, so their setters (and the
 * labels colour, which colours only the titles) have nothing to do.
 */
public class XYMultipleSeriesRenderer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	/**
	 * Unset bounds read back as NaN in this stub, whereas AChartEngine returns its
	 * MathHelper.NULL_VALUE, Double.MAX_VALUE, for them.
	 */
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	private int xLabels = 5;
	private int yLabels = 5;
	private float labelsTextSize = 10;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private Align xLabelsAlign = Align.CENTER;
	private Align yLabelsAlign = Align.CENTER;
	private float yLabelsPadding;
	private int axesColor = Color.LTGRAY;
	private boolean showGridX;
	private boolean showGridY;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private float pointSize = 3;

	private int[] margins = { 20, 30, 10, 20 };
	private boolean marginsColorSet;
	private int marginsColor;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;

	private boolean panX = true, panY = true;
	private boolean zoomX = true, zoomY = true;
	private double[] panLimits;
	private double[] zoomLimits;
	private boolean clickEnabled;
	private int selectableBuffer = 15;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	// titles and legend (not drawn, see above)

	public void setChartTitle(String title) {
	}

	/**
	 * This and the other title and legend setters keep nothing in this stub, whereas AChartEngine
	 * stores each value and draws it.
	 */
	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setChartTitleTextSize(float textSize) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setLegendTextSize(float textSize) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setFitLegend(boolean fit) {
	}

	// axes and labels

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}

	/** About how many labels the X axis gets (at "nice" steps). */
	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	/**
	 * Ignored in this stub, whereas AChartEngine stores the colour and uses it for the chart and
	 * axis titles.
	 */
	public void setLabelsColor(int color) {
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	/** There is one Y scale (0). */
	public void setYLabelsColor(int scale, int color) {
		// The scale is ignored in this stub, so every scale shares one colour, whereas
		// AChartEngine keeps a separate colour for each scale.
		yLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	/** Gap in px between the Y labels and the Y axis. */
	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	/** Grid lines in both directions. */
	public void setShowGrid(boolean showGrid) {
		showGridX = showGrid;
		showGridY = showGrid;
	}

	/** Grid lines along the X axis (horizontal, at the Y labels). */
	public void setShowGridX(boolean showGrid) {
		showGridX = showGrid;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	/** Grid lines along the Y axis (vertical, at the X labels). */
	public boolean isShowGridY() {
		return showGridY;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	/** Radius of CIRCLE points, px. */
	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	// margins and background

	/** {top, left, bottom, right} in px around the plot area. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
		marginsColorSet = true;
	}

	public boolean isMarginsColorSet() {
		return marginsColorSet;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	// touch

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panX = enabledX;
		panY = enabledY;
	}

	public boolean isPanXEnabled() {
		return panX;
	}

	public boolean isPanYEnabled() {
		return panY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomX = enabledX;
		zoomY = enabledY;
	}

	public boolean isZoomXEnabled() {
		return zoomX;
	}

	public boolean isZoomYEnabled() {
		return zoomY;
	}

	/** {minX, maxX, minY, maxY}: panning keeps the visible range inside these bounds. */
	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public double[] getPanLimits() {
		return panLimits;
	}

	/** {minX, maxX, minY, maxY}: zooming out stops at these bounds. */
	public void setZoomLimits(double[] zoomLimits) {
		this.zoomLimits = zoomLimits;
	}

	public double[] getZoomLimits() {
		return zoomLimits;
	}

	/** With clicks enabled a tap reaches the view's OnClickListener. */
	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	/** How far in px from a point a tap still selects it. */
	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}
}
