/*
 * Lays out the lower part of a curved list and decides which of two stacked lists gets each touch.
 * buildRouting fills the inherited mRouting with one point per pixel row: a straight diagonal
 * joined to a circular arc whose centre lies beyond the bottom corner. It also fills mBoundaryX
 * with a second, larger arc that marks where the upper list's area ends, and both are mirrored
 * horizontally for left-handed mode. onDrawView sizes each row between that boundary and the row's
 * path point. dispatchTouchEvent sends a whole gesture to the CurveListViewUp set through
 * setViewFriend when its ACTION_DOWN lands on the upper side of the boundary, and buildSBRouting
 * places seek-bar points along a third arc.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * 
 * カーブリストビュー下段
 * 
 */
public class CurveListViewDown extends RoutingListView implements RoutingListView.OnDrawView {

    // 軌跡や境界線を計算する用のパラメータ
    private int mCircleX;
    /**
     * Together with mCircleX this is the centre of the item path's arc, which lies outside the
     * screen below and beside it.
     */
    private int mCircleY;
    // 分れ目のY座標(スタート地点からmBreakY番目に接点がある)
    private int mBreakY;
    // ルーティングの半径
    private int mRadious;

    // 境界線用
    private int mExtCircleX;
    /**
     * Centre of the boundary arc. It sits 60 pixels lower than the path centre in Y.
     */
    private int mExtCircleY;
    // 分れ目のY座標(スタート地点からmExtBreakY番目に接点がある)
    private int mExtBreakY;
    // 境界線のルーティングの半径
    private int mExtRadious;

    // シークバーの軌跡算出用パラメータ
    private int mCurveLineCircleX;
    /**
     * Centre of the seek-bar arc, set once in the constructor.
     */
    private int mCurveLineCircleY;
    // シークバーの軌跡の半径
    private int mCurveLineRadious;
    // シークバーの軌跡を構築する際の角度ステップ
    private float mSBStepDeg;

    // カーブリストビュー上段
    private CurveListViewUp mFriendView = null;

    // 表示される位相の境界をあらわす配列(Y軸方向に座標が更新されるごとにX軸の境界を取る配列の添字をインクリメントする。)
    private int[] mBoundaryX = null;

    // タッチイベントを上段に渡している間true
    private boolean mIsFriendTouchTime = false;
    // 右利き用 (trueの場合右、falseの場合左)
    private boolean mIsRightHand;

    /**
     * Base length L = screen width / 2 + 40. Every centre, radius and segment length below is a
     * multiple or offset of it. A 480 px wide screen gives L = 280.
     */
    private int mCurveBaseLen;

    /**
     * Filled by getBackBtn on the first successful lookup in the parent.
     */
    private Button mBackBtn;

    /**
     * カーブリストビュー下段 コンストラクタ
     * 
     * @param context
     * @param attrs
     */
    public CurveListViewDown(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 0 is the handedness (default right) and index 1 is the seek-bar angle
        // step in degrees (default 0). The array is recycled right after reading.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CurveListView);
        mSBStepDeg = array.getFloat(1, 0f);
        mIsRightHand = array.getBoolean(0, true);
        array.recycle();

        // Registers this view as its own draw callback, so onDrawView positions every row.
        setOnDrawView(this);

        // 画面右下から出る円の基本半径
        mCurveBaseLen = (getScreenWidth() / 2) + 40;

        // 右利き用設定の場合
        if (mIsRightHand) {
            mCurveLineCircleX = getScreenWidth() + mCurveBaseLen;
        } else {
            mCurveLineCircleX = -mCurveBaseLen;
        }
        mCurveLineCircleY = getScreenHeight() + mCurveBaseLen;
        // For L = 280 this is sqrt(280² + 560²) ≈ 626. That is the distance from the centre to the
        // points offset by (-2L, -L) and (-L, -2L), the two ends of the seek-bar arc.
        mCurveLineRadious = (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                + (float) ((mCurveBaseLen * 2) * (mCurveBaseLen * 2)));
        float extSquare = (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2);
    }

    /**
     * カーブリストビュー上段をセットする。<br>
     * 増えた場合はこのメソッドを増やすこと
     * 
     * @param friendView セットするフレンド
     */
    public void setViewFriend(CurveListViewUp friendView) {
        // Without a friend, dispatchTouchEvent keeps every gesture in this view.
        mFriendView = friendView;
    }

    @Override
    protected void buildRouting() {
        // 右利きの場合
        if (mIsRightHand) {
            buildRoutingRight();
        } else {
            // 左利きの場合
            buildRoutingLeft();
        }
    }

    /**
     * buildRoutingRight
     */
    private void buildRoutingRight() {
        // 軌跡算出のための円の中心座標X(画面の右下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleX = getScreenWidth() + mCurveBaseLen;

        // 軌跡算出のための円の中心座標Y(画面の右下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleY = getScreenHeight() + mCurveBaseLen - 60;

        // 分れ目のY座標(スタート地点から(画面上で固定されている)mBreakY番目に接点がある)。IDLEのときに連続性を保つためこの位置に設定
        mBreakY = getScreenHeight() - mCurveBaseLen - 60;

        // 軌跡算出のための円の半径
        mRadious = (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                + (float) ((mCurveBaseLen * 2) * (mCurveBaseLen * 2)));

        // 境界線用の中心座標(画面の右下の一段と画面外にある点)
        mExtCircleX = getScreenWidth() + mCurveBaseLen;
        mExtCircleY = getScreenHeight() + mCurveBaseLen;

        // 分れ目のY座標(スタート地点に境界線の配列の末尾要素、画面上で固定されている位置(mExtBreak)があたる)
        mExtBreakY = (int) (getScreenHeight() - mCurveBaseLen * 2.2);

        // 境界線算出のための円の半径
        mExtRadious = (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                + (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2));
        // Worked case W = 480, H = 800, L = 280: mCircleX = 760, mCircleY = 1020, mBreakY = 460,
        // mRadious = 626, mExtCircleY = 1080, mExtBreakY = 184, mExtRadious = 938. mRouteWidth is
        // 340 arc points, and mExtRouteWidth starts at 276.
        mRouteWidth = mCurveBaseLen + 60;
        mExtRouteWidth = (int) (mCurveBaseLen * 1.2) - 60;

        // 境界線の距離分拡張した距離がステップ(余分にピクセルも境界線の移動に用いる)単位の距離に近くなるようにmExtRouteWidthを修正する
        int mod = mExtRouteWidth % mStepWidth;
        // With a step of 50, 276 % 50 = 26, so 24 is added and mExtRouteWidth becomes 300, a whole
        // number of steps.
        if (mod != 0) {
            mExtRouteWidth += (mStepWidth - mod);
        }

        // 画面上でリスト(list上の第一項目)を表示してよいと思われる(軌跡)配列を算出 (最初にスタート直線を直線として算出後、戻りの円とつなげる)
        mRouting = new Point[mRouteWidth + mExtRouteWidth];

        // The straight part covers the rows from mBreakY - mExtRouteWidth + 1 up to mBreakY. In
        // the example it runs over y = 161..460 while x falls from 1080 to 482, two pixels per
        // row, so it enters from beyond the right edge.
        int y = mBreakY - mExtRouteWidth + 1;
        int x = getScreenWidth() + (mExtRouteWidth * 2);
        for (int i = 0; i < mExtRouteWidth; i++) {
            mRouting[i] = new Point();
            mRouting[i].x = x;
            mRouting[i].y = y++;
            x -= 2;
        }

        float deltaY;
        y = mBreakY;
        // The arc restarts at y = mBreakY, one row per point, and uses the negative root, the
        // circle's left half. In the example y = 460 gives 760 - sqrt(626² - 560²) ≈ 480, two
        // pixels from where the straight part ended, and the last point is y = 799.
        for (int i = mExtRouteWidth; i < mRouting.length; i++) {

            mRouting[i] = new Point();
            mRouting[i].y = y++;
            deltaY = mRouting[i].y - mCircleY;
            // ルーティングの円弧部分の計算
            mRouting[i].x =
                    (int) (-FloatMath.sqrt((mRadious * mRadious) - (deltaY * deltaY)) + mCircleX);
        }

        // 表示オーバーフローさせない範囲を保持する配列を構築
        mBoundaryX = new int[(int) (mCurveBaseLen * 2.2)];
        // One boundary entry per row starting at mExtBreakY: 616 rows (184..799) in the example.
        // Entry 0 at y = 184 is round(760 - sqrt(938² - 896²)) = 482.
        y = mExtBreakY;
        for (int i = 0; i < mBoundaryX.length; i++) {
            deltaY = y++ - mExtCircleY;
            // 境界線の円弧部分の計算
            mBoundaryX[i] =
                    Math.round(-FloatMath.sqrt((mExtRadious * mExtRadious) - (deltaY * deltaY))
                            + mExtCircleX);
        }

        // リスト上の選択項目となるべきアイテムのインデックスを算出
        mSelectedPos = ((mExtRouteWidth + mRouteWidth) / 2) / mStepWidth;
        // 表示オーバーフロー許容範囲の算出 (※mExtRouteWidthにはオーバーフロー許容範囲より小さな数値が入るようにする間隔で算出する。)
        mMaxBoundaryExt = -(mExtRouteWidth - mStepWidth);
        // In the example mSelectedPos = (640 / 2) / 50 = 6 and mMaxBoundaryExt = -(300 - 50) =
        // -250. The other scroll limit is fixed at -30.
        mMinBoundaryExt = -30;

    }

    /**
     * buildRoutingLeft
     */
    private void buildRoutingLeft() {
        // 軌跡算出のための円の中心座標X(画面の左下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleX = -mCurveBaseLen;

        // 軌跡算出のための円の中心座標Y(画面の左下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleY = getScreenHeight() + mCurveBaseLen - 60;

        // 分れ目のY座標(スタート地点から(画面上で固定されている)mBreakY番目に接点がある)。IDLEのときに連続性を保つためこの位置に設定
        mBreakY = getScreenHeight() - mCurveBaseLen - 60;

        // 軌跡算出のための円の半径
        mRadious = (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                + (float) ((mCurveBaseLen * 2) * (mCurveBaseLen * 2)));

        // 境界線用の中心座標(画面の左下の一段と画面外にある点)
        mExtCircleX = -mCurveBaseLen;
        mExtCircleY = getScreenHeight() + mCurveBaseLen;

        // 分れ目のY座標(スタート地点に境界線の配列の末尾要素、画面上で固定されている位置(mExtBreak)があたる)
        mExtBreakY = (int) (getScreenHeight() - mCurveBaseLen * 2.2);

        // 境界線算出のための円の半径
        mExtRadious = (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                + (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2));
        // Same lengths and rounding as the right-hand build; only the X direction is mirrored
        // around centres left of the screen.
        mRouteWidth = mCurveBaseLen + 60;
        mExtRouteWidth = (int) (mCurveBaseLen * 1.2) - 60;

        // 境界線の距離分拡張した距離がステップ(余分にピクセルも境界線の移動に用いる)単位の距離に近くなるようにmExtRouteWidthを修正する
        int mod = mExtRouteWidth % mStepWidth;
        if (mod != 0) {
            mExtRouteWidth += (mStepWidth - mod);
        }

        // 画面上でリスト(list上の第一項目)を表示してよいと思われる(軌跡)配列を算出 (最初にスタート直線を直線として算出後、戻りの円とつなげる)
        mRouting = new Point[mRouteWidth + mExtRouteWidth];

        int y = mBreakY - mExtRouteWidth + 1;
        // The straight part starts 2 * mExtRouteWidth pixels left of the screen and moves right
        // two pixels per row, reaching -2 at y = mBreakY in the example.
        int x = -(mExtRouteWidth * 2);
        for (int i = 0; i < mExtRouteWidth; i++) {
            mRouting[i] = new Point();
            mRouting[i].x = x;
            mRouting[i].y = y++;
            x += 2;
        }

        float deltaX;
        float deltaY;
        y = mBreakY;
        for (int i = mExtRouteWidth; i < mRouting.length; i++) {

            mRouting[i] = new Point();
            mRouting[i].y = y++;

            deltaY = mRouting[i].y - mCircleY;
            // The positive root takes the right half of the circle centred at x = -L. With the
            // example numbers, y = 460 gives about -280 + 280, truncated to 0, which meets the
            // straight part.
            deltaX = FloatMath.sqrt((mRadious * mRadious) - (deltaY * deltaY));
            mRouting[i].x = (int) (deltaX + mCircleX);
        }

        // 表示オーバーフローさせない範囲を保持する配列を構築
        mBoundaryX = new int[(int) (mCurveBaseLen * 2.2)];
        y = mExtBreakY;
        for (int i = 0; i < mBoundaryX.length; i++) {
            deltaY = y++ - mExtCircleY;

            // Mirrored boundary: each entry is the right edge of the allowed area for its row,
            // used as the row's right side in onDrawView.
            mBoundaryX[i] = Math.round(FloatMath.sqrt((mExtRadious * mExtRadious)
                    - (deltaY * deltaY)) + mExtCircleX);
        }

        // Same index and scroll-limit formulas as the right-hand build.
        mSelectedPos = ((mExtRouteWidth + mRouteWidth) / 2) / mStepWidth;
        mMaxBoundaryExt = -(mExtRouteWidth - mStepWidth);
        mMinBoundaryExt = -30;

    }

    @Override
    public void onDrawView(Point position, View drawingView, ViewGroup adapterView) {

        // 右利きの場合
        if (mIsRightHand) {

            TextView titleView = (TextView) drawingView.findViewById(R.id.title);
            ImageView iconView = (ImageView) drawingView.findViewById(R.id.image);

            // Maps the row's top y to a boundary entry; position.y = mExtBreakY + 1 gives entry 0.
            // Rows higher than that clamp to entry 0, the boundary's top x.
            int indexPos = position.y - mExtBreakY - 1;
            // X座標を設定する
            int left = mBoundaryX[indexPos >= 0 ? indexPos : 0];

            // 右位置は画面を越えても関係ないので高さを取るのみ
            int right = position.x;

            // The row spans from the boundary to its path point, so its width changes as the row
            // moves along the curve.
            drawingView.layout(left, position.y, right, position.y + drawingView.getMeasuredHeight());
            // The icon takes the right-most pixels of the row, as wide as its measured width. The
            // title first gets everything to the icon's left.
            int iconStart = drawingView.getWidth() - iconView.getMeasuredWidth();
            titleView.layout(0, titleView.getTop(), iconStart, titleView.getBottom());

            // 表示境界線とテキストが重なってしまう場合、テキスト途中に「…」がつけられてしまうため、テキスト右揃えに見せる
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // When the measured text is narrower than that space, the title is moved so its right
            // edge touches the icon.
            if (titleView.getMeasuredWidth() < iconStart) {
                titleView.layout(iconStart - titleView.getMeasuredWidth(), titleView.getTop(),
                        iconStart, titleView.getBottom());
            }

            iconView.layout(iconStart, iconView.getTop(), drawingView.getWidth(),
                    iconView.getBottom());

        } else {
            // 左利きの場合
            TextView titleView = (TextView) drawingView.findViewById(R.id.title);

            // Left-handed mirrors this: the path point gives the left side and the boundary gives
            // the right side. The title keeps its left edge and stretches to the row width.
            int indexPos = position.y - mExtBreakY - 1;
            // 左位置は画面を越えても関係ないので高さを取るのみ
            int left = position.x;
            // X座標を設定する
            int right = mBoundaryX[indexPos >= 0 ? indexPos : 0];

            drawingView.layout(left, position.y, right, position.y + drawingView.getMeasuredHeight());
            titleView.layout(titleView.getLeft(), titleView.getTop(), drawingView.getWidth(),
                    titleView.getBottom());

            titleView.setEllipsize(TextUtils.TruncateAt.END);

        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The target is chosen only on ACTION_DOWN and kept in mIsFriendTouchTime. Every later
        // event of the same gesture goes to the same view, even if it crosses the boundary.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFriendView != null && isFriendArea(ev)) {
                mIsFriendTouchTime = true;
            } else {
                mIsFriendTouchTime = false;
            }
        }

        if (mIsFriendTouchTime) {
            // mIsFriendTouchTime is set true only when mFriendView was non-null at ACTION_DOWN.
            return mFriendView.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 戻るボタンの表示の切り替え
     * 
     * @param visible trueの時に表示
     */
    public void setVisibleBackButton(boolean visible) {

        // When the parent has no such button, getBackBtn returns null and nothing changes.
        if (getBackBtn() != null) {
            if (visible) {
                getBackBtn().setVisibility(View.VISIBLE);
            } else {
                getBackBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 戻るボタンが役割を果たすようにする
     */
    public void doBack() {
        // Calls the base handler directly with position -1 and the parent as the view, because
        // this class's onItemClickPre drops position -1.
        super.onItemClickPre(null, (View) getParent(), -1, -1L);
    }

    /**
     * 座標が上部リストビューのフレンド範囲が指定する座標ならtrue
     * 
     * @param ev 対象の座標
     * @return フレンド範囲が指定する座標ならtrue
     */
    private boolean isFriendArea(MotionEvent ev) {
        // Rows above mExtBreakY belong to the upper view and rows below mBreakY to this one.
        // Between them the boundary arc decides by x.
        boolean isFriend = false;
        // 境界線の領域より上は上段の領域
        if (ev.getY() < mExtBreakY) {
            isFriend = true;
        } else if (ev.getY() > mBreakY) {
            isFriend = false;
        } else {
            // mBoundaryX is null until buildRouting runs; until then the middle band returns
            // false.
            if (mBoundaryX != null) {
                if (mIsRightHand) {
                    // The index y - mExtBreakY lies between 0 and mBreakY - mExtBreakY (276 in the
                    // example), inside the 616 entries. Right-handed, points left of the boundary
                    // go to the upper view.
                    isFriend = (mBoundaryX[(int) ev.getY() - mExtBreakY] > (int) ev.getX());
                } else {
                    // Left-handed, the boundary is the right edge, so points right of it go to the
                    // upper view.
                    isFriend = (mBoundaryX[(int) ev.getY() - mExtBreakY] < (int) ev.getX());
                }
            }
        }
        return isFriend;
    }

    @Override
    protected void onItemClickPre(MotionEvent e, View v, int position, long id) {
        // positionが不正な場合は処理を行わない
        if (position != -1) {
            // Clicks on empty space (position -1) stop here. doBack bypasses this check.
            super.onItemClickPre(e, v, position, id);
        }
    }

    @Override
    protected void onItemLongClickPre(MotionEvent e, View v, int position, long id) {
        // The base handler runs first for every long click, including empty space.
        super.onItemLongClickPre(e, v, position, id);

        // positionが有効な場合は項目の情報を設定して呼び出す
        if (position != -1) {
            // The info carries this list, the position and the id for the menu handler. For empty
            // space it is null, yet the menu is still shown.
            mContextMenuInfo = new AdapterView.AdapterContextMenuInfo(this, position, id);
            showContextMenuForChild(this);
        } else {
            // 空領域の場合は情報を空にし呼び出す
            mContextMenuInfo = null;
            showContextMenuForChild(this);
        }

    }

    @Override
    protected void buildSBRouting() {
        // 右利きの場合
        if (mIsRightHand) {
            buildSBRoutingRight();
        } else {
            // 左利きの場合
            buildSBRoutingLeft();
        }
    }

    /**
     * buildSBRoutingRight
     */
    private void buildSBRoutingRight() {
        float from_degree;
        float to_degree;
        // Mathの逆三角関数で求めた値のラジアンを度に変換したもの
        from_degree = (float) Math.toDegrees(Math.atan(0.5) - Math.PI) + 1.5f;
        to_degree = (float) Math.toDegrees(Math.atan(2) - Math.PI);

        // The point count is the angular span divided by the step: a 1° step gives 35 points. The
        // loop uses to_degree only through this count.
        mSBRouting = new Point[(int) Math.abs((to_degree - from_degree) / mSBStepDeg)];

        // The points lie on a circle 8 pixels smaller than mCurveLineRadious.
        int deltaRadious = mCurveLineRadious - 8;
        for (int i = 0; i < mSBRouting.length; i++) {
            mSBRouting[i] = new Point();
            mSBRouting[i].x =
                    (int) Math.round(mCurveLineCircleX
                            + (deltaRadious * Math.cos(Math.toRadians(from_degree))));
            mSBRouting[i].y =
                    (int) Math.round(mCurveLineCircleY
                            + (deltaRadious * Math.sin(Math.toRadians(from_degree))));

            // 角度を足す
            from_degree += mSBStepDeg;
        }
    }

    /**
     * buildSBRoutingLeft
     */
    private void buildSBRoutingLeft() {
        float from_degree;
        float to_degree;
        // Mathの逆三角関数で求めた値のラジアンを度に変換したもの
        from_degree = (float) Math.toDegrees(-Math.atan(0.5)) - 1.5f;
        // Mirror image: the centre is (-L, H + L) and the angles run from -atan(0.5) - 1.5° ≈
        // -28.1° down to -atan(2) ≈ -63.4°, so the points fall above and to the right of the
        // centre.
        to_degree = (float) Math.toDegrees(-Math.atan(2));

        mSBRouting = new Point[(int) Math.abs((to_degree - from_degree) / mSBStepDeg)];

        int deltaRadious = mCurveLineRadious - 8;
        for (int i = 0; i < mSBRouting.length; i++) {
            mSBRouting[i] = new Point();
            mSBRouting[i].x =
                    (int) Math.round(mCurveLineCircleX
                            + (deltaRadious * Math.cos(Math.toRadians(from_degree))));
            mSBRouting[i].y =
                    (int) Math.round(mCurveLineCircleY
                            + (deltaRadious * Math.sin(Math.toRadians(from_degree))));

            // The left path steps to smaller angles.
            from_degree -= mSBStepDeg;
        }
    }

    /**
     * 親ビューにある戻るボタンを取得します。
     * 
     * @return 戻るボタン
     */

    public Button getBackBtn() {

        // Looked up lazily in the parent on first use and then cached. A failed lookup leaves it
        // null and is retried on the next call. The view's parent must be a View when this runs.
        if (mBackBtn == null) {
            mBackBtn = (Button) ((View) getParent()).findViewById(R.id.btn_thumb_back);
        }
        return mBackBtn;
    }
}
