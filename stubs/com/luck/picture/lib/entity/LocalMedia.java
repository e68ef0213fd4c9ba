/* Stand-in for the PictureSelector library (com.luck.picture.lib.entity): one picked item. */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String realPath;

    /** The Uri the picker returned, as a string. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** A readable file holding the item, or null when it could not be made. */
    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
}
