/*
 * A compound view that swaps between a loading state (progress bar and wait text) and a failed or
 * empty state (status image and two info texts). Taps on the inner layout call the registered
 * ReloadObserver's onReload only while mCheck is true. setLoadFailedStatus clears mCheck for
 * empty-list messages and sets it for every other message, while setLoadingStatus leaves it
 * unchanged. getType reports the last id passed to setLoadFailedStatus, which is 0 until the first
 * failure.
 */
package com.garlanix.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.ReloadObserver;

public class LoadView extends RelativeLayout {

	private Context mContext;

	/**
	 * Holds the value returned by inflate with this as the root, so it is this LoadView itself.
	 */
	private View mView;
	private ReloadObserver mObserver;

	private ProgressBar mLoadProgress;
	private TextView mLoadWaitText;
	private ImageView mStatusImage;
	private TextView mLoadInfo;
	private TextView mLoadSubInfo;
	private RelativeLayout mLoadLayout;
	/**
	 * Gates reloads on click; it starts true, so taps reload before any failure status is set.
	 */
	private boolean mCheck = true;

	// 最近一次加载失败时显示的字符串资源ID
	private int type = 0;

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = LayoutInflater.from(context).inflate(R.layout.load_view_layout, this);
		mContext = context;
		initViews();
	}

	public void setObserver(ReloadObserver observer) {
		mObserver = observer;
	}

	public void initViews() {
		mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_view_layout);

		mLoadProgress = (ProgressBar) mView.findViewById(R.id.load_progressbar);

		mStatusImage = (ImageView) mView.findViewById(R.id.load_failed_image);
		// Initial size is scaled from base values 232 and 233; every failure branch below resizes
		// it to 233 by 233.
		mStatusImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 232);
		mStatusImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 233);

		mLoadInfo = (TextView) mView.findViewById(R.id.load_failed_text);
		mLoadWaitText = (TextView) mView.findViewById(R.id.load_progressbar_text);

		mLoadSubInfo = (TextView) mView.findViewById(R.id.load_failed_more_info);
		// Integer division runs first: a 1080-pixel screen gives 1080 / 3 * 2 = 720, and 1081
		// gives 360 * 2 = 720 too.
		mLoadSubInfo.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3 * 2;

		mLoadLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without an observer a tap does nothing, even when reloading is allowed.
					if (mObserver != null&& mCheck) {
						mObserver.onReload();
					}
				}
			});

	}

	public int getType(){
		return type;
	}
	
	public void setLoadFailedStatus(int messageId) {
		
		type = messageId;
		
		mLoadProgress.setVisibility(View.GONE);
		mLoadWaitText.setVisibility(View.GONE);

		mStatusImage.setVisibility(View.VISIBLE);
		mLoadInfo.setVisibility(View.VISIBLE);
		mLoadSubInfo.setVisibility(View.VISIBLE);

		
		// For a read error the same message fills both the main and the secondary text.
		if(messageId == R.string.read_error){
			mCheck = true;
			mLoadInfo.setText(messageId);
			mStatusImage = (ImageView) mView.findViewById(R.id.load_failed_image);
			mStatusImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 233);
			mStatusImage.getLayoutParams().width = UIHelper
					.computerBigScaleForHeight(mContext, 233);
			mLoadSubInfo.setText(messageId);
		}else if ( messageId == R.string.contacts_empty || messageId == R.string.sms_empty
				|| messageId == R.string.photo_empty || messageId == R.string.video_empty || messageId == R.string.backup_history_empty) {
			// 列表为空，点击不触发重新加载
			mCheck = false;
			mStatusImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 233);
			mStatusImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 233);
			mStatusImage.setBackgroundResource(R.drawable.list_empty);
			mLoadInfo.setText("");
			mLoadSubInfo.setText(messageId);
		} else {
			mCheck = true;
			mLoadInfo.setText("");
			mStatusImage = (ImageView) mView.findViewById(R.id.load_failed_image);
			mStatusImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 233);
			mStatusImage.getLayoutParams().width = UIHelper
					.computerBigScaleForHeight(mContext, 233);
			
			mLoadSubInfo.setText(R.string.net_exception);
		}
	}

	/**
	 * mCheck keeps whatever the last failure status set, so a tap during loading can still trigger
	 * onReload.
	 */
	public void setLoadingStatus(int messageId) {

		mLoadProgress.setVisibility(View.VISIBLE);
		mLoadWaitText.setVisibility(View.VISIBLE);
		mLoadWaitText.setText(messageId);

		mStatusImage.setVisibility(View.GONE);
		mLoadInfo.setVisibility(View.GONE);
		mLoadSubInfo.setVisibility(View.GONE);
	}

}
