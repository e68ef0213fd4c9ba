/*
 * Reads the user record saved as JSON under the "userbean" preference key to answer three
 * questions: the membership level, the expiry text and the user id. It also offers unrelated
 * helpers that turn a drawable resource into a bitmap, build a white-themed style for the picture
 * selector library, and measure an audio file's length. The three user helpers re-read and
 * re-parse the stored JSON on every call, so they reflect whatever was last saved. Each falls back
 * to a default (false, "" or 0) when nothing is stored or when parsing or field access throws. The
 * class itself keeps no state.
 */
package com.galvania.tecordtotext.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;

import com.elmemex.base.bean.UserBean;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.SPUtil;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.galvania.tecordtotext.R;

public class OtherUtils {
    /**
     * Returns true only when the parsed data's vip value is above zero. The catch covers malformed
     * JSON and a null data object, leaving b false.
     */
    public static boolean isVip() {
        boolean b=false;
        // A missing or empty stored record returns early, before any parsing is attempted.
        if (SPUtil.getInstance().getString("userbean")==null||SPUtil.getInstance().getString("userbean").length()==0){
            return false;
        }
        try {
            if ( GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class).getData().getVip()>0)
                b=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    public static String vipTime(){

        if (SPUtil.getInstance().getString("userbean")==null||SPUtil.getInstance().getString("userbean").length()==0){
            return "";
        }
        try {
           UserBean bean= GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class);


           // A vip value of exactly 13 is handled apart and gets a fixed label instead of a date
           // taken from the expiry field.
           if (bean.getData().getVip()==13){
               return "终身";
           }else {
               // Keeps the text before the last space, so "A B C" becomes "A B". If there is no
               // space, lastIndexOf gives -1 and substring throws. A null expiry throws as well.
               // Both cases land in the catch and return "".
               return bean.getData().getVipexpiretime().substring(0,bean.getData().getVipexpiretime().lastIndexOf(" "));
           }


        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    public static int getUserId() {

        if (SPUtil.getInstance().getString("userbean")==null||SPUtil.getInstance().getString("userbean").length()==0){
            return 0;
        }
        try {
            // Any failure falls through to 0, so callers cannot tell a stored id of 0 from a
            // missing or unreadable record.
            return GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class).getData().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap getBitmap(Context context, int drawableId) {
        Bitmap bitmap;
        // Above API 21 the resource is drawn through a Drawable, which also handles vector
        // resources. At API 21 and below, decodeResource is used, and it decodes only bitmap
        // resources.
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = context.getDrawable(drawableId);
            // The bitmap takes the drawable's intrinsic size. createBitmap throws when the width
            // or height is not positive, for example when a drawable reports -1 because it has no
            // intrinsic size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Setting the bounds to the whole canvas makes the drawable fill the bitmap exactly.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }
        return bitmap;
    }
    public static PictureSelectorUIStyle getWhiteStyle() {
        // Builds a new style object on each call with white backgrounds for the status bar,
        // container, title bar and bottom bar, and dark title text. Callers can therefore change
        // the result without affecting other callers.
        PictureSelectorUIStyle mWeChatStyle = new PictureSelectorUIStyle();

        mWeChatStyle.picture_statusBarBackgroundColor = Color.parseColor("#ffffff");

        mWeChatStyle.picture_container_backgroundColor = Color.parseColor("#ffffff");

        // 是否更改状态栏字体颜色
        mWeChatStyle.picture_statusBarChangeTextColor = true;

        // 是否开启右下角已完成(0/9)风格
        mWeChatStyle.picture_switchSelectTotalStyle = false;

        mWeChatStyle.picture_navBarColor = Color.parseColor("#393a3e");

        // 选择框勾选样式
        mWeChatStyle.picture_check_style = R.drawable.selector_video_checkbox;

        mWeChatStyle.picture_top_leftBack = R.drawable.ic_arrow_left_black;
        // 标题栏右侧文字颜色
        mWeChatStyle.picture_top_titleRightTextColor = new int[]{
                Color.parseColor("#09C1CE"),
                Color.parseColor("#09C1CE")
        };
        mWeChatStyle.picture_top_titleRightTextSize = 14;

        // 标题文字大小
        mWeChatStyle.picture_top_titleTextSize = 18;

        // 标题向上箭头
        mWeChatStyle.picture_top_titleArrowUpDrawable = R.drawable.ic_black_arrow_top;

        // 标题向下箭头
        mWeChatStyle.picture_top_titleArrowDownDrawable = R.drawable.ic_black_arrow_bottom;

        // 标题文字颜色
        mWeChatStyle.picture_top_titleTextColor = Color.parseColor("#141414");

        // 标题栏背景色
        mWeChatStyle.picture_top_titleBarBackgroundColor = Color.parseColor("#ffffff");

        // 相册列表item文字大小
        mWeChatStyle.picture_album_textSize = 16;

        // 相册列表item背景样式
        mWeChatStyle.picture_album_backgroundStyle = com.luck.picture.lib.R.drawable.picture_item_select_bg;

        // 相册列表item文字颜色
        mWeChatStyle.picture_album_textColor = Color.parseColor("#4d4d4d");

        // 相册列表勾选图片样式
        mWeChatStyle.picture_album_checkDotStyle = R.drawable.ic_select_video_y;


        // 预览底部文字大小
        mWeChatStyle.picture_bottom_previewTextSize = 14;
        // 预览底部文字颜色
        mWeChatStyle.picture_bottom_previewTextColor = new int[]{
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff")
        };

        // 已完成文字大小
        mWeChatStyle.picture_bottom_completeRedDotTextSize = 12;
        mWeChatStyle.picture_bottom_completeTextSize = 14;
        // 已完成文字颜色
        mWeChatStyle.picture_bottom_completeRedDotTextColor = Color.parseColor("#FFFFFF");
        mWeChatStyle.picture_bottom_completeRedDotBackground = R.drawable.picture_num_oval;
        mWeChatStyle.picture_bottom_completeTextColor = new int[]{
                Color.parseColor("#9b9b9b"),
                Color.parseColor("#F56491")};

        // 底部背景色
        mWeChatStyle.picture_bottom_barBackgroundColor = Color.parseColor("#ffffff");

        mWeChatStyle.picture_adapter_item_camera_backgroundColor = Color.parseColor("#999999");

        mWeChatStyle.picture_adapter_item_camera_textColor = Color.parseColor("#FFFFFF");

        mWeChatStyle.picture_adapter_item_camera_textSize = 14;

        mWeChatStyle.picture_adapter_item_camera_textTopDrawable = com.luck.picture.lib.R.drawable.picture_icon_camera;

        // 图片列表item 角标样式
        mWeChatStyle.picture_adapter_item_textSize  = 12;
        mWeChatStyle.picture_adapter_item_textColor  =  Color.parseColor("#FFFFFF");
        mWeChatStyle.picture_adapter_item_video_textLeftDrawable= com.luck.picture.lib.R.drawable.picture_icon_video;
        mWeChatStyle.picture_adapter_item_audio_textLeftDrawable = com.luck.picture.lib.R.drawable.picture_icon_audio;

        mWeChatStyle.picture_bottom_originalPictureTextSize = 14;
        // 原图图标
        mWeChatStyle.picture_bottom_originalPictureCheckStyle =com.luck.picture.lib.R.drawable.picture_original_wechat_checkbox;
        // 原图文字颜色
         mWeChatStyle.picture_bottom_originalPictureTextColor = Color.parseColor("#FFFFFF");
        // 预览提示文字
         mWeChatStyle.picture_bottom_previewNormalText = com.luck.picture.lib.R.string.picture_preview;
        // 原图提示文字
         mWeChatStyle.picture_bottom_originalPictureText = com.luck.picture.lib.R.string.picture_original_image;
        // 完成提示文字
         mWeChatStyle.picture_bottom_completeDefaultText = com.luck.picture.lib.R.string.picture_please_select;
         // The completed text comes from the app's own string resources, while the other texts
         // here come from the library's resources.
         mWeChatStyle.picture_bottom_completeNormalText = R.string.text_picture_completed;
         mWeChatStyle.picture_adapter_item_camera_text = com.luck.picture.lib.R.string.picture_take_picture;
         mWeChatStyle.picture_top_titleRightDefaultText = com.luck.picture.lib.R.string.picture_cancel;
         mWeChatStyle.picture_top_titleRightNormalText = com.luck.picture.lib.R.string.picture_cancel;
         mWeChatStyle.picture_bottom_previewDefaultText = com.luck.picture.lib.R.string.picture_preview;

        return mWeChatStyle;
    }
    /**
     * Returns the length in milliseconds reported by MediaPlayer for the given path or URI string.
     * prepare() is synchronous, so the call blocks until the source has been read. Any failure
     * returns 0, and MediaPlayer reports -1 when the duration is unknown.
     */
    public static int getDuration(String mp3){
        MediaPlayer  mediaPlayer=null;
        try {
            mediaPlayer=new MediaPlayer();
            mediaPlayer.setDataSource(mp3);
            mediaPlayer.prepare();
            return  mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the player's native resources on every path: after the
            // duration is read, or after setDataSource or prepare throws.
            if (mediaPlayer!=null){
                mediaPlayer.release();
            }
        }
        return 0;
    }
}
