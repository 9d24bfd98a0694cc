/*
 * An AlertDialog builder that adds nothing to the platform one.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.AlertDialog;
import android.content.Context;

public class SearchNameDlg extends AlertDialog.Builder {

    public SearchNameDlg(Context context) {
        super(context);
    }

}
