/* Stand-in for the PictureSelector library (com.luck.picture.lib.style): the picker look. The fields only hold the
 * values the app assigns; the stand-in's system picker does not read them. */
package com.luck.picture.lib.style;

/**
 * Every field keeps Java's default (false, 0, or null for the arrays) until the app assigns it,
 * because this stub has no presets; the library's style class also offers ready-made styles
 * through static factory methods.
 */
public class PictureSelectorUIStyle {
    public boolean picture_statusBarChangeTextColor;
    public boolean picture_switchSelectTotalStyle;
    public int picture_adapter_item_audio_textLeftDrawable;
    public int picture_adapter_item_camera_backgroundColor;
    public int picture_adapter_item_camera_text;
    public int picture_adapter_item_camera_textColor;
    public int picture_adapter_item_camera_textSize;
    public int picture_adapter_item_camera_textTopDrawable;
    public int picture_adapter_item_textColor;
    public int picture_adapter_item_textSize;
    public int picture_adapter_item_video_textLeftDrawable;
    public int picture_album_backgroundStyle;
    public int picture_album_checkDotStyle;
    public int picture_album_textColor;
    public int picture_album_textSize;
    public int picture_bottom_barBackgroundColor;
    public int picture_bottom_completeDefaultText;
    public int picture_bottom_completeNormalText;
    public int picture_bottom_completeRedDotBackground;
    public int picture_bottom_completeRedDotTextColor;
    public int picture_bottom_completeRedDotTextSize;
    public int picture_bottom_completeTextSize;
    public int picture_bottom_originalPictureCheckStyle;
    public int picture_bottom_originalPictureText;
    public int picture_bottom_originalPictureTextColor;
    public int picture_bottom_originalPictureTextSize;
    public int picture_bottom_previewDefaultText;
    public int picture_bottom_previewNormalText;
    public int picture_bottom_previewTextSize;
    public int picture_check_style;
    public int picture_container_backgroundColor;
    public int picture_navBarColor;
    public int picture_statusBarBackgroundColor;
    public int picture_top_leftBack;
    public int picture_top_titleArrowDownDrawable;
    public int picture_top_titleArrowUpDrawable;
    public int picture_top_titleBarBackgroundColor;
    public int picture_top_titleRightDefaultText;
    public int picture_top_titleRightNormalText;
    public int picture_top_titleRightTextSize;
    public int picture_top_titleTextColor;
    public int picture_top_titleTextSize;
    public int[] picture_bottom_completeTextColor;
    public int[] picture_bottom_previewTextColor;
    public int[] picture_top_titleRightTextColor;
}
