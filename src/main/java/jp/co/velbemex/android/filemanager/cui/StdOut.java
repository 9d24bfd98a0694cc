/*
 * Line, plain text and error output calls for a console destination.
 */
package jp.co.velbemex.android.filemanager.cui;

public interface StdOut {
    void writeln(String str);

    void write(String str);

    void printError(String str);
}
