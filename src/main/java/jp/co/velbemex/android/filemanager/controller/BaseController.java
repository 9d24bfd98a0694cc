package jp.co.velbemex.android.filemanager.controller;

/***
 * Base class của các loại controller
 */
public abstract class BaseController {
	
	/**
	 * Each storage controller reports whether its medium can currently be reached.
	 */
	public abstract boolean checkConnection();
}
