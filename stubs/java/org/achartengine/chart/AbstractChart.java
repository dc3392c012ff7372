// Stand-in for AChartEngine's AbstractChart: a chart that draws itself into a rectangle of a canvas.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class AbstractChart implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
