/*
 * Shows a list of filter previews for one photo and tracks which one is selected. Each row draws
 * the same shared thumbnail through a different filter and shows that filter's name. The
 * constructor loads and rotates the thumbnail once from the image path, and each bind applies that
 * row's filter to it. A row click or restore() moves the selection index, asks RecyclerView to
 * rebind the old and new rows so their highlight updates, and reports the new filter to the
 * listener, so the listener must be set before either can run.
 */
package com.garlanix.cloud.controller.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.filter.FilterType;
import com.garlanix.cloud.controller.camera.filter.FilterTypeHelper;
import com.garlanix.cloud.controller.camera.tools.GPUImageFilterTools;
import com.garlanix.cloud.utils.BitmapUtils;
import com.garlanix.cloud.utils.ViewUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private Context context;

    private FilterType[] filters;

    /**
     * Index into filters of the highlighted row; it starts at 0, and restore() treats index 0 as
     * the default choice.
     */
    private int selected = 0;

    /**
     * Decoded once in the constructor and reused by every bind; when it is null, rows leave their
     * image unchanged.
     */
    private Bitmap thumb;

    private String imagePath;

    private onFilterChangeListener onFilterChangeListener;

    public FilterAdapter(Context context, FilterType[] filters, String imagePath) {
        this.filters = filters;
        this.context = context;
        this.imagePath = imagePath;
        initThumb();
    }

    private void initThumb() {
        // Square size: the same value serves as both the width and height of the thumbnail.
        int size = (int) ViewUtils.transformDp2Px(CloudApplication.getContext(), (int) context.getResources().getDimension(R.dimen.filter_thumb_width));
        // The degree is read from the file so the decoded thumbnail can be turned to match the
        // photo's stored orientation.
        int photoDegree = BitmapUtils.getBitmapDegree(imagePath);
        thumb = BitmapUtils.getImageThumbnail(imagePath, size, size);
        thumb = BitmapUtils.rotateBitmapByDegree(thumb, photoDegree);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.length;
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        if (null != thumb) {
            // The filter is applied again on every bind, so scrolling back to a row renders its
            // preview afresh.
            holder.thumbImage.setImageBitmap(GPUImageFilterTools.getFilterBitmap(context, thumb, filters[position]));
        }

        holder.filterName.setText(FilterTypeHelper.FilterType2Name(filters[position]));

        if (position == selected) {
            holder.thumbSelected.setVisibility(View.VISIBLE);
            holder.filterName.setTextColor(context.getResources().getColor(R.color.cyan_A700));
        } else {
            holder.thumbSelected.setVisibility(View.GONE);
            holder.filterName.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.filterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing, and the listener is not
                // called again.
                if (selected == position) {
                    return;
                }

                // The old index is kept so both rows get rebound, e.g. moving from 2 to 5
                // refreshes row 2 to drop its highlight and row 5 to gain it.
                int preSelectd = selected;
                selected = position;
                notifyItemChanged(preSelectd);
                notifyItemChanged(position);
                onFilterChangeListener.onFilterChanged(filters[position]);
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View filterView = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
        FilterHolder holder = new FilterHolder(filterView);
        holder.thumbImage = (ImageView) filterView.findViewById(R.id.filter_thumb_image);
        holder.filterName = (TextView) filterView.findViewById(R.id.filter_thumb_name);
        holder.filterRoot = (FrameLayout) filterView.findViewById(R.id.filter_root);
        holder.thumbSelected = (FrameLayout) filterView.findViewById(R.id.filter_thumb_selected);
        return holder;
    }

    public void restore(){
        // Already on the first filter, so there is nothing to refresh or report.
        if(selected == 0){
            return;
        }

        // Called while selected still holds the old index, so that row rebinds without its
        // highlight; row 0 is then refreshed and its filter reported.
        notifyItemChanged(selected);
        selected = 0;
        notifyItemChanged(selected);
        onFilterChangeListener.onFilterChanged(filters[selected]);
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView filterName;
        FrameLayout filterRoot;
        FrameLayout thumbSelected;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnFilterChangeListener(FilterAdapter.onFilterChangeListener onFilterChangeListener) {
        this.onFilterChangeListener = onFilterChangeListener;
    }

    /**
     * Receives the filter chosen either by a row click or by restore().
     */
    public interface onFilterChangeListener {
        public void onFilterChanged(FilterType filterType);
    }
}
