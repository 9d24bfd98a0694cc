/*
 * Decodes a downscaled bitmap on one background thread and posts it to the main thread, where it
 * becomes the row's thumb icon. The map remembers the file last asked for by each row view. A
 * result is shown only if that row still maps to the same file, and the weak keys let discarded
 * views drop out. Requests run one at a time, in the order they were made.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Loads a small bitmap of an image file off the main thread and shows it as the row's thumb icon.
 * A row that was recycled for another file meanwhile keeps its own picture.
 */
public class ThumbnailLoader {
	private static final String TAG = "[FE] ThumbnailLoader";
	private static final int THUMB_SIZE = 96;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Map<DefaultItemView, FileInfo> mRequests = new WeakHashMap<DefaultItemView, FileInfo>();

	public ThumbnailLoader(Context context, IconManagement iconManagement) {
		mContext = context;
	}

	public void loadImage(final FileInfo info, final DefaultItemView view, final DefaultModeDataAdapter adapter) {
		// A later request for the same view overwrites this entry, which makes the earlier result
		// stale.
		mRequests.put(view, info);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(info);
				if (bitmap == null) {
					// A failed or unreadable decode leaves the row's current icon untouched.
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
						// This is an identity comparison: a row recycled for another file
						// meanwhile holds a different FileInfo and is skipped.
						if (mRequests.get(view) == info) {
							view.setThumbIcon(drawable);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(FileInfo info) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass only fills outWidth and outHeight. The stream is opened anew for the
			// second pass.
			decodeStream(info, options);
			int sample = 1;
			// Doubles the sample while halving once more still leaves both sides at least 96. A
			// 1000x800 image goes 1, 2, 4, 8 and stops, since 1000/16 is 62, which gives about
			// 125x100.
			while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decodeStream(info, options);
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			return null;
		}
	}

	private Bitmap decodeStream(FileInfo info, BitmapFactory.Options options) throws Exception {
		InputStream in = info.getBaseFile().getSafile().openInputStream(mContext);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
