package jp.co.velbemex.android.filemanager.saf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StorageListTest extends AppTestBase {

	private static List<String> devices(DefaultBrowser browser) {
		chooseOption(browser, Def.OPTION_MENU_DEVICESELECT);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			names.add(items.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The picker as the host shows it: the user picks the tree and it is handed back. */
	static void pick(Activity activity, Uri tree) {
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
		waitFor(() -> true);
	}

	@Test
	public void anAttachedUsbMemoryIsListedOpenedAfterItsGuidanceAndKeptForTheNextStart() throws Exception {
		write(new File(storage, "Docs/a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		assertEquals(Arrays.asList(text(R.string.cxtMenu_easy_mode_inner)), devices(browser));
		ShadowDialog.getLatestDialog().dismiss();

		File usb = new File(storage.getParentFile(), "usb");
		deleteAll(usb);
		write(new File(usb, "photo.jpg"), "p");
		Uri tree = UsbVolume.attach(usb);
		List<String> devices = devices(browser);
		assertEquals(2, devices.size());
		chooseMenuItem(devices.get(1));
		AlertDialog guidance = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.title_guid), shadowOf(guidance).getTitle().toString());
		assertEquals("file:///android_asset/permission/permission.html", shadowOf(webView(guidance.getWindow().getDecorView())).getLastLoadedUrl());
		guidance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		pick(browser, tree);
		assertEquals(Arrays.asList("photo.jpg"), rows(list(browser)));

		DefaultBrowser again = open(DefaultBrowser.class, null);
		chooseMenuItem(devices(again).get(1));
		assertEquals(null, shadowOf(again).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("photo.jpg"), rows(list(again)));
	}
}
