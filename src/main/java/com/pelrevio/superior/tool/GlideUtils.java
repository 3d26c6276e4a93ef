/*
 * Wraps Glide request chains in static helpers. Each helper takes a context or activity, an image
 * source and a view or callback target, sets cache, size, placeholder, animation and
 * transformation options, and starts one request; LoadGlide is the exception and chains two. Most
 * helpers catch any exception from building the request and only log or print it, so the view is
 * left as it was. loadLocationImage, loadImageWitdSize, loadPicSizeImage and
 * loadGifOrPicToImageVIew have no catch and let the exception reach the caller. pauseRequests and
 * resumeRequests act on the request manager for a context and work as a pair.
 */
package com.pelrevio.superior.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

/**
 * @description 加载图片工具类,使用glide加载图片资源.
 */
public class GlideUtils {
    private static final String TAG = "ImageLoadUtils";

    /**
     * The bitmap and the placeholder and error drawables go to the caller's target callbacks
     * instead of a view, and centerCrop uses the size that target reports. SOURCE caching keeps
     * the downloaded original on disk, where later SOURCE-cached requests for the same url can
     * read it.
     */
    public static void loadBitmapListener(String sUrl, SimpleTarget<Bitmap> target) {
        try {
            Glide
                    .with(MyApp.getSingleInstance())
                    .load(sUrl.trim())
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.ic_launcher_foreground)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(target);
        } catch (Exception e) {
            // A null sUrl throws NullPointerException at trim(), before into() runs, so the
            // exception is only printed and the target gets no callback.
            e.printStackTrace();
        }
    }


    /**
     * Both disk and memory caches are off, so each call rereads and decodes the path, and a file
     * replaced under the same path shows its new content. A null path throws to the caller.
     */
    public static void loadLocationImage(Activity activity, ImageView loadImageView, String LocationImage) {
        Glide.with(activity)
                .load(LocationImage.trim())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.ic_launcher_foreground)
                .placeholder(R.drawable.ic_launcher_foreground)
                .into(loadImageView);

    }


    /**
     * The cast throws ClassCastException for any context that is not an Activity. override fixes
     * the decode size at bitmapWidth by bitmapHeight pixels instead of using the view's measured
     * size.
     */
    public static void loadImageWitdSize(Context context, ImageView loadImageView, String netPicPath, int bitmapWidth, int bitmapHeight) {
        Glide.with((Activity) context)
                .load(netPicPath.trim())
                .asBitmap()
                .override(bitmapWidth, bitmapHeight)
                .error(R.drawable.ic_launcher_foreground)
                .placeholder(R.drawable.ic_launcher_foreground)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadImageView);

    }


    public static void loadPicSizeImage(Context context, ImageView loadImageView, String netPicPath, int bitmapWidth, int bitmapHeight) {

        loadImageWitdSize(context, loadImageView, netPicPath.trim(), bitmapWidth, bitmapHeight);

    }

    /**
     * 先以原始尺寸加载位图, 加载完成后再加载到ImageView
     */
    public static void LoadGlide(final Activity activity, final String url, final ImageView imageView) {
        try {
            // Loads at full original size into an off-screen target, and only in onResourceReady
            // starts a second request for the same url into imageView. The view therefore changes
            // only after the full-size load succeeds; the first bitmap itself is not used.
            Glide.with(activity)
                    .load(url.trim())
                    .asBitmap()
                    .error(R.drawable.ic_launcher_foreground)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // This inner request sets no placeholder, error drawable, centerCrop
                            // or disk strategy, so the outer options do not shape what imageView
                            // shows; url is used untrimmed here.
                            Glide.with(activity)
                                    .load(url)
                                    .asBitmap()
                                    .into(imageView);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }


                    });
        } catch (Exception e) {
            // Covers only building the first request, such as a destroyed activity or a null url;
            // onResourceReady runs later, outside this try.
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }

    }

    /**
     * 带亮度滤镜和渐显动画的加载
     *
     * @param imageView
     * @param url
     */
    public static void LoadGlideCustom(final Activity activity, String url, ImageView imageView) {
        try {
            // A null or blank url returns before any request, so the view is not touched and no
            // placeholder appears.
            if (url == null || "".equals(url.trim())) return;
            // Applies the brightness filter at the transformation's default level, then
            // cross-fades in over 100 ms.
            Glide.with(activity)
                    .load(url.trim())
                    .bitmapTransform(new BrightnessFilterTransformation(activity))
                    .crossFade(100)
                    .error(R.drawable.ic_launcher_foreground)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }

    public static void LoadGlideCustomNoDefaultIcon(final Activity activity, final String url, final ImageView imageView) {
        try {
            if (url == null || "".equals(url.trim())) return;
            // Same chain as LoadGlideCustom without placeholder and error drawables, so this
            // request supplies no drawable while loading or after a failure.
            Glide.with(activity)
                    .load(url.trim())
                    .bitmapTransform(new BrightnessFilterTransformation(activity))
                    .crossFade(100)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }


    public static void LoadGlideBitmap(final Context context, String url, ImageView showImage) {
        try {
            Glide.with(context)
                    .load(url.trim()).asBitmap()
                    .error(R.drawable.ic_launcher_foreground)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }

    public static void LoadGlideBitmapWithDefaultIcon(final Activity activity, String url, ImageView showImage, int defaultIconRes) {
        try {
            // defaultIconRes serves as both placeholder and error image, so a failed load keeps
            // showing the loading icon.
            Glide.with(activity)
                    .load(url.trim())
                    .asBitmap()
                    .error(defaultIconRes)
                    .placeholder(defaultIconRes)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }


    /**
     * 加载gif动画
     *
     * @param url
     * @param showImage
     */
    public static void LoadGlideGif(final Activity activity, String url, ImageView showImage) {
        try {
            // url is not trimmed. asGif decodes only GIF data, so a still image fails, and with no
            // error drawable set none is shown.
            Glide.with(activity)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }

    }

    /**
     * 加载本地gif图片
     *
     * @param resId
     * @param showImage
     * @param defaultIcom
     */
    public static void LoadGlideGif(final Activity activity, int resId, ImageView showImage, int defaultIcom) {
        try {
            // Resource-id overload: defaultIcom serves as both placeholder and error image, and
            // centerCrop fills the view.
            Glide.with(activity)
                    .load(resId)
                    .asGif()
                    .error(defaultIcom)
                    .centerCrop()
                    .placeholder(defaultIcom)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }

    }


    public static void LoadGlideTWO(final Activity activity, String url, ImageView showImage) {
        try {
            // Without asBitmap the result may be an animated GIF or a still image, and Glide's
            // default cross-fade runs.
            Glide.with(activity)
                    .load(url.trim())
                    .error(R.drawable.ic_launcher_foreground)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }

    }

    public static void pauseRequests(Context context) {
        // Pauses only the requests of the manager for this context; resumeRequests with a context
        // that maps to the same manager restarts them.
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static void LoadGlideMoRenTu(final Activity activity, String url, ImageView showImage, final int moRenTu) {
        try {
            Glide.with(activity)
                    .load(url.trim())
                    .dontAnimate()//禁用加载动画
                    .error(moRenTu)
                    .placeholder(moRenTu)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(showImage);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }

    }


    public static void loadShapeToImageView(Context context, String netUrl, final ImageView shapeView,
                                            int frameAnimotionDuration, Transformation bitmapTransformation) {
        try {
            // The caller's transformation runs before display, and the fade lasts
            // frameAnimotionDuration milliseconds. No placeholder, error drawable or disk strategy
            // is set, so Glide's defaults apply.
            Glide.with(context)
                    .load(netUrl.trim())
                    .bitmapTransform(bitmapTransformation)
                    .crossFade(frameAnimotionDuration)
                    .into(shapeView);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }


    public static void loadClipdToImageView(Context context, String picUrl, ImageView picImageView, int frameAnimationDuration) {
        try {
            // Crops the image to a circle before display; the fade lasts frameAnimationDuration
            // milliseconds.
            Glide.with(context)
                    .load(picUrl.trim())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(frameAnimationDuration)
                    .into(picImageView);
        } catch (Exception e) {
            Log.i("glideLoadException", "glide加载异常,可能activity已经关闭" + e.toString());
        }
    }

    /**
     * 获取到是gif图片 并且是在线获取的加载gif,否则加载非gif
     *
     * @param context
     * @param netUrlPic
     * @param loadToImageView
     */
    public static void loadGifOrPicToImageVIew(Context context, String netUrlPic, ImageView loadToImageView) {
        // The suffix check is case-sensitive and runs on the raw string, so "a.GIF" or "a.gif?x=1"
        // takes the still-image branch. The GIF branch casts context to Activity, which throws
        // ClassCastException for other contexts.
        if (netUrlPic != null && netUrlPic.endsWith(".gif")) {
            LoadGlideGif((Activity) context, netUrlPic, loadToImageView);
        } else {
            // Uses LoadGlideCustom's options, but the url is untrimmed, a null url goes straight
            // to load(), and there is no catch.
            Glide
                    .with(context)
                    .load(netUrlPic)
                    .bitmapTransform(new BrightnessFilterTransformation(context))
                    .crossFade(100)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(loadToImageView);
        }
    }

}
