package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowserCoreTest extends AppTestBase {

	static DefaultBrowser openBrowser() {
		DefaultBrowser browser = Robolectric.buildActivity(DefaultBrowser.class).setup().get();
		final ListView list = browser.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return browser;
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void aPictureRowShowsItsOwnPicture() throws Exception {
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "pic.png"));
		write(new File(storage, "a.txt"), "text");
		ListView list = openBrowser().findViewById(R.id.list);

		final DefaultItemView picture = (DefaultItemView) list.getChildAt(position(list, "pic.png"));
		waitFor(() -> picture.getThumbIcon().getVisibility() == View.VISIBLE);
		BitmapDrawable thumb = (BitmapDrawable) picture.getThumbIcon().getDrawable();
		assertEquals(64, thumb.getBitmap().getWidth());
		assertEquals(48, thumb.getBitmap().getHeight());
		DefaultItemView text = (DefaultItemView) list.getChildAt(position(list, "a.txt"));
		assertEquals(View.GONE, text.getThumbIcon().getVisibility());
	}

	@Test
	public void openingAFileSendsTheTypeOfItsExtension() throws Exception {
		write(new File(storage, "Notes.TXT"), "text");
		DefaultBrowser browser = openBrowser();
		ListView list = browser.findViewById(R.id.list);
		int at = position(list, "Notes.TXT");
		list.performItemClick(list.getChildAt(at), at, at);

		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().getPath().endsWith("/Notes.TXT"));
	}
}
