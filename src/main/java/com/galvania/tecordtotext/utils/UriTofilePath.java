package com.galvania.tecordtotext.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriTofilePath {
    /**
     * The absolute path behind a file:// or content:// Uri (documents, downloads and media
     * providers, or any provider with a _data column); null when it cannot be resolved.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                switch (uri.getAuthority()) {
                    case "com.android.externalstorage.documents":
                        // split always has at least one element. A volume other than "primary", or
                        // an id with no path part, is not resolved and gives null.
                        if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                            return Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                        return null;
                    case "com.android.providers.downloads.documents":
                        // A "raw:" id carries the path itself, so "raw:/storage/emulated/0/a.wav"
                        // gives "/storage/emulated/0/a.wav".
                        if (docId.startsWith("raw:")) {
                            return docId.substring(4);
                        }
                        Uri download = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, download, null, null);
                    case "com.android.providers.media.documents":
                        Uri media;
                        if ("image".equals(split[0])) {
                            media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(split[0])) {
                            media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            // Any media type other than image or video is looked up in the audio
                            // table.
                            media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        // The part after the colon is the row id. An id without one throws
                        // ArrayIndexOutOfBoundsException, which gives null.
                        return getDataColumn(context, media, "_id=?", new String[]{split[1]});
                    default:
                        return null;
                }
            }
            // Content Uris that are not documents are queried directly for their _data column.
            return getDataColumn(context, uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the _data column of the first matching row. It returns null when the resolver gives no
     * cursor, the cursor is empty, the column is absent or the query throws. Try-with-resources
     * closes the cursor on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 for a missing column, so that case gives null instead
                // of reading index -1.
                return index == -1 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
