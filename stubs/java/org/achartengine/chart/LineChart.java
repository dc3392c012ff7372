// Stand-in for AChartEngine's LineChart (XYChart folded in): axes, grid, labels, fills, lines, points and annotations.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Series are drawn in index order, each as: fill below the line, the line, the points, the
 * annotations. The visible range is the renderer's axis bounds (from the data where unset);
 * pan and zoom change those bounds.
 */
public class LineChart extends AbstractChart {

	private static final long serialVersionUID = 1L;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	// plot area and visible range of the last frame() call
	private transient float left, top, right, bottom;
	private transient double minX, maxX, minY, maxY;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/** Works out the plot area inside (x, y, width, height) and the visible data range. */
	public void frame(int x, int y, int width, int height) {
		int[] m = renderer.getMargins();
		left = x + m[1];
		top = y + m[0];
		right = x + width - m[3];
		bottom = y + height - m[2];
		double dMinX = Double.MAX_VALUE, dMaxX = -Double.MAX_VALUE, dMinY = Double.MAX_VALUE, dMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dMinX = Math.min(dMinX, series.getX(i));
				dMaxX = Math.max(dMaxX, series.getX(i));
				dMinY = Math.min(dMinY, series.getY(i));
				dMaxY = Math.max(dMaxY, series.getY(i));
			}
		}
		if (dMinX > dMaxX) {
			dMinX = 0;
			dMaxX = 1;
			dMinY = 0;
			dMaxY = 1;
		}
		minX = Double.isNaN(renderer.getXAxisMin()) ? dMinX : renderer.getXAxisMin();
		maxX = Double.isNaN(renderer.getXAxisMax()) ? dMaxX : renderer.getXAxisMax();
		minY = Double.isNaN(renderer.getYAxisMin()) ? dMinY : renderer.getYAxisMin();
		maxY = Double.isNaN(renderer.getYAxisMax()) ? dMaxY : renderer.getYAxisMax();
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
	}

	public float toScreenX(double x) {
		return (float) (left + (x - minX) * (right - left) / (maxX - minX));
	}

	public float toScreenY(double y) {
		return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
	}

	/** Data coordinates {x, y} of a screen point (after frame()). */
	public double[] toRealPoint(float screenX, float screenY) {
		return new double[] { minX + (screenX - left) * (maxX - minX) / (right - left),
				minY + (bottom - screenY) * (maxY - minY) / (bottom - top) };
	}

	/** Screen coordinates {x, y} of a data point (after frame()). */
	public double[] toScreenPoint(double x, double y) {
		return new double[] { toScreenX(x), toScreenY(y) };
	}

	/**
	 * The point nearest (screenX, screenY) within buffer px, looking from the last series to the
	 * first so that a series added later wins; null when none is near.
	 */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float screenX, float screenY, int buffer) {
		double limit = (double) buffer * buffer;
		for (int s = dataset.getSeriesCount() - 1; s >= 0; s--) {
			XYSeries series = dataset.getSeriesAt(s);
			int best = -1;
			double bestDist = limit;
			for (int i = 0; i < series.getItemCount(); i++) {
				double dx = toScreenX(series.getX(i)) - screenX;
				double dy = toScreenY(series.getY(i)) - screenY;
				double d = dx * dx + dy * dy;
				if (d <= bestDist) {
					bestDist = d;
					best = i;
				}
			}
			if (best >= 0) {
				return new SeriesSelection(s, best);
			}
		}
		return null;
	}

	/** Moves the visible range by screen px (finger movement), inside the pan limits. */
	public void pan(float dxPx, float dyPx) {
		double[] limits = renderer.getPanLimits();
		if (renderer.isPanXEnabled() && dxPx != 0) {
			double d = -dxPx * (maxX - minX) / (right - left);
			double[] r = shift(minX + d, maxX + d, limits, 0);
			renderer.setXAxisMin(r[0]);
			renderer.setXAxisMax(r[1]);
		}
		if (renderer.isPanYEnabled() && dyPx != 0) {
			double d = dyPx * (maxY - minY) / (bottom - top);
			double[] r = shift(minY + d, maxY + d, limits, 2);
			renderer.setYAxisMin(r[0]);
			renderer.setYAxisMax(r[1]);
		}
	}

	/** Scales the visible X (and/or Y) range about its centre; factor above 1 zooms out. */
	public void zoom(double factorX, double factorY) {
		double[] limits = renderer.getZoomLimits();
		if (renderer.isZoomXEnabled() && factorX > 0 && factorX != 1) {
			double[] r = scale(minX, maxX, factorX, limits, 0);
			renderer.setXAxisMin(r[0]);
			renderer.setXAxisMax(r[1]);
		}
		if (renderer.isZoomYEnabled() && factorY > 0 && factorY != 1) {
			double[] r = scale(minY, maxY, factorY, limits, 2);
			renderer.setYAxisMin(r[0]);
			renderer.setYAxisMax(r[1]);
		}
	}

	private static double[] shift(double min, double max, double[] limits, int at) {
		if (limits != null && limits.length >= at + 2) {
			double width = max - min;
			if (min < limits[at]) {
				min = limits[at];
				max = min + width;
			}
			if (max > limits[at + 1]) {
				max = limits[at + 1];
				min = Math.max(limits[at], max - width);
			}
		}
		return new double[] { min, max };
	}

	private static double[] scale(double min, double max, double factor, double[] limits, int at) {
		double centre = (min + max) / 2;
		double half = (max - min) * factor / 2;
		if (limits != null && limits.length >= at + 2) {
			half = Math.min(half, (limits[at + 1] - limits[at]) / 2);
		}
		return shift(centre - half, centre + half, limits, at);
	}

	/**
	 * Unlike AChartEngine, no legend, chart title or axis titles are drawn, and there is a single
	 * Y scale.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		frame(x, y, width, height);
		paint.setAntiAlias(true);
		if (renderer.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		List<Double> yTicks = ticks(minY, maxY, renderer.getYLabels());
		List<Double> xTicks = ticks(minX, maxX, renderer.getXLabels());

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			drawFill(canvas, paint, dataset.getSeriesAt(s), (XYSeriesRenderer) renderer.getSeriesRendererAt(s));
		}
		drawGrid(canvas, paint, xTicks, yTicks);
		for (int s = 0; s < count; s++) {
			drawSeries(canvas, paint, dataset.getSeriesAt(s), (XYSeriesRenderer) renderer.getSeriesRendererAt(s));
		}
		canvas.restore();

		if (renderer.isMarginsColorSet()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(x, y, x + width, top, paint);
			canvas.drawRect(x, bottom, x + width, y + height, paint);
			canvas.drawRect(x, top, left, bottom, paint);
			canvas.drawRect(right, top, x + width, bottom, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		drawLabels(canvas, paint, xTicks, yTicks);
	}

	private void drawFill(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer r) {
		int n = series.getItemCount();
		if (!r.isFillBelowLine() || n < 2) {
			return;
		}
		Path path = new Path();
		path.moveTo(toScreenX(series.getX(0)), bottom);
		for (int i = 0; i < n; i++) {
			path.lineTo(toScreenX(series.getX(i)), toScreenY(series.getY(i)));
		}
		path.lineTo(toScreenX(series.getX(n - 1)), bottom);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getFillBelowLineColor());
		canvas.drawPath(path, paint);
	}

	private void drawGrid(Canvas canvas, Paint paint, List<Double> xTicks, List<Double> yTicks) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setColor(renderer.getGridColor());
		if (renderer.isShowGridX()) {
			for (double v : yTicks) {
				canvas.drawLine(left, toScreenY(v), right, toScreenY(v), paint);
			}
		}
		if (renderer.isShowGridY()) {
			for (double v : xTicks) {
				canvas.drawLine(toScreenX(v), top, toScreenX(v), bottom, paint);
			}
		}
	}

	private void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer r) {
		int n = series.getItemCount();
		paint.setColor(r.getColor());
		if (n >= 2) {
			Path path = new Path();
			path.moveTo(toScreenX(series.getX(0)), toScreenY(series.getY(0)));
			for (int i = 1; i < n; i++) {
				path.lineTo(toScreenX(series.getX(i)), toScreenY(series.getY(i)));
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r.getLineWidth());
			canvas.drawPath(path, paint);
		}
		paint.setStrokeWidth(0);
		for (int i = 0; i < n; i++) {
			float px = toScreenX(series.getX(i));
			float py = toScreenY(series.getY(i));
			if (r.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(px, py, renderer.getPointSize(), paint);
			} else {
				canvas.drawPoint(px, py, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Align.CENTER);
		for (int i = 0; i < series.getAnnotationCount(); i++) {
			canvas.drawText(series.getAnnotationAt(i), toScreenX(series.getAnnotationX(i)),
					toScreenY(series.getAnnotationY(i)), paint);
		}
	}

	private void drawLabels(Canvas canvas, Paint paint, List<Double> xTicks, List<Double> yTicks) {
		float size = renderer.getLabelsTextSize();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size);
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		for (double v : xTicks) {
			canvas.drawText(number(v), toScreenX(v), bottom + size * 4 / 3, paint);
		}
		paint.setColor(renderer.getYLabelsColor(0));
		Align yAlign = renderer.getYLabelsAlign();
		paint.setTextAlign(yAlign);
		float lx = yAlign == Align.LEFT ? left + renderer.getYLabelsPadding() : left - renderer.getYLabelsPadding();
		for (double v : yTicks) {
			canvas.drawText(number(v), lx, toScreenY(v) + size / 3, paint);
		}
	}

	/** Values at a "nice" step (1, 2 or 5 times a power of ten) giving about count labels in [min, max]. */
	private static List<Double> ticks(double min, double max, int count) {
		List<Double> list = new ArrayList<Double>();
		if (count <= 0 || max <= min) {
			return list;
		}
		double raw = (max - min) / count;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double norm = raw / mag;
		double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag;
		for (double v = Math.ceil(min / step - 1e-9) * step; v <= max + step * 1e-6; v += step) {
			list.add(Math.round(v / step) * step);
		}
		return list;
	}

	private static String number(double v) {
		if (v == Math.rint(v)) {
			return String.valueOf((long) v);
		}
		return new DecimalFormat("0.##").format(v);
	}
}
