/*
 * End-to-end Robolectric tests of the WebDAV server. configure picks a free port and writes the
 * account, port, folder and licence preferences, with a dav folder holding hello.txt. startServer
 * presses the server button on ApplicationSetting and opens WebdavServer from the started intent.
 * It then builds and starts HTTPService from the intent that screen started, and waits until the
 * port accepts connections. request speaks raw HTTP/1.1 over a socket with Basic authentication,
 * so the tests see the server's actual status codes and bodies.
 */
package jp.co.velbemex.android.filemanager.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.setting.ApplicationSetting;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class WebdavServerTest extends AppTestBase {
	/**
	 * Set by configure; every request in a test goes to this port.
	 */
	private int port;
	private File root;
	/**
	 * Kept so that a test can destroy the service itself after the screen has asked for it to
	 * stop.
	 */
	private ServiceController<HTTPService> service;

	/** The settings as WebdavServerSetting stores them. */
	private void configure(boolean licensed) throws IOException {
		// Binding port 0 lets the system choose a free port; the socket is closed again so the
		// server can bind that number.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		root = new File(storage, "dav");
		write(new File(root, "hello.txt"), "hello");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("license", licensed).putString("WD_ACC_USER", "user").putString("WD_ACC_PASS", "secret")
				.putString("WD_ACC_PORT", Integer.toString(port)).putString("WD_ACC_FOLDER", root.getPath()).commit();
	}

	private static void pressServerButton(ApplicationSetting settings) {
		ListView list = settings.getListView();
		// A ListView has child views only for visible rows, so the list is scrolled to its last
		// row, which holds the server button, before the children are searched.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// Child indices count visible rows only, not adapter positions, so every child is searched
		// for the button.
		for (int i = 0; i < list.getChildCount(); i++) {
			View button = list.getChildAt(i).findViewById(R.id.btn_webdav_setting);
			if (button != null) {
				button.performClick();
				return;
			}
		}
		fail("no server button");
	}

	/** Starts the server from the settings screen, and the service as the host would. */
	private WebdavServer startServer() throws Exception {
		configure(true);
		ApplicationSetting settings = Robolectric.setupActivity(ApplicationSetting.class);
		pressServerButton(settings);
		Intent screen = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebdavServer.class.getName(), screen.getComponent().getClassName());
		WebdavServer server = Robolectric.buildActivity(WebdavServer.class, screen).setup().get();
		String url = ((TextView) server.findViewById(R.id.txtURL)).getText().toString();
		assertTrue(url, url.startsWith("http://") && url.endsWith(":" + port + "/"));
		// Robolectric only records a started service, so the test builds HTTPService from the
		// recorded intent and runs create and onStartCommand itself, with flags 0 and start id 1.
		service = Robolectric.buildService(HTTPService.class, shadowOf(server).getNextStartedService()).create()
				.startCommand(0, 1);
		// A request sent before the server listens would be refused, so the test first polls with
		// plain connects.
		waitFor(() -> answers(port));
		return server;
	}

	private static boolean answers(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** One request on its own connection; gives the status line's code and the body. */
	private String[] request(String method, String path, String password, String headers, String body)
			throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		// A 10-second read timeout makes a server that never answers fail this call with an
		// exception instead of hanging the test.
		socket.setSoTimeout(10000);
		// NO_WRAP keeps the Base64 text free of a line break, which would end the header early;
		// with "secret" this is the credential of the configured account.
		String auth = Base64.encodeToString(("user:" + password).getBytes("UTF-8"), Base64.NO_WRAP);
		byte[] content = body.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		// Connection: close makes the server end the connection after its response, which lets the
		// read loop below stop at end of stream; Content-Length is sent even when it is 0.
		out.write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nAuthorization: Basic " + auth + "\r\n" + headers
				+ "Content-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.flush();
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			response.write(buffer, 0, n);
		}
		socket.close();
		String text = response.toString("UTF-8");
		// "HTTP/1.1 " is nine characters long, so characters 9 to 11 are the status code, for
		// example 207 from a line that begins HTTP/1.1 207. The body is everything after the first
		// blank line.
		return new String[] { text.substring(9, 12), text.substring(text.indexOf("\r\n\r\n") + 4) };
	}

	@Test
	public void aClientListsUploadsAndReadsUntilTheServerStops() throws Exception {
		WebdavServer screen = startServer();
		// Depth 1 asks for the root and its direct children; hello.txt was written with five
		// bytes, hence a content length of 5.
		String[] list = request("PROPFIND", "/", "secret", "Depth: 1\r\n", "");
		assertEquals("207", list[0]);
		assertTrue(list[1], list[1].contains("<D:href>/hello.txt</D:href>") && list[1].contains("<D:getcontentlength>5<"));
		assertEquals("401", request("PROPFIND", "/", "wrong", "Depth: 1\r\n", "")[0]);

		// 201 marks a newly created file; the GET that follows must return the uploaded bytes.
		assertEquals("201", request("PUT", "/new.txt", "secret", "", "uploaded")[0]);
		assertEquals("uploaded", request("GET", "/new.txt", "secret", "", "")[1]);

		screen.findViewById(R.id.btnStartStop).performClick();
		assertTrue(screen.isFinishing());
		// Pressing the button finishes the screen and asks for HTTPService to stop. Robolectric
		// only records that request, so destroy is called here, and the test then waits until the
		// port refuses connections.
		assertEquals(HTTPService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		waitFor(() -> !answers(port));
	}

	@Test
	public void theBrowsersContextMenuSetsTheServersRootFolder() throws Exception {
		new File(storage, "Shared").mkdir();
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		// Choosing this context item on the Shared row stores that folder's full path as the
		// server's folder setting.
		chooseContextItem(row(list(browser), "Shared"), text(R.string.cxtMenu_set_root_wd_server));
		assertEquals(new File(storage, "Shared").getPath(), SettingController.getWebdavFolderSetting(browser));
	}

	@Test
	public void withoutTheLicenceTheButtonShowsThePurchaseDialog() throws Exception {
		configure(false);
		ApplicationSetting settings = Robolectric.setupActivity(ApplicationSetting.class);
		pressServerButton(settings);
		// Without the licence no server screen is started; a dialog is shown instead.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
