/*
 * Walks the fresh-install start path the same way StartAndLoginTest does and prints the backend
 * URL and the screens it passed. It then renders the login screen's window into a 480 by 800 PNG
 * under target. NATIVE graphics mode is set so that drawing on the Canvas produces real pixels.
 */
package com.zx.vlearning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.zx.vlearning.activitys.LoginActivity;

/** The start: launches the app as on a fresh install and follows it to the screen that waits for the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("backend: " + AppHost.server().url());
		host.launch();
		host.swipeToLastPage(host.waitFor(com.zx.vlearning.activitys.LaunchGuideViewActivity.class, 5000).findViewById(R.id.vp_launch_guide));
		host.clickText("立即体验");
		Activity screen = host.waitFor(LoginActivity.class, 15000);
		System.out.println("screens passed: " + host.passed);
		// The decor view is measured and laid out at exactly 480x800 so that it matches the bitmap
		// it is drawn into.
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
	}
}
