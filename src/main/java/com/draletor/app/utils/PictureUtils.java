package com.draletor.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.draletor.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Description: 图片视频选择工具类
 */
public class PictureUtils {

    /**
     * Builds an image picker for a fragment but does not launch it, so the caller must finish with
     * forResult. It allows multi-select between minNum and maxNum, shows the camera button and
     * starts with nothing preselected.
     */
    public static PictureSelectionModel takePhoto(Fragment fragment, int maxNum, int minNum) {
        return PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true);// 预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
    }

    /**
     * Launches the video picker at once, and the selection arrives in onActivityResult under
     * requestCode. The camera button is always shown.
     */
    public static void activitySelectVideo(Activity activity, int maxNum, int minNum, int requestCode) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true)// 预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .forResult(requestCode);//结果回调onActivityResult code
    }

    /**
     * 处理相册选取图片返回的bitmap对象并保存图片到本地
     *
     * @return 压缩并处理后的图片
     */
    public static File compressImage(final String pathName) {
        // Decodes in two passes: first the bounds, to pick a sample size, then the pixels at the
        // reduced size, so the photo is never held at full resolution. pathName must name a
        // decodable image, because a null bitmap from the second decode makes compress throw.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        Bitmap bitMap = BitmapFactory.decodeFile(pathName, newOpts);// 此时返回bm为空
        // 想要缩放的目标尺寸
        float hh = 800f;
        float ww = 480f;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        newOpts.inSampleSize = calculateInSampleSize(newOpts, (int) ww, (int) hh);
        // This must be cleared before the second decode, or that decode again returns no bitmap.
        newOpts.inJustDecodeBounds = false;
        bitMap = BitmapFactory.decodeFile(pathName, newOpts);
        // 处理Bitmap对象
        int quality = 100;// 压缩比例值
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 压缩好比例大小后再进行质量压缩
        while (baos.toByteArray().length / 1024 > 500) {
            // Clears the previous attempt so the stream holds only the latest encoding.
            baos.reset();
            quality -= 10;
            bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Names have one-second resolution, so a numeric suffix is added when the name is already
        // taken.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        //将处理过的图片Bitmap对象写到指定路径
        File file = new File(Environment.getExternalStorageDirectory(),
                time + ".png");
        FileOutputStream fos = null;
        try {
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(Environment.getExternalStorageDirectory(),
                        time + "_" + i + ".png");
            }
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            recycleBitmap(bitMap);
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Recycled only after its encoded bytes are in baos. The bitmap cannot be drawn
        // afterwards.
        recycleBitmap(bitMap);
        return file;
    }

    /**
     * Description: inSampleSize的计算公式
     *
     * @param options 配置
     * @param reqWidth 宽
     * @param reqHeight 高
     * @return 压缩比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Compares the shorter side with its target: landscape uses height against reqHeight,
        // while portrait and square use width against reqWidth. The result stays 1 when both sides
        // fit. A thin strip such as 2000x300 rounds 300 / 800 to 0, and BitmapFactory treats any
        // value below 1 as 1.
        int inSampleSize = 1;
        // 判断当前图片是否大于希望显示的图片
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * A null array, null entries and already-recycled bitmaps are skipped, so a second call on the
     * same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * Description: 选择视频
     */
    public static void setVideo(Activity activity) {
        // Opens a picker for exactly one video and always reports under
        // PictureConfig.CHOOSE_REQUEST, so the caller's onActivityResult must check that code.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选PictureConfig.MULTIPLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(new ArrayList<>())// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // 参数说明
    // 1.Activity activity
    // 2.int maxSelectNum 最大图片选择数量
    // 3.int minSelectNum 最小选择数量
    // 4.int requestCode 结果回调onActivityResult code
    // 5.HashMap<String, String> selectedPictures 未使用
    // 6.int maxSize 未使用
    // 7.boolean isCamera 是否显示拍照按钮 true or false
    public static void activityTakePhotoLimitSize(Activity activity, int maxSelectNum,
                                                  int minSelectNum, int requestCode, HashMap<String, String> selectedPictures, int maxSize) {
        // Uses getPictureImagenModel with the camera button on. The picker always starts with no
        // preselection, so any earlier picks must be merged by the caller.
        getPictureImagenModel(activity, maxSelectNum, minSelectNum,requestCode, true).forResult(requestCode);
    }
    /**
     * Opens the same image picker with the camera shown, and results return under requestCode.
     */
    public static void activityTakePhoto(Activity activity, int maxSelectNum,
                                         int minSelectNum, int requestCode, HashMap<String, String> selectedPictures) {
        getPictureImagenModel(activity, maxSelectNum, minSelectNum,requestCode, true).forResult(requestCode);
    }
    public static void activityTakePhoto(Activity activity, int maxSelectNum,
                                         int minSelectNum, int requestCode, HashMap<String, String> pictureSelected, String key) {
        getPictureImagenModel(activity, maxSelectNum, minSelectNum,requestCode, true).forResult(requestCode);
    }
    /**
     * This is the only activity image overload whose camera button follows a parameter.
     */
    public static void activityTakePhoto(Activity activity, int maxSelectNum,
                                         int minSelectNum, int requestCode, HashMap<String, String> pictureSelected, boolean isCamera) {
        getPictureImagenModel(activity, maxSelectNum, minSelectNum,requestCode, isCamera).forResult(requestCode);
    }
    public static void fragmentTakePhoto(Fragment fragment, int maxSelectNum, int minSelectNum, int requestCode, HashMap<String, String> selectedPictures) {
        // Results go to the fragment's onActivityResult, and the camera button is always shown.
        takePhoto(fragment, maxSelectNum, minSelectNum).forResult(requestCode);
    }
    public static void fragmentTakePhotoLimitSize(Fragment fragment, int maxSelectNum, int minSelectNum, int requestCode, HashMap<String, String> selectedPictures, int maxSize) {
        // Opens exactly the picker that fragmentTakePhoto opens.
        takePhoto(fragment, maxSelectNum, minSelectNum).forResult(requestCode);
    }

    public static void activitySelectVideo(Activity activity, int maxSelectNum,
                                           int minSelectNum, int requestCode, HashMap<String, String> selectedPictures, int maxSize) {
        // A video picker with the camera button on, and the selection returns under requestCode.
        getPictureVideoModel(activity,maxSelectNum,minSelectNum,requestCode,true).forResult(requestCode);
    }
    public static void activitySelectVideo(Activity activity, int maxSelectNum,
                                           int minSelectNum, int requestCode, int something) {
        getPictureVideoModel(activity, maxSelectNum, minSelectNum, requestCode, true).forResult(requestCode);
    }

    public static void activitySelectVideo(Activity activity, int maxSelectNum, int minSelectNum, int requestCode, int maxSize, boolean isCamera) {
        // This is the only video overload whose camera button follows isCamera.
        getPictureVideoModel(activity,maxSelectNum,minSelectNum,requestCode,isCamera).forResult(requestCode);
    }

    /**
     * Builds the video picker but does not launch it, so callers finish with forResult.
     */
    public static PictureSelectionModel getPictureVideoModel(Activity activity, int maxNum, int minNum, int requestCode,boolean isCamera) {
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(isCamera)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true);// 预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
    }
    /**
     * The image counterpart of getPictureVideoModel, with the same settings apart from the media
     * filter.
     */
    public static PictureSelectionModel getPictureImagenModel(Activity activity, int maxNum, int minNum, int requestCode,boolean isCamera) {
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(isCamera)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true);// 预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
    }

    /**
     * A fragment video picker with the camera button always shown, and the result comes back under
     * requestCode.
     */
    public static void selectFragmentVideo(Fragment fragment, int maxNum, int minNum, int requestCode,int something) {
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofVideo())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true)// 预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .forResult(requestCode);
    }


    public static void activitySelectAudio(Activity activity, int maxSelectNum,
                                           int minSelectNum, int requestCode, int something) {
        getPictureAudioModel(activity, maxSelectNum, minSelectNum).forResult(requestCode);
    }

    /**
     * An audio picker with the camera button, zoom animation and preview swiping all turned off.
     */
    public static PictureSelectionModel getPictureAudioModel(Activity activity, int maxNum, int minNum) {
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAudio())//（PictureMimeType.ofAll()图片和视频,
                // PictureMimeType.ofImage()//图片,PictureMimeType.ofVideo()视频,PictureMimeType.ofAudio()音频）
                .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大音频选择数量 int
                .minSelectNum(minNum)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .isZoomAnim(false)// 音频列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片 true or false
                .selectionMedia(new ArrayList<>())// 是否传入已选音频 List<LocalMedia> list
                .previewEggs(false);// 预览 是否增强左右滑动体验
    }
}
