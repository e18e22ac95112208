package com.sydevo.tools.engadgetreader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevo.tools.engadgetreader.articles.ArticleAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import site.NewsSite;

/**
 * Starts the app the way its launcher does, on Robolectric with the news-site stand-in, lets it
 * load the first page and its pictures, then saves the screen to target/screen.png and prints the
 * rows shown. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsSite site = NewsSite.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		long end = System.currentTimeMillis() + 20000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end && !shown(list));
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
			if (title != null) {
				System.out.println("Row " + (list.getFirstVisiblePosition() + i) + ": " + title.getText());
			}
		}
		site.stop();
	}

	/** The first page is listed and no picture download is left. */
	private static boolean shown(ListView list) {
		return list.getChildCount() > 0 && ArticleAdapter.pendingTasks.isEmpty();
	}
}
