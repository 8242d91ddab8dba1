/*
 * Command-line launcher and smoke test in one: main runs the start test through JUnit and exits 0
 * on success, 1 on failure. The test starts the stub server and sets up the guide screen under
 * Robolectric with native graphics. It then prints the visible view tree with any text and draws
 * the decor view into a PNG.
 */
package com.priviza.tourism;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviza.tourism.activity.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The command-line start: the stub server on 127.0.0.1, then the launcher activity (GuideActivity) under
 * Robolectric; prints what the screen shows and saves target/start/GuideActivity.png.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + TestSupport.startServer());
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Runs pending main-looper tasks so layout is finished before the view tree is read and
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(root, "  ");
		// Sized from the laid-out root. With the 360x640 dp xhdpi qualifiers (2x density), a
		// full-screen root gives 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/GuideActivity.png");
		// The path is relative to the working directory; mkdirs creates target/start when it is
		// missing.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// INVISIBLE and GONE views are both skipped, together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			name += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(indent + name);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each nesting level adds two more spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
