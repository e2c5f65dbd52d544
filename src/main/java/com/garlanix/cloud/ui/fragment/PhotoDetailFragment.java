/*
 * Shows one photo in a zoomable Fresco view, as a page inside PhotoDetailActivity. newInstance
 * packs the photo, the list it came from and a tag into the argument bundle, and onCreate unpacks
 * them. onViewCreated builds the drawee hierarchy and then chooses what to show. A zero size shows
 * the default photo drawable, a missing source reveals a text view, and otherwise the cloud URL,
 * or else the local file, is loaded. Each load is resized to the screen and rendered
 * progressively.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.widget.drawee.zoomable.ZoomableDraweeView;
import com.garlanix.cloud.utils.Drawables;
import com.garlanix.cloud.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailFragment extends BaseFragment {

    private FileInfo mFileInfo;
    private Animation mAlbumRotate;
    private List<FileInfo> dataList;
    private String tag;
    private boolean isClicked = false;


    public static Fragment newInstance(List<FileInfo> dataList, FileInfo fileInfo, String tag) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("fileInfo", fileInfo);
        // The list is copied into an ArrayList because the bundle stores parcelable lists only in
        // that type; FileInfo must be Parcelable for both entries.
        args.putParcelableArrayList("fileInfoList", new ArrayList<FileInfo>(dataList));
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through newInstance. Without them getArguments() returns
        // null and these reads throw.
        mFileInfo = getArguments().getParcelable("fileInfo");
        dataList = getArguments().getParcelableArrayList("fileInfoList");
        tag = getArguments().getString("tag");
    }

    public void resetFragmentData(FileInfo fileInfo) {
        mFileInfo = fileInfo;
        onAttach(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ZoomableDraweeView mImageView = (ZoomableDraweeView) view.findViewById(R.id.imageView);
        // Drawables is initialized here, before the builder below reads its static placeholder and
        // error drawables.
        Drawables.init(getActivity().getResources());
        final TextView textView = (TextView) view.findViewById(R.id.photo_detail_text);
        // The image fades in over 300 ms and is scaled with CENTER_INSIDE so the whole picture
        // fits. Placeholder, retry, failure and progress drawables swap in as the load state
        // changes.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRetryImage(getActivity().getResources().getDrawable(R.drawable.photo_default))
                .setPlaceholderImage(Drawables.sPlaceholderDrawable)
                .setFailureImage(Drawables.sErrorDrawable)
                .setProgressBarImage(getActivity().getResources().getDrawable(R.drawable.loading))
                .build();
        mImageView.setHierarchy(hierarchy);

        // A non-null cloud URL wins even when a local path also exists. An empty path string
        // counts as no path and leaves uri null.
        Uri uri = null;
        if (mFileInfo.getCloudUrl() != null) {
            uri = Uri.parse(mFileInfo.getCloudUrl());
        } else if (mFileInfo.getPath() != null && !mFileInfo.getPath().equals("")) {
            File file = new File(mFileInfo.getPath());
            uri = Uri.fromFile(file);
        }
        Log.i("devlog" , " mFileInfo.getSize() ==  " + mFileInfo.getSize());
        // Order matters: a size of 0 shows the default drawable even when a URI was found. Only a
        // non-zero size with no URI reveals the fallback text.
        if (mFileInfo.getSize() == 0){
           mImageView.setImageResource(R.drawable.photo_default);
        }else if (uri == null) {
            textView.setVisibility(View.VISIBLE);
        } else {
            // Decoding is downsampled to the screen's width and height. EXIF orientation is
            // applied, and progressive JPEGs render as their data arrives.
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(ViewUtils.getScreenWidth(getActivity()), ViewUtils.getScreenHeight(getActivity())))
                            .setAutoRotateEnabled(true)
                            .setProgressiveRenderingEnabled(true)
                            .build();

            // Passing the old controller lets Fresco reuse it. Tapping a failed load retries it,
            // and animated images start playing on their own.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(true)
                    .setAutoPlayAnimations(true)
                    .setOldController(mImageView.getController())
                    .build();
            mImageView.setController(controller);
        }
    }
    /**
     * Forwards only when the host is a PhotoDetailActivity. When the fragment is detached or has
     * another host, nothing happens.
     */
    private void hideAction(boolean isClick) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof PhotoDetailActivity) {
            ((PhotoDetailActivity) activity).hideAction(isClick);
        }
    }
    private void startDelete(){
        Activity activity = getActivity();
        if (activity != null && activity instanceof PhotoDetailActivity) {
            ((PhotoDetailActivity) activity).deleteInvalidPhoto();
        }
    }
}
