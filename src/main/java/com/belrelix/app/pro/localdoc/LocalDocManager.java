/*
 * Lists local office and PDF documents of a requested kind and passes them to native code as JSON.
 * getDocFile maps a type code to a list of file suffixes and starts an AsyncTask. The task
 * collects matches from the app's cache "doc" folder, then from the external MediaStore files
 * table, newest first, into one list of FileInfo. onPostExecute turns the list into a JSON array
 * and calls notifyFileInfo with the stored type code. cancelTask stops the running task, and init
 * must have been called first because both scans use the stored context.
 */
package com.belrelix.app.pro.localdoc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDocManager {

    /**
     * Created lazily by instance(), so every caller shares one context, one currentType and one
     * running task.
     */
    private static LocalDocManager _instance = null;
    private final String TAG = "LocalDocManager";
    private Context context;
    /**
     * Type code of the latest getDocFile call; onPostExecute reads this field, not a value passed
     * to the task, when it reports results.
     */
    private int currentType;

    private LocalDocManager() {

    }

    public static LocalDocManager instance() {
        if (_instance == null) {
            _instance = new LocalDocManager();
        }
        return _instance;
    }

    /**
     * Must run before getDocFile, since getDataFile reads the cache directory and
     * getSpecificTypeOfFile the content resolver from this context.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Codes 0 (all office formats plus PDF), 1 (slides), 2 (word), 3 (spreadsheets) and 5 (PDF)
     * are mapped; FileInfo.fileType uses the same codes, so a type-0 result carries 1, 2, 3 or 5
     * per file.
     */
    public void getDocFile(int tagType) {
        String[] tagSuffixs = null;
        currentType = tagType;
        if (tagType == 0) {
            tagSuffixs = new String[]{".ppt", ".pptx", ".doc", ".docx", ".xls", ".xlsx", ".pdf"};
        } else if (tagType == 1) {
            tagSuffixs = new String[]{".ppt", ".pptx"};
        } else if (tagType == 2) {
            tagSuffixs = new String[]{".doc", ".docx"};
        } else if (tagType == 3) {
            tagSuffixs = new String[]{".xls", ".xlsx"};
        } else if (tagType == 5) {
            tagSuffixs = new String[]{".pdf"};
        }
        // The new task replaces the stored reference without cancelling an earlier task, so
        // cancelTask only reaches the most recent one.
        myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(new String[][]{tagSuffixs});
    }

    class MyAsyncTask extends AsyncTask<String[], Void, ArrayList<FileInfo>> {

        @Override
        protected ArrayList<FileInfo> doInBackground(String[]... params) {
            if (params.length <= 0) {
                return null;
            }

            ArrayList<FileInfo> fileInfoArrayList = new ArrayList<>();
            // cache/doc directory first, then the media store
            getDataFile(fileInfoArrayList, params[0]);
            if (isCancelled()) {
                return null;
            }
            getSpecificTypeOfFile(fileInfoArrayList, params[0]);
            if (isCancelled()) {
                return null;
            }

            return fileInfoArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> fileInfoArrayList) {
            super.onPostExecute(fileInfoArrayList);
            if (isCancelled()) {
                return;
            }
            if (fileInfoArrayList == null || fileInfoArrayList.size() == 0) {
                LocalDocManager.this.notifyFileInfo(currentType, "");
                return;
            }

            //调用notifyFileInfo
            JSONArray jsonArray = new JSONArray();
            for (FileInfo holder : fileInfoArrayList) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filePath", holder.filePath);
                    jsonObject.put("fileName", holder.fileName);
                    jsonObject.put("fileSize", holder.fileSize);
                    jsonObject.put("fileUpdateTime", holder.fileUpdateTime);
                    jsonObject.put("fileSizeInfo", holder.fileSizeInfo);
                    jsonObject.put("fileType", holder.fileType);

                    Log.d(TAG, "filePath:" + holder.filePath);
                    Log.d(TAG, "fileName:" + holder.fileName);
                    Log.d(TAG, "fileSize:" + holder.fileSize);
                    Log.d(TAG, "fileUpdateTime:" + holder.fileUpdateTime);

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                }
            }
            notifyFileInfo(currentType, jsonArray.toString());
        }

    }

    private MyAsyncTask myAsyncTask;

    /**
     * cancel(true) may interrupt the background thread; clearing the field makes a second call do
     * nothing.
     */
    public void cancelTask() {
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
            myAsyncTask = null;
        }
    }

    public void getSpecificTypeOfFile(ArrayList<FileInfo> fileInfoArrayList, String[] tagSuffix) {
        Uri mImageUri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
        };
        // For code 1 this builds "_data LIKE '%.ppt' OR _data LIKE '%.pptx'", matching paths that
        // end in any requested suffix.
        String selection = "";
        for (int i = 0; i < tagSuffix.length; i++) {
            if (i != 0) {
                selection = selection + " OR ";
            }
            selection = selection + MediaStore.Files.FileColumns.DATA + " LIKE '%" + tagSuffix[i] + "'";
        }
        // Sorting is by modification time ascending, and the loop below walks from the last row
        // backwards, so the newest files are added first.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor mCursor = contentResolver.query(mImageUri, projection, selection, null, sortOrder);

        if (mCursor != null) {
            // An empty result makes moveToLast return false, so nothing is added, but the cursor
            // is still closed.
            if (mCursor.moveToLast()) {

                do {
                    try {
                        // Column indexes follow the projection order: 0 path, 1 size, 2
                        // modification time in seconds.
                        String filePath = mCursor.getString(0);
                        String fileSize = mCursor.getString(1);
                        String fileUpdateTime = mCursor.getString(2);

                        File file = new File(filePath);
                        String fileName = file.getName();

                        Log.d(TAG, "filePath:" + filePath);
                        Log.d(TAG, "fileName:" + file.getName());
                        Log.d(TAG, "fileSize:" + fileSize);
                        Log.d(TAG, "fileUpdateTime:" + fileUpdateTime);

                        FileInfo fileInfo = new FileInfo();
                        fileInfo.filePath = filePath;
                        fileInfo.fileName = fileName;
                        fileInfo.fileSize = fileSize;
                        fileInfo.fileUpdateTime = fileUpdateTime;
                        // The size column is read again as a number to build the label, e.g. 2048
                        // gives "2KB".
                        fileInfo.fileSizeInfo = getFileSizeInfo(mCursor.getLong(1));
                        // The extension is taken from the last dot and lowercased, so
                        // "/sdcard/A.PDF" gets type 5.
                        String fileExtension = filePath.substring(filePath.lastIndexOf(".")).toLowerCase(Locale.US);

                        if (fileExtension.equals(".ppt") || fileExtension.equals(".pptx")) {
                            fileInfo.fileType = 1;
                        } else if (fileExtension.equals(".doc") || fileExtension.equals(".docx")) {
                            fileInfo.fileType = 2;
                        } else if (fileExtension.equals(".xls") || fileExtension.equals(".xlsx")) {
                            fileInfo.fileType = 3;
                        } else if (fileExtension.equals(".pdf")) {
                            fileInfo.fileType = 5;
                        }

                        if (fileInfoArrayList == null) {
                            fileInfoArrayList = new ArrayList<>();
                        }

                        fileInfoArrayList.add(fileInfo);
                    } catch (Exception e) {
                        // A failure on one row is logged and only that row is skipped; the loop
                        // goes on to the previous row.
                        Log.e(TAG, e.getMessage());
                    }

                } while (mCursor.moveToPrevious());
            }
            mCursor.close();
        }
    }

    /**
     * Only files directly inside the cache "doc" folder are checked; subfolders are skipped, and a
     * missing folder adds nothing.
     */
    void getDataFile(ArrayList<FileInfo> fileInfoArrayList, String[] tagSuffix) {

        String path = context.getCacheDir().toString() + File.separator + "doc";
        File docDir = new File(path);
        if (!docDir.exists()) {
            return;
        }
        File[] docFiles = docDir.listFiles();
        if (docFiles.length <= 0) {
            return;
        }
        for (File file : docFiles) {
            Log.d(TAG, "file.getAbsolutePath():" + file.getAbsolutePath());
            if (file.isDirectory()) {
                Log.d(TAG, "file.isDirectory()");
                continue;
            }
            String filePath = file.getAbsolutePath();
            // Unlike the MediaStore path, the suffix is compared with its original case, so
            // "notes.PDF" does not match ".pdf".
            String suffix = filePath.substring(filePath.lastIndexOf("."));
            Log.d(TAG, "suffix:" + suffix);
            for (String tagSuff : tagSuffix) {
                if (suffix.equals(tagSuff)) {
                    //需要相应类型的文件数据

                    String fileName = file.getName();
                    // Milliseconds are divided by 1000 so the value is in seconds, the same unit
                    // as the MediaStore modification column.
                    String fileUpdateTime = file.lastModified() / 1000 + "";
                    String fileSize = file.length() + "";

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.filePath = filePath;
                    fileInfo.fileName = fileName;
                    fileInfo.fileSize = fileSize;
                    fileInfo.fileUpdateTime = fileUpdateTime;
                    fileInfo.fileSizeInfo = getFileSizeInfo(Long.parseLong(fileSize));

                    if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
                        fileInfo.fileType = 1;
                    } else if (suffix.equals(".doc") || suffix.equals(".docx")) {
                        fileInfo.fileType = 2;
                    } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
                        fileInfo.fileType = 3;
                    } else if (suffix.equals(".pdf")) {
                        fileInfo.fileType = 5;
                    }

                    if (fileInfoArrayList == null) {
                        fileInfoArrayList = new ArrayList<>();
                    }
                    fileInfoArrayList.add(fileInfo);
                }
            }

        }
    }

    /**
     * Integer division truncates: 0 to 1024 bytes give "1KB", 5000 gives "4KB", 1048576 gives
     * "1MB" and 3500000 gives "3MB".
     */
    private String getFileSizeInfo(long size) {
        String strInfo = null;
        if (size <= 1024) {
            strInfo = "1KB";
        } else if (size > 1024 && size < 1024 * 1024) {
            strInfo = size / 1024 + "KB";
        } else {
            strInfo = size / (1024 * 1024) + "MB";
        }
        return strInfo;

    }

    public native void notifyFileInfo(int type, String info);
}
