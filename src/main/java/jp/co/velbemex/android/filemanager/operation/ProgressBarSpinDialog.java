/*
 * Shows progress inside a CustomizeConfirmDialog using one of two layouts: a horizontal bar with a
 * percent label, or a spinner with a message. updateStyle swaps the content layout and finds its
 * views again. setProgress acts only in horizontal style and setMessage only in spinner style, so
 * each ignores calls meant for the other layout.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.lanvebex.android.smartcopy.R;

public class ProgressBarSpinDialog extends CustomizeConfirmDialog{

	TextView mPercent = null;
	TextView mMessage = null;
	ProgressBar mProgressBar = null;

	int mStyle = ProgressDialog.STYLE_HORIZONTAL;

	public ProgressBarSpinDialog(Context context) {
		super(context);
		updateStyle();

	}

	private void updateStyle(){
		if(mStyle == ProgressDialog.STYLE_HORIZONTAL){
			setContent(R.layout.progress_bar);

			mPercent = (TextView)findViewById(R.id.percent);
			mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
			mProgressBar.setProgress(0);
		}else{
			setContent(R.layout.progress_spin);
			mMessage = (TextView)findViewById(R.id.message);
		}
	}

	public void setProgressStyle(int style){
		mStyle = style;
		updateStyle();
	}

	public void setProgress(int percent){
		// A negative value is ignored; 45 shows "45%" and moves the bar to 45.
		if(percent < 0 || mStyle != ProgressDialog.STYLE_HORIZONTAL){
			return;
		}
		mPercent.setText(String.format("%d", percent) + "%");
		mProgressBar.setProgress(percent);
	}

	public void setMessage(String mess){
		if(mStyle != ProgressDialog.STYLE_SPINNER){
			return;
		}
		mMessage.setText(mess);
	}
}
