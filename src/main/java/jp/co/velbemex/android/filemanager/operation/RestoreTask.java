/*
 * Moves items from the recycle bin back to the parent paths recorded for them, with a horizontal
 * progress dialog. Files are copied in 32 KiB blocks and the source is then deleted; folders go
 * through moveFolder, which recreates the tree through the destination's Safile and recurses into
 * subfolders. When a name already exists, the worker publishes a flag that makes onProgressUpdate
 * open confirmReplaceDialog, then waits on mActivity's monitor; mOkContext decides whether the
 * item is skipped or restored under a duplicate name. Each restored item has its bin record
 * removed and its database entry deleted, and the final string resource id is toasted before
 * message mWhat goes to the handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class RestoreTask extends OperationTask {

    private static final String TAG = "[FE] RestoreTask";
    /**
     * wk counts copied blocks; a progress line is logged each time it exceeds 160, so once every
     * 161 blocks, about 5 MiB with 32 KiB buffers.
     */
    private static final int SYNC_COUNT = 160;
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    
    private RecycleBinFileInfo[]mIT = null;
    private MimeTypes          mMimeTypes;

    public RestoreTask(Activity activity,final RecycleBinFileInfo[]it, String title, Handler handler, int what, Logger log,
    		MimeTypes aMimeTypes) {
        mActivity = activity;
        mIT = it;
        mTitle = title;
        mCurrentHandler = handler;
        mWhat = what;
        
        mDone = true;
        mMimeTypes =aMimeTypes;
    }

    /**
     * In this class mDone is only ever set to true, in the constructor and again in onPostExecute.
     */
    public boolean isDone() {
        return mDone;
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }
    
    @Override
    protected Integer doInBackground(Boolean... params) {
        // r ends as the result of the last item handled, or of the item that failed or was
        // cancelled.
        int r = 0;

        if (mIT == null) {
            return r;
        } else {
        	BaseFile dest = null;
        	FileInputStreamEx input = null;
			FileOutputStreamEx output = null;

        	try {
	        	for (int i = 0; i < mIT.length; i++) {
	        	    // size is the denominator of the percentage: with items of 300 and 700 bytes
	        	    // it is 1000, so after 500 bytes copied percent becomes 50.
	        	    size += mIT[i].getBaseFile().length();
	        	}
	
	            for (int i = 0; i < mIT.length; i++) {
	                BaseFile srcItemList;
	                srcItemList = mIT[i].getBaseFile();
	                // Recreates the parent (and the folders above it) if it was removed after the
	                // item went to the bin.
	                BaseFile folderTo = makeFolders(srcItemList.getFile(mIT[i].getParentPath()));
	                
	                //Check for Duplicate file/directory
	                BaseFile[] ldesFolderFiles = folderTo.listFiles();
	                // getFile may return null; the fallback builds the path from folderTo plus the
	                // item's name.
	                dest = folderTo.getFile(folderTo,mIT[i].getName());
	                if (dest == null) {
	                    dest = new SDCardFile(folderTo);
	                    dest.setSubPath(mIT[i].getName());
	                }
	
	                // A non-null result is the existing entry whose name clashes with dest.
	                BaseFile ltmpFile = FileController.getDuplicateFile(ldesFolderFiles, dest);
	                
	                //Dest duplicate with src, rename tmpFile
	                if (ltmpFile != null) {
	                    if (ltmpFile.isFile()) {                    
	                        mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file), mIT[i].getName());
	                    } else {
	                        mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), mIT[i].getName());
	                    }

	                    // Ask the user and wait for the answer. dest names the existing item until
	                    // then, so an interrupted wait must not delete it.
	                    dest = null;
	                    // The second value 1 tells onProgressUpdate to open the confirmation
	                    // dialog; the worker then blocks on mActivity's monitor until it is
	                    // notified.
	                    publishProgress(percent, 1);

	                    synchronized (mActivity) {
	                        mActivity.wait();
	                    }

	                    // Declined: the item stays in the bin, and current still advances by its
	                    // length so the percentage keeps counting it.
	                    if (!mOkContext) {
	                        //Skip to next file
	                        current += srcItemList.length();
	                        continue;
	                    } else {
	                        // Accepted: dest becomes a new name derived from the clashing entry by
	                        // FileController.buildDuplicateFile.
	                        dest= FileController.buildDuplicateFile(mActivity, ltmpFile);
	                    }
	
	                } 
	
	                
	                if(srcItemList.isDirectory()) {
	                	//Move directory and content
	                	r = moveFolder(srcItemList,dest);
	                	
	                	// Only a full folder restore removes the bin record and the database
	                	// entry; any other result stops the loop, leaves later items in the bin
	                	// and is returned.
	                	if(r == R.string.file_restored) {
	                		RecycleBinControl.removeBinItem(mActivity, mIT[i].getBaseFile(), mIT[i].getId());
	                		//Update Database
		                    FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList);
		                    continue;
	                	} else {
	                		// if move fail, no need update database at all,return error code
	                		break;
	                	}
	                	
	                } else {
		                // Creates the empty destination file, with its folder, before the output
		                // stream opens.
		                dest.mkNewFileWithFolder();
		            	input = new FileInputStreamEx(srcItemList, mActivity);
		    			output = new FileOutputStreamEx(dest, mActivity);
	
	    	            final byte[] buffer = new byte[COPY_BUFFER_SIZE];
	    	            int wk = 0;
	    	            int read = 0;
	    	            int tmp = 0;
	    	
	    	            while (true) {
	    			        // mCancel is checked before each block; the partial destination is
	    			        // deleted and task_cancel returned, while items already restored stay
	    			        // restored.
	    			        if (mCancel) {
	                            output.close();
	    	                    input.close();
	    	                    dest.delete();
	                    		return R.string.task_cancel;
	                        }
	    			        read = input.read(buffer);
	    			        if (read <= 0) {
	    			            break;
	    			        }
	    	            	output.write(buffer, 0, read);
	    
	    	                // progress
	    	            	output.flush();
	    	                current += read;
	    	                wk++;
	    	                if (wk > SYNC_COUNT) {
	    	                    LogUtils.d(TAG, "write OK " + current + "/" + size);
	    	                    wk = 0;
	    	                }
	
	    	                // The integer percent is published only when it changes, so there is
	    	                // about one UI update per point; 512 KiB copied of 2 MiB gives 25.
	    	                tmp = (int) (current * 100 / size);
	    	                if (percent != tmp) {
	    	                    percent = tmp;
	    	                    publishProgress(percent);
	    	                }
	    	            }
	    	            
		            // Complete restore
	                    LogUtils.d(TAG, "write Done!!");

	                    // Streams are closed before the source is deleted, and the bin record and
	                    // database entry are removed only once the copy has finished.
	                    output.close();
	                    input.close();
		            
	                // Delete the restored source file
	                    srcItemList.delete();

					// Remove from the recycle bin database record
					    RecycleBinControl.removeBinItem(mActivity, mIT[i].getBaseFile(), mIT[i].getId());
					
	                // Update the database
	                    FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList);
	                                    
	                    r = R.string.file_restored;
	                }
	            }
        	} catch (Exception e) {
        		LogUtils.e(TAG, " Restore" ,e);
        		r =R.string.error_restoring_file;
        		// The copy may have stopped mid-way, so each opened stream is closed and the
        		// partial dest removed; errors while closing are ignored so the cleanup carries
        		// on.
        		if(input != null) {
        		    try {
        		        input.close();
        		    } catch (Exception e1) {
        		        // Not use
        		    }
        		} 
        		if(output != null) {
        		    try {
        		        output.close();
        		    } catch (Exception e1) {
        		        // Not use
        		    }
        		} 
        		if(dest != null) { 
        		    dest.delete();
        		}
			}
        }

        return r;
    }
    /*
     * Move interface to move an entire folder (sub folder)
     */
	private int moveFolder(final BaseFile aFileFrom, final BaseFile  aFileTo) {
        // r starts as success and is replaced by the first failure; 0 means the destination lies
        // inside the source.
        int r = R.string.file_restored;
        
        int index = aFileTo.getPathString().indexOf(aFileFrom.getPathString());
		// Example: moving /a/b to /a/b/c gives index 0 and a '/' right after /a/b, so the move is
		// refused; for /a/bc the next character is 'c' and the move goes ahead.
		if (index == 0 ) {
			if (aFileTo.getPathString().startsWith("/", aFileFrom.getPathString().length())) {
				// It is not possible to move a directory inside itself or its
				// path
				LogUtils.e(TAG, " moving folder sub");
				r = 0;
				return r;
			}
		}
		BaseFile[] vFiles;
		
		//Get list of files
		    vFiles = aFileFrom.listFiles();
	   
	    
	    //Make new directory import
	    aFileTo.mkdirs();
	    
		BaseFile vDest;
		FileInputStreamEx input = null;
		FileOutputStreamEx output = null;
		int wk;

		for (int vInc = 0; vInc < vFiles.length; vInc++) {
			
			Safile _createdFile = null;
			
			// Each child is first created under aFileTo through its Safile, as a file with a null
			// MIME type or as a folder; the created entry is wrapped as dest below.
			if(vFiles[vInc].isFile())
			{
				_createdFile = aFileTo.getSafile().createFile(null, vFiles[vInc].getName());
				
				
			} else if(vFiles[vInc].isDirectory()) {
				_createdFile = aFileTo.getSafile().createFolder(vFiles[vInc].getName());
				
			}
			    
			// check if the source is also a folder 
			try {
				vDest = vFiles[vInc];
				BaseFile dest = new SDCardFile(_createdFile);
				// Files are copied block by block; subfolders recurse with the same current and
				// size fields, so the percentage spans the whole tree.
				if (vDest.isDirectory() == false) {
					//Check if folder receiving files exists or not (fix missing folder, if possible)
					dest.getParentFolder().mkdirs();
										
					input = new FileInputStreamEx(vDest, mActivity);
				    output = new FileOutputStreamEx(dest, mActivity);
					// File access
					final byte[] buffer = new byte[COPY_BUFFER_SIZE];
					int read = 0;
					int tmp = 0;
					wk =0;
				    	
				    while (true) {
                        // interruption verification
                        if (mCancel) {
                            // Cancel the copy operation
                            output.close();
                            input.close();
                            dest.delete();
                            
                            // On cancel the whole destination folder is deleted along with the
                            // partial file, and the return skips deleting the source folder.
                            aFileTo.delete();
                            
                            return R.string.task_cancel;
                        }
                        read = input.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        output.flush();
                        
                        // progress
                        current = current + read;
                        
                        
                        wk++;
                        if (wk > SYNC_COUNT) {
                            LogUtils.d(TAG, "write OK " + current);
                            wk = 0;
                        }
                        
                        // A zero total, such as empty files only, is shown as 100 percent instead
                        // of being divided by.
                        if (size == 0) {
                            tmp = 100;
                        } else {
                        
                            tmp = (int) (current * 100 / size);
                        }
                        if (percent != tmp) {
                            percent = tmp;
                            publishProgress(percent);
                        }
                    }
                    

					// End of copy
					LogUtils.d(TAG, "write Done!!");

					// Closing file
					output.close();
					input.close();

				} else {
					r = moveFolder(vDest, dest);
					// A subfolder that was not restored keeps this folder in the bin too.
					if (r != R.string.file_restored) {
						aFileTo.delete();
						break;
					}
				}
				
				
				
			} catch (Exception e) {
        		// Any failure reports error_restoring_folder, closes the open streams, deletes the
        		// destination folder and stops copying the remaining children.
        		LogUtils.e(TAG, " Restore task " ,e);
        		r =R.string.error_restoring_folder;
        		if(input != null) {
        		    try {
        		        input.close();
        		    } catch (Exception e1) {
        		        // Not use
        		    }
        		} 
        		if(output != null) {
        		    try {
        		        output.close();
        		    } catch (Exception e1) {
        		        // Not use
        		    }
        		}
        		  aFileTo.delete();
        		  break;
			}
		}
		// The source is kept when a child could not be restored.
		if (r == R.string.file_restored) {
			aFileFrom.delete();
		}
		return r;
	};

	/**
	 * Creates a missing folder after the folders above it, up to one that exists, and returns it.
	 */
	private static BaseFile makeFolders(final BaseFile aFolder) {
		// Recursion climbs to the nearest existing ancestor and builds each missing level on the
		// way back: for /a/b/c with only /a present, /a/b is made first, then /a/b/c.
		if (aFolder.exists()) {
			return aFolder;
		}
		BaseFile folder = new SDCardFile(makeFolders(aFolder.getParentFolder()));
		folder.setSubPath(aFolder.getName());
		folder.mkdirs();
		return folder;
	}
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is always the percentage; an optional second value of 1 is the
        // duplicate-name request sent from doInBackground.
        mProgressDialog.setProgress(progress[0]);
        if (progress.length > 1) {
            int value = progress[1];
            if (value == 1) {
                this.confirmReplaceDialog();
            }
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is dismissed and nulled before the result id is shown as a toast and message
        // mWhat is sent.
        mDone = true;
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;
        
        ToastUtils.show(mActivity, result);         

        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }

}
