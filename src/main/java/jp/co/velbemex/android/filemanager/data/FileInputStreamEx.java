/*
 * Reads from a BaseFile through the stream that its getSafile opens. If opening throws, the error
 * is swallowed and mIn stays null; readInt then returns -1 as at end of stream, read returns 0,
 * and close does nothing.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileInputStreamEx {
	
	private InputStream mIn = null;
	
	public FileInputStreamEx(BaseFile baseFile,Context c) throws Exception {
		try{
			mIn = baseFile.getSafile().openInputStream(c);
		}catch (Exception lException) {
		}
	}
	
	/**
	 * Reads a single byte (0 to 255), not a four-byte int.
	 */
	public int readInt() throws IOException {
		int ret = -1;
		if(mIn != null){
			ret = mIn.read();
		}
		return ret;
	}
	
	public int read(byte[] aBuf) throws Exception{
		int readSize = 0;
		if(mIn != null){
			readSize = mIn.read(aBuf);
		}
		return readSize;
	}
	
	public void close() throws Exception{
		if(mIn != null){
			mIn.close();
		}
	}
	
}
