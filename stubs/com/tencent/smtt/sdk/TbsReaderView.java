// Stand-in for Tencent TBS's TbsReaderView: the real one renders through the X5 core that it
// downloads from its maker at run time. This plain renderer shows the file named in openFile's
// bundle: its name and, for text files, its text. preOpen is true for the document types TBS
// opens, once QbSdk has initialised the core.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class TbsReaderView extends ScrollView
{
    private static final String[] TYPES = {"doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt"};

    public interface ReaderCallback
    {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final TextView page;

    public TbsReaderView(Context context, ReaderCallback callback)
    {
        super(context);
        page = new TextView(context);
        page.setTextColor(Color.BLACK);
        page.setBackgroundColor(Color.WHITE);
        addView(page);
    }

    public boolean preOpen(String fileExtension, boolean force)
    {
        return QbSdk.coreReady && Arrays.asList(TYPES).contains(fileExtension.toLowerCase());
    }

    public void openFile(Bundle bundle)
    {
        File file = new File(bundle.getString("filePath"));
        String text = file.getName();
        if (text.toLowerCase().endsWith(".txt")) {
            try {
                text += "\n\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text += "\n\n" + e.getMessage();
            }
        }
        page.setText(text);
    }

    public void onStop()
    {
    }
}
