/*
 * Shows a list of music files in a RecyclerView, one row per FileInfo, with selection support from
 * SimpleMultiChoiceAdapter. Each bind first resets the row to its idle look: white title, animated
 * playing icon hidden. It then asks the MusicPlayManagerImpl singleton whether this file is the
 * current track, and if so shows the icon and turns the title red. Row taps are passed to a
 * MusicAdapterListener, if one has been set through setAdapterListener or the public field.
 */
package com.garlanix.cloud.controller.media.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.SimpleMultiChoiceAdapter;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.model.FileInfo;

public class MusicAdapter extends SimpleMultiChoiceAdapter<FileInfo, MusicAdapter.ViewHolder> {

    /**
     * Read at click time rather than at bind time, so a listener set after binding still gets
     * taps; while it is null, taps are ignored.
     */
    public MusicAdapterListener musicAdapterListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false);
        return new MusicAdapter.ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // getData can return null for a position, and then nothing is bound or reset on this
        // holder.
        final FileInfo data = getData(position);
        if (data == null) {
            return;
        }
        viewHolder.text1.setText(data.getName());
        // The icon is a local resource, and auto-play animations are enabled on the controller, so
        // an animated resource plays as soon as it is shown.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.mipmap.music_play_float)
                .setAutoRotateEnabled(true).setProgressiveRenderingEnabled(true)
                .build();
        // Passing the holder's current controller lets Fresco reuse it when a recycled view is
        // bound again, instead of building a fresh one each time.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .setOldController(viewHolder.playingIcon.getController())
                .build();
        viewHolder.playingIcon.setController(controller);
        // The reset is needed because holders are recycled: the check below only ever turns the
        // highlight on, so without it a row that once held the playing track would stay red.
        viewHolder.playingIcon.setVisibility(View.GONE);
        viewHolder.text1.setTextColor(ContextCompat.getColor(viewHolder.text1.getContext(), android.R.color.white));

        if (MusicPlayManagerImpl.getInstance().isTheSameMusic(data)) {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.text1.setTextColor(ContextCompat.getColor(viewHolder.text1.getContext(), R.color.red_300));
        }
        // The anonymous listener captures the bind-time position and data, so a tap reports the
        // row as it was last bound.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicAdapterListener != null) {
                    musicAdapterListener.onItemClick(viewHolder.itemLayout, position, data);
                }
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private TextView text1;
        private SimpleDraweeView playingIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            playingIcon = (SimpleDraweeView) itemView.findViewById(R.id.playingIcon);
            // getDimension returns pixels as a float, and the int cast truncates it, e.g. 24.6
            // becomes 24; the icon is then forced to a square of that size.
            int music_playing_icon = (int) playingIcon.getContext().getResources().getDimension(R.dimen.music_playing_icon);
            ViewGroup.LayoutParams layoutParams = playingIcon.getLayoutParams();
            layoutParams.width = music_playing_icon;
            layoutParams.height = music_playing_icon;
            playingIcon.setLayoutParams(layoutParams);
        }
    }

    public interface MusicAdapterListener {
        void onItemClick(View view, int position, FileInfo fileInfo);
    }


    /**
     * Selection changes need no extra work in this adapter.
     */
    @Override
    public void onSelectChanged(int position, boolean newSelected) {

    }

    public void setAdapterListener(MusicAdapterListener musicAdapterListener) {
        this.musicAdapterListener = musicAdapterListener;
    }

}
