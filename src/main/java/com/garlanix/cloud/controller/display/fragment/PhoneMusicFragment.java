/*
 * Music tab whose factory stores the phone-or-cloud value under "type". Its layout manager,
 * adapter and local data provider hooks all return null, so the base class gets no list setup or
 * data source from it.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.provider.LocalDataInfoDao;

/**
 * Each hook gives the base class nothing: no layout, no adapter and no provider.
 */
public class PhoneMusicFragment extends BaseDisplayLocalFragment {

	public static PhoneMusicFragment newInstance(String phoneOrCloud) {
		Bundle bundle = new Bundle();
		bundle.putString("type", phoneOrCloud);
		PhoneMusicFragment fragment = new PhoneMusicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		return null;
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		return null;
	}

	@Override
	protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
		return null;
	}
}
