/*
 * Each test builds an archive in storage/Archives and opens that folder in the browser. It then
 * clicks the archive and confirms extraction there. The tests check that zip entries land in the
 * folder and that an entry path with "../" writes nothing outside it. They also check that an
 * eject during the overwrite question keeps the existing file, that an encrypted zip asks for its
 * password, and that a tar is unpacked with its subfolder.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.lanvebex.android.smartcopy.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExtractTest extends AppTestBase {

	/**
	 * Set by each test before it builds its archive.
	 */
	private File archives;

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Opens the archive's folder, clicks the archive and agrees to extract it there. */
	private DefaultBrowser extract(String name) {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Archives");
		click(list(browser), name);
		// ok confirms extracting into the archive's own folder.
		press(R.id.okButton);
		return browser;
	}

	/**
	 * Arguments alternate entry name and text, for example ("b.txt", "beta"). An odd count fails
	 * at namesAndTexts[i + 1]. Names are stored exactly as given, including "../".
	 */
	private void zip(File zip, String... namesAndTexts) throws Exception {
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}

	@Test
	public void aZipIsExtractedIntoItsFolderAndNothingLeavesIt() throws Exception {
		archives = new File(storage, "Archives");
		// The entry "../outside.txt" points one level above Archives, which is storage. The last
		// assertion checks that nothing was written there.
		zip(new File(archives, "plain.zip"), "dir/a.txt", "alpha", "b.txt", "beta", "../outside.txt", "evil");
		DefaultBrowser browser = extract("plain.zip");
		// The refreshed list showing b.txt is the sign that extraction has finished.
		waitFor(() -> rows(list(browser)).contains("b.txt"));
		assertEquals("alpha", read(new File(archives, "dir/a.txt")));
		assertEquals("beta", read(new File(archives, "b.txt")));
		assertFalse(new File(storage, "outside.txt").exists());
	}

	@Test
	public void aStorageRemovedWhileAskingToOverwriteKeepsTheFile() throws Exception {
		archives = new File(storage, "Archives");
		zip(new File(archives, "plain.zip"), "b.txt", "beta");
		// An existing b.txt makes the extraction ask whether to overwrite it.
		write(new File(archives, "b.txt"), "mine");
		extract("plain.zip");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(storage)));
		// Storage is ejected while the question is open. After the pause and one settle step,
		// b.txt must still read "mine".
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("mine", read(new File(archives, "b.txt")));
	}

	@Test
	public void aZipWithAPasswordAsksForIt() throws Exception {
		archives = new File(storage, "Archives");
		File text = write(new File(storage, "secret.txt"), "hidden");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		// zip4j's standard zip encryption with the password "pw". The plain source file is deleted
		// afterwards, so the secret.txt that appears can only come from the archive.
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("pw");
		archives.mkdirs();
		new ZipFile(new File(archives, "locked.zip")).addFile(text, parameters);
		text.delete();

		DefaultBrowser browser = extract("locked.zip");
		// The password dialog is recognized by its textpass field.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textpass) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textpass)).setText("pw");
		press(R.id.okButton);
		waitFor(() -> rows(list(browser)).contains("secret.txt"));
		assertEquals("hidden", read(new File(archives, "secret.txt")));
	}

	@Test
	public void aTarIsExtractedIntoItsFolder() throws Exception {
		archives = new File(storage, "Archives");
		archives.mkdirs();
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(new File(archives, "bundle.tar")));
		byte[] data = "tarred".getBytes("UTF-8");
		TarArchiveEntry entry = new TarArchiveEntry("inner/t.txt");
		// A tar entry's size must be set before its data is written, because commons-compress
		// checks the written byte count against it when the entry is closed.
		entry.setSize(data.length);
		out.putArchiveEntry(entry);
		out.write(data);
		out.closeArchiveEntry();
		out.close();

		DefaultBrowser browser = extract("bundle.tar");
		// The folder inner appearing in the list marks the end of extraction.
		waitFor(() -> rows(list(browser)).contains("inner"));
		assertEquals("tarred", read(new File(archives, "inner/t.txt")));
	}
}
