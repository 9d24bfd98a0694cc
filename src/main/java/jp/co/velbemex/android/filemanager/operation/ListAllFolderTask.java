/*
 * Walks every folder below mDir breadth first on a background thread and streams the folder ids it
 * finds to mHandler as message 2, in lists of at most 101 ids.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;

public class ListAllFolderTask extends AsyncTask<Boolean, Integer, Integer> {

		private Context mContext = null;
		BaseFile mDir;
		Handler mHandler;
		public ListAllFolderTask(BaseFile dir, Handler handler, Context aContext) {
			mDir = dir;
			mHandler = handler;
			mContext = aContext;
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			getListDirSub();
			return null;
		}

		protected void getListDirSub() {
			// Queue of ids still to expand; the start folder itself never enters the results, only
			// its descendants.
			LinkedList<String>	ldirs		= new LinkedList<String>();
		    List<String>	result		= new ArrayList<String>();
    		String tmpBF;
			BaseFile[] lsFolder = mDir.listPathFolders();
			for(int i=0;i<lsFolder.length;i++){
				ldirs.add(lsFolder[i].getStringId());
			}
			Message msg;
		    // Cancellation is checked once per folder; a start folder with no subfolders sends no
		    // message at all.
		    while(ldirs.size()>0 && !isCancelled()){
		    	tmpBF = ldirs.removeFirst();
		    	lsFolder = mDir.getFile(mContext, tmpBF).listPathFolders();
				for(int i=0;i<lsFolder.length;i++){
					ldirs.add(lsFolder[i].getStringId());
				}
		    	result.add(tmpBF);
		    	// 100件を超えたか、探索が終わったら通知する
		    	if (result.size()>100 || ldirs.size() <= 0) {
		    		// A batch goes out once it holds 101 ids or the queue is empty, and a fresh
		    		// list replaces it, so each sent list is left to the handler.
		    		msg = mHandler.obtainMessage(2);
		    		msg.obj = result;
		    		msg.sendToTarget();
		    		result = new ArrayList<String>();
		    	}
		    }
		}
	}
