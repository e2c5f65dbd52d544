/*
 * Lists files with their name, size text, change date and a type icon, and shows a checkbox in
 * edit mode. In edit mode a tap toggles selection; otherwise it goes to UdiskFileAdapterListener
 * with the row view, the bound position and the file. That same listener receives selection-count
 * changes through onSelectChanged. The value set by setFrom is read at bind time, so changing it
 * only affects rows bound afterwards.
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

public class UdiskFileAdapter extends SimpleMultiChoiceAdapter<FileInfo, UdiskFileAdapter.ViewHolder> {
    private FileType fragmentType;
    private String from;

    public void setFragmentType(FileType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Forwarding happens only when a listener is set; the count and flag are passed through
     * unchanged.
     */
    public void onSelectChanged(int num, boolean isAllBtClick) {
        UdiskFileAdapterListener listener = udiskFileAdapterListener;
        if (null != listener) {
            listener.onSelectedChanged(num, isAllBtClick);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private View itemLayout;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private ImageView fileIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.myCheckBox);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            text3 = (TextView) itemView.findViewById(R.id.text3);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            fileIcon = (ImageView) itemView.findViewById(R.id.item_img);
        }
    }

    @Override
    public UdiskFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list_click, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final FileInfo data = getData(position);
        if (data != null) {
            viewHolder.text1.setText(data.getName());
            viewHolder.text2.setText(data.getSizeStr());
            // The change time is shown as yyyy-MM-dd, and the date view is made visible explicitly
            // on every bind.
            viewHolder.text3.setText(DateUtils.formatDate(data.getChangeTime(), "yyyy-MM-dd"));
            viewHolder.text3.setVisibility(View.VISIBLE);
            // When from equals "all_encrypt_file", the type icon becomes the background and the
            // encrypted-file image is drawn over it. Any other value, including null, shows the
            // type icon alone as the image.
            if (from != null && from.equals("all_encrypt_file")) {
                viewHolder.fileIcon.setBackgroundResource(data.getResIdByType(data.getFileType()));
                viewHolder.fileIcon.setImageResource(R.drawable.encrypted_file_icon);
            } else {
                viewHolder.fileIcon.setImageResource(data.getResIdByType(data.getFileType()));
            }
            // The box ignores touches and only mirrors isDataSelected, so the row click below is
            // the one place where selection changes.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setChecked(isDataSelected(data));
            viewHolder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode, the tap inverts the current checkbox state through
                    // setSelected, using the position captured at this bind. Otherwise the
                    // callback receives the row layout, that position and the file.
                    if (isOnEditMode()) {
                        setSelected(data, position, !viewHolder.checkBox.isChecked(), false);
                    } else {
                        UdiskFileAdapterListener callBack = udiskFileAdapterListener;
                        if (null != callBack) {
                            callBack.onItemClick(viewHolder.itemLayout, position, data);
                        }

                    }
                }
            });

        }
    }

    /**
     * Public listener field, also assigned through setAdapterListener.
     */
    public UdiskFileAdapterListener udiskFileAdapterListener;

    public void setAdapterListener(UdiskFileAdapterListener listener) {
        this.udiskFileAdapterListener = listener;
    }

    public interface UdiskFileAdapterListener {
        void onItemClick(View view, int position, FileInfo data);

        void onSelectedChanged(int num, boolean isAllBtClick);
    }

}
