/*
 * Shows a full-screen, swipeable viewer for a list of photo paths or URLs passed in the launching
 * intent, with one pager page per image. The inner adapter chooses how each page is displayed.
 * Local or "otg" files that are not GIFs are decoded on a worker thread and handed back through a
 * Handler. GIFs, and pages when the photo tag is 806, are rendered as an HTML img tag in a
 * WebView. Everything else goes through Universal Image Loader. Load failures are stored by
 * position so that selecting that page later shows a toast; reaching the page whose index plus one
 * equals totalNumber broadcasts a request for the next page, and mReceiver swaps in any new list
 * it is sent while the activity is resumed.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.BitmapUtils;
import com.garlanix.cloud.api.FileUtil;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.LoadImageError;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 *
 * 功能说明：预览本地及云端照片
 *
 * 所属模块：照片
 */
@SuppressLint("HandlerLeak") public class ImagePagerActivity extends Activity {
	/**
	 * Key under which onSaveInstanceState stores the shown page; onCreate reads it back and lets
	 * it override the intent's "index".
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private DisplayImageOptions mOptions;
	private ViewPager mPager;
	private Button mSetWallpaperBtn;
	private Context mContext;
	public Activity mActivity;
	/**
	 * Starting page; the adapter also compares failing positions against it so that only a failure
	 * on this first-shown page toasts immediately, while neighbouring pages built in the
	 * background fail silently.
	 */
	private int mPagerPosition;
	private ImagePagerAdapter mAdaper;
	private LinearLayout mImageViewLayout;
	private LinearLayout mImageViewPageLayout;

	private ImageView mHeaderClose;

	private int mPhotoTag;
	/**
	 * Set by every Universal Image Loader completion on any page, so it holds whichever page
	 * finished loading most recently; local decodes in showLocalPhoto do not set it.
	 */
	private Bitmap mCurBitmap;
	private static final String TAG = "image_pager";
	/**
	 * Reassigned on every instantiateItem call, so it refers to the view of the page created last.
	 */
	private ZoomImageView mImageView;
	private WebView mGifWebView;

	public static final int MSG_DECODE_GIF_ERROR = 8192;
	public static final int MSG_DECODE_BEGIN = 8193;
	public static final int MSG_DECODE_FINISH = 8194;
	public static final int MSG_DECODE_NOTGIF = 8195;
	public static final int MSG_SHOW_GIF_FRAME = 8196;
	/**
	 * The "type" extra: "local" and "otg" select file-based display in instantiateItem, and only
	 * "local" selects the local next-page action.
	 */
	private String mImgType;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Index of the selected page, compared with totalNumber to detect the last page.
	 */
	private int mCurPos = 0;

	/**
	 * This class only adds entries, so a position whose page is rebuilt and fails again appears
	 * twice and toasts twice when selected.
	 */
	ArrayList<LoadImageError> mLoadImageErrors = new ArrayList<LoadImageError>();

	/**
	 * Count that marks the last page: first the intent's "totalNumber", later each broadcast's
	 * "totalNumberNext".
	 */
	private int totalNumber = 0;
	ArrayList<String> mImageUrls = new ArrayList<String>();
	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Handles the show-photo broadcast by replacing the whole pager list with the URLs of the
	 * PhotoInfo list in "nextPageList".
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.garlanix.cloud.show.photo.in.viewpager")) {
				// When the extra is absent, falls back to the list size before it is cleared
				// below.
				totalNumber = intent.getIntExtra("totalNumberNext",mImageUrls.size());
				ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) intent.getExtras().get("nextPageList");
				// The adapter holds this same list object, so clearing and refilling it changes
				// pager content in place; setImageList and notifyDataSetChanged then make the
				// pager recount.
				mImageUrls.clear();
				PhotoInfo photo;
				Log.e("denglin", "list = "+list.size());
				for (int i = 0, length = list.size(); i < length; i++) {
					photo = list.get(i);
					mImageUrls.add(photo.url);
				}
			    Log.e("denglin", "最后一张 页码 =  totalNumber = "+totalNumber+" mImageUrls.size = "+mImageUrls.size());
				if(mAdaper != null){
					mAdaper.setImageList(mImageUrls);
					mAdaper.notifyDataSetChanged();
				}
			}
		}
	};

	@SuppressLint("NewApi") @SuppressWarnings("unchecked")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(0x400, 0x400);
		setContentView(R.layout.image_view_page);
		mContext = this;
		mActivity = this;
		mImageViewPageLayout = 	(LinearLayout)this.findViewById(R.id.image_view_page_layout);
		mImageViewPageLayout.setBackgroundColor(Color.BLACK);
		mImageViewLayout = (LinearLayout)this.findViewById(R.id.view_image_layout);
		mHeaderClose = (ImageView)this.findViewById(R.id.header_close);
		int height = UIHelper.getScreenHeight(mContext);
		// The image area is the screen height minus 80 scaled units, e.g. height 1280 with scale
		// 1.5 gives 1280 - 120 = 1160 px.
		LinearLayout.LayoutParams imageViewlayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (height - 80
				* UIHelper.getScreenHeightScale(mContext, getResources()
						.getConfiguration().orientation)));

		mImageViewLayout.setLayoutParams(imageViewlayoutParam);
		mSetWallpaperBtn = (Button)this.findViewById(R.id.set_wallpaper_btn);
		mSetWallpaperBtn.setText(getString(R.string.image_setwallpaper));
		mSetWallpaperBtn.setClickable(false);
		// The wallpaper button starts hidden and unclickable; its listener stays attached for when
		// it is shown.
		mSetWallpaperBtn.setVisibility(View.GONE);
		mSetWallpaperBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					// Does nothing until a loader bitmap exists; an IOException from setWallpaper
					// shows the failure toast instead.
					if (mCurBitmap != null) {
						setWallpaper(mCurBitmap);
						Toast.makeText(mContext, R.string.wallpaper_set_ok,
								Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					Toast.makeText(mContext, R.string.wallpaper_set_fail,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		mHeaderClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ImagePagerActivity.this.finish();
			}
		});

		// Copies the intent's list into a list this activity owns, so the receiver's clear() never
		// alters the intent's extras.
		mImageUrls = new ArrayList<String>();
		ArrayList<String> listImage = (ArrayList<String>) this.getIntent().getExtras().get("url");
		for(String image:listImage)
		{
			mImageUrls.add(image);
		}
		mImgType = this.getIntent().getExtras().getString("type");
		mPagerPosition = this.getIntent().getExtras().getInt("index");
		mPhotoTag = this.getIntent().getExtras().getInt("photo_tag");
		totalNumber = this.getIntent().getExtras().getInt("totalNumber");
		Log.e("denglin", "totalNumber = "+totalNumber);

		// A saved position from a recreated activity wins over the intent's index.
		if (savedInstanceState != null) {
			mPagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; empty or failing
		// URIs show the default photo drawable, and images fade in over 300 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo_default)
				.showImageOnFail(R.drawable.photo_default)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		mPager = (ViewPager)this.findViewById(R.id.pager);
		mAdaper = new ImagePagerAdapter(mImageUrls);
		mPager.setAdapter(mAdaper);
		mPager.setCurrentItem(mPagerPosition);
		// The listener is attached after setCurrentItem, so it is not called for the initial page;
		// mCurPos is therefore set by hand below, and the next-page check does not run for that
		// page.
		mPager.setOnPageChangeListener(new ImageOnPageChangeListener());
		mCurPos = mPagerPosition;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
	}

	private void registReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.garlanix.cloud.show.photo.in.viewpager");
		// From API 33 a context-registered receiver takes an export flag; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the page the pager currently shows, not the initial mPagerPosition.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here pairs with unregistration in onPause, so list updates are only
		// received while the activity is in the foreground.
		registReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(mReceiver);
	}

	public void onDestory() {
		super.onDestroy();
		mContext.unregisterReceiver(mReceiver);
		if (isFinishing() == false) {
			finish();
		}
	}

	public class ImageOnPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(final int position,
				float positionOffset, final int positionOffsetPixels) {
		}

		/**
		 * Checks every recorded failure: each entry matching the selected position shows a toast
		 * and, when it carries a FailReason, logs its type and cause; local decode failures carry
		 * none.
		 */
		public void onPageSelected(final int position) {
			for(LoadImageError err : mLoadImageErrors){
				if(err.getmIndex() == position){
					Toast.makeText(ImagePagerActivity.this,
							R.string.load_photo_failed, Toast.LENGTH_SHORT)
							.show();
					if (err.getmFailReason() != null) {
						AppContext.writeLog(
								TAG,
								"mLoadImageErrors:"
										+ err.getmFailReason().getType()
										+ "\n"
										+ err.getmFailReason().getCause());
					}
				}
			}
				mCurPos = position;
			// reached the last loaded photo: ask for the next page
			if(mCurPos+1 == totalNumber){
				Intent intent = new Intent();
				if("local".equals(mImgType)) {
					intent.setAction("com.garlanix.cloud.load.next.page.photos.local");
				}
				else
					{
					intent.setAction("com.garlanix.cloud.load.next.page.photos.cloud");
				}
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Builds one page per entry of images; the list reference is swapped by setImageList when new
	 * data arrives.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}
		/**
		 * Only repoints the list; the caller has to call notifyDataSetChanged for the pager to see
		 * a new count.
		 */
		public void setImageList(ArrayList<String> list){
			this.images = list;
		}

		@Override public void finishUpdate(View container) {
		}

		@Override public int getCount() {
			return images.size();
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			// The page view returned by instantiateItem doubles as its key object.
			return view.equals(object);
		}

		@Override public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override public Parcelable saveState() {
			return null;
		}

		@Override public void startUpdate(View container) {
		}
		@Override public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Decodes the file on a new thread, scaled to the screen size, and posts the bitmap to a
		 * Handler bound to the calling UI thread. A null bitmap records a failure with no
		 * FailReason; if decoding throws, the exception is only logged and no message is sent, so
		 * the progress bar stays visible.
		 */
		public void showLocalPhoto(final ZoomImageView imageView,
				final String url, final ProgressBar progressBar,
				final int photoPos) {
			final Handler handle = new Handler() {
				public void handleMessage(Message msg) {
					Bitmap bm = (Bitmap) msg.obj;
					if (null != bm) {
						imageView.setIsLocal();
						imageView.setImageBitmap(bm);
					} else {
						if (photoPos == mPagerPosition) {
							Toast.makeText(ImagePagerActivity.this,
									R.string.load_photo_failed,
									Toast.LENGTH_SHORT).show();
						}
						LoadImageError err = new LoadImageError(null, photoPos);
						mLoadImageErrors.add(err);
					}
					progressBar.setVisibility(View.GONE);
				};
			};

			// decode off the UI thread, scaled to the screen size
			Thread thread = new Thread() {
				public void run() {
					try {
						int new_w = UIHelper.getScreenWidth(mContext);
						int new_h = UIHelper.getScreenHeight(mContext);
						Message msg = new Message();
						msg.obj = BitmapUtils.decodeSampledBitmapFromResource(
								getResources(), url, new_w, new_h);
						// The handler never checks this what value; any message is treated as a
						// decode result.
						msg.what = 0x1001;
						handle.sendMessage(msg);
					} catch (Exception e) {
						Log.d("exception", e.toString());
					}
				};
			};
			thread.start();
		}

		/**
		 * Picks one of three display paths per position (local file, WebView for GIF or tag 806,
		 * image loader) and adds the inflated layout to the pager at index 0.
		 */
		@Override public Object instantiateItem(View container, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, (ViewGroup)container, false);
			imageLayout.setBackgroundColor(Color.BLACK);
			mImageView =(ZoomImageView) imageLayout.findViewById(R.id.image);
			mGifWebView = (WebView)imageLayout.findViewById(R.id.gifwebview);
			mGifWebView.setBackgroundColor(Color.BLACK);
				WebSettings webSettings = mGifWebView.getSettings();
				webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setBuiltInZoomControls(true);
				mGifWebView.getBackground().setAlpha(2);

			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			progressBar.setBackgroundColor(Color.BLACK);
			// Reads from the activity's list, which is the same object the adapter holds.
			final String url = mImageUrls.get(position);
			mImageView.setmActivity(mActivity);
			mImageView.setScreen_H(UIHelper.getScreenHeight(mContext));
			mImageView.setScreen_W(UIHelper.getScreenWidth(mContext));
			mImageView.setPager(mPager);
			AppContext.writeLog(TAG, "mImageView:"+url);
			if(mImgType != null && (mImgType.equals("local") || mImgType.equals("otg")))
			{
				if(url.endsWith(".gif")){
					mGifWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					File file = new File(url);
					String fileName = file.getName();
					// When the path contains special characters, the file name and parent
					// directory are rewritten with StringUtil.replaceSpecialChar (modes 0 and 3)
					// before embedding; if that throws, nothing is loaded into the WebView.
					boolean isSpecialChar = FileUtil.searchSpecialChar(url);
					if(isSpecialChar){
						String fileparent = file.getParent();
						try {
							fileName = StringUtil.replaceSpecialChar(fileName, 0);
							 fileparent = StringUtil.replaceSpecialChar(fileparent, 3);
							String newUrl =fileparent + "/"+fileName;
							mGifWebView.loadDataWithBaseURL(null, "<center>" + "<img src=\"" + "file://" + TextUtils.htmlEncode(newUrl) + "\" />" + "</center>","text/html", "utf-8", null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						mGifWebView.loadDataWithBaseURL(null, "<center>" + "<img src=\"" + "file://" + TextUtils.htmlEncode(url) + "\" />" + "</center>","text/html", "utf-8", null);
					}
					// For GIFs only the WebView is used; the WebViewClient below swaps it with the
					// progress bar while the page loads.
					mImageView.setVisibility(View.GONE);
					mGifWebView.setWebViewClient(new  WebViewClient(){
						@Override
						public void onPageStarted(WebView view, String failingUrl,
								Bitmap favicon) {
							view.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
						@Override
						public void onPageFinished (WebView view, String failingUrl) {
							view.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							view.setVisibility(View.VISIBLE);
						}
					});
					((ViewPager) container).addView(imageLayout, 0);
				}else{
					// The view is added before decoding starts, so the progress bar shows until
					// the handler hides it.
					progressBar.setVisibility(View.VISIBLE);
					((ViewPager) container).addView(imageLayout, 0);
					showLocalPhoto(mImageView, url, progressBar, position);
				}
			}else if(url.endsWith(".gif")||mPhotoTag == 806){
				mImageView.setVisibility(View.GONE);
					mGifWebView.setWebViewClient(new  WebViewClient(){
						@Override
						public void onPageStarted(WebView view, String failingUrl,
								Bitmap favicon) {
							view.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
						@Override
						public void onPageFinished (WebView view, String failingUrl) {
							view.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}

						// web view failed: fall back to the image loader
						public void onReceivedError(WebView view, int errorCode, String description, 
								final String failingUrl) {
							view.setVisibility(View.GONE);
							mImageLoader.displayImage(url.startsWith("/") ? "file://" + url : url, mImageView, mOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									progressBar.setVisibility(View.VISIBLE);
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// Unlike the default path, this failure is not recorded in
									// mLoadImageErrors and toasts whichever page it belongs to.
									Toast.makeText(ImagePagerActivity.this,R.string.load_photo_failed, Toast.LENGTH_SHORT).show();
									
									progressBar.setVisibility(View.GONE);
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									mCurBitmap = loadedImage;
									progressBar.setVisibility(View.GONE);
								}
							});
						}
					});
					mGifWebView.loadDataWithBaseURL(null, "<center>" + "<img src=\"" + TextUtils.htmlEncode(url) + "\" />" + "</center>",
							"text/html", "utf-8", null);
					((ViewPager) container).addView(imageLayout, 0);

			}else{
				// Same prefix rule as the WebView fallback, applied to the adapter's list.
				mImageLoader.displayImage(images.get(position).startsWith("/") ? "file://" + images.get(position) : images.get(position), mImageView, mOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Recording the FailReason lets onPageSelected log its type and cause when
						// the user reaches this page.
						LoadImageError err = new LoadImageError(failReason,
								position);
						mLoadImageErrors.add(err);
						if(position == mPagerPosition){
							Toast.makeText(ImagePagerActivity.this,R.string.load_photo_failed, Toast.LENGTH_SHORT).show();
						}
						progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mCurBitmap = loadedImage;
						progressBar.setVisibility(View.GONE);
					}
				});
				((ViewPager) container).addView(imageLayout, 0);
			}
			// This view is the key later passed to isViewFromObject and destroyItem.
			return imageLayout;
		}

	}
}
