/*
 * Plain holder pairing one circle description with the list of leaf descriptions that FlickView
 * draws.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlickViewInfo {
	public FlickCircleInfo mCircle;
	public List<FlickLeafInfo> mLsLeafInfo;

	public FlickViewInfo(Context conext) {
		mCircle = new FlickCircleInfo(conext);
		mLsLeafInfo = new ArrayList<FlickLeafInfo>();
	}
}
