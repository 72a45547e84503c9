/*
 * Plain holder for one listed document's path, display strings, and category code.
 */
package com.belrelix.app.pro.localdoc;

public class FileInfo {

    public String filePath;
    public String fileName;
    public String fileSize;
    public String fileSizeInfo;
    public String fileUpdateTime;
    public int fileType;
}
