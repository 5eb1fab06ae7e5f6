/*
 * Keeps one shared record of the header background image and its cached file. loadHeaderBgImage
 * reads the record saved through PTRHeaderBgImage and checks that it belongs to the requested URL.
 * It then hashes the local file with MD5, and uses the record only when that hash equals the
 * stored one. In every other case it calls downloadHeaderBgImage, which writes the response to a
 * fixed cache file while hashing it, reads the image size, then saves a new record and publishes
 * it. getHeaderBgImage returns whatever the field holds at that moment, so it can be null or the
 * previous image until a download sets it.
 */
package com.garvolio.oops.splash;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.BufferedResponseHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.splash.pojo.PTRHeaderBgImage;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.MessageDigest;

/**
 * PTR 头部背景图片缓存本地..
 */
public final class HeaderBgImageCache {

    /**
     * The nested holder class is initialised by the JVM on the first getInstance call, so the
     * single instance is created lazily and only once without explicit locking.
     */
    static final class InstanceHolder {
        static final HeaderBgImageCache INSTANCE = new HeaderBgImageCache();
    }

    public static HeaderBgImageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until a cached file passes the hash check or a download decodes. It is set back to null
     * for a blank URL or a failed download.
     */
    private PTRHeaderBgImage headerBgImage;

    public final PTRHeaderBgImage getHeaderBgImage() {
        return headerBgImage;
    }

    public final void loadHeaderBgImage(String imageUrl) {
        // A blank URL clears the current image, so getHeaderBgImage then returns null.
        if (!StringUtils.isBlank(imageUrl)) {
            LogHub.d();
            //先查找本地是否有缓存的图片..
            PTRHeaderBgImage headerBgImage = PTRHeaderBgImage.getDataFromCache();
            // A stored record for a different URL is ignored and a new download runs. That
            // download overwrites the same file path.
            if (headerBgImage != null && imageUrl.equals(headerBgImage.netPath)) {
                new StringBuilder("本地缓存的数据结构 PTRHeaderBgImage : ").append(JSON.toJSONString(headerBgImage));
                LogHub.d();
                //不为空则加载出来用.. 通过MD5校验文件一致性..
                File file = new File(headerBgImage.localCachePath);
                if (file.exists()) {
                    InputStream is = null;
                    try {
                        // Reads in 4 KB chunks so the whole file never has to be held in memory
                        // while hashing.
                        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                        is = new FileInputStream(file);
                        byte[] buffer = new byte[1024 * 4];
                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            messagedigest.update(buffer, 0, read);
                        }
                        String md5Str = Md5Util.md5Hex(messagedigest.digest());
                        new StringBuilder("缓存图片的MD5: ").append(headerBgImage.md5Str);
                        LogHub.d();
                        // The record is adopted only when both hashes are non-blank and equal. A
                        // blank or mismatched hash means the file is treated as stale and fetched
                        // again.
                        if (!StringUtils.isNotBlank(md5Str) || !StringUtils.isNotBlank(headerBgImage.md5Str) || !md5Str.equals(headerBgImage.md5Str)) {
                            LogHub.d();
                            downloadHeaderBgImage(imageUrl);
                        } else {
                            LogHub.d();
                            this.headerBgImage = headerBgImage;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        downloadHeaderBgImage(imageUrl);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    LogHub.d();
                    downloadHeaderBgImage(imageUrl);
                }
            } else {
                LogHub.d();
                downloadHeaderBgImage(imageUrl);
            }
        } else {
            headerBgImage = null;
            LogHub.d();
        }
    }

    /**
     * Fetches the image with SignedHttpClient and caches it through the handler callbacks. The
     * field changes only inside processContent.
     */
    private void downloadHeaderBgImage(final String url) {
        SignedHttpClient.create().getSimple(url, new BufferedResponseHandler() {
            @Override
            public void processContent(InputStream in) {
                if (in != null) {
                    // The file name is fixed, so each download replaces the previous file and only
                    // one cached image exists at a time.
                    String imgLocalFilePath = AppRuntime.getStoragePaths().cacheDir + "/" + "prtHeaderBgImage.jpg";
                    FileOutputStream fout = null;
                    try {
                        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                        // Append is false, so an older image is truncated rather than extended.
                        fout = new FileOutputStream(imgLocalFilePath, false);
                        byte[] buffer = new byte[1024 * 4];
                        int read;
                        // Each chunk is written and hashed together, so the digest describes
                        // exactly the bytes on disk. loadHeaderBgImage later checks against that
                        // digest.
                        while ((read = in.read(buffer)) != -1) {
                            if (Thread.currentThread().isInterrupted()) {
                                // Throwing rather than breaking sends an interrupt to the catch
                                // block, which deletes the partial file and clears the field.
                                throw new InterruptedIOException();
                            }
                            fout.write(buffer, 0, read);
                            messagedigest.update(buffer, 0, read);
                        }
                        // Flushes before decoding so BitmapFactory reads the complete file.
                        fout.flush();
                        //只解码边界以获取图片尺寸..
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes only the bounds, filling outWidth and outHeight without
                        // allocating a bitmap.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgLocalFilePath, options);
                        // When the data does not decode as an image, the sizes are not positive.
                        // No record is saved and the field keeps its previous value.
                        if (!options.mCancel && options.outWidth > 0 && options.outHeight > 0) {
                            PTRHeaderBgImage headerBgImage = new PTRHeaderBgImage();
                            headerBgImage.width = options.outWidth;
                            headerBgImage.height = options.outHeight;
                            headerBgImage.localCachePath = imgLocalFilePath;
                            headerBgImage.netPath = url;
                            headerBgImage.md5Str = Md5Util.md5Hex(messagedigest.digest());
                            new StringBuilder("将要缓存文件的MD5: ").append(headerBgImage.md5Str);
                            LogHub.d();
                            // The record is persisted before it is published. The field is set
                            // even if cacheData returns false.
                            headerBgImage.cacheData();
                            HeaderBgImageCache.this.headerBgImage = headerBgImage;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (getRequestHandle() != null)
                            getRequestHandle().cancel(true);
                        File file = new File(imgLocalFilePath);
                        if (file.exists())
                            file.delete();
                        HeaderBgImageCache.this.headerBgImage = null;
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // HTTP failures change nothing: the field and any existing cache file stay as they
            // were.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
