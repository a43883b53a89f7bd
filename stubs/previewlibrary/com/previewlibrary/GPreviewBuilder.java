/*
 * Stand-in for previewlibrary: start() opens a full-screen dialog paging through the images, each
 * loaded by ZoomMediaLoader's loader, from the current index.
 */
package com.previewlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    private final Activity activity;
    private final List<IThumbViewInfo> data = new ArrayList<>();
    private int currentIndex;
    private boolean singleFling;
    private IndicatorType type;

    public enum IndicatorType {
        /** "current/total" over the image. */
        Number
    }

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        data.clear();
        data.addAll(list);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    /** A tap on the image closes the preview. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        this.singleFling = singleFling;
        return this;
    }

    /** Dragging an image away to close is not offered here; callers turn it off. */
    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type;
        return this;
    }

    public void start() {
        // Shows a dialog over the calling activity; the library starts its own preview activity
        // and passes the data in the Intent.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager2 pager = new ViewPager2(activity);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        TextView indicator = new TextView(activity);
        indicator.setTextColor(Color.WHITE);
        if (type == IndicatorType.Number) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = Math.round(24 * activity.getResources().getDisplayMetrics().density);
            root.addView(indicator, params);
        }
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // A plain ImageView that cannot be pinch-zoomed, unlike the library's zoomable
                // photo view.
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (singleFling) image.setOnClickListener(v -> dialog.dismiss());
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ZoomMediaLoader.getInstance().getLoader()
                        .displayImage(activity, data.get(position).getUrl(), (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + data.size());
            }
        });
        // Opens straight on this page with no transition; the library zooms in from the
        // thumbnail's on-screen bounds.
        pager.setCurrentItem(currentIndex, false);
        indicator.setText((currentIndex + 1) + "/" + data.size());
        dialog.setContentView(root);
        dialog.show();
    }
}
