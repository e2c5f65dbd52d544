/*
 * Lists FileInfo entries in a RecyclerView with a name, a size, a change date and a type icon, on
 * top of the selection kept by SimpleMultiChoiceAdapter. In edit mode each row's checkbox is shown
 * and a tap toggles that row's selection through setSelected. Outside edit mode the tap goes to
 * DownloadFileAdapterListener.onItemClick. Changes to the selected count arrive through
 * onSelectChanged and are passed on to the same listener.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.common.utils.DateUtils;
import com.garlanix.cloud.utils.ImageUtils;
import com.garlanix.common.utils.StorageUtils;

public class DownloadFileAdapter extends SimpleMultiChoiceAdapter<FileInfo, DownloadFileAdapter.ViewHolder> {
	private DownloadFileAdapterListener mDownloadFileAdapterListener;

	/**
	 * Forwarded unchanged; nothing is sent when no listener is set.
	 */
	@Override
	public void onSelectChanged(int selectedCount, boolean isAllBtClick) {
		if (mDownloadFileAdapterListener != null) {
			mDownloadFileAdapterListener.onSelectedChanged(selectedCount, isAllBtClick);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list, parent, false);
		ViewHolder vh = new ViewHolder(v);

		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final FileInfo data = getData(position);

		if (data != null) {
			holder.text1.setText(data.getName());

			// The size text is cleared for folders because the view may be recycled from a file
			// row.
			if (data.isDirectory()) {
				holder.text2.setText("");
			} else {
				String sizeStr = StorageUtils.translateSize(data.getSize());
				holder.text2.setText(sizeStr);
			}

			String dateStr = DateUtils.formatDate(data.getChangeTime(), "yyyy-MM-dd");
			holder.text3.setText(dateStr);

			// The checkbox takes no clicks of its own, so only the row listener changes selection,
			// and the box mirrors isDataSelected on each bind.
			holder.checkBox.setClickable(false);
			holder.checkBox.setChecked(isDataSelected(data));

			holder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);

			FileType type = data.getFileType();
			int resId = getFileTumb(type, data);
			holder.itemImg.setImageResource(resId);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isOnEditMode()) {
						// Passes the inverse of the box's shown state, with isAllBtClick false
						// because this is a single-row tap.
						setSelected(data, position, !holder.checkBox.isChecked(), false);
					} else {
						if (mDownloadFileAdapterListener != null) {
							mDownloadFileAdapterListener.onItemClick(position, data);
						}
					}
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private CheckBox checkBox;
		private TextView text1;
		private TextView text2;
		private TextView text3;
		private View itemLayout;
		private ImageView itemImg;

		public ViewHolder(View itemView) {
			super(itemView);

			checkBox = (CheckBox) itemView.findViewById(R.id.myCheckBox);
			text1 = (TextView) itemView.findViewById(R.id.text1);
			text2 = (TextView) itemView.findViewById(R.id.text2);
			text3 = (TextView) itemView.findViewById(R.id.text3);
			// Shown once per holder because every bind writes the date into it.
			text3.setVisibility(View.VISIBLE);
			itemLayout = itemView.findViewById(R.id.itemLayout);
			itemImg = (ImageView) itemView.findViewById(R.id.item_img);
		}
	}

	public interface DownloadFileAdapterListener {
		public void onSelectedChanged(int selectedCount, boolean isAllBtClick);

		public void onItemClick(int position, FileInfo data);
	}

	public void setDownloadFileAdapterListener(DownloadFileAdapterListener l) {
		mDownloadFileAdapterListener = l;
	}

	/**
	 * Starts from the unknown icon, or the folder icon for directories, and a matching file type
	 * then overrides either. Photo and Other entries with a non-empty name take
	 * ImageUtils.getFileThumb for their path and name. For example, a directory typed Music shows
	 * the music icon, while a Photo with an empty name keeps the unknown or folder icon.
	 */
	protected int getFileTumb(FileType type, FileInfo data) {
		int resId = R.drawable.file_unkown_icon;
		if (data.isDirectory()) {
			resId = R.drawable.file_folder_icon;
		}
		if (type == FileType.Video) {
			resId = R.drawable.file_video_icon;
		} else if (type == FileType.Photo) {
			String name = data.getName();
			if (name != null && !name.equals("")) {
				resId = ImageUtils.getFileThumb(data.getPath(), name);
			}
		} else if (type == FileType.Music) {
			resId = R.drawable.file_music_icon;
		} else if (type == FileType.Doc) {
			resId = R.drawable.file_txt_icon;
		} else if (type == FileType.Zip) {
			resId = R.drawable.file_zip_icon;
		} else if (type == FileType.Other) {
			String name = data.getName();
			if (name != null && !name.equals("")) {
				resId = ImageUtils.getFileThumb(data.getPath(), name);
			}
		}
		return resId;
	}
}
