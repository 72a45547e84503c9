/*
 * Top-level document picker that lists five file categories and opens FileListActivity for the
 * tapped one. When that screen returns selected files as a JSON string under "selectFiles", this
 * activity passes the same string back to its own caller with RESULT_OK and closes. Each category
 * is an integer code shared with FileListActivity, which uses it to pick file extensions and a
 * title.
 */
package com.belrelix.app.pro.localdoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bjcontinent.app.R;

public class DocHomeActivity extends Activity {

    /**
     * Category codes in display order, where a list position indexes this array. The values must
     * match the cases in getView and the type branches in FileListActivity.onCreate, or a row
     * shows no icon and title.
     */
    private int typeArr[] = {0, 1, 2, 3, 5};
    private ListView listView;

    static final String TAG = "DocHomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dochome);

        listView = (ListView) findViewById(R.id.listView);
        // The adapter reads typeArr directly, so the row count is always typeArr.length.
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Log.d(TAG, "click position:" + position);

                Intent intent = new Intent(DocHomeActivity.this, FileListActivity.class);
                // The code, not the position, is sent, so position 4 sends 5 (PDF).
                intent.putExtra("type", typeArr[position]);
                // The request code is ignored in onActivityResult, which only checks whether data
                // came back.
                startActivityForResult(intent, 0);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");

        // Back navigation from FileListActivity returns no data, so this screen stays open. Any
        // returned intent, even one without "selectFiles", closes this screen with RESULT_OK.
        if(data != null) {
            String selectFiles = data.getStringExtra("selectFiles");
            Log.d(TAG, "selectFiles:" + selectFiles);

            Intent intent = new Intent();
            intent.putExtra("selectFiles", selectFiles);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void backBtnClicked(View view) {
        finish();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeArr.length;
        }

        @Override
        public Object getItem(int position) {
            return typeArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are. Every known code sets both the icon and the
            // title, so nothing from an earlier row remains.
            if(convertView == null)
                convertView = LayoutInflater.from(DocHomeActivity.this).inflate(R.layout.dochomeitem, parent, false);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
            TextView titleText = (TextView)convertView.findViewById(R.id.title);

            // Stays empty for a code with no case, which clears the title of a reused row.
            String strTitle = "";
            switch (typeArr[position]) {
                case 0:
                    imageView.setBackgroundResource(R.drawable.all);
                    strTitle = "全部";
                    break;

                case 1:
                    imageView.setBackgroundResource(R.drawable.powerpoint);
                    strTitle = "幻灯片";
                    break;

                case 2:
                    imageView.setBackgroundResource(R.drawable.word);
                    strTitle = "文档";
                    break;

                case 3:
                    imageView.setBackgroundResource(R.drawable.excel);
                    strTitle = "表格";
                    break;

                case 5:
                    imageView.setBackgroundResource(R.drawable.pdf);
                    strTitle = "PDF";
                    break;
            }

            titleText.setText(strTitle);

            return convertView;
        }
    }

}
