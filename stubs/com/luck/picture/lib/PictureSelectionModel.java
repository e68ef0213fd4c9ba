/* Stand-in for the PictureSelector library (com.luck.picture.lib): the option chain; options are stored and
 * forResult starts the system picker for the chosen kind. */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.style.PictureSelectorUIStyle;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    private final int chooseMode;
    ImageEngine imageEngine;
    boolean camera = true;
    boolean previewVideo = true;
    PictureSelectorUIStyle uiStyle;
    int selectionMode;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean previewVideo) {
        this.previewVideo = previewVideo;
        return this;
    }

    public PictureSelectionModel setPictureUIStyle(PictureSelectorUIStyle style) {
        uiStyle = style;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    /** The result comes back to the activity's onActivityResult with this request code. */
    public void forResult(int requestCode) {
        // Any mode but video opens every file type, not only the media kind PictureSelector's own
        // picker shows.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(chooseMode == PictureMimeType.ofVideo() ? "video/*" : "*/*");
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
