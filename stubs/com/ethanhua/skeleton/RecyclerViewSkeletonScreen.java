// Stand-in for ethanhua Skeleton's RecyclerViewSkeletonScreen: swaps the RecyclerView to rows of the skeleton layout while loading and back to the real adapter.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSkeletonScreen {

    private static final int SKELETON_ROWS = 10;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;
    private final SkeletonAdapter skeletonAdapter;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.actualAdapter;
        skeletonAdapter = new SkeletonAdapter(builder.layout);
    }

    public void show() {
        // MPAndroidChart-style freezing aside, the Skeleton library also freezes the list's layout
        // here by default; this only swaps adapters.
        if (recyclerView.getAdapter() != skeletonAdapter) {
            recyclerView.setAdapter(skeletonAdapter);
        }
    }

    public void hide() {
        // The Skeleton library's hide sets the real adapter whether or not the skeleton is
        // showing.
        if (recyclerView.getAdapter() == skeletonAdapter) {
            recyclerView.setAdapter(actualAdapter);
        }
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> actualAdapter;
        private int layout;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            actualAdapter = recyclerView.getAdapter();
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            actualAdapter = adapter;
            return this;
        }

        public Builder load(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    private static class SkeletonAdapter extends RecyclerView.Adapter<SkeletonViewHolder> {

        private final int layout;

        SkeletonAdapter(int layout) {
            this.layout = layout;
        }

        @NonNull
        @Override
        public SkeletonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SkeletonViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        /**
         * Rows are left static here; the Skeleton library shimmers each one by default.
         */
        @Override
        public void onBindViewHolder(@NonNull SkeletonViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return SKELETON_ROWS;
        }
    }

    private static class SkeletonViewHolder extends RecyclerView.ViewHolder {

        SkeletonViewHolder(View itemView) {
            super(itemView);
        }
    }
}
