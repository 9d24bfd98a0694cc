/*
 * Wraps one BaseFile as an entry of the file list, holding its per-row state (selection, touch,
 * focus, thumbnail flag), its icon and the sort key that compareTo uses. At construction a
 * directory reads its folder type from a marker file inside it through FileInputStreamEx.
 * setFolderType writes that marker back through FileOutputStreamEx. Child file and folder counts
 * are computed lazily from listFiles and cached, and size and date strings come from
 * DirectoryScanner's formatters.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.saf.Funcs;

public class FileInfo implements Comparable<FileInfo> {
	
	
	private static final String TAG = "[FE] FileInfo";
	
	/**
	 * MENU_CHANGE_FOLDER_DEFAULT is the default. A directory may override it from its marker file.
	 * IconManagement gives music, movie and picture folders their own icons and treats any other
	 * value as a plain folder.
	 */
	protected int mFolderType = Def.MENU_CHANGE_FOLDER_DEFAULT;		// フォルダの種類を探すための変数
	
	private boolean mIsSelected = false;								// file or folder selected
	private boolean mIsTouch = false;
	private boolean mIsFocus = false;									// file or folder focused
	/**
	 * compareTo switches on this entry's value alone, so every entry of one sorted list needs the
	 * same sort type.
	 */
	private int mSortType = Def.SORT_NONE;
	/**
	 * Both counts stay 0 until a count getter runs; 0 files and 0 folders together mean "not
	 * counted yet".
	 */
	private int mNumFolder = 0;											// number folder inside
	private int mNumFile = 0;											// number file inside
	private BaseFile mFile = null;
	private Drawable mIcon;									// icon of file or folder

	protected Context mContext = null;								// Browser context

	protected boolean mThumbImageFlg = false;		// サムネイル読み込み完了済みフラグ

	/**
	 * updateFolderType runs last because it reads mFile and mContext; for a directory it opens the
	 * marker file on the calling thread.
	 */
	public FileInfo(Context aContext, BaseFile aFile, Drawable aIcon, int aSortType)
	{
		mContext = aContext;
		mIcon = aIcon;
		mFile = aFile;
		mSortType = aSortType;
		updateFolderType();
	}
	
	public void setFocus(boolean value){
		mIsFocus = value;
	}
	
	public boolean isFocus(){
		return mIsFocus;
	}
	
	/**
	 * Resets both counts, then tallies each child, and any child for which isFile is false counts
	 * as a folder. A null listing leaves both counts at 0.
	 */
	private void updateNumberFileAndFolderInside()
	{
		BaseFile[] childFiles;
		mNumFile = 0;
		mNumFolder = 0;
		
		childFiles = mFile.listFiles();
		if(childFiles != null){
			for(BaseFile f: childFiles){
				if(f.isFile()){
					mNumFile++;
				} else {
					mNumFolder++;
				}
			}
		}
	}
	
	public int getNumberFile()
	{
		if(mFile.isFile())
			return 0;
		
		// Cached counts are reused unless both are zero. An empty folder is therefore listed again
		// on every call, while a folder with 2 files and 0 subfolders is listed once and then
		// returns 2.
		if(mNumFile <= 0 && mNumFolder <= 0){
			updateNumberFileAndFolderInside();
		}
		return mNumFile;
	}
	
	public int getNumberFolder()
	{
		if(mFile.isFile())
			return 0;
		
		if(mNumFile <= 0 && mNumFolder <= 0){
			updateNumberFileAndFolderInside();
		}
		return mNumFolder;
	}
	
	/**
	 * Only directories are read. readInt gives the marker's first byte (0 to 255), or -1 for an
	 * empty marker or an unopened stream, and that value becomes mFolderType; if reading throws,
	 * the default stays.
	 */
	private void updateFolderType()
	{
		FileInputStreamEx in = null;
		
		BaseFile f;
		if(isDirectory()){
			// This name must match the marker that setFolderType writes.
			f = mFile.getFile(mFile, ".fe.browser.folder.type");
			if(f != null && f.exists())
			{
				try{
					in = new FileInputStreamEx(f, mContext);		
					mFolderType = in.readInt();
					in.close();
				}catch (Exception e) {
					LogUtils.e(TAG, "Open folder file type error");
					try {
						if (in != null) in.close();
					} catch (Exception e1) {
					}
				}				
			}
		}
	}
	
	public BaseFile getBaseFile(){
		return mFile;
	}
	
	/**
	 * Anything that is not a directory counts as a file here, whereas getLength and the count
	 * getters ask mFile.isFile directly.
	 */
	public boolean isFile()
	{
		return !mFile.isDirectory();
	}
	
	public boolean isDirectory(){
		return mFile.isDirectory();
	}
	
	public String getPathString(){
		return mFile.getPathString();
	}
	
	public String getStringId(){
		return mFile.getStringId();
	}
	
	public int getSortType(){
		return mSortType;
	}

	public void setSortType(int aSortType){
		mSortType = aSortType;
	}
	
	public boolean isSelected(){
		return mIsSelected;
	}
	
	public void setSelected(boolean aSelected){
		mIsSelected = aSelected;
	}
	
	public void setIsTouch(boolean aTouch){
		mIsTouch = aTouch;
	}
	
	public boolean isTouch(){
		return mIsTouch;
	}
	
	public String getName(){
		return mFile.getName();
	}
	
	/**
	 * Directories show a formatted length of 0, because getLength returns 0 for anything mFile
	 * does not report as a file.
	 */
	public String getSize(){
		return DirectoryScanner.formatFileLength(mContext, getLength());
	}
	
	public String getTime(){
		return DirectoryScanner.formatTime(getLastModify());
	}
	
	public long getLastModify()
	{
		long result = mFile.lastModified();
		
		return result;
	}
	
	public long getLength()
	{
		long result = 0;
		
		if(mFile.isFile())
		{
			result = mFile.length();
		}
		
		return result;
	}
	
	public void setIcon(Drawable aDraw){
		mIcon = aDraw;
	}
	
	public Drawable getIcon(){
		return mIcon;
	}
	
	/**
	 * Orders by this entry's mSortType only and ignores the other entry's sort type. A null
	 * argument throws IllegalArgumentException.
	 */
	@Override
	public int compareTo(FileInfo another) 
	{
		long tmpLong;
		
		if (another == null) {
			throw new IllegalArgumentException();
		}
		
		int liRst=0;
		
		// The six Def sort types are recognised. Any other value falls back to case-insensitive
		// name ascending. If this side's name is null the result is 0, meaning "equal".
		switch (mSortType){
			case Def.SORT_NAME_ASC:		// name ascending
				if (getName()!=null){
					liRst=getName().toLowerCase().compareTo(another.getName().toLowerCase());
				}
				break;
			case Def.SORT_NAME_DSC:		// name descending
				if (getName()!=null) {
					liRst=-1*getName().toLowerCase().compareTo(another.getName().toLowerCase());
				}
				break;
			case Def.SORT_SIZE_ASC:		// size ascending
				liRst = Long.compare(getLength(), another.getLength());
				break;
			case Def.SORT_SIZE_DSC:		// size descending
				liRst = (-1)*Long.compare(getLength(), another.getLength());
				break;
				
			case Def.SORT_DATE_ASC:		// last modified ascending
				// The long difference is reduced to its sign: times 2000 and 500 give 1500, so the
				// result is 1.
				tmpLong = getLastModify() - another.getLastModify();
				if (tmpLong > 0) {
					liRst =  1;
				}else if(tmpLong < 0) {
					liRst = -1;
				}else {
					liRst = 0;
				}
				break;
				
			case Def.SORT_DATE_DSC:		// last modified descending
				// Negating the difference reverses the order: 2000 against 500 gives -1500, so the
				// result is -1 and the newer entry sorts first.
				tmpLong = (-1) * (getLastModify() - another.getLastModify());
				if (tmpLong > 0) {
					liRst =  1;
				}else if(tmpLong < 0) {
					liRst = -1;
				}else {
					liRst = 0;
				}
				break;
				
			default:
				if (getName() != null && another != null && another.getName() != null) {
					liRst=getName().toLowerCase().compareTo(another.getName().toLowerCase());
				}
				break;
		}
		
		return liRst;
	}
	
	public BaseFile getParentPath(){
		return mFile.getParentFolder();
	}
	
	public int getFolderType(){
		return mFolderType;
	}
	
	/**
	 * Returns false for a file. For a folder it creates the marker if needed and writes folderType
	 * as one byte, keeping only the low 8 bits, so 300 is stored as 44. mFolderType changes only
	 * after flush and close succeed; any exception returns false and keeps the old type.
	 */
	public boolean setFolderType(int folderType)
	{
		 Funcs.log("setFolderType( " + folderType + " )");
		 Funcs.log("setFolderType  mContext = " + mContext);		     	
	     boolean rst = true;	//default :成功
	    
	     if(!isFile())
	    	 
	     {
	    	 BaseFile file = new SDCardFile(mFile);
	    	 file.setSubPath(".fe.browser.folder.type");
	    	 
	    	 if(!file.exists()){
	    		 Funcs.log("file.mkNewFileWithFolder");
	    		 file.mkNewFileWithFolder();
	    	 }
	    	 
	    		
	         // If creation failed, the method returns false before any stream is opened.
	         if(!file.exists()){
		    	 Funcs.log("!file.exists -> return false");
		   		 return false;
		     }
	     
	        FileOutputStreamEx out = null;
	        if(file.exists())
	        {
		        try{
		    		out = new FileOutputStreamEx(file, mContext);		
		    		out.writeInt(folderType);
		    		out.flush();
					out.close();	    			
		    		mFolderType = folderType;
		    		rst = true;
		    		LogUtils.d(TAG, "Set folder type sucess");
		    		 			
		    	}catch (Exception e) {
		    			rst = false;
		    			LogUtils.e(TAG, "Open folder file type error");	
		    			Funcs.log("Exception! setFolderType  " + e);	
		    			try {
		    				if (out != null) out.close();
		    			} catch (Exception e1) {
		    			}

		    	}		
	        }
	    	 Funcs.log("setFolderType( " + folderType + " )  -end-> " + rst);	 	
	     }
	     else{
	    	 rst = false;
	     }
		return rst;
		
	}
	
	public void setThumbImageFlg(boolean aFlg){
		mThumbImageFlg = aFlg;
	}
	
	public boolean getThumbImageFlg(){
		return mThumbImageFlg;
	}
}
