/*
 * Collects the app's shared constants: integer ids for menus, dialogs, request and result codes,
 * view kinds, sorts and copy states, string keys for settings and intent extras, and storage
 * paths. Most members are compile-time constants, which the compiler copies into every class that
 * uses them, so a changed value takes effect only in classes compiled again. A few path fields are
 * built during class initialization from getSdcardPath or File.separator, in declaration order,
 * and several plain static Strings are not final and can be reassigned at runtime. Reading a
 * compile-time constant does not initialize Def; reading any other field does, and that calls
 * Environment.
 */
package jp.co.velbemex.android.filemanager.data;

import android.os.Environment;

import java.io.File;

public class Def
{
    public static final String TAG_WEBDAV                = "[Webdav_Function]";
    public static final String WD_ACC_USER_KEY           = "WD_ACC_USER";
    public static final String WD_ACC_PASS_KEY           = "WD_ACC_PASS";
    public static final String WD_ACC_PORT_KEY           = "WD_ACC_PORT";
    public static final String WD_ACC_FOLDER_KEY         = "WD_ACC_FOLDER";

    //既定のマルチセレクトモード表示
    public static final int VIEW_KIND_LIST       = 3;
    /**
     * View kinds use 1 to 6 with no repeats: THUMB_LEFT 1, THUMB_RIGHT 2 and LIST 3 here, and GRID
     * 4, SMALL_LIST 5 and CUI 6 further down, so a new kind needs a value outside that set.
     */
    public static final int VIEW_KIND_THUMB_LEFT  = 1;
    public static final int VIEW_KIND_THUMB_RIGHT = 2;

    /**
     * Resolves to LIST, so it is 3; being a constant expression, it is inlined into callers like
     * the others.
     */
    public static final int VIEW_KIND_DEFUALT   = Def.VIEW_KIND_LIST;

    // 表示種別保存用キー
    public static final String KEY_VIEW_KIND = "view_kind";
    public static final String KEY_THUMB_VIEW_KIND = "thumb_view_kind";

    //ファイル名表示最大
    public static final int MAX_NAME_LENGTH               = 254;
    //シェルコマンドエラー
    public static final int FAIL_TASK_RST             = -1;
    /**
     * OLD_PATH_FE_STORE_DATA and DEFAULT_ROOT_WEBDAV repeat this same literal instead of referring
     * to this field, so changing one of them leaves the others as they are.
     */
    public static final String OLD_SDCARD_PATH       = "/sdcard";
    //ベース機能
    // OperationTypes Id.
    public static final int ARR_OP_COPY               = 0;
    /**
     * Operation ids run from 0 to 16 without gaps, one for each OPERATION_ string from copy to
     * recycle_bin.
     */
    public static final int ARR_OP_CUT                = 1;
    public static final int ARR_OP_DELETE             = 2;
    public static final int ARR_OP_BACK_TWO           = 3;
    public static final int ARR_OP_NEW_FOLDER         = 4;
    public static final int ARR_OP_HOME               = 5;
    public static final int ARR_OP_PASTE              = 6;
    public static final int ARR_OP_PROPERTY           = 7;
    public static final int ARR_OP_RENAME             = 8;
    public static final int ARR_OP_SORT               = 9;
    public static final int ARR_OP_SELECT_BOTTOM_FILE = 10;
    public static final int ARR_OP_SELECT_TOP_FILE    = 11;
    public static final int ARR_OP_COPY_PATH          = 12;
    public static final int ARR_OP_SHARE              = 13;
    public static final int ARR_OP_ADD_BOOKMARK       = 14;
    public static final int ARR_OP_VIEW_BOOKMARK      = 15;
    public static final int ARR_OP_RECYCLE_BIN        = 16;

    /**
     * These strings follow the ARR_OP_ ids above in the same order, e.g. ARR_OP_SHARE 13 and
     * "share" are both the fourteenth entry.
     */
    public static final String OPERATION_COPY             = "copy";
    public static final String OPERATION_CUT              = "cut";
    public static final String OPERATION_DELETE           = "delete";
    public static final String OPERATION_BACK_TWO         = "back_two";
    public static final String OPERATION_NEW_FOLDER       = "new_folder";
    public static final String OPERATION_HOME             = "home";
    public static final String OPERATION_PASTE            = "paste";
    public static final String OPERATION_PROPERTY         = "property";
    public static final String OPERATION_RENAME           = "rename";
    public static final String OPERATION_SORT             = "sort";
    public static final String OPERATION_SELECT_BOTTOM_FILE = "select_bottom_file";
    public static final String OPERATION_SELECT_TOP_FILE  = "select_top_file";
    public static final String OPERATION_COPY_PATH        = "copy_path";
    public static final String OPERATION_SHARE            = "share";
    public static final String OPERATION_ADD_BOOKMARK     = "add_bookmark";
    public static final String OPERATION_VIEW_BOOKMARK    = "view_bookmark";
    public static final String OPERATION_RECYCLE_BIN      = "recycle_bin";
    /**
     * Open, result and cancel have no ARR_OP_ id, so a mapping from those ids reaches only the 17
     * strings above.
     */
    public static final String OPERATION_OPEN             = "open";
    public static final String OPERATION_RESULT           = "result";
    public static final String OPERATION_CANCEL           = "cancel";

    /**
     * The twenty OPTION_MENU_ ids take 1 to 10 and 101 to 106, with clear, default, finish and
     * none apart at 110011, 9009, 9999 and 200, so no two share a value and one switch can tell
     * them all apart.
     */
    public static final int OPTION_MENU_CHANGEDISPLAY_ID  = 1; // 表示切替（マルチセレクト用）
    public static final int OPTION_MENU_SORT_ID           = 2; // 並べ替え（マルチセレクト用）
    public static final int OPTION_MENU_MULTI_SELECT_ID   = 3; // マルチ選択（マルチセレクト用）
    public static final int OPTION_MENU_SELECT_ALL_ID     = 4; // 全選択（マルチセレクト用）
    public static final int OPTION_MENU_CHANGE_FOLDER_ID  = 5; // フォルダを移動（マルチセレクト用）
    public static final int OPTION_MENU_OTHER_ID          = 6; // その他機能（マルチセレクト用）
    public static final int OPTION_MENU_CANCEL_ID         = 7; // キャンセル（マルチセレクト用）
    public static final int OPTION_MENU_EASY_COPY_ID      = 8; // EASYコピー
    public static final int OPTION_MENU_DIFF_COPY_ID      = 9; // 差分コピー
    public static final int OPTION_MENU_DEVICESELECT      = 10; // デバイス選択
    public static final int OPTION_MENU_BOOKMARK_ID       = 106; // ブックマーク
    public static final int OPTION_MENU_CLEAR_ID          = 110011; // クリア（マルチセレクト用）
    public static final int OPTION_MENU_FINISH            = 9999;
    public static final int OPTION_MENU_DEFAULT           = 9009;

    public static final int OPTION_MENU_COPY_ID           = 101; // コピー（単一選択時）
    public static final int OPTION_MENU_CUT_ID            = 102; // 切取（単一選択時）
    public static final int OPTION_MENU_DELETE_ID         = 103; // 削除（単一選択時）
    public static final int OPTION_MENU_PASTE_ID          = 104; // 貼り付け（単一選択時）
    public static final int OPTION_MENU_DESELECT_ID       = 105; // 選択解除（単一選択時）
    public static final int OPTION_MENU_NONE              = 200;

    //その他の機能メニュー
    //EASYコピー
    public static final int MENU_EASY_COPY_INNER = 500;
    public static final int MENU_EASY_COPY_SD = 501;
    public static final int MENU_DIFF_COPY_PROFILE = 502;
    //デバイス選択メニュー
    public static final int MENU_DEVICESELECT_BASE = 8000;

    public static final String AND_XML_INVALID                   = "54adf65hjuelkl5314783jhfoywlocj";
    /**
     * DIRSEPCHAR and SLASH are fixed to '/', while the path fields below use File.separator, which
     * comes from the platform; on Android both give '/'.
     */
    public static final char DIRSEPCHAR = '/';

    public static final String SLASH = "/";
    /**
     * COLON carries a trailing space, so a label and value joined with it read e.g. "Size: 10"
     * without adding SPACE.
     */
    public static final String COLON = ": ";
    public static final String SPACE = " ";
    public static final String NEWLINE = "\n";

    //ファイルコピークラスのフラグ
    //コピーモード：内部
    public static final int REQ_COPY_MODE_INNER = 0;
    //コピーモード：SDフラッシュ
    public static final int REQ_COPY_MODE_SD = 1;

    //差分コピープロファイルステータス
    //プロファイル選択
    public static final int DIFF_COPY_STATUS_SEL_PROFILE  = 1;
    //ソース
    public static final int DIFF_COPY_STATUS_SRC_SEL = 3;
    /**
     * In numeric order the diff-copy states run NEW_PROFILE 0, SEL_PROFILE 1, SRC_DEV 2, SRC_SEL
     * 3, DST_DEV 4, COPY 5 and COPY_END 6; the declaration order differs, so go by the values
     * rather than the layout.
     */
    public static final int DIFF_COPY_STATUS_SRC_DEV = 2;
    //デスト
    public static final int DIFF_COPY_STATUS_DST_DEV = 4;
    //コピー中
    public static final int DIFF_COPY_STATUS_COPY = 5;

    public static final int DIFF_COPY_STATUS_COPY_END = 6;

    //EASYコピーステータス
    //ソース
    public static final int EASY_COPY_STATUS_SRC_DEV = 0;

    //デバイス選択(dummy)
    public static final int EASY_COPY_STATUS_DST_DEV = 2;
    //ソース選択(dummy)
    public static final int EASY_COPY_STATUS_SRC_SEL = 1;
    //ターゲット選択(dummy)
    public static final int EASY_COPY_STATUS_DST_SEL = 3;
    //コピー中
    public static final int EASY_COPY_STATUS_COPY = 4;

    //EASYコピー開始(dummy)
    public static final int EASY_COPY_STATUS_COPY_END = 5;

    //EASYコピー未選択(dummy)
    public static final int EASY_COPY_STATUS_AUTO = -1;

    //1回目に実行
    public static final int DIFF_COPY_STATUS_NEW_PROFILE = 0;

    //起動画面の切り替え
    public static final int SCREEN_DEFAULT = 0;
    public static final int SCREEN_SEARCH_RESULT = 1;
    public static final int SCREEN_BOOKMARK = 2;
    public static final int SCREEN_RECYCLE_BIN = 3;
    public static final String PATH_ROOT = "/";
    /**
     * Built once during class initialization from getSdcardPath plus File.separator and ".FE",
     * e.g. "/storage/emulated/0/.FE" when external storage is at /storage/emulated/0; it yields
     * the same string as FE_FOLDER_PATH, and since it is not a constant expression, reading it
     * initializes Def.
     */
    public static final String PATH_FE_STORE_DATA = getSdcardPath() + File.separator+".FE";
    /**
     * Uses the literal legacy root instead of getSdcardPath, so on Android it is "/sdcard/.FE"
     * whatever the device reports for external storage.
     */
    public static final String OLD_PATH_FE_STORE_DATA = "/sdcard" + File.separator+".FE";
    /**
     * Needs PATH_FE_STORE_DATA to be set first; static fields initialize from top to bottom, so
     * moving this line above that one would build "null/.gestures".
     */
    public static final String PATH_GESTURE_STORE = PATH_FE_STORE_DATA + File.separator+".gestures";
    /** フリックの設定値保存用キー */
    public static final String KEY_SENSITIVITY_SAVED_VALUE = "key_sensitivity_saved_value";
    /** フリック方向の角度と番号 */
    public static final int FLICK_LEFT_DIRECTION_DEGREE = 0;
    /**
     * Each direction number equals its degree divided by 45, e.g. 225 / 45 = 5 for RIGHT_LOWER;
     * numbers 0 to 7 go round the circle in 45-degree steps, and CIRCLE takes 8, the first value
     * after them.
     */
    public static final int FLICK_LEFT_UPER_DIRECTION_DEGREE = 45;
    public static final int FLICK_UPER_DIRECTION_DEGREE = 90;
    public static final int FLICK_UPER_RIGHT_DIRECTION_DEGREE = 135;
    public static final int FLICK_RIGHT_DIRECTION_DEGREE = 180;
    public static final int FLICK_RIGHT_LOWER_DIRECTION_DEGREE = 225;
    public static final int FLICK_LOWER_DIRECTION_DEGREE = 270;
    public static final int FLICK_LOWER_RIGHT_DIRECTION_DEGREE = 315;
    public static final int FLICK_LEFT_DIRECTION_NUM = 0;
    public static final int FLICK_LEFT_UPER_DIRECTION_NUM = 1;
    public static final int FLICK_UPER_DIRECTION_NUM = 2;
    public static final int FLICK_UPER_RIGHT_DIRECTION_NUM = 3;
    public static final int FLICK_RIGHT_DIRECTION_NUM = 4;
    public static final int FLICK_RIGHT_LOWER_DIRECTION_NUM = 5;
    public static final int FLICK_LOWER_DIRECTION_NUM = 6;
    public static final int FLICK_LOWER_RIGHT_DIRECTION_NUM = 7;
    public static final int FLICK_CIRCLE_NUM = 8;
    public static final String GESTURE_FILE_NAME = ".gesture_file";
    /**
     * These sixteen gesture strings do not follow the OPERATION_ spellings (gesture_backtwo
     * against back_two, gesture_select_topfile against select_top_file), so a gesture key cannot
     * be built by prefixing an operation string; forward and back have no operation, and rename,
     * copy_path and recycle_bin have no gesture.
     */
    public static final String GESTURE_SELECT_TOPFILE = "gesture_select_topfile";
    public static final String GESTURE_SELECT_BOTTOMFILE = "gesture_select_bottomfile";
    public static final String GESTURE_COPY = "gesture_copy";
    public static final String GESTURE_CUT = "gesture_cut";
    public static final String GESTURE_PASTE = "gesture_paste";
    public static final String GESTURE_DELETE = "gesture_delete";
    public static final String GESTURE_BACKTWO = "gesture_backtwo";
    public static final String GESTURE_FORWARD = "gesture_forward";
    public static final String GESTURE_NEW_FOLDER = "gesture_new_folder";
    public static final String GESTURE_BACK = "gesture_back";
    public static final String GESTURE_SORT = "gesture_sort";
    public static final String GESTURE_PROPERTY = "gesture_property";
    public static final String GESTURE_HOME = "gesture_home";
    public static final String GESTURE_SHARE = "gesture_share";
    public static final String GESTURE_VIEW_BOOKMARK = "gesture_view_bookmark";
    public static final String GESTURE_ADD_BOOKMARK = "gesture_add_bookmark";

    /**
     * The two search actions share one prefix and differ only in the DETAIL or BASIC suffix, so
     * each must be matched in full.
     */
    public static final String ACTION_SEARCH_DETAIL = "jp.co.velbemex.android.filemanager.SearchResult.DETAIL";
    public static final String ACTION_SEARCH_BASIC = "jp.co.velbemex.android.filemanager.SearchResult.BASIC";
    /**
     * CHAR_DOLLAR and the four DEFAULT_*_WEBDAV strings are not final, so any code can reassign
     * them at runtime and every later reader sees the new value; they are also not inlined into
     * other classes.
     */
    public static String CHAR_DOLLAR = "$";
    public static String DEFAULT_ROOT_WEBDAV = "/sdcard";
    public static String DEFAULT_PORT_WEBDAV = "9800";
    public static String DEFAULT_USER_WEBDAV = "admin";
    public static String DEFAULT_PASS_WEBDAV = "admin";


    /**
     * Asks Environment for the external storage directory on each call and returns its absolute
     * path; the path fields of Def keep the result from class initialization, while this method
     * reads it afresh every time.
     */
    public static String getSdcardPath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }


    public static final String BOOKMARK_FILE_NAME = ".bookmark.xml";
    public static final String FE_GESTURE_FOLDER = ".gestures";
    public static final String FE_FOLDER = ".FE";
    /**
     * Gives the same value as PATH_FE_STORE_DATA; FE_FOLDER is a compile-time constant, so its
     * position relative to this line does not matter.
     */
    public static final String FE_FOLDER_PATH = Def.getSdcardPath() + File.separator + Def.FE_FOLDER;
    public static final String RECYCLE_BIN_FILE_NAME = ".recyclebin.xml";
    public static final String RECYCLE_BIN_FOLDER_NAME = ".recyclebin";
    /**
     * Works only because FE_FOLDER_PATH is declared just above and is therefore already set; the
     * result is that folder plus File.separator and ".recyclebin".
     */
    public static final String RECYCLE_BIN_FOLDER = Def.FE_FOLDER_PATH + File.separator + Def.RECYCLE_BIN_FOLDER_NAME;
    public static final String KEY_RECYCLE_BIN_CHECK_SIZE = "recycle_setting_at_size";
    public static final String KEY_RECYCLE_BIN_CHECK_PERIOD = "recycle_setting_at_period";
    public static final String KEY_RECYCLE_BIN_PERIOD_VALUE = "recycle_setting_period";
    public static final int RECYCLE_BIN_DEFAULT_SIZE_VALUE = 100;
    public static final int RECYCLE_BIN_DEFAULT_SIZE_UNIT = 1;
    public static final String KEY_RECYCLE_BIN_SIZE_SAVED_VALUE = "recycle_bin_size_saved_value";
    public static final String KEY_RECYCLE_BIN_SIZE_UNIT_SAVED_VALUE = "recycle_bin_size_unit_saved_value";
    public static final String KEY_RECYCLE_BIN_LAST_TIME_EMPTY = "recycle_bin_last_time_empty";
    /**
     * Also not final, so it can be reassigned at runtime like the WebDAV defaults.
     */
    public static String DOT = "・";

    //オプションメニュー（ベース機能）
    public static final int MENU_ROOT            = 1;
    /**
     * From MENU_ROOT to MENU_SET_HOME_PATH the base menu ids take each value from 1 to 17 exactly
     * once, though they are declared out of order with the SORT_ constants mixed in.
     */
    public static final int MENU_ADD_BOOKMARK    = 9;
    public static final int MENU_VIEW_BOOKMARK   = 10;
    public static final int MENU_CHANGE_FOLDER   = 12;
    public static final int MENU_VIEW_RECYCLE_BIN   = 11;
    public static final int MENU_NEW_FOLDER      = 8;
    /**
     * Even sort values are ascending and odd ones descending, and value / 2 gives the key (0 name,
     * 1 size, 2 date), e.g. SORT_SIZE_DSC 3 gives key 1, descending; SORT_NONE at -1 lies outside
     * that range.
     */
    public static final int SORT_NONE            = -1;
    public static final int SORT_NAME_ASC        = 0;
    public static final int SORT_NAME_DSC        = 1;
    public static final int SORT_SIZE_ASC        = 2;
    public static final int SORT_SIZE_DSC        = 3;
    public static final int SORT_DATE_ASC        = 4;
    public static final int SORT_DATE_DSC        = 5;
    public static final int MENU_COPY            = 2;
    public static final int MENU_CUT             = 3;
    public static final int MENU_PASTE           = 4;
    public static final int MENU_DELETE         = 5;
    public static final int MENU_RENAME          = 6;
    public static final int MENU_PROPERTY        = 7;
    public static final int MENU_COPY_PATH       = 13;
    public static final int MENU_SHARE           = 14;
    public static final int MENU_HOME            = 15;
    public static final int MENU_SET_ROOT_WD_SERVERR     = 16;
    public static final int MENU_SET_HOME_PATH     = 17;
    /**
     * The display and later menu ids use 112 to 128 with 121 unused, clear of the base ids 1 to
     * 17.
     */
    public static final int MENU_LIST_DISPLAYING   = 112;
    public static final int MENU_ICON_DISPLAYING   = 113;
    public static final int MENU_CUI_MODE          = 114;
    public static final int MENU_THUMB_MODE        = 115;
    public static final int MENU_CREATE_NEW_FOLDER = 116;
    public static final int MENU_SEARCH_NAME       = 117;
    public static final int MENU_SEARCH_DETAIL     = 118;
    public static final int MENU_APP_SETTING       = 119;
    public static final int MENU_CHANGE_THUMB_STRUCTURE       = 120;
    public static final int MENU_CHANGE_THUMB_STRUCTURE_LEFT  = 122;
    public static final int MENU_CHANGE_THUMB_STRUCTURE_RIGHT = 123;
    public static final int MENU_APP_INFORMATION   = 124;
    public static final int MENU_HELP              = 125;
    public static final int MENU_EASY_MODE         = 126;
    public static final int MENU_DIFF_MODE         = 127;
    public static final int MENU_UNREGIST_DEVICE   = 128;
    public static final int MENU_BROWSE_SCREEN_MODE = 1040;
    // フォルダ切替メニュー
    public static final int MENU_CHANGE_FOLDER_DEFAULT = 200;
    public static final int MENU_CHANGE_FOLDER_MUSIC   = 201;
    public static final int MENU_CHANGE_FOLDER_MOVIE   = 202;
    public static final int MENU_CHANGE_FOLDER_PICTURE = 203;
    // 表示するメディア種別
    public static final int SHOW_MEDIA_TYPE_ALL     = 0;
    /**
     * Apart from ALL, the media types are distinct powers of two (1, 2, 4, 8, 256), so they can be
     * ORed and tested bit by bit, e.g. MUSIC | PICTURE = 5; ALL is 0 and sets no bit, so only ==
     * can detect it.
     */
    public static final int SHOW_MEDIA_TYPE_MUSIC   = 1;
    public static final int SHOW_MEDIA_TYPE_MOVIE   = 2;
    public static final int SHOW_MEDIA_TYPE_PICTURE = 4;
    public static final int SHOW_MEDIA_TYPE_FILE    = 8;
    public static final int SHOW_MEDIA_TYPE_FOLDER  = 256;
    public static final int MENU_RECYCLEBIN_DELETE  = 400;
    public static final int MENU_RECYCLEBIN_RESTORE  = 401;
    public static final int MENU_RECYCLEBIN_EMPTY = 402;
    public static final String KEY_HOME_PATH_SETTING = "KEY_HOME_PATH_SETTING";
    /**
     * Extra names are matched as exact strings between the code that puts them into an Intent and
     * the code that reads them; unlike the action strings they carry no package prefix.
     */
    public static final String EXTRA_BROWSER_TO = "browser_to";
    public static final String EXTRA_COPY_MODE = "copy_mode";
    public static final String EXTRA_COPY_SRC_DEV = "copy_src_dev";
    public static final String EXTRA_COPY_ITEMS = "copy_item";
    public static final String EXTRA_MOVE_ITEMS = "move_item";
    public static final String EXTRA_SCRIPT_FILE = "script_file";
    public static final String EXTRA_DIFF_COPY_INDEX = "diff_copy_index";
    public static final String EXTRA_GO_HOME = "go_home";
    /**
     * Continues the request codes 1 to 4 declared further down, so together with 100100 and
     * REQUEST_CODE_FLICK every request code in this class is distinct.
     */
    public static final int REQ_CODE_DIFF_COPY = 5;
    // 詳細検索
    public static final String EXTRA_SEARCH_FOLDER = "search_folder";
    public static final String EXTRA_SEARCH_KEY_WORD = "search_key_word";
    public static final String EXTRA_SEARCH_MATCH_CASE = "search_match_case";
    public static final String EXTRA_SEARCH_MIME_TYPE = "search_mime_type";
    public static final String EXTRA_SEARCH_SUB = "search_sub";
    public static final String EXTRA_MODE_VIEW = "MODE_VIEW";
    public static final String EXTRA_FILE_TYPE = "file_type";
    // ファイル種別
    public static final int FILE_TYPE_SDCARD  = 1;
    public static final int FILE_TYPE_WEB_DAV = 2;

    /**
     * SHOW_DLG_ ids 1001 to 1004 and 1007 differ from every DIALOG_ id below.
     */
    public static final int SHOW_DLG_CONFIRM_FREE_VERSION    = 1001;
    public static final int SHOW_DLG_AGREEMENT               = 1002;
    public static final int SHOW_DLG_AUTO_EASY_COPY               = 1003;
    public static final int SHOW_DLG_TUTORIAL               = 1004;
    public static final int SHOW_DLG_PROFILEALART               = 1007;

    // ダイアログ定義
    public static final int DIALOG_NEW_FOLDER   = 1;
    /**
     * The DIALOG_ ids are all distinct: 1 to 8, 10 to 20, then 99, 101 (0x65), 1212 and 10110,
     * with 9 unused.
     */
    public static final int DIALOG_DELETE       = 2;
    public static final int DIALOG_RENAME       = 3;
    public static final int DIALOG_LOGIN        = 4;
    public static final int DIALOG_REPLACE_CONFIRM  = 5;
    public static final int DIALOG_INSTALL_CONFIRM  = 6;
    public static final int DIALOG_SORT_CHOICE  = 7;
    public static final int DIALOG_BASIC_SEARCH = 8;
    public static final int DIALOG_SEARCH_DETAIL    = 10;

    public static final int DIALOG_EXTRACT_CONFIRM  = 11;
    public static final int DIALOG_RENAME_BOOKMARK  = 12;
    public static final int DIALOG_RECYCLE_BIN_SIZE_SETTING  = 13;
    public static final int DIALOG_RECYCLE_BIN_EMPTY_CONFIRM  = 14;
    public static final int DIALOG_SELECT_DEVICE = 15;
    public static final int DIALOG_EASYCOPY_RESULT = 19;
    public static final int DIALOG_NEW_DIFFCOPY_PROFILE = 16;
    public static final int DIALOG_SEL_DIFFCOPY_PROFILE = 17;
    public static final int DIALOG_DELETE_PROFILE = 20;
    public static final int DIALOG_FLICK = 1212;
    public static final int DIALOG_UNMOUNT = 18;
    public static final int DIALOG_APP_FINISH = 99;
    public static final int DIALOG_NEW_GES = 0x65;
    public static final int DIALOG_DELETE_GES = 10110;
    /**
     * In decimal these are 2114 and 2113, clear of the RESULT_ codes 1 to 4 below.
     */
    public static final int REQUEST_CODE_FLICK = 0x842;
    public static final int RESULT_FLICK = 0x841;
    // ブックマーク用定義
    public static final int MENU_BOOKMARK_DELETE = 0x12C;
    /**
     * 0x12C and 0x12D are 300 and 301, between the folder menu ids 200 to 203 and the recycle bin
     * ids 400 to 402.
     */
    public static final int MENU_BOOKMARK_RENAME = 0x12D;
    // コマンド要求（リクエストコード）
    public static final int REQ_CODE_SEARCH    = 1;
    public static final int REQ_CODE_BOOKMARK  = 2;
    public static final int REQ_CODE_RECYCLE_BIN  = 3;
    public static final int REQ_CODE_EASY_COPY = 4;
    // コマンド要求（リクエストコード）
    public static final int REQ_CODE_BROWSE_FILE_SCRIPT = 100100;
    // リザルトコード定義
    public static final int RESULT_OK               = 2;
    /**
     * Here RESULT_OK is 2 and RESULT_CANCELED is 1, whereas android.app.Activity defines them as
     * -1 and 0, so a result must be compared with the constant from the same class that set it.
     */
    public static final int RESULT_CANCELED         = 1;
    public static final int RESULT_FAIL             = 3;
    public static final int RESULT_SDCARD_ERROR     = 4;
    // 新規作成するフォルダの上限を表すフォルダ、ファイル上限数
    public static final int LIMIT_OUT_OF_MEMORY     = 6000;
    public static final int BROWSE_NORMAL = 0;
    public static final int BROWSE_UP      = 1;
    public static final int BROWSE_DOWN    = 2;
    // シェルコマンド名
    public static final String COMMAND_SH = "sh";
    // コマンドが存在しない場合の表示エラーワード
    public static final String COMMAND_NOT_FOUND      = "Command not found";
    // フォルダダミー
    public static final String FOLDER_TYPE_FILE       = ".fe.browser.folder.type";
    // アイコン高さ
    public static final int ICON_HEIGHT_BROWSE_SCREEN = 60;
    // アイコン幅
    public static final int ICON_WIDTH_BROWSE_SCREEN  = 60;
    // 日時文字列フォーマット
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //EasyCopyディレクトリ
    public static final String FILECOPY_FOLDER = "SmartCopy";
    //プロファイル拡張子
    public static final String PROFILE_EXT                       = ".prof";

    /**
     * Holds the same text as FILECOPY_FOLDER but is a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final String SMART_PROFILE = "SmartCopy";

    // テキストサイズ
    public static final int TEXT_NAME_SIZE_BROWSE_SCREEN          = 15;
    public static final int TEXT_SIZE_SIZE_BROWSE_SCREEN          = 13;
    public static final int VIEW_KIND_GRID           = 4;
    public static final int VIEW_KIND_SMALL_LIST     = 5;

    public static final int VIEW_KIND_CUI    = 6;

    public static final String VELBEMEX_FOLDER = "VELBEMEX";
    public static final String VELBEMEX_HIDDEN_FOLDER = ".VELBEMEX";
    /**
     * Built during class initialization because File.separator is not a compile-time constant; on
     * Android it is "/VELBEMEX/SmartCopy" and already starts with a separator, so append it to a
     * base directly, e.g. getSdcardPath() + DIFF_COPY_FOLDER.
     */
    public static final String DIFF_COPY_FOLDER
                = File.separator
                + VELBEMEX_FOLDER
                + File.separator
                + FILECOPY_FOLDER;

    /**
     * Same shape under the hidden folder, "/.VELBEMEX/SmartCopy" on Android.
     */
    public static final String PROFILE_FOLDER
                = File.separator
                + VELBEMEX_HIDDEN_FOLDER
                + File.separator
                + FILECOPY_FOLDER;

    public static final String ACTION_START_DEFAULT_BROWSE_FROM_CUI = "jp.co.velbemex.android.filemanager.DefaultBrowser.fromCui";
}
