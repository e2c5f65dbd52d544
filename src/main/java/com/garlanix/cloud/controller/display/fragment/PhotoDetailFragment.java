/*
 * Shows one image in a zoomable Fresco view inside PhotoDetailActivity. newInstance packs the
 * file, the list and a tag into arguments, and onCreate unpacks them. onViewCreated builds the
 * drawee hierarchy, chooses a source (the cloud URL first, then the local path) and starts the
 * load. A tap toggles the activity's controls. The list hooks of BaseDataFragment return null
 * because no list is shown.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.PhotoDetailActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.Drawables;
import com.garlanix.cloud.widget.drawee.drawble.ProgressBarDraw;
import com.garlanix.cloud.widget.drawee.zoomable.ZoomableDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情页面
 */
public class PhotoDetailFragment extends BaseDataFragment {
    /**
     * Image being shown; it must be non-null by onViewCreated, which dereferences it without a
     * check.
     */
    private FileInfo mFileInfo;
    private Animation mAlbumRotate;

    /**
     * Flips on every finger lift, and its new value is sent to showControlView, so taps alternate
     * between showing and hiding the controls.
     */
    private boolean isClicked = false;

    private String tag;
    private List<FileInfo> dataList;
    /**
     * Forwards only when the host is PhotoDetailActivity; other hosts are ignored.
     */
    private void hideAction(boolean openOrOff){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof PhotoDetailActivity){
            ((PhotoDetailActivity)activity).hideAction(openOrOff);
        }
    }

    public static Fragment newInstance(List<FileInfo> dataList,FileInfo fileInfo,String tag){
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("fileInfo",fileInfo);
        // The list is copied into an ArrayList because Bundle.putParcelableArrayList accepts only
        // that type.
        args.putParcelableArrayList("fileInfoList",new ArrayList<FileInfo>(dataList));
        args.putString("tag",tag);
        fragment.setArguments(args);
        return fragment;
    }
    private void startDelete(){
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof PhotoDetailActivity){
        }
    }
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built with newInstance; without arguments, getArguments returns
        // null here.
        mFileInfo = getArguments().getParcelable("fileInfo");
        dataList = getArguments().getParcelableArrayList("fileInfoList");
        tag = getArguments().getString("tag");
    }

    @Override
    protected MultiChoiceAdapter onCreateAdapter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail,container,false);
        return view;
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, final DeviceState deviceState) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ZoomableDraweeView mImageView = (ZoomableDraweeView) view.findViewById(R.id.imageView);
        // Drawables must be initialised before the builder reads its static placeholder and error
        // drawables.
        Drawables.init(getActivity().getResources());
        final TextView photoDetail = (TextView) view.findViewById(R.id.photo_detail_text);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(this.getResources());
        Drawable mProgressDrawable =
                ContextCompat.getDrawable(getActivity(), R.drawable.loading_blue);
        // The hierarchy sets a 300 ms fade, fit-centre scaling, a default image for retry, the
        // shared placeholder and error drawables, and a progress bar drawn centre-inside.
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setRetryImage(getActivity().getResources().getDrawable(R.mipmap.photo_default))
                .setPlaceholderImage(Drawables.sPlaceholderDrawable)
                .setFailureImage(Drawables.sErrorDrawable)
                .setProgressBarImage(new ProgressBarDraw(getActivity()),
                        ScalingUtils.ScaleType.CENTER_INSIDE)
                .build();

        mImageView.setHierarchy(hierarchy);

        Uri uri = null;
        // A cloud URL takes priority even when a local path exists; an empty path leaves uri null.
        if(mFileInfo.getCloudUrl() != null){
            uri = Uri.parse(mFileInfo.getCloudUrl());
        }else if(mFileInfo.getPath() != null){
            if(!mFileInfo.getPath().equals("")){
                uri = Uri.fromFile(new File(mFileInfo.getPath()));
            }
        }

        Log.i("debugtag"," mFileInfo.getCloudUrl() ==  "+mFileInfo.getCloudUrl());
        // A zero-size file shows the default image and returns before a controller or touch
        // listener is set, so taps on it do not toggle the controls.
        if(mFileInfo.getSize() == 0){
            mImageView.setImageResource(R.mipmap.photo_default);
            return;
        }
        if(uri == null){
            return;
        }

        // The resize options ask Fresco to decode at about 1024 by 1024 rather than full size, to
        // limit memory use.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(1024,1024))
                .build();
        // Reusing the previous controller lets Fresco recycle it; tap-to-retry reloads after a
        // failure and animated images play automatically.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .setOldController(mImageView.getController())
                .build();
        mImageView.setController(controller);

        mImageView.setClickable(true);
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index, so a lift is caught whichever finger caused it.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        isClicked = !isClicked;
                        FragmentActivity activity = getActivity();
                        if(activity instanceof PhotoDetailActivity){
                            ((PhotoDetailActivity)activity).showControlView(isClicked);
                        }
                        break;
                }
                // Returning false leaves the event to the view itself, so zoom and pan still work.
                return false;
            }

        });
    }
    /**
     * Stores the new file and calls onAttach with the current activity; the image itself is only
     * built in onViewCreated.
     */
    public void resetFragmentData(FileInfo fileInfo){
        this.mFileInfo = fileInfo;
        onAttach(getActivity());
    }
}
