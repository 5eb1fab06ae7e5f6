/*
 * Turns an Android Uri into a filesystem path string. Document URIs are dispatched by authority:
 * primary external storage is joined to the storage root, downloads are looked up by numeric id,
 * and media documents by type and _id in MediaStore. Other content URIs are queried for their
 * _data column and file URIs return their path. Every unmatched case returns null.
 */
package com.garvolio.infrastructure.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * 文件路径解析工具
 */
public final class FilePathResolver {

    private static String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private static String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";

    private static String MEDIA_AUTHORITY = "com.android.providers.media.documents";

    private static String PUBLIC_DOWNLOADS_URI = "content://downloads/public_downloads";

    private static String DATA_COLUMN = "_data";

    private static String TYPE_AUDIO = "audio";

    private static String TYPE_IMAGE = "image";

    private static String TYPE_VIDEO = "video";

    private static String PRIMARY_VOLUME = "primary";

    private static String SCHEME_CONTENT = "content";

    private static String SCHEME_FILE = "file";

    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        String filePath = null;
        String authority = uri.getAuthority();
        String uriScheme = uri.getScheme();
        // 判断是否为DocumentProvider类型的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Example: id "primary:Music/a.mp3" gives type "primary" and docUri "Music/a.mp3"; a
            // download id "1234" gives type "1234" and docUri null.
            String[] split = docId.split(":");
            String type = split[0];
            // 下载内容的DocumentID可能不含":"
            String docUri = split.length > 1 ? split[1] : null;
            if (authority.equalsIgnoreCase(EXTERNAL_STORAGE_AUTHORITY)) {
                // Volumes other than the primary one are not mapped and leave the path null.
                if (type.equalsIgnoreCase(PRIMARY_VOLUME)) {
                    // 访问主外部存储
                    filePath = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), docUri);
                }
            } else if (authority.equalsIgnoreCase(DOWNLOADS_AUTHORITY)) { // 访问下载内容
                try {
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse(PUBLIC_DOWNLOADS_URI), Long.valueOf(docId));
                    filePath = getDataColumn(context, downloadUri, DATA_COLUMN, null, null);
                } catch (NumberFormatException e) {
                    // Ids that are not plain numbers are not mapped; the result stays null.
                }
            } else if (authority.equalsIgnoreCase(MEDIA_AUTHORITY)) {
                Uri mediaUri = null;
                if (type.equalsIgnoreCase(TYPE_AUDIO)) { // Android DocumentProvider OpenDocument Audio
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equalsIgnoreCase(TYPE_IMAGE)) { // Android DocumentProvider OpenDocument Image
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (type.equalsIgnoreCase(TYPE_VIDEO)) { // Android DocumentProvider OpenDocument Video
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                if (mediaUri != null) {
                    // Example: "image:42" queries the Images table with _id = 42.
                    filePath = getDataColumn(context, mediaUri, DATA_COLUMN, "_id=?", new String[]{docUri});
                }
            }
        } else if (uriScheme.equalsIgnoreCase(SCHEME_CONTENT)) { // content://类型Uri解析，常规方式获取路径
            // Reached only for content URIs that are not documents; document URIs from other
            // authorities stay null above.
            filePath = getDataColumn(context, uri, DATA_COLUMN, null, null);
        } else if (uriScheme.equalsIgnoreCase(SCHEME_FILE)) { // file://类型Uri解析，直接获取地址名
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Queries one column and reads it from the first row only, giving null when the resolver
     * returns no cursor or no rows; getColumnIndexOrThrow raises IllegalArgumentException if the
     * column is absent, and the finally block still closes the cursor.
     */
    private static String getDataColumn(Context context, Uri contentUri, String column, String selection, String[] selectionArgs) {
        String result = null;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] columns = {column};
            cursor = cr.query(contentUri, columns, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
