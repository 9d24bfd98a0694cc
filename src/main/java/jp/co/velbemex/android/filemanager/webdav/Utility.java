/*
 * Static helpers for the WebDAV server. They read the port, root folder and login settings, find
 * the device's IPv4 address, read a stream into text and measure free external storage. The
 * setting getters all use the context stored by setInstant, so setInstant must be called before
 * any of them.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.Def;

public class Utility {
	private static Context mContext ;
	
	public static void setInstant(Context pContext){
		mContext = pContext;
	}
	
	/**
	 * Walks every interface and address and returns the first address that is neither IPv6 nor
	 * loopback, such as a Wi-Fi address; IPv6 entries are only logged. Returns null when no such
	 * address exists or the interface list can't be read.
	 */
	public static String getLocalIpAddress(){
		String ipv4 = null; 
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if ( inetAddress instanceof Inet6Address) {
						LogUtils.d(WebServer.TAG, "ipv6");
					} else {
						LogUtils.d(WebServer.TAG, "ipv4");
				        if (!inetAddress.isLoopbackAddress()) { 
		                    return inetAddress.getHostAddress().toString(); 
		                }
					}
				}
			}
		} catch (SocketException ex) {
			LogUtils.d(WebServer.TAG, "getLocalIpAddress -> SocketException : " + ex.toString());
		}
		return ipv4; 
	}
	
	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks and always closes it. A null stream
	 * gives "". After a read error, the method returns whatever text was read before it.
	 */
	public static String convertStreamToString(InputStream pIs) {
		if (pIs != null) {
			Writer writer = new StringWriter();
			 
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(pIs, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { pIs.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			return writer.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * A blank port setting yields Def.DEFAULT_PORT_WEBDAV. Any other value is returned as stored,
	 * without checking, so a caller that parses it may still fail.
	 */
	public static String getPortServer() {
		return SettingController.getWebdavPortSetting(mContext).equals("") ? Def.DEFAULT_PORT_WEBDAV :SettingController.getWebdavPortSetting(mContext);
	}
	
	public static String getRootFolderServer() {
		return SettingController.getWebdavFolderSetting(mContext);
	}
	
	public static String getUserLogin() {
		return SettingController.getWebdavUserSetting(mContext).equals("") ? Def.DEFAULT_USER_WEBDAV :SettingController.getWebdavUserSetting(mContext);
	}
	
	public static String getPassLogin() {
		return SettingController.getWebdavPassSetting(mContext).equals("") ? Def.DEFAULT_PASS_WEBDAV :SettingController.getWebdavPassSetting(mContext);
	}
	
	/**
	 * Returns free bytes, not total capacity: with 4096-byte blocks and 1000 available blocks it
	 * returns 4,096,000. Both values are held as long before multiplying.
	 */
	public static long getSdcardCapacity() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	
}
