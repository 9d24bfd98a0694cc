/*
 * Pairs two public FileInfo lists, listDir and listFile, which start empty, not null, and which
 * callers fill and read directly.
 */
package jp.co.velbemex.android.filemanager.data;

import java.util.ArrayList;
import java.util.List;

/***
 *  ＃＃クラス名：DirectoryContents
 *  ●概略：カレントディレクトリのディレクトリファイルリスト、ファイルファイルリストを保持するクラス。
 */

public class DirectoryContents
{
	public List<FileInfo> listDir  = new ArrayList<FileInfo>();
	public List<FileInfo> listFile = new ArrayList<FileInfo>();
}
