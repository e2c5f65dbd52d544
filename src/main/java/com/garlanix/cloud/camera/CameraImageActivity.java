/*
 * Shows a preview of a captured image. launch stores the capture type and image path in static
 * fields, then starts the activity in a new task. onCreate calls initView, which reads those
 * fields and, for a photo, loads the file through Fresco with a progress placeholder. The
 * toolbar's home item returns to MainActivity, and the upload item only shows a toast. For a photo
 * the button closes the preview.
 */
package com.garlanix.cloud.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.utils.ToastUtils;

import java.io.File;

public class CameraImageActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Toolbar toolbar;
	private Button capture;
	/**
	 * Static, so it outlives the activity. launch overwrites it only with a non-empty path, so an
	 * empty image argument reuses the previous path.
	 */
	private static String imagePath = "";
	private static CaptureType type;
	private SimpleDraweeView imagePreview;
	private RelativeLayout captureLayout;
	private FrameLayout cameraPreview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_image);
		toolbar = (Toolbar) findViewById(R.id.camera_toolbar);
		setSupportActionBar(toolbar);
		mContext = this;
		initView();
	}

	private void initView() {
		cameraPreview = (FrameLayout) findViewById(R.id.camera_preview);
		captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
		capture = (Button) findViewById(R.id.button_recover);
		imagePreview = (SimpleDraweeView) findViewById(R.id.imageView);
		capture.setOnClickListener(this);
		// type is static and set only by launch; if the activity starts any other way it is null
		// and neither branch runs.
		if (CaptureType.CAMERA.equals(type)) {
			setTitle("照片预览");
			imagePreview.setVisibility(View.VISIBLE);
			capture.setText("拍照");
			showImagePreview(imagePath);
		} else if (CaptureType.VIDEO.equals(type)) {
			setTitle("视频预览");

		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void showImagePreview(String imagePath) {
		if (imagePreview != null) {
			// Fades in over 300 ms, scales the image to fit inside the view keeping its aspect
			// ratio, and shows a progress bar while loading.
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
					getResources())
					.setFadeDuration(300)
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.setPlaceholderImage(new ProgressBarDrawable())
					.build();
			imagePreview.setHierarchy(hierarchy);
			Uri uri = null;
			// With an empty path there is no source, so no request is made.
			if (!TextUtils.isEmpty(imagePath)) {
				uri = Uri.fromFile(new File(imagePath));
			} else {
				return;
			}
			// The resize options ask Fresco to decode at about 2000x2000 at most, which bounds
			// memory for large camera photos.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(2000, 2000)).build();
			// Tapping a failed load retries it. Passing the old controller lets Fresco reuse it
			// instead of building everything anew.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setTapToRetryEnabled(true)
					.setAutoPlayAnimations(true)
					.setOldController(imagePreview.getController())
					.build();
			imagePreview.setController(controller);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.camera_menu, menu);
		// Assumes the inflated menu has at least one item; that first item is made visible only if
		// it is the upload item.
		MenuItem menuItem = menu.getItem(0);
		final int itemId = menuItem.getItemId();
		if (itemId == R.id.camera_upload) {
			menuItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
		// CLEAR_TOP removes the activities above MainActivity if it is already in the task; this
		// preview is then finished too.
		case android.R.id.home:
			Log.i("denglin", "our APP is running backGround,bring him back");
			startActivity(new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			this.finish();
			handled = true;
			break;
		// handled stays false here, so the item is also passed to the superclass.
		case R.id.camera_upload:
			ToastUtils.show(mContext, "上传");
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 从其他Context启动CameraImageActivity静态方法
	 *
	 * @param from
	 *            Context
	 * @param captureType
	 *            CaptureType
	 * @param image
	 *            String
	 */
	public static void launch(Context from, CaptureType captureType, String image) {
		// The static fields must be set before startActivity, because initView reads them in
		// onCreate.
		type = captureType;
		if (image != null && !image.equals("")) {
			imagePath = image;
		}

		Intent intent = new Intent(from, CameraImageActivity.class);
		// NEW_TASK lets a non-Activity Context, such as the one CameraHelper keeps, start this
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_recover:
			// Matches the button text initView sets only for CAMERA, so the button acts only on a
			// photo preview, and finishes only from ICE_CREAM_SANDWICH on.
			if (capture.getText().equals("拍照")) {
				if (null != imagePreview && imagePreview.getVisibility() == View.VISIBLE) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						finish();
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
