/*
 * Lists local documents of one category and lets the user multi-select them, then returns the
 * selection as JSON. onCreate maps the "type" code to an extension list and starts MyAsyncTask.
 * That task fills fileInfoList on a background thread, first from files under the app cache "doc"
 * folder and then from the MediaStore files table, and only then attaches MyAdapter. Taps toggle
 * list positions in selectArr. onFinish runs CopyAsyncTask, which copies each selected file into
 * cache "doc/copy", builds a JSON array of file details, and finishes with it as the "selectFiles"
 * extra.
 */
package com.belrelix.app.pro.localdoc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bjcontinent.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListActivity extends Activity {

    private ListView listView;
    /**
     * Extensions such as ".pdf" that decide which files are listed. Set once in onCreate from the
     * type code.
     */
    private String[] extensionArr;
    /**
     * Selected adapter positions into fileInfoList, kept in tap order, and that order becomes the
     * order of the returned JSON array. The adapter and CopyAsyncTask both read it.
     */
    private ArrayList<Integer> selectArr = new ArrayList<Integer>();
    /**
     * Stays null until the first matching file is found. The adapter is attached only after this
     * list is non-empty and it is not changed afterwards, so stored positions remain valid
     * indexes.
     */
    private ArrayList<FileInfo> fileInfoList;
    private int type;
    private RelativeLayout relFinish;

    private final String TAG = "FileListActivity";

    private MyAsyncTask myAsyncTask;
    private ProgressDialog progressDialog;
    TextView titleActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filelist);

        listView = (ListView) findViewById(R.id.listView);
        relFinish = (RelativeLayout) findViewById(R.id.relFinish);
        titleActivity = (TextView) findViewById(R.id.titleActivity);

        // A missing extra defaults to 0, which shows all supported extensions.
        type = getIntent().getIntExtra("type", 0);
        Log.d(TAG, "type:" + type);
        if(type == 0) {
            extensionArr = new String[]{".ppt", ".pptx", ".doc", ".docx", ".xls", ".xlsx", ".pdf"};
            titleActivity.setText("全部");
        }
        else if(type == 1) {
            extensionArr = new String[]{".ppt", ".pptx"};
            titleActivity.setText("幻灯片");
        }
        else if(type == 2) {
            extensionArr = new String[]{".doc", ".docx"};
            titleActivity.setText("文档");
        }
        else if(type == 3) {
            extensionArr = new String[]{".xls", ".xlsx"};
            titleActivity.setText("表格");
        }
        else if(type == 5) {
            extensionArr = new String[]{".pdf"};
            titleActivity.setText("PDF");
        }

        if (extensionArr.length > 0) {
            myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Boxing the position is required so remove(Object) deletes the value rather than
                // treating the int as an index. For example, with selectArr [3], tapping position
                // 3 must remove the element 3, not the element at index 3.
                Integer tag = Integer.valueOf(position);
                ImageView selectImage = (ImageView) view.findViewById(R.id.selectImage);
                if (selectArr.indexOf(tag) >= 0) {
                    selectArr.remove(tag);
                    selectImage.setBackgroundResource(R.drawable.unselect);
                } else {
                    selectArr.add(tag);
                    selectImage.setBackgroundResource(R.drawable.select);
                }

                // The finish bar shows only while at least one file is selected, so onFinish can't
                // normally be reached with an empty selection.
                relFinish.setVisibility(selectArr.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }

    public void onFinish(View view) {

        Log.d(TAG, "onFinish");

        // The dialog cannot be cancelled, so it blocks the screen until
        // CopyAsyncTask.onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(FileListActivity.this, "提示", "请稍等!", false, false);

        CopyAsyncTask copyAsyncTask = new CopyAsyncTask();
        copyAsyncTask.execute();
    }

    public void backBtnClicked(View view) {
        finish();
    }

    /**
     * Queries the external MediaStore files table for paths ending in any given extension and
     * appends each match to fileInfoList, newest first.
     */
    public void getSpecificTypeOfFile(String[] extension) {
        Uri mImageUri = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

        String selection = "";

        // Builds one LIKE clause per extension joined by OR. For {".ppt", ".pptx"} the result is
        // DATA LIKE '%.ppt' OR DATA LIKE '%.pptx'.
        for (int i = 0; i < extension.length; i++) {
            if (i != 0) {
                selection = selection + " OR ";
            }
            selection = selection + MediaStore.Files.FileColumns.DATA + " LIKE '%" + extension[i] + "'";
        }

        // Sorted ascending by modification time. The loop below reads from the last row backward,
        // so the newest files come first.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED;

        ContentResolver mContentResolver = this.getContentResolver();

        Cursor cursor = mContentResolver.query(mImageUri, projection, selection, null, sortOrder);

        if (cursor != null) {

            if (cursor.moveToLast()) {

                do {
                    String path = cursor.getString(0);
                    // Size in bytes, kept as a string and passed on unchanged in the JSON result.
                    String fileSize = cursor.getString(1);
                    // The MediaStore modification time is in seconds, the same unit getDataFile
                    // stores for cache files.
                    String fileUpdateTime = cursor.getString(2);

                    File file = new File(path);
                    String name = file.getName();

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.filePath = path;
                    fileInfo.fileName = name;
                    fileInfo.fileSize = fileSize;
                    fileInfo.fileUpdateTime = fileUpdateTime;
                    fileInfo.fileSizeInfo = getFileSizeInfo(cursor.getLong(1));

                    // SQLite LIKE matches ASCII text without regard to case, so ".PDF" paths can
                    // be returned. Lowercasing lets the checks below assign a category to them. A
                    // suffix with no match leaves fileType at 0.
                    String suffix = path.substring(path.lastIndexOf(".")).toLowerCase(Locale.US);

                    if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
                        fileInfo.fileType = 1;
                    } else if (suffix.equals(".doc") || suffix.equals(".docx")) {
                        fileInfo.fileType = 2;
                    } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
                        fileInfo.fileType = 3;
                    } else if (suffix.equals(".pdf")) {
                        fileInfo.fileType = 5;
                    }

                    if (fileInfoList == null) {
                        fileInfoList = new ArrayList<>();
                    }

                    fileInfoList.add(fileInfo);

                } while (cursor.moveToPrevious());

            }

            cursor.close();

        }

    }

    /**
     * Scans only the top level of the cache "doc" folder, so the "copy" subfolder and its contents
     * are logged and skipped. A file is listed only when its suffix equals an entry in
     * extensionArr exactly, with case compared, unlike the MediaStore query.
     */
    void getDataFile() {

        String cacheDir = getCacheDir().toString();
        String myDir = cacheDir + File.separator + "doc";
        File file = new File(myDir);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (File f : files) {

                    Log.d(TAG, "file.getAbsolutePath():" + f.getAbsolutePath());

                    if(f.isDirectory()) {
                        Log.d(TAG, "file.isDirectory()");
                    } else {
                        String path = f.getAbsolutePath();
                        String suffix = path.substring(path.lastIndexOf("."));
                        Log.d(TAG, "suffix:" + suffix);
                        for(String tagSuffix : extensionArr) {
                            if(suffix.equals(tagSuffix)) {
                                String name = f.getName();

                                // Converts the millisecond timestamp to seconds so it has the same
                                // unit as MediaStore DATE_MODIFIED. For example, 1700000000123
                                // becomes "1700000000".
                                String fileUpdateTime = (f.lastModified() / 1000) + "";
                                String fileSize = "" + f.length();

                                FileInfo fileInfo = new FileInfo();
                                fileInfo.filePath = path;
                                fileInfo.fileName = name;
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

                                if (fileInfoList == null) {
                                    fileInfoList = new ArrayList<>();
                                }

                                fileInfoList.add(fileInfo);

                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * Turns a byte count into a whole-number label using integer division. For example, 0 and 1024
     * give "1KB", 1536 gives "1KB", 1048576 gives "1MB", and 5500000 gives "5MB".
     */
    private String getFileSizeInfo(long fileSize) {

        String strInfo = "";
        if (fileSize <= 1024) {
            strInfo = "1KB";
        } else if (fileSize > 1024 && fileSize < 1024 * 1024) {
            strInfo = (fileSize / 1024) + "KB";
        } else {
            strInfo = (fileSize / (1024 * 1024)) + "MB";
        }

        return strInfo;
    }

    //复制文件
    public boolean copyFile(File sourcefile, File targetFile) {
        FileInputStream input = null;
        BufferedInputStream inbuff = null;
        FileOutputStream out = null;
        BufferedOutputStream outbuff = null;
        boolean ret = true;
        try {
            //新建文件输入流并对它进行缓冲
            input = new FileInputStream(sourcefile);
            inbuff = new BufferedInputStream(input);

            //新建文件输出流并对它进行缓冲
            out = new FileOutputStream(targetFile);
            outbuff = new BufferedOutputStream(out);

            //缓冲数组
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inbuff.read(b)) != -1) {
                outbuff.write(b, 0, len);
            }
            //刷新此缓冲的输出流
            outbuff.flush();
        } catch (Exception e) {
            ret = false;
        } finally {
            //关闭流
            try {
                // The buffered streams are closed first so their buffers are flushed before the
                // underlying file streams close.
                if (inbuff != null)
                    inbuff.close();
                if (outbuff != null)
                    outbuff.close();
                if (out != null)
                    out.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
                ret = false;
            }
        }

        return ret;

    }

    /**
     * Runs getDataFile before getSpecificTypeOfFile, so cache folder entries appear above
     * MediaStore entries in the list.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            getDataFile();
            getSpecificTypeOfFile(extensionArr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With no matches, no adapter is ever attached and the list stays empty.
            if (fileInfoList != null && !fileInfoList.isEmpty()) {

                MyAdapter myAdapter = new MyAdapter();
                listView.setAdapter(myAdapter);

            }

        }
    }

    /**
     * Prepares the selected files on a background thread and returns them as a JSON array string
     * to onPostExecute.
     */
    class CopyAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String cacheDir = getCacheDir().toString() + File.separator + "doc" + File.separator;
            String myDir = cacheDir + "copy" + File.separator;
            File targetDirFile = new File(myDir);

            Log.d(TAG, "cacheDir:" + cacheDir);
            Log.d(TAG, "targetDir:" + myDir);

            // Creates the "copy" folder when it is missing.
            if(!targetDirFile.exists() || (targetDirFile.exists() && targetDirFile.isFile()))
                targetDirFile.mkdirs();

            JSONArray jsonArray = new JSONArray();
            for (Integer selectPos : selectArr) {

                try {

                    // Positions index the same fileInfoList the adapter shows, so the returned
                    // entries match what the user tapped.
                    FileInfo fileInfo = fileInfoList.get(selectPos.intValue());

                    String fileName = fileInfo.fileName;
                    String filePath = myDir + fileName;
                    File targetFile = new File(filePath);

                    // Files already inside the cache directory are used in place
                    if( fileInfo.filePath.indexOf(cacheDir) != 0 && !targetFile.exists() ) {
                        File sourceUri = new File(fileInfo.filePath);
                        boolean ret = copyFile(sourceUri, targetFile);
                        Log.d(TAG, "ret:" + ret);
                        // On a failed copy, filePath also keeps the source path. On success the
                        // stored FileInfo itself is updated to point at the copy.
                        if(ret)
                            fileInfo.filePath = filePath;
                    }

                    // All values are strings. fileSize is a byte count and fileUpdateTime is in
                    // seconds.
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("filePath", fileInfo.filePath);
                    fileObj.put("fileName", fileInfo.fileName);
                    fileObj.put("fileSize", fileInfo.fileSize);
                    fileObj.put("fileUpdateTime", fileInfo.fileUpdateTime);

                    Log.d(TAG, "filePath:" + fileInfo.filePath);
                    Log.d(TAG, "fileName:" + fileInfo.fileName);
                    Log.d(TAG, "fileSize:" + fileInfo.fileSize);
                    Log.d(TAG, "fileUpdateTime:" + fileInfo.fileUpdateTime);

                    jsonArray.put(fileObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An empty selection gives "[]". Each element carries filePath, fileName, fileSize and
            // fileUpdateTime.
            return jsonArray.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            Intent intent = new Intent();
            intent.putExtra("selectFiles", s);
            // DocHomeActivity reads this "selectFiles" extra and passes it back to its own caller.
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so the selection icon below is set on every call to keep stale
            // state from showing.
            if (convertView == null)
                convertView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.layout_fileitem, parent, false);

            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            ImageView selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            TextView sizeTextView = (TextView) convertView.findViewById(R.id.size);

            FileInfo fileInfo = fileInfoList.get(position);

            titleText.setText(fileInfo.fileName);
            sizeTextView.setText(fileInfo.fileSizeInfo);

            if (fileInfo.fileType == 1) {
                imageView.setBackgroundResource(R.drawable.powerpoint);
            } else if (fileInfo.fileType == 2) {
                imageView.setBackgroundResource(R.drawable.word);
            } else if (fileInfo.fileType == 3) {
                imageView.setBackgroundResource(R.drawable.excel);
            } else if (fileInfo.fileType == 5) {
                imageView.setBackgroundResource(R.drawable.pdf);
            }

            // The int position is boxed to an Integer, so indexOf compares by value against the
            // stored positions.
            if (selectArr.indexOf(position) >= 0) {
                selectImage.setBackgroundResource(R.drawable.select);
            } else {
                selectImage.setBackgroundResource(R.drawable.unselect);
            }

            return convertView;
        }
    }

}
