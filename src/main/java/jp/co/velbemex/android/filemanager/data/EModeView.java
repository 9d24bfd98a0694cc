package jp.co.velbemex.android.filemanager.data;

/***
 *  ＃＃クラス名：EModeView
 *  ●概略：ＦＥ画面のモード、各画面の状態値をステータス値として内部保持させるクラス。
 *  <p>･LIST                 //リスト表示
 *  <p>･GRID
 *  <p>･THUMB_LEFT
 *  <p>･THUMB_RIGHT
 */

public enum EModeView
{
    /**
     * The class comment lists only four modes. The enum itself has eight.
     */
    LIST,
    GRID,
    SMALL_LIST,
    CUI,
    THUMB_LEFT,
    THUMB_RIGHT,
    GRID_EASY,
    GRID_EASY_SINGLE
}
