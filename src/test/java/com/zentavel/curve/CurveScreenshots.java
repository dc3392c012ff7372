package com.zentavel.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dravaRia.R;

import java.io.File;
import java.io.FileOutputStream;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The curves as they are drawn: the baby's points over the percentile curves, the mother's
 * points over the normal band. Each test also writes the curve screen to target/ (curve-*.png).
 * Run on its own with the screenshot command in the README; the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveScreenshots extends CurveTestBase {

	/**
	 * The native graphics library looks up its Java classes on first use; that must happen on
	 * this thread, not on an image loader's thread.
	 */
	@Before
	public void startGraphicsHere() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(Color.WHITE);
		BitmapFactory.decodeByteArray(new byte[0], 0, 0);
	}

	private Bitmap draw(GraphicalView chart) {
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		return b;
	}

	private int pixel(Bitmap b, GraphicalView chart, double x, double y) {
		double[] p = chart.toScreenPoint(x, y);
		return b.getPixel((int) Math.round(p[0]), (int) Math.round(p[1]));
	}

	/** True when a pixel within 2 px of the data point (x, y) has about this colour. */
	private boolean near(Bitmap b, GraphicalView chart, double x, double y, int color) {
		double[] p = chart.toScreenPoint(x, y);
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				int c = b.getPixel((int) Math.round(p[0]) + dx, (int) Math.round(p[1]) + dy);
				if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color)) < 60) {
					return true;
				}
			}
		}
		return false;
	}

	private void screenshot(String name) throws Exception {
		View root = current().getView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/" + name);
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	@Test
	public void babyPointsAreDrawnOverThePercentileCurves() throws Exception {
		registerMother(0);
		saveBabyRecord(170, "55.0", "37.5", "4.6");
		saveBabyRecord(80, "62.0", "40.5", "6.6");
		openCurves();
		GraphicalView chart = chartIn(R.id.tendency);
		screenshot("curve-baby.png");
		Bitmap b = draw(chart);

		assertEquals(Color.parseColor("#0099ff"), pixel(b, chart, 4.0, 6.6));
		assertEquals(Color.parseColor("#0099ff"), pixel(b, chart, 1.0, 4.6));
		// the girls' median weight at 6 months is 7.3 kg (green), the 97th percentile 8.9 kg (red)
		assertTrue(near(b, chart, 6, 7.3, Color.parseColor("#00cc33")));
		assertTrue(near(b, chart, 6, 8.9, Color.parseColor("#ef0000")));
		assertEquals(Color.WHITE, pixel(b, chart, 6.5, 22.3));
	}

	@Test
	public void motherPointsAreDrawnOverTheNormalBand() throws Exception {
		registerMother(1);
		savePregnancyRecord(14, "6.5", "4.9", "21.5", "58");
		savePregnancyRecord(0, "7.2", "5.4", "24.0", "60");
		openCurves();
		GraphicalView chart = chartIn(R.id.linearLayout1);
		screenshot("curve-pregnancy.png");
		Bitmap b = draw(chart);

		// the user's BMI (orange) now and two weeks ago; the band of week 25 is about 20.7..27
		assertEquals(Color.parseColor("#f8a11d"), pixel(b, chart, 190 / 7.0, 23.4));
		assertEquals(Color.parseColor("#f8a11d"), pixel(b, chart, 176 / 7.0, 22.7));
		assertEquals(Color.parseColor("#e6f9d4"), pixel(b, chart, 25.5, 24.2));
		assertEquals(Color.WHITE, pixel(b, chart, 25.5, 17.2));
		assertEquals(Color.WHITE, pixel(b, chart, 25.5, 33.2));
	}
}
