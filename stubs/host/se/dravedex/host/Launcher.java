// Host stand-in: the start command. Does the Android launcher's part under Robolectric (the host
// here) and shows the first screen: prints its title and texts and writes a PNG of it.
package se.dravedex.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static final String SCREENSHOT = "target/first-screen.png";

	@Test
	public void start() throws Exception {
		final NZParentActivity parent = AppHost.start();
		if (parent == null) {
			System.out.println("The app finished before showing its tab bar.");
			return;
		}
		final Activity screen = parent.getCurrentChildActivity();
		AppHost.runUntil(() -> !texts(screen.getWindow().getDecorView()).isEmpty() && !loading(screen.getWindow().getDecorView()));
		RadioGroup tabBar = parent.findViewById(R.id.main_menu);
		CharSequence tab = ((RadioButton) tabBar.getChildAt(tabBar.getCheckedRadioButtonId())).getText();
		System.out.println("First screen: tab '" + tab + "', " + screen.getClass().getSimpleName() + ", title '" + parent.getTitle() + "'");
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		View root = parent.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(SCREENSHOT)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + SCREENSHOT);
	}

	/**
	 * Whether a progress bar under the view still shows.
	 */
	private static boolean loading(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ProgressBar) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (loading(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The non-empty texts of the visible text views under the view, in layout order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
