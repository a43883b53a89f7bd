package com.draletor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draletor.app.app.network.ServerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Bitmap loading and scaling; GetBitmapByUrl blocks, so call it off the main thread. */
public class BitmapUtility {

    /** Downloads (from the server, as every request of the app) and decodes an image; null when it cannot be loaded. */
    public static Bitmap GetBitmapByUrl(String url) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap GetScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
