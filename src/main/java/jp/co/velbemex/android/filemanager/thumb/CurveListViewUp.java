/*
 * Lays out the upper part of the curved list inside a view enlarged past the screen's top, and
 * past its left edge when right-handed, by the attribute amounts mExtX and mExtY. The constructor
 * sets those extensions and the seek-bar circle, and onAttachedToWindow applies the enlarged
 * layout params. buildRouting fills the inherited mRouting with a straight diagonal followed by an
 * arc of the same radius as the lower view's boundary, with every coordinate shifted into the
 * enlarged view's local space. onDrawView stretches each row to its path point, and buildSBRouting
 * places seek-bar points just outside that arc. Touches reach it through the lower view's
 * forwarding.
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
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * 
 * カーブリストビュー上段
 * 
 */
public class CurveListViewUp extends RoutingListView implements RoutingListView.OnDrawView {
    // 軌跡や境界線を計算する用のパラメータ
    private int mCircleX;
    private int mCircleY;
    // 分れ目のY座標(スタート地点からmBreakY番目に接点がある)
    private int mBreakY;
    // ルーティングの半径
    private int mRadious;

    // シークバーの軌跡算出用パラメータ
    private int mCurveLineCircleX;
    private int mCurveLineCircleY;
    // シークバーの軌跡の半径
    private int mCurveLineRadious;
    // シークバーの軌跡を構築する際の角度ステップ
    private float mSBStepDeg;

    // 表示範囲の拡張量
    private int mExtX;
    /**
     * mExtX and mExtY are read from attributes 2 and 3 (default 0). Coordinates computed here are
     * shifted by them into view-local coordinates.
     */
    private int mExtY;
    // 右利き用設定 (trueの場合右、falseの場合左)
    boolean mIsRightHand;

    // 表示範囲を拡張したレイアウトパラメータ
    private AbsoluteLayout.LayoutParams mLayoutParams;

    // 画面右下から出る円の基本半径
    private int mCurveBaseLen;

    /**
     * カーブリストビュー上段 コンストラクタ
     * 
     * @param context コンテキスト
     * @param attrs 属性
     */
    public CurveListViewUp(Context context, AttributeSet attrs) {
        super(context, attrs);

        // スタイルから属性を取得
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CurveListView);
        // Same attribute indexes as the lower view for handedness (0) and angle step (1).
        mIsRightHand = array.getBoolean(0, true);
        mSBStepDeg = array.getFloat(1, 0f);
        mExtX = array.getInt(2, 0);
        mExtY = array.getInt(3, 0);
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

        // This is the lower view's boundary radius, sqrt(L² + (3.2L)²), about 938 for L = 280,
        // around the same centre, so the seek bar follows the line dividing the two views.
        mCurveLineRadious =
                (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                        + (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2));

        // レイアウトをセットする
        if (mIsRightHand) {
            // Right-handed, the view sits at (-mExtX, -mExtY) and is larger by the same amounts,
            // so screen point (x, y) is local point (x + mExtX, y + mExtY). The seek-bar centre is
            // shifted to match.
            mLayoutParams =
                    new AbsoluteLayout.LayoutParams(mSizeUtil.getViewScreenWidth() + mExtX,
                            mSizeUtil.getViewScreenHeight() + mExtY, -mExtX, -mExtY);
            mCurveLineCircleX += mExtX;
            mCurveLineCircleY += mExtY;
        } else {
            // Left-handed, the view extends only upward, so only the Y centre moves.
            mLayoutParams =
                    new AbsoluteLayout.LayoutParams(mSizeUtil.getViewScreenWidth() + mExtX,
                            mSizeUtil.getViewScreenHeight() + mExtY, 0, -mExtY);
            mCurveLineCircleY += mExtY;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the enlarged params built in the constructor once the view is attached,
        // replacing those it was given.
        setLayoutParams(mLayoutParams);
    }

    @Override
    protected void buildRouting() {

        // 画面上でリスト(list上の第一項目)を表示してよいと思われる(軌跡)配列を算出 (最初にスタート直線を直線として算出後、戻りの円とつなげる)
        mRouting = new Point[mRouteWidth + mExtRouteWidth];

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
        mCircleY = getScreenHeight() + mCurveBaseLen - 75;

        // 上段アイテムの拡張分を加味した項目が下段の項目とならぶ(スタート地点から(画面上で固定されている)mBreakY番目に接点がある)。IDLEのときに連続性を保つためこの位置に設定
        mBreakY =
                (int) (getScreenHeight() - mCurveBaseLen * 2.2) - 75;

        // 軸のオフセット分だけずらす
        mCircleX += mExtX;
        mCircleY += mExtY;
        // Together with the X shift above, this moves the centre and break row into local
        // coordinates. mBreakY equals the lower view's mExtBreakY minus 75, plus mExtY.
        mBreakY += mExtY;

        // 軌跡算出のための円の半径
        mRadious =
                (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                        + (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2));

        // 上段に伸ばす直線の長さ
        mRouteWidth = (int) (mCurveBaseLen * 1.2) + 75;

        // 項目追加分を加算した直線の長さ=上段下段接続部分までの直線の長さ
        mExtRouteWidth = mBreakY + 75;

        // 境界線の距離分拡張した距離がステップ(余分にピクセルも境界線の移動に用いる)単位の距離に近くなるようにmExtRouteWidthを修正する
        int mod = mExtRouteWidth % mStepWidth;
        // Example with W = 480, H = 800, L = 280, no extension and a step of 50: mBreakY = 109 and
        // mRouteWidth = 411. mExtRouteWidth = 109 + 75 = 184 is rounded up to 200, giving 611
        // points.
        if (mod != 0) {
            mExtRouteWidth += (mStepWidth - mod);
        }

        // 画面上でリスト(list上の第一項目)を表示してよいと思われる(軌跡)配列を算出 (最初にスタート直線を直線として算出後、戻りの円とつなげる)
        mRouting = new Point[mRouteWidth + mExtRouteWidth];

        // 直線部分の算出
        int y = mBreakY - mExtRouteWidth + 1;
        // The straight part starts at y = mBreakY - mExtRouteWidth + 1 (-90 in the example), above
        // the view's top. x falls two pixels per row from 880 to 482 at y = 109.
        int x = getScreenWidth() + (mExtRouteWidth * 2);
        for (int i = 0; i < mExtRouteWidth; i++) {
            mRouting[i] = new Point();
            mRouting[i].x = x + mExtX;
            mRouting[i].y = y++;
            x -= 2;
        }

        // 戻りの円の部分の算出
        float deltaX;
        float deltaY;
        y = mBreakY;

        for (int i = mExtRouteWidth; i < mRouting.length; i++) {

            mRouting[i] = new Point();
            mRouting[i].y = y++;

            // 円の計算には次のY座標を用いる
            deltaY = y - mCircleY;
            // y was already incremented, so each arc point uses the row below its own. For the
            // point at y = 109 it evaluates y = 110: 760 - sqrt(938² - 895²) ≈ 479.
            deltaX = (mRadious * mRadious) - (deltaY * deltaY);
            mRouting[i].x = (int) (-FloatMath.sqrt(deltaX) + mCircleX);
        }

        // リスト上の選択項目となるべきアイテムのインデックスを算出
        mSelectedPos = (((mExtRouteWidth + mRouteWidth) + mExtY) / 2) / mStepWidth - 1;

        // 表示オーバーフロー許容範囲の算出 (※mExtRouteWidthにはオーバーフロー許容範囲より小さな数値が入るようにする間隔で算出する。)
        mMaxBoundaryExt = -(mExtRouteWidth - mStepWidth);
        // Example: mSelectedPos = ((611 + 0) / 2) / 50 - 1 = 5 and mMaxBoundaryExt = -150. The
        // other scroll limit is fixed at +75.
        mMinBoundaryExt = 75;

    }

    /**
     * buildRoutingLeft
     */
    private void buildRoutingLeft() {
        // 軌跡算出のための円の中心座標X(画面の左下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleX = -mCurveBaseLen;

        // 軌跡算出のための円の中心座標Y(画面の左下の一段と画面外にある点。アイテムの軌跡はここから構築される)
        mCircleY = getScreenHeight() + mCurveBaseLen - 75;

        // 上段アイテムの拡張分を加味した項目が下段の項目とならぶ(スタート地点から(画面上で固定されている)mBreakY番目に接点がある)。IDLEのときに連続性を保つためこの位置に設定
        mBreakY =
                (int) (getScreenHeight() - mCurveBaseLen * 2.2) - 75;

        // Left-handed, the view is not shifted horizontally, so only the Y values move.
        mCircleY += mExtY;
        mBreakY += mExtY;

        // 軌跡算出のための円の半径
        mRadious =
                (int) Math.sqrt((float) (mCurveBaseLen * mCurveBaseLen)
                        + (float) (mCurveBaseLen * 3.2) * (float) (mCurveBaseLen * 3.2));

        // 上段に伸ばす直線の長さ
        mRouteWidth = (int) (mCurveBaseLen * 1.2) + 75;

        // 項目追加分を加算した直線の長さ=上段下段接続部分までの直線の長さ
        mExtRouteWidth = mBreakY + 75;

        // 境界線の距離分拡張した距離がステップ(余分にピクセルも境界線の移動に用いる)単位の距離に近くなるようにmExtRouteWidthを修正する
        int mod = mExtRouteWidth % mStepWidth;
        if (mod != 0) {
            mExtRouteWidth += (mStepWidth - mod);
        }

        mRouting = new Point[mRouteWidth + mExtRouteWidth];

        // 直線部分の算出
        int y = mBreakY - mExtRouteWidth + 1;
        // Mirror of the right-hand straight part: it starts 2 * mExtRouteWidth pixels left of the
        // screen and moves right two pixels per row.
        int x = -(mExtRouteWidth * 2);
        for (int i = 0; i < mExtRouteWidth; i++) {
            mRouting[i] = new Point();
            mRouting[i].x = x;
            mRouting[i].y = y++;
            x += 2;
        }

        // 戻りの円の部分の算出
        float deltaX;
        float deltaY;
        y = mBreakY;
        for (int i = mExtRouteWidth; i < mRouting.length; i++) {

            mRouting[i] = new Point();
            mRouting[i].y = y++;

            // 円の計算には次のY座標を用いる
            deltaY = y - mCircleY;
            // The positive root takes the right half of the circle centred at x = -L.
            deltaX = FloatMath.sqrt((mRadious * mRadious) - (deltaY * deltaY));
            mRouting[i].x = (int) (deltaX + mCircleX);
        }

        // リスト上の選択項目となるべきアイテムのインデックスを算出
        mSelectedPos = (((mExtRouteWidth + mRouteWidth) + mExtY) / 2) / mStepWidth - 1;

        // 表示オーバーフロー許容範囲の算出 (※mExtRouteWidthにはオーバーフロー許容範囲より小さな数値が入るようにする間隔で算出する。)
        mMaxBoundaryExt = -(mExtRouteWidth - mStepWidth);
        // Same index and limit formulas as the right-hand build.
        mMinBoundaryExt = 75;

    }

    @Override
    public void onDrawView(Point position, View drawingView, ViewGroup adapterView) {
        // 右利きの場合
        if (mIsRightHand) {
            TextView titleView = (TextView) drawingView.findViewById(R.id.title);
            ImageView iconView = (ImageView) drawingView.findViewById(R.id.image);

            // 画面外に出てほしいので左端を-64pxにする。
            // 右位置は画面を越えても関係ないので高さを取るのみ
            int right = position.x;
            // No boundary array is used here: only the right edge follows the path point.
            drawingView.layout(-64, position.y, right, position.y + drawingView.getMeasuredHeight());
            // The icon takes the right-most pixels of the row; the title first spans from 0 to the
            // icon's start.
            int iconStart = drawingView.getWidth() - iconView.getMeasuredWidth();
            titleView.layout(0, titleView.getTop(), iconStart, titleView.getBottom());

            // 表示境界線とテキストが重なってしまう場合、テキスト途中に「…」がつけられてしまうため、テキスト右揃えに見せる
            titleView.setEllipsize(TextUtils.TruncateAt.START);

            int textWidth;
            // 画面幅以上の場合は表示幅を用いる
            if (titleView.getMeasuredWidth() < getScreenWidth()) {
                textWidth = titleView.getMeasuredWidth();
            } else {
                textWidth = titleView.getWidth();
            }

            // テキストがアイコンの左に収まる場合は右揃えにする
            if (textWidth < iconStart) {
                // A title that fits is right-aligned against the icon, using its measured width.
                titleView.layout(iconStart - titleView.getMeasuredWidth(), titleView.getTop(),
                        iconStart, titleView.getBottom());

            }

            iconView.layout(iconStart, iconView.getTop(), drawingView.getWidth(),
                    iconView.getBottom());
        } else {
            // 左利きの場合
            TextView titleView = (TextView) drawingView.findViewById(R.id.title);

            // Left-handed, the row spans from the path point to the list's full width, and the
            // title stretches across it without ellipsis.
            drawingView.layout(position.x, position.y, adapterView.getWidth(),
                    position.y + drawingView.getMeasuredHeight());
            titleView.layout(titleView.getLeft(), titleView.getTop(), drawingView.getWidth(),
                    titleView.getBottom());

            // 省略表示しない
            titleView.setEllipsize(null);

        }
    }

    @Override
    protected void onItemClickPre(MotionEvent e, View v, int position, long id) {
        // positionが不正な場合は処理を行わない
        if (position != -1) {
            // Clicks on empty space (position -1) stop here.
            super.onItemClickPre(e, v, position, id);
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
        from_degree = (float) Math.toDegrees(Math.atan(0.7333333492279053) - Math.PI) + 1.0f;
        to_degree = (float) Math.toDegrees(Math.atan(3.200000047683716) - Math.PI) + 0.5f;

        // The point count is the span divided by the step: 35 points for a 1° step.
        mSBRouting = new Point[(int) Math.abs((to_degree - from_degree) / mSBStepDeg)];

        // The points lie 10 pixels outside the circle of radius mCurveLineRadious.
        int deltaRadious = mCurveLineRadious + 10;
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
        from_degree = (float) Math.toDegrees(-Math.atan(0.7333333492279053)) - 1.0f;
        to_degree = (float) Math.toDegrees(-Math.atan(3.200000047683716)) - 0.5f;

        mSBRouting = new Point[(int) Math.abs((to_degree - from_degree) / mSBStepDeg)];

        // Same radius, 10 pixels beyond mCurveLineRadious, as the right-hand arc.
        int deltaRadious = mCurveLineRadious + 10;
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
}
