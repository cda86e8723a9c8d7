/*
 * Captures the generic type DownLoadPictureManager.ImageInfo for Gson deserialization.
 */
package com.valdanor.app_upgrade;

import com.google.gson.reflect.TypeToken;

public class ImageInfoTypeToken extends TypeToken<DownLoadPictureManager.ImageInfo> {
}
