/*
 * Paging listener that receives the adapter view whose next page should be loaded.
 */
package com.garlanix.cloud.api;

import android.view.View;

public interface OnListLoadNextPageListener {
	/**
	 * 需要加载下一页数据时回调
	 */
	void onLoadNextPage(View adapterView);

}
