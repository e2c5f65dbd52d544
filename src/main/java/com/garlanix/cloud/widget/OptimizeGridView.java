/*
 * A GridView that measures itself to the full height of its content and, when dragging is enabled,
 * floats a snapshot of a long-pressed item as a separate overlay window. Every ACTION_DOWN seen in
 * onInterceptTouchEvent registers a fresh long-click listener that captures that down event. A
 * long press then builds the overlay and stores it in dragImageView. While that overlay exists,
 * onTouchEvent consumes every event, moving the overlay on ACTION_MOVE and removing it on
 * ACTION_UP or ACTION_CANCEL. Detaching from the window also removes it. Download and upload
 * requests are forwarded to the ListViewDragObserver set through setDragListener.
 */
package com.garlanix.cloud.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garlanix.cloud.observer.ListViewDragObserver;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OptimizeGridView extends GridView {
	

	private Context mContext;
	private WindowManager windowManager;// windows窗口控制类
	private WindowManager.LayoutParams windowsParams;// 用于控制拖拽项的显示的参数
	private int dragImageViewWidth;// 拖动项宽度
	private int dragImageViewHeight;// 拖动项高度
	private ImageView dragImageView;// 被拖拽的项，在window中显示的项
	private int height;// 屏幕高度
	private int width;// 屏幕宽度
	/**
	 * Pixel offset added to the overlay's y position on every move.
	 */
	private int headLayoutHeight = 64;
	private int tabhostHeight = 0;
	
	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public OptimizeGridView(Context context) {
		super(context);
		mContext = context;
	}

	private int upScrollBounce = getHeight() / 3;// 向上滚动的边界
	private int downScrollBounce = getHeight() * 2 / 3;// 向下滚动的边界
	private boolean mIsDrag = false;

	public void setCanDrag(boolean value) {
    	mIsDrag = value;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 展开全部内容，不使用内部滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST lets GridView grow to all of its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * Overloads the framework setter. It registers a listener that closes over this down event,
	 * then returns GridView's own intercept decision for it.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent event) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mIsDrag) {
					// 获取拖拽项长宽
					dragImageViewHeight = view.getHeight();
					dragImageViewWidth = view.getWidth();
					// Yields the adapter position under the item's top-left corner, or
					// INVALID_POSITION; onTouchEvent only enters drag mode for a valid position.
					dragPosition = pointToPosition(view.getLeft(), view.getTop());
					ItemViewId = position;
					// Destroying the stale cache before enabling it makes getDrawingCache render
					// the item's current content.
					view.destroyDrawingCache();

					view.setDrawingCacheEnabled(true);

					Context mContext = getContext();
					getContext();
					WindowManager	mWindowManager = (WindowManager) mContext.getSystemService("window");
					height = mWindowManager.getDefaultDisplay().getHeight();
					width = mWindowManager.getDefaultDisplay().getWidth();
					tabhostHeight = width * 37 / 210;
					 
					Vibrator vibrator = (Vibrator) getContext().getSystemService("vibrator");
					long pattern[] = { 0, 100 }; // 停止 开启
					// Pattern {0, 100} means no delay, then 100 ms of vibration; -1 means it does
					// not repeat.
					vibrator.vibrate(pattern, -1);
					Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
					// 得到对应位置上项的Bitmap
					if (dragImageView != null) {
						// 移除旧的拖动图像
						windowManager.removeView(dragImageView);
					}
					windowsParams = new WindowManager.LayoutParams();
					// Centers the overlay on the captured down point: with a touch at x 500 and an
					// item 200 wide, x = 500 - 100 = 400.
					windowsParams.x = (int) event.getX() - dragImageViewWidth
							/ 2;// 使拖动项的中心跟着触摸点走
					windowsParams.y = (int) event.getY() - dragImageViewHeight
							/ 2;
					windowsParams.gravity = Gravity.LEFT | Gravity.TOP;// 左上角对齐

					windowsParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					windowsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

					// Because the overlay neither takes focus nor receives touches, the gesture
					// keeps reaching this grid, which then drives the overlay through
					// onTouchEvent.
					windowsParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							|
							/**
							 * FLAG_NOT_TOUCHABLE：该Window不接收touch事件
							 **/
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

					windowsParams.format = PixelFormat.TRANSLUCENT;// 使拖动时候是透明的
					windowsParams.windowAnimations = 0;// 清除原有动画

					dragImageView = new ImageView(getContext());
					dragImageView.setImageBitmap(bm);
					// The window manager stored here is the one every later update and removal of
					// the overlay uses.
					windowManager = (WindowManager) getContext()
							.getSystemService("window");
					windowManager.addView(dragImageView, windowsParams);
				}
				// Returning false leaves the long press unhandled, so no item long-click is
				// reported as consumed.
				return false;
			}
		});
		return super.onInterceptTouchEvent(event);
	}


	public void setDragListener(ListViewDragObserver mDragObserver) {
		this.mDragObserver = mDragObserver;
	}
	private int ItemViewId;
	private int dragPosition;// 拖动项在gridview中的位置
	private ListViewDragObserver mDragObserver;
	interface OptimizeGridAdapter<T> {
		public List<T> getItems();
		public void setItems(List<T> newItems);
		public T getNullItem();
		public boolean isNullItem(T object);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Re-registering on each down keeps the listener tied to the coordinates of the latest
			// press.
			return setOnItemLongClickListener(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * setDragListener must have been called first; mDragObserver has no default.
	 */
	public void startdown(int ItemID) {
		mDragObserver.startDownLoad(ItemID, null);
	}

	public void startUpload(int itemID) {
		mDragObserver.startUpLoad(itemID);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isPreDrag = (dragImageView != null);
		boolean isOnPosition = (dragPosition != INVALID_POSITION);
		// Drag mode needs both a live overlay and a position set by a long press.
		if (isPreDrag && isOnPosition) {
			windowsParams.alpha = 0.9f;
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (dragImageView != null) {
					windowManager.removeView(dragImageView);
					dragImageView = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				windowsParams.x = x - dragImageViewWidth / 2;
				// With y = 300 and an item 200 tall: 300 + 64 - 100 = 264.
				windowsParams.y = y + headLayoutHeight - dragImageViewHeight/2;
				windowManager.updateViewLayout(dragImageView, windowsParams);
				if (y < upScrollBounce) {
				} else if (y > downScrollBounce) {
				} 
				break;
				
			}
			// Consuming every event in drag mode keeps the grid from scrolling or clicking while
			// the overlay moves.
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The overlay is a separate window, so it would stay on screen after this view is gone
		// unless it is removed here.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		super.onDetachedFromWindow();
	}
}
