/*
 * Stand-in for BannerViewPager: pages are inflated from getLayoutId (a page layout must be
 * match_parent both ways, as ViewPager2 requires) and bound by their holders.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    private final List<T> data = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bindData(data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        // Always the list size here; BannerViewPager's adapter reports a far larger count when
        // looping over more than one page.
        return data.size();
    }
}
