// Stand-in for gelostech GenericRecyclerAdapter's RecyclerViewAdapter: a RecyclerView adapter over the items it is given, rows bound and clicked through its listener.
package com.gelostech.genericrecycleradapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final int layout;
    private final OnViewBindListener listener;
    private final List<Object> items = new ArrayList<>();

    public RecyclerViewAdapter(@LayoutRes int layout, OnViewBindListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    public void addItems(List<?> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        listener.bindViews(holder.itemView, item, position);
        holder.itemView.setOnClickListener(view -> listener.onViewClicked(view, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
