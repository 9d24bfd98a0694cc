/*
 * Checks two things the file list of DefaultBrowser does. A picture row shows a thumbnail built
 * from that picture, while a text row shows none. Clicking a file starts a VIEW intent whose MIME
 * type comes from the file's extension. Files are written into storage before the browser opens,
 * so they are in its first listing.
 */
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

import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;

public class BrowserCoreTest extends AppTestBase {

	@Test
	public void aPictureRowShowsItsOwnPicture() throws Exception {
		// The blank image is 64 by 48. Because width and height differ, a thumbnail with swapped
		// dimensions or a stock icon would fail the size checks.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "pic.png"));
		write(new File(storage, "a.txt"), "text");
		ListView list = list(open(DefaultBrowser.class, null));

		final DefaultItemView picture = (DefaultItemView) row(list, "pic.png");
		// The test polls until the thumbnail view is visible before reading its drawable, since
		// the row can exist before its picture is set.
		waitFor(() -> picture.getThumbIcon().getVisibility() == View.VISIBLE);
		BitmapDrawable thumb = (BitmapDrawable) picture.getThumbIcon().getDrawable();
		assertEquals(64, thumb.getBitmap().getWidth());
		assertEquals(48, thumb.getBitmap().getHeight());
		DefaultItemView text = (DefaultItemView) row(list, "a.txt");
		assertEquals(View.GONE, text.getThumbIcon().getVisibility());
	}

	@Test
	public void openingAFileSendsTheTypeOfItsExtension() throws Exception {
		// The upper-case ".TXT" shows that the extension match ignores case and still yields
		// "text/plain".
		write(new File(storage, "Notes.TXT"), "text");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Notes.TXT");

		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().getPath().endsWith("/Notes.TXT"));
	}
}
