/*
 * Shows the properties of one BaseFile in a titleless dialog: name, size, modification date, path,
 * and either folder and file counts or a MIME type. The constructor inflates the layout, blanks
 * every label and sets the default icon. setContent fills the labels from the file, writing size
 * and counts as zero, and updateContent later overwrites those three labels with real figures. A
 * static initializer looks up Formatter.formatFileSize by reflection and stores it in a static
 * field, which stays null if the lookup fails.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.lanvebex.android.smartcopy.R;

public class PropertyDialog extends Dialog
{

	ImageView mIcon;
	TextView mTitle;
	TextView mName;
	TextView mSize;
	TextView mCreateDate;
	TextView mPath;
	TextView mNumFolder;
	TextView mNumFile;
	TextView mMimeType;
	Button mCancelButton;

	Context mContext;

	static Method formatter_formatFileSize;

	static
	{
		initializeCupcakeInterface();
	}

	/**
	 * Formatter.formatFileSize をリフレクションで取得する。
	 */
	@SuppressWarnings("unchecked")
	private static void initializeCupcakeInterface()
	{
		try
		{
			// Any failure is swallowed, leaving formatter_formatFileSize null.
			formatter_formatFileSize = Class.forName("android.text.format.Formatter").getMethod("formatFileSize", new Class[]
			{ Context.class, Long.TYPE });

		}
		catch (Exception ignore)
		{
		}
	}

	public PropertyDialog(Context context)
	{
		super(context);

		// Must come before setContentView, as Android refuses feature requests after content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.property_layout);

		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mIcon = (ImageView) findViewById(R.id.icon_dlg);
		mTitle = (TextView) findViewById(R.id.title);
		mName = (TextView) findViewById(R.id.prop_name);
		mSize = (TextView) findViewById(R.id.prop_size);
		mCreateDate = (TextView) findViewById(R.id.prop_create_date);
		mPath = (TextView) findViewById(R.id.prop_path);
		mNumFolder = (TextView) findViewById(R.id.prop_num_folder);
		mNumFile = (TextView) findViewById(R.id.prop_num_file);
		mMimeType = (TextView)findViewById(R.id.prop_mimetype);

		mContext = context;

		// Labels start blank so nothing stale shows before setContent runs.
		mTitle.setText("");
		mName.setText("");
		mSize.setText("");
		mCreateDate.setText("");
		mPath.setText("");
		mNumFolder.setText("");
		mNumFile.setText("");
		mMimeType.setText("");

		mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fe_dialog));

		LinearLayout lay = (LinearLayout) findViewById(R.id.titleView);
		lay.setBackgroundResource(android.R.drawable.title_bar_tall);
		RelativeLayout rlay = (RelativeLayout) findViewById(R.id.bottomView);
		rlay.setBackgroundResource(android.R.drawable.bottom_bar);
	}

	/**
	 * Files show the MIME row and hide both count rows; the folder variant below does the reverse.
	 */
	private void setupViewForFileProperty() {
		mNumFolder.setVisibility(View.GONE);
		mNumFile.setVisibility(View.GONE);
		mMimeType.setVisibility(View.VISIBLE);
	}

	private void setupViewForFolderProperty() {
		mNumFolder.setVisibility(View.VISIBLE);
		mNumFile.setVisibility(View.VISIBLE);
		mMimeType.setVisibility(View.GONE);
	}


	/**
	 * The window title is disabled, so all three overloads write into the layout's own title view.
	 */
	public void setTitle(CharSequence title)
	{
		mTitle.setText(title);
	}

	public void setTitle(int resTitleId)
	{
		mTitle.setText(resTitleId);
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	public void setIcon(Drawable icon)
	{
		mIcon.setImageDrawable(icon);
	}

	public void setIcon(int resId)
	{
		mIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
	}

	/**
	 * ファイルプロパティの初期値を設定します。
	 */
	public void setContent(BaseFile file, MimeTypes mMimeTypes)
	{

		// プロパティー情報
		String name = file.getName();
		// Dates are formatted with a fixed year-month-day hour:minute:second pattern.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.JAPAN);
		String date = time.format(file.lastModified());
		// Size starts at zero, and updateContent replaces it.
		double size = 0;

		String path = file.getPathString();
		String mimetype;

		mName.setText(mContext.getString(R.string.prop_label_name) + " " + name);
		mSize.setText(mContext.getString(R.string.prop_label_size) + " " + FileUtils.formatSize(size));
		mCreateDate.setText(mContext.getString(R.string.prop_label_create_date) + " " + date);
		mPath.setText(mContext.getString(R.string.prop_label_path) + " " + path);

		if( file.isDirectory() ){
			setupViewForFolderProperty();
			mNumFolder.setText(mContext.getString(R.string.prop_label_num_folder) + " " + 0 );
			mNumFile.setText(mContext.getString(R.string.prop_label_num_file) + " " + 0);
		}else{
			setupViewForFileProperty();
			// The MIME type is looked up from the file name, and a null result shows the
			// unknown-type label.
			mimetype = mMimeTypes.getMimeType(file.getName());
			mMimeType.setText(mContext.getString(R.string.prop_label_mime_type) + " " + (mimetype != null ? mimetype : mContext.getString(R.string.unknown_mime_type)));
		}
	}

	/**
	 * ファイルプロパティの内容を更新します。
	 *
	 * @param size
	 * @param numfolder
	 * @param numfile
	 */
	public void updateContent(long size, int numfolder, int numfile)
	{
		mSize.setText(mContext.getString(R.string.prop_label_size) + " " + FileUtils.formatSize(size));
		mNumFolder.setText(mContext.getString(R.string.prop_label_num_folder) + " " + numfolder);
		mNumFile.setText(mContext.getString(R.string.prop_label_num_file) + " " + numfile);
	}

	/**
	 * ダイアログのNegativeButtonの内容を設定します。
	 *
	 * @param resLabel
	 * @param oncl
	 */
	public void setNegativeButton(int resLabel, View.OnClickListener oncl)
	{
		// The dialog has a single button, and this sets both its label and its click handler.
		mCancelButton.setText(resLabel);
		mCancelButton.setOnClickListener(oncl);
	}

}
