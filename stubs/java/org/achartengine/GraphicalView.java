// Stand-in for AChartEngine's GraphicalView: a View that draws a chart and handles tap, pan and pinch zoom.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A drag pans (inside the renderer's pan limits), two fingers zoom, and a tap (no drag) reaches
 * the OnClickListener when the renderer has clicks enabled; getCurrentSeriesAndPoint then names
 * the point under the tap.
 */
public class GraphicalView extends View {

	private final LineChart chart;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();
	private final int touchSlop;

	private float oldX, oldY;
	private float lastX, lastY;
	private float pinchX, pinchY;
	private boolean moved;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		// A chart other than LineChart fails this cast with ClassCastException, unlike
		// AChartEngine's GraphicalView, which accepts any AbstractChart.
		this.chart = (LineChart) chart;
		this.renderer = this.chart.getRenderer();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Unlike AChartEngine, no zoom buttons are drawn, even when zoom is enabled.
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	/** The point within the selectable buffer of the last touch, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		chart.frame(0, 0, getWidth(), getHeight());
		return chart.getSeriesAndPointForScreenCoordinate(oldX, oldY, renderer.getSelectableBuffer());
	}

	/** Data coordinates {x, y} of the last touch (there is one scale, 0). */
	public double[] toRealPoint(int scale) {
		// The scale argument is never read, unlike AChartEngine, where it picks which Y scale the
		// point is converted with.
		chart.frame(0, 0, getWidth(), getHeight());
		return chart.toRealPoint(oldX, oldY);
	}

	/** View coordinates {x, y} where the data point (x, y) is drawn now, e.g. to tap it. */
	public double[] toScreenPoint(double x, double y) {
		chart.frame(0, 0, getWidth(), getHeight());
		return chart.toScreenPoint(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean pan = renderer.isPanXEnabled() || renderer.isPanYEnabled();
		boolean zoom = renderer.isZoomXEnabled() || renderer.isZoomYEnabled();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			oldX = lastX = event.getX();
			oldY = lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			if (event.getPointerCount() >= 2) {
				pinchX = Math.abs(event.getX(0) - event.getX(1));
				pinchY = Math.abs(event.getY(0) - event.getY(1));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			chart.frame(0, 0, getWidth(), getHeight());
			if (event.getPointerCount() >= 2) {
				if (zoom) {
					float nx = Math.abs(event.getX(0) - event.getX(1));
					float ny = Math.abs(event.getY(0) - event.getY(1));
					chart.zoom(nx > 0 && pinchX > 0 ? pinchX / nx : 1, ny > 0 && pinchY > 0 ? pinchY / ny : 1);
					pinchX = nx;
					pinchY = ny;
					invalidate();
				}
			} else {
				if (!moved && (Math.abs(event.getX() - oldX) > touchSlop || Math.abs(event.getY() - oldY) > touchSlop)) {
					moved = true;
				}
				if (moved && pan) {
					chart.pan(event.getX() - lastX, event.getY() - lastY);
					invalidate();
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left down goes on panning from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		default:
			break;
		}
		if (renderer.isClickEnabled()) {
			if (moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// a drag or pinch is no tap
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			super.onTouchEvent(event);
			return true;
		}
		return pan || zoom || super.onTouchEvent(event);
	}
}
