/*
 * An adapter view that places its items along a path given by a point array rather than a straight
 * line. A subclass fills mRouting, which holds one point per scroll offset, and optionally
 * mSBRouting for a scroll bar. Each child i sits at mRouting[mLeftPos + i * mStepWidth]. Drags and
 * flings move the target offset mNext. Each onLayout clamps mNext to mMin..mMax, shifts the window
 * of children by the change since mCurrent, drops views that leave either end, asks the adapter
 * for new ones and repositions them. Layout keeps re-requesting itself while a fling runs.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import jp.co.lanvebex.android.smartcopy.R;

public abstract class RoutingListView extends AdapterView<ListAdapter> {

	private int mScreenWidth;
	private int mScreenHeight;
	protected SizeUtils mSizeUtil;
	
	/**
	 * Distance in route offsets between neighbouring items. It is read from attributes with a
	 * default of 0, and initView divides by it, so a layout must give it a positive value.
	 */
	protected int mStepWidth;
	/**
	 * The window of route offsets that may hold children runs from 0 (mLeftPosEnd) to mRouteWidth
	 * + mExtRouteWidth (mRightPosEnd).
	 */
	protected int mRouteWidth;
	protected int mExtRouteWidth;
	private ListAdapter mAdapter;
	private Scroller mScroller;
	/**
	 * Target scroll offset, moved by drags and by the scroller. mCurrent holds the offset last
	 * laid out, and their difference is how far the children shift in the next layout.
	 */
	private int mNext;
	/**
	 * Scroll bounds computed in initView and refreshed on data change; mNext is clamped to them on
	 * each layout.
	 */
	private int mMin;
	private int mMax;
	private DrawStatus mDrawStatus;
	private int mCurrent;
	/**
	 * Number of slots by which firstDraw places the requested item after the leftmost child.
	 */
	protected int mSelectedPos;
	private OnDrawView mOnDrawView;
	
	private int mFirstDrawId;
	/**
	 * mLeftId and mRightId are the adapter positions of the first and last child. mLeftPos and
	 * mRightPos are their route offsets, kept between mLeftPosEnd and mRightPosEnd.
	 */
	private int mLeftId;
	private int mLeftPos;
	private int mLeftPosEnd;
	private int mRightId;
	private int mRightPos;
	private int mRightPosEnd;
	private GestureDetector mGesture;
	protected boolean mIsVerticalScroll;
	protected boolean mIsPositiveDirection;
	
	private OnItemClickListener mOnItemClicked;
	private OnItemLongClickListener mOnItemLongClicked;
	protected ContextMenu.ContextMenuInfo mContextMenuInfo = null;

	private boolean mDataChanged = false;
	
	/**
	 * Indexed directly by route offset, so it needs an entry for every offset a child can occupy
	 * in the window.
	 */
	protected Point[] mRouting = null;
	
	/**
	 * Position reported by the last item touch-down, or -1 when none is pending.
	 */
	private int mTouchedPostion = -1;
	/**
	 * Sends touch-up only for a touch-down that hit a child while a listener was set, then clears
	 * the record, so one press yields at most one touch-up.
	 */
	public  void onTouchUp(){
		if(mTouchedPostion != -1 && mOnItemTouched != null){
			mOnItemTouched.onItemTouchUp(this, mTouchedView, mTouchedPostion);
			mTouchedView = null;
			mTouchedPostion = -1;
		}
	};
	private View mTouchedView = null;
	protected Paint mPaint;
	/**
	 * Scroll-bar points. dispatchDraw draws a segment mSBLength entries long whose start moves by
	 * mSBRatio entries per scroll offset.
	 */
	protected Point[] mSBRouting = null;
	private int mSBLength = 0;
	private double mSBRatio = 0;
	/**
	 * Extra scroll room added to the upper and lower bounds; only the lower one is read from
	 * attributes.
	 */
	protected int mMaxBoundaryExt = 0;
	protected int mMinBoundaryExt = 0;
	
	/**
	 * FIRST_DRAW makes the next layout rebuild the children around mFirstDrawId, while MOVING_DRAW
	 * shifts the existing children by the scroll delta.
	 */
	private enum DrawStatus {
		FIRST_DRAW,
		MOVING_DRAW
	}
	
	/**
	 * レイアウト配列を作成します。<br>
	 * 画面に表示するViewのレイアウト(左、上)座標を作成します。
	 */
	protected abstract void buildRouting();
	/**
	 * スクロールバーの座標配列を作成します。
	 */
	protected abstract void buildSBRouting();
	
	/**
	 * The context must be an Activity, because the display is taken from its window manager.
	 * Attributes are read from the RoutingListView styleable using the index constants at the end
	 * of the class.
	 */
	public RoutingListView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		//画面サイズ取得
		mSizeUtil = new SizeUtils(((Activity)context).getWindowManager().getDefaultDisplay());
		mScreenWidth = mSizeUtil.getViewScreenWidth();
		mScreenHeight = mSizeUtil.getViewScreenHeight();
		
		//属性を取得
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoutingListView);
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
		// The default placement lays a child out at its measured size, with the route point as its
		// top-left corner.
		mOnDrawView = new OnDrawView(){
			public void onDrawView(Point point, View view, ViewGroup parent) {
				view.layout(point.x, point.y, point.x + view.getMeasuredWidth(), point.y + view.getMeasuredHeight());
			}
		};
		mIsVerticalScroll = a.getBoolean(RoutingListView.VERTICAL_SCROLL_BIT, true);
		mIsPositiveDirection = a.getBoolean(RoutingListView.POSITIVE_DIRECTION_BIT, true);
		mStepWidth = a.getInt(RoutingListView.STEP_WIDTH_BIT, 0);
		mSBLength = a.getInt(RoutingListView.SCROLL_BAR_LENGTH_BIT, 0);
		mPaint= (new Paint());
		mPaint.setColor(a.getColor(RoutingListView.SCROLL_COLOR_BIT, 0));
		mPaint.setStrokeWidth(a.getInt(RoutingListView.SCROLL_STROKE_WIDTH_BIT, 0));
		mPaint.setAntiAlias(true);
		mMinBoundaryExt = a.getInt(RoutingListView.EXT_MIN_BIT, 0);
		
	}
	
	/**
	 * Builds the route arrays only on first use and clears all children. With an adapter, it also
	 * resets scroll state and bounds. Example: route width 1000, step 100 and 5 items with no
	 * extensions give mMin = -(100 * (10 - 2)) = -800 and mMax = 400.
	 */
	private synchronized void initView() {
		if(mRouting == null){
			buildRouting();
		}
		if(mSBRouting == null){
			buildSBRouting();
		}
		
		// 既存のViewを全て削除
		eliminateAllViews();
		
		int extRouteWidth =  mRouteWidth + mExtRouteWidth;
		if (mAdapter != null){
			mLeftPosEnd = 0;
			mRightPosEnd = extRouteWidth;
			// スクロールのMin位置
			mMin = - (mStepWidth * (extRouteWidth / mStepWidth - 2))
					+ mMinBoundaryExt;
			// スクロールのMax位置
			mMax = (mAdapter.getCount() - 1) * mStepWidth + mMaxBoundaryExt;
			mCurrent = 0;
			mNext = 0;

			mDrawStatus = DrawStatus.FIRST_DRAW;
			// 初回描画時に表示するPosition
			mFirstDrawId = 0;
			if(mSBRouting != null){
				// Scroll-bar entries per scroll offset. With 200 bar points, mSBLength 40 and the
				// range above, this is (200 - 40) / 1200 ≈ 0.133.
				mSBRatio = ( (double)(mSBRouting.length - mSBLength) /( mMax - mMin));
			}
			
		}
	}

	/**
	 * OnDrawViewのオブジェクトをセットします。
	 * 
	 * @param draw OnDrawViewオブジェクト。
	 */
	public void setOnDrawView(OnDrawView draw){
		this.mOnDrawView = draw;
	}
	/**
	 * OnItemClickListenerのオブジェクトをセットします。
	 * 
	 * @param onItemClick OnItemClickListenerオブジェクト。
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener onItemClick) {
		this.mOnItemClicked = onItemClick;
	}
	
	/**
	 * OnItemLongClickListenerのオブジェクトをセットします。
	 * 
	 * @param onItemLongClick OnItemLongClickListenerオブジェクト。
	 */
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClick) {
		this.mOnItemLongClicked = onItemLongClick;
	}
	
	public void setOnItemTouchListener(OnItemTouchListener listener){
		this.mOnItemTouched = listener;
	}
	
	/**
	 * 画面に表示されるWindowの幅の値を返します。
	 * 
	 * @return 画面に表示されるWindowの幅の値
	 */
	public int getScreenWidth(){
		return mScreenWidth;
	}
	
	/**
	 * 画面に表示されるWindowの高さの値を返します。
	 * 
	 * @return 画面に表示されるWindowの高さの値
	 */
	public int getScreenHeight(){
		return mScreenHeight;
	}
	
	/**
	 * Adapter を返します。
	 */
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * このObjectにAdapterをセットします。このViewに表示するViewを生成する方法を指定します。
	 * 
	 * @param adapter セットするAdapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter
		// triggers rebuilds.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}

		mAdapter = adapter;

		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}

		reset();
		invalidate();
		requestLayout();
	}
	
	/**
	 * Contextメニューの情報を返します。
	 * 
	 * @return Contextメニューの情報
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return mContextMenuInfo;
	}
	
	/**
	 * このObjectをリセットします。
	 * Adapterのセット時とDataObserverの無効化時に呼び出します。
	 */
	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
	}
	
	/**
	 * Dataが保持する指定Positionを表示します。
	 * 範囲外の指定は先頭または末尾に補正します。
	 * 
	 * @param i 表示するPosition
	 */
	public void showViewAt(int i){
		// Only records the target; the next layout pass runs firstDraw. With no adapter, any
		// non-negative index is kept as it is.
		mDrawStatus = DrawStatus.FIRST_DRAW;
		if(i < 0){
			mFirstDrawId = 0;
		} else if (mAdapter != null && i >= mAdapter.getCount() ){
			mFirstDrawId = mAdapter.getCount() - 1;
		} else {
			mFirstDrawId = i;
		}
		requestLayout();
	}

	/**
	 * Dataが保持する最初のPositionを表示します。
	 */
	public void showFirstView(){
		if(mAdapter != null && mAdapter.getCount() != 0){
			showViewAt(0);
		}
	}
	
	/**
	 * Dataが保持する最後のPositionを表示します。
	 */
	public void showLastView(){
		if(mAdapter != null && mAdapter.getCount() != 0){
			showViewAt(mAdapter.getCount() - 1);
		}
	}

	/**
	 * スクロール位置に合わせて子Viewを配置します。
	 */
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// A data change rebuilds the current window in place; a pending first draw rebuilds
		// everything anyway.
		if (mDataChanged) {
			if (mDrawStatus != DrawStatus.FIRST_DRAW) {
				updateAllViews();
			}
			mDataChanged = false;
		}

		// While a fling runs, the scroller's position on the scroll axis replaces the drag offset.
		if (mScroller.computeScrollOffset()) {
			mNext = mIsVerticalScroll ? mScroller.getCurrY() : mScroller.getCurrX();
		}

		// Reaching either bound also stops any fling.
		if (mNext < mMin) {
			mNext = mMin;
			mScroller.forceFinished(true);
		}
		if (mNext > mMax) {
			mNext = mMax;
			mScroller.forceFinished(true);
		}

		switch (mDrawStatus) {
		case MOVING_DRAW:
			// A positive delta means the offset went down, so the content moves toward the right
			// end.
			movingDraw(mCurrent - mNext);
			break;
		case FIRST_DRAW:
			firstDraw();
			break;
		}
		mCurrent = mNext;
		// Posting another layout each frame drives the fling animation until the scroller
		// finishes.
		if(!mScroller.isFinished()){
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Example with step 100: mFirstDrawId 0 and mSelectedPos 2 give mLeftId -2, so item 0 starts
	 * at offset 300 and mNext becomes -200. mFirstDrawId 5 gives mLeftId 3 at offset 100 and mNext
	 * 300. onLayout then copies mNext into mCurrent, so later moving draws measure from it.
	 */
	private void firstDraw() {
		mDrawStatus = DrawStatus.MOVING_DRAW;
		eliminateAllViews();
		mLeftId = mFirstDrawId - mSelectedPos;
		if (mLeftId < 0) {
			mLeftPos = (-mLeftId + 1) * mStepWidth;
			mLeftId = 0;
		} else {
			mLeftPos = mStepWidth;
		}

		mRightId = mLeftId;
		mRightPos = mLeftPos;
		View child  = mAdapter.getView(mLeftId, null, this);
		addAndMeasureChild(child, -1);
		//Rightの描画
		addRight();
		drawViews();
		mNext = (mFirstDrawId - mSelectedPos) * mStepWidth;
	}
	/**
	 * A negative by means the offset grew: children slide toward offset 0, those reaching it are
	 * dropped and the right end is refilled. Otherwise the reverse happens.
	 */
	private void movingDraw(int by) {
		if (by == 0) {
			return;
		}
		if (by < 0) {
			removeLeft(by);
			addRight();
		} else {
			removeRight(by);
			addLeft();
		}
		drawViews();
	}

	/**
	 * 子要素をViewに追加し、サイズを設定します。<br>
	 * LayoutParamsが無い場合は MATCH_PARENT, MATCH_PARENTが指定されます。
	 * 
	 * @param child 子要素
	 * @param viewPos 第何番目の子要素か
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// A viewPos of -1 appends and 0 prepends; addLeft relies on 0 to keep the children ordered
		// by position.
		addViewInLayout(child, viewPos, params, true);
		child.measure( MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/**
	 * Shifts the first child's offset by the negative delta, then drops leading children until the
	 * offset is past mLeftPosEnd, advancing mLeftId and mLeftPos one step per drop. Example: step
	 * 100, mLeftPos 100 and remove -150 give -50, so one child is dropped and mLeftPos becomes 50.
	 */
	private void removeLeft(int remove) {
		mLeftPos += remove;
		while(mLeftPos <= mLeftPosEnd){
			mLeftPos += mStepWidth;
			mLeftId++;
			View child = getChildAt(0);
			if (child != null) {
				child.setVisibility(GONE);
				removeViewInLayout(child);
			}
		}
	}

	/**
	 * Mirror of removeLeft: trailing children whose offset reaches mRightPosEnd are dropped, and
	 * each drop moves mRightId and mRightPos back one step.
	 */
	private void removeRight(int remove) {
		mRightPos += remove;
		while(mRightPos >= mRightPosEnd){
			mRightPos -= mStepWidth;
			mRightId--;
			View child = getChildAt(getChildCount() - 1);
			if (child != null) {
				child.setVisibility(GONE);
				removeViewInLayout(child);
			}
		}
	}

	/**
	 * Recomputes the right end from mLeftPos and the child count, since removeLeft leaves
	 * mRightPos stale. It then appends items while the next slot stays below mRightPosEnd and the
	 * adapter has more.
	 */
	private void addRight() {
		mRightPos = mLeftPos;
		mRightId = mLeftId;
		for(int i = 0; i < getChildCount() - 1; i++){
			mRightPos += mStepWidth;
			mRightId++;
		}
		
		while (mRightPos + mStepWidth < mRightPosEnd && mRightId + 1 < mAdapter.getCount()) {
			mRightPos += mStepWidth;
			mRightId++;
			View right = mAdapter.getView(mRightId, null, this);
			addAndMeasureChild(right, -1);
		}
	}

	/**
	 * Mirror of addRight: it derives the left end from mRightPos, then prepends items while the
	 * slot stays above mLeftPosEnd and positions remain.
	 */
	private void addLeft() {
		mLeftPos = mRightPos;
		mLeftId = mRightId;
		for(int i = 0; i < getChildCount() - 1; i++){
			mLeftPos -= mStepWidth;
			mLeftId--;
		}

		while (mLeftPos - mStepWidth > mLeftPosEnd && mLeftId - 1 >= 0) {
			mLeftPos -= mStepWidth;
			mLeftId--;
			View left = mAdapter.getView(mLeftId, null, this);
			addAndMeasureChild(left, 0);
		}
	}

	/**
	 * Children are ordered by position, so child i takes the route point i steps after mLeftPos.
	 */
	private void drawViews() {
		int startX = mLeftPos;
		for(int i =0; i < getChildCount(); i++){
			mOnDrawView.onDrawView(mRouting[startX], getChildAt(i), this);
			startX += mStepWidth;
		}
	}

	/**
	 * Droid の Gesture Event を取得します。
	 * 
	 * @param me 操作した MotionEvent
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Only touch-up is handled outside the gesture detector. Events are not passed on to the
		// children here, so item clicks come from hit tests in mOnGesture.
		if(me.getAction() == MotionEvent.ACTION_UP){
			onTouchUp();
		}
		return mGesture.onTouchEvent(me);
	}
	
	/**
	 * The fling starts at mNext and is bounded by mMin..mMax on the scroll axis only; in the
	 * negative direction the velocity is negated. onLayout then reads the scroller on each frame.
	 */
	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		synchronized(this){
			if(mIsVerticalScroll){
				mScroller.fling(
					0, 
					mNext, 
					0, 
					(int)(mIsPositiveDirection ? velocityY : -velocityY), 
					0, 
					0, 
					mMin, 
					mMax);
			} else {
				mScroller.fling(
					mNext, 
					0, 
					(int)(mIsPositiveDirection ? velocityX : -velocityX),
					0, 
					mMin, 
					mMax, 
					0, 
					0);
			}
		}
		requestLayout();
		return true;
	};
	/**
	 * Any new touch stops a running fling.
	 */
	protected boolean onDown(MotionEvent e){
		mScroller.forceFinished(true);
		return true;
	};
	
	/**
	 * Droidのイベントを処理しますが、このライブラリとしては未使用です。
	 * 
	 * @return null<br>
	 */
	@Override
	public View getSelectedView() {
		return null;
	}
	
	/**
	 * Dataが保持する指定Positionを表示します。
	 * 
	 * @param position 表示するPosition
	 */
	@Override
	public void setSelection(int position) {
		showViewAt(position);
	}
	
	private OnItemTouchListener mOnItemTouched;
	/**
	 * onChanged keeps the children and the scroll position but marks the data as changed for the
	 * next layout. onInvalidated resets everything, as setAdapter does.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (RoutingListView.this) {
				mDataChanged = true;
				// The scroll end and the scroll-bar ratio follow the new item count.
				mMax = (mAdapter.getCount() - 1) * mStepWidth + mMaxBoundaryExt;
				if(mSBRouting != null){
					mSBRatio = ( (double)(mSBRouting.length - mSBLength) /( mMax - mMin));
				}
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Finds the child under the touch. Its adapter position is mLeftId plus its child
			// index, and only the first hit is reported.
			Rect r = new Rect();
			for(int l = 0; l < getChildCount(); l++){
				View child = getChildAt(l);
				r.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if(r.contains((int)e.getX() - getLeft(), (int)e.getY() - getTop())){
					if(mOnItemTouched != null){
						mOnItemTouched.onItemTouchDown(RoutingListView.this, child, mLeftId + l);
						mTouchedPostion = mLeftId + l;
						mTouchedView = child;
					}
					break;
				}
			}
			return RoutingListView.this.onDown(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
			return RoutingListView.this.onFling(e1, e2, velocityX, velocityY);
		};
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			// The drag distance is subtracted in the positive direction and added otherwise; the
			// result is clamped later in onLayout.
			synchronized(RoutingListView.this){
				if(mIsPositiveDirection){
					mNext -= mIsVerticalScroll ? (int)distanceY : (int)distanceX;
				} else {
					mNext += mIsVerticalScroll ? (int)distanceY : (int)distanceX;
				}
			}
			RoutingListView.this.requestLayout();
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			Rect r = new Rect();
			for(int l = 0; l < getChildCount(); l++){
				View child = getChildAt(l);
				r.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if(r.contains((int)e.getX() - getLeft(), (int)e.getY() - getTop())){
					onItemClickPre(e, child, mLeftId + l, 
						mAdapter.getItemId(mLeftId + l));
					return true;
				}
			}
			// A tap outside every child is reported with this view, position -1 and id -1.
			onItemClickPre(e, RoutingListView.this, -1, -1);
			return true;
	    }
		
		public void onLongPress(MotionEvent e){
			Rect r = new Rect();
			for(int l = 0; l < getChildCount(); l++){
				View child = getChildAt(l);
				r.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if(r.contains((int)e.getX() - getLeft(), (int)e.getY() - getTop())){
					onItemLongClickPre(e, child, mLeftId + l, 
						mAdapter.getItemId(mLeftId + l));
					return;
				}
			}
			// Like a tap, a long press that misses every child is reported with position -1 and id
			// -1.
			onItemLongClickPre(e, RoutingListView.this, -1, -1);
			return;
		}
	};
	
	/**
	 * Hides each child before removing it, always taking index 0 until none remain.
	 */
	private void eliminateAllViews() {
		View child =  getChildAt(0);
		while(child != null){
			child.setVisibility(View.GONE);
			removeViewInLayout(child);
			child = getChildAt(0);
		}
	}
	
	private void updateAllViews() {
		View child = null;
		eliminateAllViews();
		
		// Recreates every visible position with no recycled views, up to the adapter's last item.
		for (int i = mLeftId; i <= mRightId && i < mAdapter.getCount(); i++) {
			child = mAdapter.getView(i, null, this);
			addAndMeasureChild(child, -1);
		}
		drawViews();
	}
	
	protected void onItemLongClickPre(MotionEvent e, View child, int i, long id){
		if(mOnItemLongClicked != null){
			mOnItemLongClicked.onItemLongClick(RoutingListView.this, child, i, id);
		}
	}
	
	protected void onItemClickPre(MotionEvent e, View child, int i, long id){
		if(mOnItemClicked != null){
			mOnItemClicked.onItemClick(RoutingListView.this, child, i, id);
		}
	}
	
	/**
	 * Decides how a child is positioned at its route point; setOnDrawView replaces the default.
	 */
	public static interface OnDrawView {
		/**
		 * 子Viewを指定座標に配置します。
		 * 
		 * @param point 配置する座標(左、上)
		 * @param view 配置するView
		 * @param parent 親View
		 */
		void onDrawView(Point point, View view, ViewGroup parent);
	}
	
	/**
	 * Touch-down fires on the detector's down event for the child that was hit, and touch-up fires
	 * on ACTION_UP for that same child and position.
	 */
	public interface OnItemTouchListener {
		void onItemTouchDown(AdapterView<?> parent, View view, int position);
		void onItemTouchUp(AdapterView<?> parent, View view, int position);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		if (mAdapter != null && mAdapter.getCount() != 0) {
			if(mSBRouting != null){
				// Maps the scroll offset to the bar's start index. Example: ratio 0.133, mMin -800
				// and mNext 400 give X 160, and Y 199 with mSBLength 40.
				int X = (int)((mNext - mMin) * mSBRatio);
				int Y = X + mSBLength - 1;
				// When the end runs past the array, the segment is pinned against its last
				// entries.
				if( Y > mSBRouting.length){
					X = mSBRouting.length - mSBLength -1;
					Y = mSBRouting.length-1;
				}
				canvas.drawLine(mSBRouting[X].x, mSBRouting[X].y, mSBRouting[Y].x, mSBRouting[Y].y, mPaint);
				// Invalidating inside the draw schedules another one, so the bar is redrawn every
				// frame while it is shown.
				invalidate();
			}
		}
	}
	/**
	 * Indices into the RoutingListView styleable array read by the constructor; they must follow
	 * the declared attribute order.
	 */
	public static final int VERTICAL_SCROLL_BIT              = 0x0;
	public static final int POSITIVE_DIRECTION_BIT           = 0x1;
	public static final int STEP_WIDTH_BIT                   = 0x2;
	public static final int SCROLL_BAR_LENGTH_BIT            = 0x3;
	public static final int SCROLL_COLOR_BIT                 = 0x4;
	public static final int SCROLL_STROKE_WIDTH_BIT          = 0x5;
	public static final int EXT_MIN_BIT                      = 0x6;
	
}
