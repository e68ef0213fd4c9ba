/* Stand-in for the PictureSelector library (com.luck.picture.lib.engine): the image loader an app hands to the
 * picker. The stand-in's system picker draws no thumbnails itself, so nothing calls these. */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadFolderImage(Context context, String url, ImageView imageView);

    void loadGridImage(Context context, String url, ImageView imageView);

    void loadAsGifImage(Context context, String url, ImageView imageView);
}
