/* Stand-in for the PictureSelector library (com.luck.picture.lib.config): the media kind passed to openGallery. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofVideo() {
        return 2;
    }
}
