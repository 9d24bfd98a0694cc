/*
 * Builds one file-list row by inflating the layout chosen by EModeView and caching the child views
 * found in it. Setters write text, icons and visibility into those cached views, skipping any view
 * the chosen layout did not provide. For the two easy-grid kinds the layout's check image is
 * swapped for a Customview, whose touch-down reports to a listener given through
 * setCheckbuttonOnClickListener. The FileInfo passed in is only stored, for callers to read back
 * or replace.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * List its view item
 * 
 */
public class DefaultItemView extends LinearLayout {

	private TextView mName = null;
	/**
	 * mSize, mTime, mPath and mDateCreate are looked up only for LIST and SMALL_LIST; for other
	 * kinds they stay null and their setters do nothing.
	 */
	private TextView mSize = null;
	private TextView mTime = null;
	private ImageView mIcon = null;
	private TextView mPath = null;
	private TextView mDateCreate = null;
	private FileInfo mFileInfo = null;
	/**
	 * Non-null only for GRID_EASY and GRID_EASY_SINGLE, and only when the inflated layout contains
	 * parent_checkImageView.
	 */
	private Customview mCheck = null;
	/**
	 * Found for LIST, GRID and both easy-grid kinds; SMALL_LIST uses the same layout as LIST but
	 * never looks this view up, so setThumbIcon has no effect there.
	 */
	private ImageView mThumbIcon = null;

	/**
	 * Check-mark image that fires its listener on the first touch of a press rather than on
	 * release.
	 */
	public class Customview extends ImageView {

		private Paint mPaint = new Paint();
		public View.OnClickListener mOnClickListener = null;
		/**
		 * Set to System.currentTimeMillis() on every ACTION_DOWN, before the listener runs, so the
		 * listener can read the press time.
		 */
		public long mTouchTime = 0;
		
		public Customview(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			mPaint.setColor(Color.GREEN);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
		}

		@Override
		public void setScaleType(ScaleType scaleType) {
			super.setScaleType(scaleType);
		}

		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			Funcs.log("onTouchEvent - " + event.getAction());
			boolean ret = false;
			switch (event.getAction()) {
			// The listener receives the enclosing DefaultItemView, not this image. Returning false
			// leaves the press unconsumed, so Android does not deliver the rest of that gesture to
			// this view.
			case MotionEvent.ACTION_DOWN:
					// Report the press to the listener, then let the event pass on
					mTouchTime = System.currentTimeMillis();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(DefaultItemView.this);
					}
					ret = false;
				break;
			default:
				// Any action other than a press goes to ImageView's normal handling.
				ret = super.onTouchEvent(event);
				break;
			}
			return ret;
		}
	}
	public DefaultItemView(Context context, FileInfo aFileInfo, EModeView kind,
			DefaultModeDataAdapter dMode) {
		super(context);
		mFileInfo = aFileInfo;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (kind == EModeView.LIST) {
			inflater.inflate(R.layout.item_list, this, true);

			mIcon = (ImageView) findViewById(R.id.image);
			mName = (TextView) findViewById(R.id.title);
			mSize = (TextView) findViewById(R.id.size);
			mPath = (TextView) findViewById(R.id.path);
			mTime = (TextView) findViewById(R.id.time);
			mDateCreate = (TextView) findViewById(R.id.label_time);
			mThumbIcon = (ImageView) findViewById(R.id.ThumbImage);

			mDateCreate.setTextColor(Color.WHITE);
			mTime.setTextColor(Color.WHITE);
			mSize.setTextColor(Color.WHITE);
			mPath.setTextColor(Color.WHITE);
			
		} else if (kind == EModeView.GRID) {
			inflater.inflate(R.layout.item_grid, this, true);

			mIcon = (ImageView) findViewById(R.id.image);
			mName = (TextView) findViewById(R.id.title);
			mThumbIcon = (ImageView) findViewById(R.id.ThumbImage);

		} else if (kind == EModeView.SMALL_LIST) {
			inflater.inflate(R.layout.item_list, this, true);

			mIcon = (ImageView) findViewById(R.id.image);
			mName = (TextView) findViewById(R.id.title);
			mSize = (TextView) findViewById(R.id.size);
			mPath = (TextView) findViewById(R.id.path);
			mTime = (TextView) findViewById(R.id.time);
			mDateCreate = (TextView) findViewById(R.id.label_time);

			mDateCreate.setTextColor(Color.WHITE);
			mTime.setTextColor(Color.WHITE);
			mSize.setTextColor(Color.WHITE);
			mPath.setTextColor(Color.WHITE);
		} else if (kind == EModeView.THUMB_LEFT
				|| kind == EModeView.THUMB_RIGHT) {
			// Thumb kinds inflate view_right, which gives only a name and an icon.
			LayoutInflater li = LayoutInflater.from(context);
			View retval = li.inflate(R.layout.view_right, this, true);

			mName = (TextView) retval.findViewById(R.id.title);
			mIcon = (ImageView) retval.findViewById(R.id.image);
		} else if (kind == EModeView.GRID_EASY) {
			inflater.inflate(R.layout.item_grid_easy, this, true);

			mIcon = (ImageView) findViewById(R.id.image);
			mName = (TextView) findViewById(R.id.title);
			mThumbIcon = (ImageView) findViewById(R.id.ThumbImage);
			
		} else if (kind == EModeView.GRID_EASY_SINGLE) {
			inflater.inflate(R.layout.item_grid_easy, this, true);

			mIcon = (ImageView) findViewById(R.id.image);
			mName = (TextView) findViewById(R.id.title);
			mThumbIcon = (ImageView) findViewById(R.id.ThumbImage);
			
		}
		
		/**
		 * 
		 * Init the checkbox
		 * 
		 */
		if (kind == EModeView.GRID_EASY || kind == EModeView.GRID_EASY_SINGLE) {
			// The layout's own check image is removed and a Customview takes its place under the
			// same id. Code that later looks up R.id.checkImageView therefore gets the custom
			// view. It is appended to the parent with top-right gravity.
			LinearLayout parent = (LinearLayout)findViewById(R.id.parent_checkImageView);
	        if (parent != null) {
	        	ImageView img = (ImageView) findViewById(R.id.checkImageView);
	        	if (img != null) {
	        		parent.removeView(img);
	        	}
	        	LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
	    		        LayoutParams.WRAP_CONTENT);
	        	llp.gravity = Gravity.TOP| Gravity.RIGHT;
	        	
	        	Customview customview = new Customview(context);
	            customview.setLayoutParams(llp);
	            customview.setId(R.id.checkImageView);
	            parent.addView(customview);
	            mCheck = customview;
	            
	        }
		}
		mName.setTextColor(Color.WHITE);
	}

	public void setName(String aName) {
		if (mName != null)
			mName.setText(aName);
	}

	public void setName(String aName, float aSize) {

		if (mName != null) {
			mName.setTextSize(aSize);
			mName.setText(aName);
		}
	}

	public void setSize(String aSize) {
		if (mSize != null) {
			mSize.setText(aSize);
		}
	}

	public void setSize(String aSize, float textSize) {
		if (mSize != null) {
			mSize.setTextSize(textSize);
			mSize.setText(aSize);
		}
	}

	/**
	 * A null time hides the view with GONE. A later non-null time sets the text but does not make
	 * the view visible again. setLabelTime and setPath follow the same rule.
	 */
	public void setTime(String aTime) {
		if (aTime != null) {
			if (mTime != null)
				mTime.setText(aTime);
		} else {
			if (mTime != null)
				mTime.setVisibility(View.GONE);
		}
	}

	public void setLabelTime(String aLabel) {
		if (aLabel != null) {
			if (mDateCreate != null)
				mDateCreate.setText(aLabel);
		} else {
			if (mDateCreate != null)
				mDateCreate.setVisibility(View.GONE);
		}
	}

	public void setIcon(Drawable aIcon) {
		if (mIcon != null) {
			mIcon.setImageDrawable(aIcon);
			mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	public void setIcon(Drawable aIcon, int width, int height) {
		if (mIcon != null) {
			// Replaces the icon's layout params with a fixed size in pixels, so the icon must sit
			// inside a LinearLayout for these params to apply.
			LayoutParams lm = new LinearLayout.LayoutParams(width, height);
			mIcon.setLayoutParams(lm);

			mIcon.setImageDrawable(aIcon);
			mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	public void setPath(String aPath) {
		if (aPath != null) {
			if (mPath != null)
				mPath.setText(aPath);
		} else {
			if (mPath != null)
				mPath.setVisibility(View.GONE);
		}
	}

	public FileInfo getFileInfo() {
		return mFileInfo;
	}

	public void setSelectable(boolean aSelect) {
		if (mCheck != null) {
			if (aSelect) {
				mCheck.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check's space, so the row keeps its size when selection mode
				// is off.
				mCheck.setVisibility(View.INVISIBLE);
			}
		}
	}

	public TextView getNameText() {
		return mName;
	}

	public ImageView getIcon() {
		return mIcon;
	}

	public void setSelectable(boolean aSelect, Drawable aImageOn,
			Drawable aImageOff) {
		if (mCheck != null) {
			// Picks the on or off drawable by aSelect. If the picked drawable is null, the
			// previous image stays.
			Drawable icon = aImageOff;
			if (aSelect) {
				icon = aImageOn;
			}

			if (icon != null) {
				mCheck.setImageDrawable(icon);
				mCheck.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}

	
	public Customview getCheckImageView() {
		return mCheck;
	}

	public void setFileInfo(FileInfo aFileInfo) {
		mFileInfo = aFileInfo;
	}
	
	public void setThumbIcon(Drawable aIcon) {
		if (mThumbIcon != null) {
			// A null drawable clears the thumbnail and collapses it with GONE. A non-null one
			// shows it again.
			if (aIcon != null) {
				mThumbIcon.setImageDrawable(aIcon);
				mThumbIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mThumbIcon.setVisibility(View.VISIBLE);
			} else {
				mThumbIcon.setImageDrawable(null);
				mThumbIcon.setVisibility(View.GONE);
			}
		}	
	}
	
	public ImageView getThumbIcon() {
		return mThumbIcon;
	}
	
	public void setCheckbuttonOnClickListener(View.OnClickListener listener) {
		// Does nothing when there is no Customview, so it only has an effect for the easy-grid
		// kinds.
		if (mCheck != null) {
			mCheck.mOnClickListener = listener;
		}
	}

}
