/*
 * Robolectric test that resolves the launcher activity from the app's manifest and shows it, then
 * keeps running the main looper. It shows each activity that the last one started, and stops once
 * none has been started for three seconds. The final screen's visible texts are printed through
 * AppTestCase's texts(), and its decor view is drawn into a bitmap that is written as a PNG.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the manifest's LAUNCHER activity against the backend replacement, the screen that shows
 * printed and drawn to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity that resolves for the launcher intent is the one started.
		ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		// setClassName makes the intent explicit, which show() needs to load the class.
		Activity shown = show(main.setClassName(launcher.packageName, launcher.name));
		// every activity started is shown in turn, as Android would, until none is started for 3 s
		long quiet = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < quiet) {
			// Runs the main looper for 50 ms, so posted work and answered requests are handled.
			settle(50);
			// Each started intent is taken off the queue once; a new one restarts the quiet
			// window.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				shown = show(next);
				quiet = System.currentTimeMillis() + 3000;
			}
		}
		// visible() has attached the window, so the decor view has a size for the bitmap.
		View root = shown.getWindow().getDecorView();
		System.out.println("SCREEN " + shown.getClass().getName());
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		// Creates the screenshots directory when it is missing.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// compress returns false when it cannot write, which fails the test.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("SCREENSHOT " + out.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws ClassNotFoundException {
		// The intent must name a component. The class is loaded by name, taken through create,
		// start and resume by setup(), then made visible.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}
}
