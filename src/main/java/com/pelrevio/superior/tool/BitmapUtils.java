/*
 * Shrinks a bitmap into a WeChat share thumbnail. It scales the image so the long side is at most
 * 150 pixels, then re-encodes it as JPEG at falling quality until it fits in 32 KB.
 */
package com.pelrevio.superior.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * @description 图片工具类
 */
public class BitmapUtils {
    // 微信缩略图不能超过32K
    private static final int WEIXIN_MAX_SIZE = 32 * 1024;
    // 缩略图长边最大像素
    private static final int THUMB_SIZE = 150;

    /**
     * 把图片压成微信分享可用的缩略图数据, 不回收传入的bitmap
     */
    public static byte[] getWeiXinByte(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The image is never enlarged. A 600x300 image gives scale 0.25 and a 150x75 thumbnail,
        // while a 100x80 image keeps scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // 超过32K就降低质量再压
        while (out.size() > WEIXIN_MAX_SIZE && quality > 10) {
            out.reset();
            quality -= 10;
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // createScaledBitmap can return the input itself, so only a new copy is recycled.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return out.toByteArray();
    }
}
