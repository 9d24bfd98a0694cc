/*
 * Extracts a zip or tar archive into a destination folder on a background thread and stops to ask
 * the user when it needs an answer. doInBackground picks the zip or tar route from the MIME type.
 * The zip route checks the password with checkPass and then writes the entries with
 * unEncryptedZip. The tar route streams each entry through doExtract. When the worker needs an
 * answer it calls publishProgress with a code (1 overwrite, 2 password, 3 wrong password) and
 * waits on mActivity's monitor; the matching dialog runs on the UI thread, puts the answer in
 * mOkContext or mPassword and calls notify. Each route returns a string resource id, which
 * onPostExecute shows as a toast.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.sf.microlog.core.Logger;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class ExtractTask extends OperationTask {

    private static final String TAG = "[FE] ExtractTask ";
    /**
     * Chunk size used for copying entry data and for the password probe in checkPass.
     */
    private final int BUFF_SIZE = 1024;
    private BaseFile mFromFile = null;
    private BaseFile mToFolder = null;
    /**
     * Percent sent as progress[0]; only the tar loop updates it, and the zip route sends whatever
     * value it holds.
     */
    private int mPercent = 0;
    /**
     * Written by the password dialog's buttons on the UI thread and read by the worker after it
     * wakes; it is empty after Cancel.
     */
    private String mPassword = "";
    private MimeTypes mMimeTypes;

    /**
     * The dialog shown most recently; each show method replaces it, so onCancelled can dismiss
     * whichever one is still open.
     */
    private CustomizeConfirmDialog mCurrentCusDialog = null;
 
    /**
     * Constructor
     * 
     * @param activity
     * @param fromFile
     * @param toFolder
     * @param title
     * @param handler
     * @param what
     * @param log
     * @param aMimeTypes
     */
    public ExtractTask(Activity activity,
                       BaseFile fromFile, BaseFile toFolder,
                       String title, Handler handler, int what,Logger log,MimeTypes aMimeTypes) {
        // Only stores references; no work starts until the task is executed.
        this.mActivity = activity;
        this.mFromFile = fromFile;
        this.mToFolder = toFolder;
        this.mTitle = title;
        this.mCurrentHandler = handler;
        this.mWhat = what;
        this.mMimeTypes = aMimeTypes;
    }

    @Override
    protected Integer doInBackground(Boolean... params) {
        // Stays 0 when the MIME type names neither zip nor tar, and then nothing is extracted.
        Integer result = 0;
        if (mFromFile != null && mFromFile != null) {
            String mineType = mMimeTypes.getMimeType(mFromFile.getPathString());
            // Both checks are substring tests and zip is tested first, so a type string containing
            // both words takes the zip route.
            if (mineType.contains("zip")) {
                result = doDescryptZip();
            }else if (mineType.contains("tar")) {
                result =doDescryptTar(mFromFile, mToFolder);
            }

        }

        return result;
    }

    private int doDescryptZip() {
        // Starts as the failure message, so every early return and every interrupted wait reports
        // failure.
        int result = R.string.extract_fail_mess;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(mFromFile.getPathString());
                List<FileHeader> fileHeaderList;
                boolean isEncrypted;
            try {
                // An unreadable archive throws here, and the method returns failure before any
                // prompt appears.
                isEncrypted = zipFile.isEncrypted();
                fileHeaderList = zipFile.getFileHeaders();
            } catch (ZipException e1) {
                //default result
                return result;
            }

                int check = 0;
                // Each pass asks for a password if the archive is encrypted, then probes it with
                // checkPass. A wrong password shows the error dialog, waits for it to close and
                // loops back to ask again. Every other outcome leaves the loop.
                while (true) {
                    if (isEncrypted) {
                        try {
                            // Code 2 makes onProgressUpdate show the password dialog. The wait
                            // below ends only when that dialog's OK or Cancel button calls notify
                            // on the same monitor.
                            publishProgress(mPercent, 2);
                            synchronized (mActivity) {
                                mActivity.wait();
                            }
                            // mOkContext is false when Cancel was pressed, so the task ends with
                            // the cancel message and extracts nothing.
                            if (!mOkContext) {
                                result = R.string.extract_cancel_mess;
                                break;
                            }
                            zipFile.setPassword(mPassword);

                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    // This also runs once for an archive that is not encrypted, where it only
                    // proves the entries can be read.
                    check = checkPass(zipFile, fileHeaderList);
                    if (R.string.extract_pass_incorrect_mess == check) {
                        publishProgress(mPercent, 3);
                        synchronized (this.mActivity) {
                            try{
                                this.mActivity.wait();
                            }catch (InterruptedException e) {
                                break;
                            }
                    }  
                    }else{
                        // checkPass returns 0 on success, and only then are the entries written; a
                        // read failure leaves result as the failure message.
                        if (R.string.extract_fail_mess != check) {
                            result = unEncryptedZip(zipFile, fileHeaderList);
                        }
                        break;
                    }
                }

        }catch (ZipException e1) {
            //default result
            return result;
        }
        return result;
    }

    /**
     * Closes the output before the input. Exceptions from either close are swallowed, so a failed
     * close does not change the caller's result.
     */
    private void closeFileHandlers(ZipInputStream is, OutputStream os) throws IOException {
        try {
            if (os != null) {
                os.close();
            }

            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
    }

    private int doDescryptTar (BaseFile aFile, BaseFile aFolder) {
        Funcs.log("doDescryptTar");
        BaseFile destFile=null;
        String cancelDir = null;
        boolean isCancel = false;
        int result;
        // Starts as success and changes only on cancel or on an exception.
        result = R.string.extract_success_mess;
        TarArchiveInputStream zipInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(aFile.getPathString());
            Funcs.log("doDescryptTar fileInputStream = "+ fileInputStream);
            zipInputStream = new TarArchiveInputStream(new BufferedInputStream(fileInputStream));
            Funcs.log("doDescryptTar zipInputStream = "+ zipInputStream);

            int numItem = zipInputStream.getCount();
            Funcs.log("doDescryptTar numItem = "+ numItem);

            double numExtractItem = 0;
            TarArchiveEntry zipEntry;
            String zipEntryName;

            // getNextTarEntry returns null at the end of the archive. Each entry's data must be
            // read from the same stream by doExtract before the next call moves past it.
            while((zipEntry = zipInputStream.getNextTarEntry()) != null) {
                Funcs.log("doDescryptTar while ");
                // Checked before each entry. It is also set below when the user declines an
                // overwrite, so the next pass stops the whole extraction with the cancel message.
                if (mCancel){
                    result = R.string.extract_cancel_mess;
                    break;
                }

                numExtractItem++;
                // numExtractItem is a double, so the division is done in floating point before it
                // is scaled to a percent.
                mPercent = (int) ((numExtractItem / numItem) * 100);

                zipEntryName = zipEntry.getName();
                Funcs.log("doDescryptTar zipEntryName = "+ zipEntryName);

                File entryFile = new File(aFolder.getPathString(), zipEntryName);
                // Canonical paths resolve ".." and ".", so an entry that leads out of the
                // destination is skipped. For example, with destination /sdcard/out the entry
                // ../etc/f becomes /sdcard/etc/f, which lacks the /sdcard/out/ prefix.
                if (!isInsideFolder(new File(aFolder.getPathString(), "."), entryFile)) {
                    LogUtils.d(TAG, "skip entry outside destination: " + zipEntryName);
                    publishProgress(mPercent);
                    continue;
                }

                Safile safile = new Safile();
                safile.set(entryFile, Safile.PATHTYPE_STORAGE);
                destFile = new SDCardFile(safile);

                // An existing target leads to the overwrite prompt only when the duplicate lookup
                // returns a regular file.
                if (destFile.exists()){
                    BaseFile ltmpFile = FileController.getDuplicateFile(destFile.getParentFolder(),destFile);
                    if (ltmpFile != null && ltmpFile.isFile()){
                        if (ltmpFile.isFile()){
                            mstrConfirmMessage = String.format((mActivity.getString(R.string.override_file_mess)),
                                                               zipEntryName);
                        }else {
                            mstrConfirmMessage = String.format((mActivity.getString(R.string.override_folder_mess)),
                                                               zipEntryName);
                        }
                        // Code 1 makes onProgressUpdate show the overwrite dialog with
                        // mstrConfirmMessage; the wait below ends when that dialog notifies.
                        publishProgress(mPercent, 1);
                        
                        // Waits for the overwrite dialog (code 1) to notify; mOkContext holds the
                        // answer. Until then destFile is not set, so an interrupted wait does not
                        // delete the existing file.
                        destFile = null;
                        synchronized (mActivity) {
                            mActivity.wait();
                        }
                        destFile = new SDCardFile(safile);
                        // Declining records the path and sets mCancel. The continue then reaches
                        // the mCancel check and ends the loop with the cancel message, so the file
                        // is kept.
                        if (!mOkContext){
                            mCancel = true;
                            isCancel = true;
                            cancelDir = destFile.getPathString();
                            continue;
                        }else{
                            isCancel = false;
                        }
                    }
                    
                }
                    /*file不存在或者覆盖*/
                if (isCancel && destFile.getPathString().contains(cancelDir)) {
                    
                }else{
                    // Reads the current entry's bytes from the shared stream; directory entries
                    // only create the folder.
                    doExtract(zipInputStream,zipEntry,destFile);
                }

                publishProgress(mPercent);
            }

            zipInputStream.close();
        }
        catch (FileNotFoundException e) {
            LogUtils.d(TAG, e.toString());
            result = R.string.extract_fail_mess;
        }catch (Exception e) {

            LogUtils.d(TAG, e.toString());
            result = R.string.extract_fail_mess;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // On failure that was not a user cancel, the last target is deleted if it exists, which
        // removes a partly written file. Entries finished earlier stay.
        if (!mCancel && (result != R.string.extract_success_mess)
                && destFile != null
                && destFile.exists()) {
            destFile.delete();
        }
        return result;
    }

    /**
     * Returns 0 when the first entry that yields data reads without error, or when no entry yields
     * data. A ZipException gives the failure id, and an IOException whose text mentions "password"
     * gives the incorrect-password id. Only the first data chunk is read, which is enough to
     * decrypt and check it.
     */
    private int checkPass(ZipFile zipFile, List<?> fileHeaderList) {
        int result = 0;
        try {
            List<?> fileHeaders = zipFile.getFileHeaders();
            for (int i = 0; i < fileHeaders.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaders.get(i);
                if (fileHeader != null) {
                    ZipInputStream is = zipFile.getInputStream(fileHeader);

                    /* Buffers to 1KB */
                    byte[] buff = new byte[BUFF_SIZE];

                    /* Read until some data comes out, which proves the password */
                    int readLen;
                    // Reads until a chunk with bytes arrives or the entry ends.
                    while ((readLen = is.read(buff)) != -1) {
                        if (readLen > 0) {
                            break;
                        }
                    }
                    /* An entry without data proves nothing; try the next one */
                    if (readLen == -1) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                        continue;
                    }

                    try {

                        is.close();

                    } catch (Exception e) {

                    }
                    // Setting the index to the list size ends the loop after the first entry that
                    // produced data.
                    i = fileHeaders.size();

                }
            }

        } catch (ZipException e) {
            result = R.string.extract_fail_mess;
        } catch (IOException e) {
            result = R.string.extract_fail_mess;
            if (e.toString().toLowerCase().contains("password")) {
                result = R.string.extract_pass_incorrect_mess;
            }
        }
        return result;
    }

    /***
     * 
     * A zip file extract and progress management on behalf of ExtractTask use class.
     * If a file which has a same name already exists, displays a confirm message.
     */
    private int unEncryptedZip(ZipFile zipFile, List<?> fileHeaderList) {
        // Walks the header list in order and writes each entry under mToFolder; the method returns
        // success unless a cancel or an exception changes result.
        int result = R.string.extract_success_mess;
        ZipInputStream is = null;
        OutputStream os = null;
        BaseFile dest = null;
        boolean isPassError = false;
        boolean isCancel = false;
        String cancelDir = null;
        try {
            for (int i = 0; i < fileHeaderList.size(); i++) {
                LogUtils.d(TAG, "for (int i = 0; i < fileHeaderList.size(); i++) {");
                // Checked before each entry. The write loop below sets it on cancel, so the next
                // pass stops here with the cancel message.
                if (mCancel){
                    result =R.string.extract_cancel_mess;
                    break;
                }
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);

                if (fileHeader != null) {
                    
                    String destinationPath =  mToFolder.getPathString();
                    /* Build the output file */
                    String outFilePath = destinationPath + System.getProperty("file.separator")
                            + fileHeader.getFileName();
                    // Same containment check as the tar route: a name that resolves outside the
                    // destination is logged and skipped.
                    if (!isInsideFolder(new File(destinationPath + System.getProperty("file.separator") + "."),
                            new File(outFilePath))) {
                        LogUtils.e(TAG, "skip entry outside destination: " + fileHeader.getFileName());
                        continue;
                    }
                   

                    Safile safile = new Safile();
                    safile.set(new File(outFilePath), 1);
                    dest = new SDCardFile(safile);
                    Funcs.log("safile = " + safile);
                    Funcs.log("dest = " +  dest);
                    // Only an existing regular file triggers a prompt; an existing folder is
                    // reused without asking.
                    if (dest.exists() && dest.isFile()) {
                    	Funcs.log("exist file");
                    	mstrConfirmMessage = String.format((mActivity.getString(R.string.override_file_mess)),  fileHeader.getFileName());
                        //Next task command
                        publishProgress(mPercent, 1);
                        //We should wait for the next task command. Until then dest is not set, so
                        //an interrupted wait does not delete the existing file.
                        dest = null;
                        synchronized (mActivity) {
                            mActivity.wait();
                        }
                        dest = new SDCardFile(safile);
                        //Get result confirm dialog.
                        if (!mOkContext) {
                            result = R.string.extract_cancel_mess;
                            // keep the existing file the user chose not to overwrite
                            dest = null;
                            break;
                        }
                        isCancel = false;
                        cancelDir = null;
                    }
                   
                    Funcs.log("cancelPath = " + cancelDir);
                    if (isCancel && dest.getPathString().contains(cancelDir)) {
                        continue;
                    }
                   
                    // Directory entries only create their folder; no stream is opened for them.
                    if (fileHeader.isDirectory()) {
                    	Funcs.log("isDirectory");
                        if (dest.getSafile() != null && dest.getSafile().getFile() != null)
                            dest.getSafile().getFile().mkdirs();
                        continue;
                    }

                    // Creates missing parent folders, because an archive need not hold its folders
                    // as entries of their own.
                    BaseFile parentDir = dest.getParentFolder();
                    if (!parentDir.exists() && parentDir.getSafile() != null && parentDir.getSafile().getFile() != null) {
                        parentDir.getSafile().getFile().mkdirs();
                    }
                    
                    is = zipFile.getInputStream(fileHeader);
                    os = new FileOutputStream(dest.getSafile().getFile());
                    /* Buffers to 1KB */
                    byte[] buff = new byte[BUFF_SIZE];

                    /* Read the Zip Entry input stream till the end and write to outstream */
                    int readLen;
                    // Each chunk is written and flushed, and cancellation is checked after it.
                    // Either an AsyncTask cancel or mCancel breaks out; setting mCancel also stops
                    // the outer loop and skips the attributes.
                    while ((readLen = is.read(buff)) != -1) {
                        os.write(buff, 0, readLen);
                        os.flush();
                        LogUtils.d(TAG, "while ((readLen = is.read(buff)) != -1) {");
                        if (isCancelled() || mCancel) {
                            mCancel = true;
                            result = R.string.extract_cancel_mess;
                            break;
                        }
                    }
                    closeFileHandlers(is, os);
                    if (!mCancel) {
                        // Copies the attributes stored in the entry header onto the written file,
                        // and only when the entry was finished without a cancel.
                        UnzipUtil.applyFileAttributes(fileHeader, dest.getSafile().getFile());
                    }
                } // end if file header

            }
        } catch (Exception e) {
            // Any exception ends the whole loop with failure. A message mentioning "password" is
            // switched to the incorrect-password id after the finally block has closed the
            // streams.
            LogUtils.e(TAG, e.toString());
            result = R.string.extract_fail_mess;
            isPassError = e.toString().toLowerCase().contains("password");
        } finally {
            try {
                closeFileHandlers(is, os);
            } catch (IOException e) {
                LogUtils.e(TAG, e.toString());
            }
        }
        if (isPassError){
            result =R.string.extract_pass_incorrect_mess;
        }
        // On failure or cancel, the file of the entry being written is deleted. For example, a
        // cancel during the third entry removes only that file, and the first two stay.
        if ((result == R.string.extract_fail_mess || 
            (result == R.string.extract_cancel_mess)) 
                && dest != null 
                && dest.exists()) {
            dest.delete();
        }
        return result;
    }

    /**
     * Compares canonical paths and appends a separator to the base before the prefix test, so
     * /sdcard/out2/a is not taken as inside /sdcard/out. The target counts as inside when it
     * equals the folder itself. getCanonicalPath may throw, which the callers' catch-all blocks
     * turn into failure.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void doExtract(ArchiveInputStream zipInputStream, ArchiveEntry zipEntry, BaseFile dest)throws FileNotFoundException,IOException {
        Funcs.log("doExtract");
        // A file entry is copied from the archive stream until read returns -1, which marks the
        // end of the current entry. A directory entry only becomes a folder.
        if (!zipEntry.isDirectory()) {
            Funcs.log("doExtract - zipEntry.isDirectory = false");
            int count;
            byte data[] = new byte[BUFF_SIZE];
            // An archive need not hold its folders as entries of their own.
            dest.getSafile().getFile().getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(dest.getSafile().getFile());
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFF_SIZE);
            try {
                while((count = zipInputStream.read(data, 0, BUFF_SIZE))!= -1){
                    // A cancel stops the copy midway; the partial file is flushed and closed and
                    // left in place.
                    if(mCancel){
                        break;
                    }
                    bufferedOutputStream.write(data, 0, count);
                }
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
        }else {
            Funcs.log("doExtract - zipEntry.isDirectory = true");
            if (dest != null && dest.getSafile() != null && dest.getSafile().getFile() != null){
                boolean f = dest.getSafile().getFile().mkdirs();
                Funcs.log("dest.getSafile().getFile().mkdirs() -> "+ f);
            }
        }
    }

    /**
     * Runs on the UI thread for progress code 2. The dialog cannot be cancelled, so only its two
     * buttons release the waiting worker.
     */
    private void showPassWordDialog() {
        mCurrentCusDialog = new CustomizeConfirmDialog(mActivity);
        mCurrentCusDialog.setCancelable(false);

        mCurrentCusDialog.setTitle(R.string.pass_dialog_title);
        mCurrentCusDialog.setIcon(R.drawable.fe_dialog);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_password, null);
        final EditText newFolderTxt = (EditText)view.findViewById(R.id.textpass);
        newFolderTxt.setText("");
        // OK stays disabled until the field holds text that is not blank.
        mCurrentCusDialog.getPositiveButton().setEnabled(false);
        newFolderTxt.addTextChangedListener(new TextWatcher() {
            String preText = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of spaces counts as empty: OK is disabled and a toast appears.
                if (s.toString().trim().equals("")) {
                    mCurrentCusDialog.getPositiveButton().setEnabled(false);
                    Toast.makeText(mActivity,
                            R.string.invalid_input_text_length, Toast.LENGTH_SHORT).show();
                } else {
                    mCurrentCusDialog.getPositiveButton().setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s.toString();
            }

            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // Once the trimmed text passes 254 characters, the text from before the edit is
                // restored and the cursor is moved to the end.
                if (name.length() > 254){
                    newFolderTxt.setText(preText);
                    newFolderTxt.setSelection(newFolderTxt.getText().toString().length());
                    ToastUtils.show(mActivity, R.string.invalid_input_text_length);
                }
            }
        });
        mCurrentCusDialog.setContent(view);
        mCurrentCusDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            public void onClick(View arg0) {
                // The answer fields are set before notify, so the worker reads the new values as
                // soon as it wakes. The password is stored untrimmed.
                mOkContext = true;
                mPassword = newFolderTxt.getText().toString();
                /* We should notify a result to clients */
                synchronized (mActivity) {
                    mActivity.notify();
                }
                mCurrentCusDialog.dismiss();
            }
        });
        mCurrentCusDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
            public void onClick(View arg0) {
                mOkContext = false;
                mPassword = ""; 
                /* We should notify a result to clients */
                synchronized (mActivity) {
                    mActivity.notify();
                }
                mCurrentCusDialog.dismiss();
            }
        });
        mCurrentCusDialog.show();
    }

    /**
     * Runs for progress code 3. OK and the cancel listener both notify, so dismissing the dialog
     * either way lets the worker loop back and ask for the password again.
     */
    private void showErrorPassWordDialog() {
        mCurrentCusDialog = new CustomizeConfirmDialog(mActivity);

        mCurrentCusDialog.setTitle(R.string.error_title);
        mCurrentCusDialog.setIcon(R.drawable.fe_dialog);

        mCurrentCusDialog.setContent(mActivity.getString(R.string.extract_pass_incorrect_mess));
        mCurrentCusDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            public void onClick(View arg0) {
                synchronized (mActivity) {
                    mActivity.notify();
                }
                mCurrentCusDialog.dismiss();
            }
        });
        mCurrentCusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                synchronized (mActivity) {
                    mActivity.notify();
                }
            }
        });
        mCurrentCusDialog.show();
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");

        // mProgressDialog is used right after super.onPreExecute(). The spinner style means the
        // percent values passed later are not drawn as a bar.
        super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getString(R.string.extracting_mess, mFromFile.getName()));
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the percent; a second value, when present, picks which dialog to show for
        // the waiting worker.
        mProgressDialog.setProgress(progress[0]);
        if (progress.length > 1){
            int value = progress[1];
            if (value == 1){
            	confirmReplaceDialog();
            }else if (value == 2){
                showPassWordDialog();
            }else if (value == 3){
                showErrorPassWordDialog();
            }
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;
        // result is a string resource id from the extraction methods. The handler message mWhat
        // then tells the owner that the task has finished.
        ToastUtils.show(mActivity, result);
        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }

    @Override
    protected void onCancelled() {
        // Closes any prompt still open, because the worker that was waiting for its answer will
        // not continue.
        if (mCurrentCusDialog != null) {
            mCurrentCusDialog.dismiss();
        }
        super.onCancelled();
    }
}
