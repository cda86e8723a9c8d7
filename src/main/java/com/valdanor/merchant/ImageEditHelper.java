/*
 * Computes figures over the image items selected in the shared ImageSelectManager: how many are
 * over a size limit, and their total size as text. Both methods walk the same selectedItems list
 * and skip null and non-image items. Each passes an item's raw size through PapmUtils.getSizeValue
 * before using it. If the loop throws, the error is logged and the result gathered so far is
 * returned.
 */
package com.valdanor.merchant;

import com.valdanor.core.log.Logger;
import com.valdanor.merchant.image_select.engine.ImageEngine;
import com.valdanor.merchant.image_select.engine.impl.Glide4Engine;
import com.valdanor.merchant.video.model.MediaItem;

import app.obtedor.util.PapmUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ImageEditHelper {


    /**
     * One shared Glide4Engine, exposed through the ImageEngine type.
     */
    public static final ImageEngine imageEngine = new Glide4Engine();

    public static int countOverMaxSize(long useMaxSize) {
        int size = 0;
        List<MediaItem> selectedItems = ImageSelectManager.getInstance().selectedItems;
        try {
            for (MediaItem item : selectedItems) {
                // The limit is compared with the converted value, so useMaxSize must be in the
                // unit getSizeValue returns.
                if (item != null && item.isImage() && PapmUtils.getSizeValue(item.size) > useMaxSize) {
                    size++;
                }
            }
        } catch (Exception e) {
            Logger.e("ImageEditHelper", "countOverMaxSize maxSize=" + useMaxSize, e);
        }
        return size;
    }

    public static String getTotalSizeText() {
        float size = 0;
        List<MediaItem> selectedItems = ImageSelectManager.getInstance().selectedItems;
        try {
            for (MediaItem item : selectedItems) {
                if (item != null && item.isImage()) {
                    size += PapmUtils.getSizeValue(item.size);
                }
            }
        } catch (Exception e) {
            Logger.e("ImageEditHelper", "countSize", e);
        }
        // The pattern gives exactly two decimals and at least one integer digit: a total of 0
        // prints "0.00" and 1.5 prints "1.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(size);
    }


}
