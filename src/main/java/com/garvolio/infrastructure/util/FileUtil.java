/*
 * Reads and writes whole files as byte arrays, lists files by name suffix, and registers image
 * files with the media store and scanner. I/O failures are caught and signalled by a null or false
 * result after a LogHub call, rather than thrown. writeBytes is synchronized on the class, so
 * concurrent writes through it do not interleave; readBytes is not synchronized.
 */
package com.garvolio.infrastructure.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.garvolio.infrastructure.log.LogHub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public final class FileUtil {

    /**
     * 读取文件数据
     */
    public static byte[] readBytes(File file) {
        byte[] dataByte = null;
        // A missing file returns null without opening anything. A read error also returns null,
        // since dataByte is set only after the loop finishes.
        if (file.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream outdata = null;
            try {
                int length = -1;
                in = new FileInputStream(file);
                byte[] data = new byte[4096];
                outdata = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks until end of stream, copying only the count actually
                // read, so a short final chunk adds no stale bytes.
                while ((length = in.read(data)) != -1) {
                    outdata.write(data, 0, length);
                    outdata.flush();
                }
                dataByte = outdata.toByteArray();
            } catch (Exception e) {
                LogHub.enableTrees();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogHub.enableTrees();
                    }
                }
                if (outdata != null) {
                    try {
                        outdata.close();
                    } catch (IOException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        return dataByte;
    }

    /**
     * 写文件
     */
    public static synchronized boolean writeBytes(File file, byte[] data)
            throws IOException {

        boolean isSuccess = false;
        // Null data returns false without touching the file.
        if (data != null) {
            FileOutputStream out = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append is false, so existing content is replaced rather than extended.
                out = new FileOutputStream(file, false);
                out.write(data);
                out.flush();
                isSuccess = true;
            } catch (Exception e) {
                LogHub.enableTrees();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Matches plain files by name suffix, with "*" accepting every plain file; entries that are
     * directories are rejected.
     */
    static final class SuffixFilter implements FilenameFilter {
        private String suffix;

        SuffixFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public final boolean accept(File file, String fileName) {
            // file is the parent directory; skip entries that are directories themselves
            if (file != null && !new File(file, fileName).isDirectory()) {
                if ("*".equals(suffix)) {
                    return true;
                }
                // The match is case-sensitive, e.g. suffix ".jpg" accepts "a.jpg" but not "a.JPG".
                return fileName.endsWith(this.suffix);
            } else {
                return false;
            }
        }
    }

    public static File[] listFilesWithSuffix(File file, final String type) {
        // Returns null if file is not a directory or cannot be listed, as File.listFiles does.
        File[] files = file.listFiles(new SuffixFilter(type));
        return files;
    }

    public static boolean insertAndScanImages(Context context,String[] filePath,
            String[] type,MediaScannerConnection.MediaScannerConnectionClient client){
        boolean insertSuccess = true;
        try {
            Intent intent;
            // Each path is inserted into MediaStore with its file name as both title and
            // description, then announced with a scan broadcast. A failed insert is logged, and
            // the loop still sends the broadcast.
            for (int i = 0; i < filePath.length; i++) {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            filePath[i], new File(filePath[i]).getName(), new
                                    File(filePath[i]).getName());
                } catch (Exception e) {
                    LogHub.enableTrees();
                }
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(filePath[i])));
                context.sendBroadcast(intent);
            }

            // The whole array also goes to MediaScannerConnection, with type giving the MIME types
            // and client receiving the scan callbacks; only exceptions outside the per-file insert
            // turn the result false.
            MediaScannerConnection.scanFile(context.getApplicationContext(), filePath,
                    type, client);
        } catch (Exception e) {
            insertSuccess = false;
            LogHub.enableTrees();
        }
        return insertSuccess;
    }

}
