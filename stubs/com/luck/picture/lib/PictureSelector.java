/* Stand-in for the PictureSelector library (com.luck.picture.lib, 2.x API): the picker is the system one
 * (ACTION_GET_CONTENT); the returned Uri becomes a LocalMedia. Only the members the app calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Kept so that obtainMultipleResult, which gets only the Intent, can copy into the cache. */
    private static Context appContext;
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode);
    }

    /**
     * The picked item as a LocalMedia: path is the returned Uri, realPath a file (a content Uri is copied to the
     * cache). Null when nothing was picked.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        // No pick gives null here, where PictureSelector gives an empty list.
        if (uri == null) return null;
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            media.setRealPath(uri.getPath());
        } else if (appContext != null) {
            media.setRealPath(copyToCache(appContext, uri));
        }
        List<LocalMedia> list = new ArrayList<>();
        list.add(media);
        return list;
    }

    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null || name.isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "media_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext);
        }
        File dir = new File(context.getCacheDir(), "picture_selector");
        File out = new File(dir, new File(name).getName());
        if (!dir.exists() && !dir.mkdirs()) return null;
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
