// Stand-in for AChartEngine's XYSeries: a list of (x, y) points plus text annotations.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> annotations = new ArrayList<String>();
	private final List<double[]> annotationPoints = new ArrayList<double[]>();

	/** The title would name the series in the legend, which is not drawn (see XYMultipleSeriesRenderer). */
	public XYSeries(String title) {
	}

	public synchronized void add(double x, double y) {
		// Points stay in the order added, duplicates included, unlike AChartEngine, which keeps
		// them sorted by x.
		points.add(new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	/** A text drawn at (x, y) in data units. */
	public synchronized void addAnnotation(String text, double x, double y) {
		annotations.add(text);
		annotationPoints.add(new double[] { x, y });
	}

	public synchronized int getAnnotationCount() {
		return annotations.size();
	}

	public synchronized String getAnnotationAt(int index) {
		return annotations.get(index);
	}

	public synchronized double getAnnotationX(int index) {
		return annotationPoints.get(index)[0];
	}

	public synchronized double getAnnotationY(int index) {
		return annotationPoints.get(index)[1];
	}
}
