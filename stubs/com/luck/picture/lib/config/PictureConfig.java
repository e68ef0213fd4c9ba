/* Stand-in for the PictureSelector library (com.luck.picture.lib.config): selection mode constants. */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
}
