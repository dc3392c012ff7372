// Stand-in for AChartEngine's SimpleSeriesRenderer: the colour of one series.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/**
 * setChartValuesTextSize stores nothing here; AChartEngine keeps the size.
 */
public class SimpleSeriesRenderer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Values are not written next to the points (no chart turns them on), so their size has no use. */
	public void setChartValuesTextSize(float textSize) {
	}
}
