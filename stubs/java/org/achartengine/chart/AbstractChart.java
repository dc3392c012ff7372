// Stand-in for AChartEngine's AbstractChart: the type a chart travels under in an Intent (LineChart is the one chart).
package org.achartengine.chart;

import java.io.Serializable;

/**
 * Empty here, unlike AChartEngine's AbstractChart, which declares the chart drawing methods.
 */
public abstract class AbstractChart implements Serializable {

	private static final long serialVersionUID = 1L;
}
