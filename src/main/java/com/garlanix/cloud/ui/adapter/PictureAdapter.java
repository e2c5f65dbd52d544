/*
 * Shows photos or videos as a grid of square thumbnails with date header rows, loading each
 * thumbnail through Fresco. View type 1 is a thumbnail cell and any other type is a header; a
 * header takes its date from the entry at the next position. The file type passed to the
 * constructor decides the placeholder images and whether the play icon is shown. A tap toggles
 * selection in edit mode and otherwise goes to the listener with the whole list. Selection counts
 * are forwarded through onSelectChanged, and isSameGroup treats entries changed on the same day as
 * one group.
 */
package com.garlanix.cloud.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ViewUtils;
import com.garlanix.common.utils.DateUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PictureAdapter extends GroupMultiChoiceAdapter<FileInfo, PictureAdapter.ViewHolder> {

    private PictureAdapterListener mPictureAdapterListener;

    private FileType fileType;

    private Context mContext;

    public PictureAdapter(Context context, FileType fileType) {
        this.mContext = context;
        this.fileType = fileType;
    }

    @Override
    public PictureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = null;
        // The Fresco hierarchy is built once per created holder, not on each bind. The
        // placeholder, failure image, progress image and center-crop scaling therefore stay fixed,
        // and only the controller changes on each bind.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_list, parent, false);
            holder = new ViewHolder(v);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
            GenericDraweeHierarchy hierarchy = null;
            // Video cells show the play overlay and use the video placeholder; photo cells hide
            // the overlay and use the photo placeholder.
            if (fileType == FileType.Video) {
                holder.videoPlay.setVisibility(View.VISIBLE);
                hierarchy = builder
                        .setFadeDuration(300)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImage(mContext.getResources().getDrawable(R.drawable.video_default))
                        .setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.video_default))
                        .setProgressBarImage(mContext.getResources().getDrawable(R.drawable.loading))
                        .build();

            } else if (fileType == FileType.Photo) {
                holder.videoPlay.setVisibility(View.GONE);
                hierarchy = builder
                        .setFadeDuration(300)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setFailureImage(mContext.getResources().getDrawable(R.drawable.photo_default))
                        .setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.photo_default))
                        .setProgressBarImage(mContext.getResources().getDrawable(R.drawable.loading))
                        .build();
            }
            holder.imageView.setHierarchy(hierarchy);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_header, parent, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Header and thumbnail rows share one ViewHolder class, so the view type decides which
        // branch runs. The holder's fields depend on which layout was inflated.
        int type = getItemViewType(position);

        if (type == 1) {
            final FileInfo fileInfo = getData(position);
            if (fileInfo != null) {

                // Touches on the checkbox are disabled, so the row click below is what flips the
                // selection. The box only mirrors isDataSelected and is visible only in edit mode.
                holder.checkBox.setClickable(false);
                holder.checkBox.setChecked(isDataSelected(fileInfo));
                holder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);
                Uri uri;
                String themUrl = fileInfo.getThumUrl();
                if (!TextUtils.isEmpty(themUrl)) {

                    if (TextUtils.isEmpty(fileInfo.getCloudUrl())) {
                        uri = Uri.fromFile(new File(themUrl));
                    } else {
                        uri = Uri.parse(themUrl);
                    }
                } else {
                    uri = Uri.fromFile(new File(fileInfo.getPath()));
                }
                Log.i("tracelog", " themUrl = " + themUrl + " fileInfo.getCloudUrl() = " + fileInfo.getCloudUrl());
                // Decoding is requested at 120 by 120 pixels to keep decoded bitmaps small, with
                // EXIF auto-rotation and progressive rendering enabled.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(120, 120))
                        .setAutoRotateEnabled(true)
                        .setProgressiveRenderingEnabled(true)
                        .build();

                // Passing the old controller lets Fresco reuse it when the holder is recycled,
                // instead of always starting from a fresh one.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true)
                        .setOldController(holder.imageView.getController())
                        .build();
                holder.imageView.setController(controller);

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode, a tap inverts the current checkbox state through
                        // setSelected, using the position captured at bind time. Otherwise the
                        // listener receives the full data list and the tapped entry.
                        if (isOnEditMode()) {
                            setSelected(fileInfo, position, !holder.checkBox.isChecked(), false);
                        } else {
                            PictureAdapterListener listener = mPictureAdapterListener;
                            if (null != listener) {
                                listener.onItemClick(getDataList(), fileInfo);
                            }
                        }
                    }
                });

            }
        } else {
            // The header's date comes from the entry at the next position and is formatted as
            // yyyy-MM-dd. Nothing is set when that lookup returns null.
            FileInfo fileInfo = getData(position + 1);
            if (fileInfo != null) {
                holder.timeTextView.setVisibility(View.VISIBLE);
                String dateStr = DateUtils.formatDate(fileInfo.getChangeTime(), "yyyy-MM-dd");
                holder.timeTextView.setText(dateStr);
            }

        }

    }

    @Override
    public void sortDataList(List<FileInfo> fileInfos) {
        // Sorts in place by FileInfo's natural ordering. Null and empty lists are left as they
        // are.
        if (fileInfos != null && !fileInfos.isEmpty()) {
            Collections.sort(fileInfos);
        }
    }

    @Override
    protected boolean isSameGroup(FileInfo data1, FileInfo data2) {
        // Two entries fall in the same group only when both the year check and the day check agree
        // on their change times.
        return DateUtils.isSameYear(data1.getChangeTime(), data2.getChangeTime())
                && DateUtils.isSameDay(data1.getChangeTime(), data2.getChangeTime());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView imageView;
        private TextView timeTextView;
        private CheckBox checkBox;
        private View itemLayout;
        private ImageView videoPlay;

        /**
         * Both layouts use this constructor, and the image view is resized only when the inflated
         * layout contains one. The thumbnail is made square at a quarter of the screen width; for
         * example, a 1080-pixel-wide screen gives 270 by 270 pixels.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
            if (imageView != null) {
                int screenWidth = ViewUtils.getScreenWidth(imageView.getContext());
                int size = screenWidth / 4;
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = size;
                lp.height = size;
                imageView.setLayoutParams(lp);
            }
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            videoPlay = (ImageView) itemView.findViewById(R.id.video_play_icon);
        }
    }

    public void setAdapterListener(PictureAdapterListener adapterListener) {
        this.mPictureAdapterListener = adapterListener;
    }

    /**
     * Selection-count changes are forwarded to the listener when one is set, with isAllBtClick
     * passed through unchanged.
     */
    public void onSelectChanged(int num, boolean isAllBtClick) {
        PictureAdapterListener listener = mPictureAdapterListener;
        if (null != listener) {
            listener.onSelectedChanged(num, isAllBtClick);
        }
    }

    public interface PictureAdapterListener {
        void onItemClick(List<FileInfo> data, FileInfo fileInfo);

        void onSelectedChanged(int num, boolean isAllBtClick);
    }
}
