/*
 * Writes to a BaseFile through the FileOutputStream that its getSafile opens; FileInfo uses it to
 * store a folder's type byte.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A stream that cannot be opened throws from the constructor.
 */
public class FileOutputStreamEx {
			
	private FileOutputStream mOut = null;
	
	public FileOutputStreamEx(BaseFile baseFile, Context c) throws Exception {
		try{
			// If the stream is not a FileOutputStream, the cast throws and is caught, and the null
			// check below turns that into an IOException.
			mOut = (FileOutputStream)baseFile.getSafile().openOutputStream(c);
		}catch (Exception lException) {
		}
		if (mOut == null) {
			throw new IOException("cannot open " + baseFile.getName());
		}
	}
	
	/**
	 * FileOutputStream.write(int) keeps only the low 8 bits, so 258 is stored as 2.
	 */
	public void writeInt(int buffer) throws IOException {
		if(mOut != null){
			mOut.write(buffer);
		}
	}
	
	public void write(byte[] buffer, int len, int size) throws Exception{
		
		if(mOut != null){
			mOut.write(buffer, len, size);
		}
		
	}
	
	public void flush() throws Exception{
		
		if(mOut != null){
			mOut.flush();
		}
	}
	
	/**
	 * Forces written bytes onto storage through the file descriptor.
	 */
	public void sync() throws Exception{
		
		if(mOut != null){
			FileDescriptor fd = mOut.getFD();
			fd.sync();
		}
	}
	
	public void close() throws Exception{
		if(mOut != null){
			mOut.close();
		}
	}
}
