package com.belvenor.rurubu.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: waiting for background work and saving a look at a screen.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper, its clock going on, until the condition holds (background tasks post their results there). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advancing the looper's clock runs delayed posts such as the splash and ticker
			// timers; the real sleep gives background threads time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window at a phone size into target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window is never attached, so it is measured and laid out at a fixed 480x800 before
		// drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
