package com.zx.dccclient.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    public static final String FILE_LOCATION = Environment.getExternalStorageDirectory() + "/ZXDCCClient/"; // 指定文件的放置在sdcard中位置

    public FileHelper(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdir makes only the last folder, so the parent folders must already exist.
            file.mkdir(); // 创建文件夹
        }
    }

    /**
     * Copies input to path in 1024-byte chunks, replacing any existing file. The input stream is
     * left open for the caller; on a read or write error the partial file is deleted.
     */
    public void onWriteFile(InputStream input, String path) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        FileOutputStream fileOuputStream = new FileOutputStream(path);
        try {
            while ((len = input.read(buffer)) != -1) {
                fileOuputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            fileOuputStream.close();
            new File(path).delete();
            throw e;
        }

        fileOuputStream.close();

    }
}
