/* Stand-in for the PictureSelector library (com.luck.picture.lib): its R class. The library's resources are part of
 * the app's own resources, so these ids are the app's. Only the names the app uses. */
package com.luck.picture.lib;

public final class R {
    public static final class drawable {
        public static final int picture_icon_arrow_up = com.galvania.tecordtotext.R.drawable.picture_icon_arrow_up;
        public static final int picture_icon_arrow_down = com.galvania.tecordtotext.R.drawable.picture_icon_arrow_down;
        public static final int picture_item_select_bg = com.galvania.tecordtotext.R.drawable.picture_item_select_bg;
        public static final int picture_icon_camera = com.galvania.tecordtotext.R.drawable.picture_icon_camera;
        public static final int picture_icon_video = com.galvania.tecordtotext.R.drawable.picture_icon_video;
        public static final int picture_icon_audio = com.galvania.tecordtotext.R.drawable.picture_icon_audio;
        public static final int picture_original_wechat_checkbox =
                com.galvania.tecordtotext.R.drawable.picture_original_wechat_checkbox;
    }

    public static final class string {
        public static final int picture_preview = com.galvania.tecordtotext.R.string.picture_preview;
        public static final int picture_original_image = com.galvania.tecordtotext.R.string.picture_original_image;
        public static final int picture_please_select = com.galvania.tecordtotext.R.string.picture_please_select;
        public static final int picture_take_picture = com.galvania.tecordtotext.R.string.picture_take_picture;
        public static final int picture_cancel = com.galvania.tecordtotext.R.string.picture_cancel;
    }
}
