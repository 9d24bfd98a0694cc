/*
 * Shows user messages either as a centred short Toast or, for the error string ids listed in
 * show(Context,int), as a modal error dialog whose single OK button dismisses it. showErrorMess
 * and error build the same dialog and differ only in taking text or a resource id.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.lanvebex.android.smartcopy.R;

public class ToastUtils {
	
	public static void show(Context con, int resId){
		// Id 0 shows nothing, and ids not listed fall through to a Toast.
		switch (resId) {
		// These ids go to the error dialog, so the user must press OK instead of the message
		// fading out.
		case R.string.error_add_bookmark:
		case R.string.error_copying_file:
		case R.string.error_copying_folder:
		case R.string.error_copying_folder_same:
		case R.string.error_copying_folder_sub:
		case R.string.error_creating_new_folder:
		case R.string.error_creating_new_folder_exist:
		case R.string.error_deleting_file:
		case R.string.error_deleting_folder:
		case R.string.error_file_does_not_exists:
		case R.string.error_folder_not_empty:
		case R.string.error_move_to_bin_error:
		case R.string.error_moving_file:
		case R.string.error_moving_folder:
		case R.string.error_moving_folder_same:
		case R.string.error_moving_folder_sub:
		case R.string.error_renaming_file:
		case R.string.error_renaming_folder:
		case R.string.error_sdcard:
		case R.string.error_set_folder_type:
		case R.string.error_view_bookmark:
		case R.string.invalid_input_text_length:
			error(con, resId);
			break;
		case 0:
			break;
		default:
			Toast toast = Toast.makeText(con, resId, Toast.LENGTH_SHORT);
			if(toast != null){
				// Centre with zero offsets, replacing the default placement near the bottom.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		}
	}
	
	/**
	 * The message text is shown as given.
	 */
	public static void show(Context con, String message){
		Toast toast = Toast.makeText(con, message, Toast.LENGTH_SHORT);
		if(toast != null){
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public static void showErrorMess(Context con, String mess){
		final CustomizeConfirmDialog alert = new CustomizeConfirmDialog(con);
		
		alert.setTitle(R.string.error_title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setContent(mess);
		// The listener captures the final dialog so OK closes this same instance.
		alert.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
		alert.show();
	}
	
	public static void error(Context con, int resId){
		final CustomizeConfirmDialog alert = new CustomizeConfirmDialog(con);
		
		alert.setTitle(R.string.error_title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// The id is resolved here, so it must be a valid string resource or getString throws
		// Resources.NotFoundException.
		alert.setContent(con.getString(resId));
		alert.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
		alert.show();
	}
}
