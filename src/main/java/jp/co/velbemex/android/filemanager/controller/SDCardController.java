package jp.co.velbemex.android.filemanager.controller;

/***
 * lop kiem soat the nho SDCard
 */
public class SDCardController extends BaseController {
	//constructor
	public SDCardController() {
		
	}
	
	@Override
	public boolean checkConnection() {
		// The SD card is always treated as connected; nothing is probed here.
		return true;
	}
}
