/*
 * Launches the app with no preferences prepared, waits until the content frame shows a fragment
 * with a view, draws the whole window into an ARGB_8888 bitmap and writes it as a PNG at full
 * quality, then prints the file's path. Native graphics mode makes Robolectric render real pixels,
 * so the image shows the actual layout.
 */
package com.zentavel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (stand-in server, host setting, launcher intent) and writes a
 * screenshot of the first screen to target/screenshot-launch.png. Run on its own (README); the
 * normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreenshot extends AppTestBase {

	@Test
	public void screenshotOfFirstScreen() throws Exception {
		launch();
		// Any fragment with a view is enough; no login or earlier run is set up, so this is the
		// first screen of a fresh install.
		waitUntil(() -> current() != null && current().getView() != null);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshot-launch.png");
		// mkdirs creates target if it is missing; its result is ignored, so an existing directory
		// is fine.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
