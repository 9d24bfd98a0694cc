/*
 * A preference row whose widget area comes from webdav_on_layout and holds a WebDAV settings
 * button. A listener passed to setOnClickBtn is attached to that button each time the row's view
 * is bound.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.lanvebex.android.smartcopy.R;

public class WDSettingOnPreference extends Preference {

    /**
     * WebDAV設定ボタン。
     */
    private Button mBtnServer;
    
    Context mContext = null;
    
    View.OnClickListener onClickBtn = null;

    public WDSettingOnPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        
        setWidgetLayoutResource(R.layout.webdav_on_layout);
    }

    /**
     * Buttonの事件設定
     * @param clk
     */
    public void setOnClickBtn(View.OnClickListener clk) {
        // A null argument is ignored, so an earlier listener stays in place.
        if (clk != null) {
            onClickBtn = clk;
        }
    }

    /**
     * Viewバインド
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // When no listener is set, the button is not looked up and gets no click handler.
        if (onClickBtn != null) {
            mBtnServer = (Button) view.findViewById(R.id.btn_webdav_setting);
            mBtnServer.setOnClickListener(onClickBtn);
        }
    }


}
