/*
 * Drives CUIActivity, the console opened from the browser's display menu. Commands are typed into
 * its input box and sent with the GO editor action. The test waits until the input is enabled
 * again and reads the printed rows straight from OutPutView's buffer. The tests cover cd, ls, pwd,
 * echo, clear, errors and unknown commands, a very long command, suggestions, cancelling with
 * back, exit, and returning to the browser in the console's folder.
 */
package jp.co.velbemex.android.filemanager.cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric runs this class with native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleTest extends AppTestBase {

	/** Opens the console from the browser's display menu, at the browser's folder. */
	static CUIActivity openConsole() {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_CHANGEDISPLAY_ID);
		chooseMenuItem(text(R.string.cxtMenu_cui_mode));
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(CUIActivity.class.getName(), intent.getComponent().getClassName());
		// The console is built from the intent the browser recorded, so it starts at the browser's
		// folder.
		return Robolectric.buildActivity(CUIActivity.class, intent).setup().get();
	}

	/** Types the command into the input box, sends it, and waits for the next prompt. */
	static void type(CUIActivity console, String command) {
		EditText input = console.findViewById(R.id.inputBox);
		input.setText(command);
		// GO is the action that sends the command. The input is enabled again when the next prompt
		// is ready, which is what the wait relies on.
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> input.isEnabled());
	}

	/** The rows the output view holds. */
	@SuppressWarnings("unchecked")
	static List<String> output(CUIActivity console) throws Exception {
		// The buffer is the private textBufferList of the first child of verticalLayout. The
		// returned list is that same object, so it reflects later output as well.
		OutPutView view = (OutPutView) ((LinearLayout) console.findViewById(R.id.verticalLayout)).getChildAt(0);
		Field rows = OutPutView.class.getDeclaredField("textBufferList");
		rows.setAccessible(true);
		return (List<String>) rows.get(view);
	}

	@Test
	public void cdThenLsListsThatFolderAndTheBrowserReturnsThere() throws Exception {
		write(new File(storage, "Docs/one.txt"), "1");
		write(new File(storage, "Docs/two.txt"), "2");
		CUIActivity console = openConsole();
		type(console, "cd Docs");
		type(console, "ls");
		String text = String.join("\n", output(console));
		assertTrue(text, text.contains("one.txt") && text.contains("two.txt"));
		type(console, "pwd");
		String path = new File(storage, "Docs").getCanonicalPath();
		// Joining rows with no separator must end in the echoed "$ pwd", the canonical Docs path
		// and the next prompt "$ ", each a separate row.
		assertTrue(String.join("", output(console)).endsWith("$ pwd" + path + "$ "));

		chooseOption(console, Def.OPTION_MENU_CHANGEDISPLAY_ID);
		chooseMenuItem(text(R.string.cxtMenu_list_displaying));
		// Choosing list display from the console starts DefaultBrowser at the console's folder,
		// Docs.
		Intent back = shadowOf(console).getNextStartedActivity();
		assertEquals(Arrays.asList("one.txt", "two.txt"), rows(list(open(DefaultBrowser.class, back))));
	}

	@Test
	public void programsPrintTheirOutputAndErrorsAndCdMovesAround() throws Exception {
		write(new File(storage, "Docs/one.txt"), "1");
		write(new File(storage, "top.txt"), "t");
		CUIActivity console = openConsole();
		type(console, "echo hello world");
		assertTrue(output(console).contains("hello world"));
		type(console, "ls missing");
		assertTrue(String.join("\n", output(console)).contains("No such file or directory"));
		type(console, "frobnicate now");
		// An unknown command prints its own name, a colon, then the not-found message.
		assertTrue(output(console).contains("frobnicate: " + text(R.string.msg_command_not_found)));

		type(console, "cd Docs");
		type(console, "cd ..");
		type(console, "ls");
		assertTrue(output(console).contains("top.txt"));
		// "cd -" returns to the previous folder, Docs, and clear empties the output, so top.txt
		// from the earlier listing must be gone.
		type(console, "cd -");
		type(console, "clear");
		type(console, "ls");
		assertTrue(output(console).contains("one.txt"));
		assertTrue(!output(console).contains("top.txt"));

		StringBuilder missing = new StringBuilder("cat");
		// This builds "cat" with 2400 " x" arguments, about 4800 characters, and cat must still
		// report the missing x.
		for (int i = 0; i < 2400; i++) {
			missing.append(" x");
		}
		type(console, missing.toString());
		assertTrue(String.join("", output(console)).contains("cat: x: No such file or directory"));

		// Docs is deleted while the console sits in it. The row before the last then holds ls's
		// not-found message.
		deleteAll(new File(storage, "Docs"));
		type(console, "ls");
		List<String> rows = output(console);
		assertEquals("ls: " + text(R.string.msg_command_not_found), rows.get(rows.size() - 2));
	}

	@Test
	public void suggestionsBackAndExit() throws Exception {
		CUIActivity console = openConsole();
		EditText input = console.findViewById(R.id.inputBox);
		input.setText("ec");
		// The condition holds at once; the wait only lets queued work run before the suggestion
		// grid is checked.
		waitFor(() -> true);
		assertEquals(View.VISIBLE, console.findViewById(R.id.sugestion_grid_border).getVisibility());
		GridView suggestions = console.findViewById(R.id.sugestion_grid);
		assertEquals("echo", suggestions.getAdapter().getItem(0).toString());

		// sleep 30 is sent, and back is pressed 300 ms later.
		input.setText("sleep 30");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		long started = System.currentTimeMillis();
		Thread.sleep(300);
		back(console);
		waitFor(() -> input.isEnabled());
		// Back ends the sleep early: the input returns well under 10 seconds, and sleep is not
		// reported as an unknown command.
		assertTrue(System.currentTimeMillis() - started < 10000);
		assertTrue(!String.join("\n", output(console)).contains(text(R.string.msg_command_not_found)));
		type(console, "exit");
		assertTrue(console.isFinishing());
	}
}
