/*
 * Binds FileInfo rows into a RecyclerView list and adds multi-selection on top of
 * SimpleMultiChoiceAdapter. In edit mode a tap on a row toggles its selection through setSelected.
 * Outside edit mode, taps and long presses go to the UdiskFileAdapterListener instead. Selection
 * changes reported by the base class reach the same listener through onSelectChanged, so one
 * listener set with setAdapterListener receives every event.
 */
package com.garlanix.cloud.controller.display.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.SimpleMultiChoiceAdapter;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.DateUtils;

public class UdiskFileAdapter extends SimpleMultiChoiceAdapter<FileInfo, UdiskFileAdapter.ViewHolder> {
    /**
     * Null until setAdapterListener is called, and every use checks for null, so without a
     * listener, clicks outside edit mode and selection changes are silently dropped.
     */
    public UdiskFileAdapterListener udiskFileAdapterListener;

    @Override
    public UdiskFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view itself; attaching here
        // would add it twice.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_udisk_file_list, parent, false);
        return new UdiskFileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UdiskFileAdapter.ViewHolder viewHolder, final int position) {
        final FileInfo data = getData(position);
        // A null item returns before any binding, so a recycled holder keeps the text, icon and
        // listeners of the row it showed last.
        if (data == null) return;

        viewHolder.text1.setText(data.getName());
        // Folders hide the whole size/date line; files show the size string and the change time
        // formatted as year-month-day.
        if (data.isDirectory()) {
            viewHolder.secondLayout.setVisibility(View.GONE);
        } else {
            final String dateString = DateUtils.formatDate(data.getChangeTime(), "yyyy-MM-dd");
            viewHolder.secondLayout.setVisibility(View.VISIBLE);
            viewHolder.text2.setText(data.getSizeStr());
            viewHolder.text3.setText(dateString);
        }
        //fileIcon
        if (!TextUtils.isEmpty(data.getParent())&&data.getParent().equals("$0$5")){
            // For items whose parent id is "$0$5", the type icon moves to the background and the
            // lock image is drawn over it. The else branch resets the background to transparent,
            // because a recycled holder may still carry the background set for another row.
            viewHolder.fileIcon.setBackgroundResource(data.getResIdByType(data.getFileType()));
            viewHolder.fileIcon.setImageResource(R.mipmap.encrypted_file_icon);//加密文件加锁形象
        }else {
            viewHolder.fileIcon.setBackgroundResource(R.color.transparent);
            viewHolder.fileIcon.setImageResource(data.getResIdByType(data.getFileType()));
        }

        // The checkbox ignores taps so that every selection change goes through the row's click
        // listener; it only mirrors isDataSelected.
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setChecked(isDataSelected(data));
        // The checkbox shows only in edit mode, for a type below 127, a non-empty id, and an id
        // other than the four listed ones.
        viewHolder.checkBox.setVisibility((isOnEditMode()
                && data.getType() < 127
                && !TextUtils.isEmpty(data.getId())
                && !data.getId().equals("$0$5")
                && !data.getId().equals("$0$1")
                && !data.getId().equals("$0$2")
                && !data.getId().equals("$0$7")) ? View.VISIBLE : View.GONE);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnEditMode()) {
                    // In edit mode the same four ids are ignored, so those rows cannot be toggled
                    // by tapping.
                    if (!TextUtils.isEmpty(data.getId())&&(data.getId().equals("$0$5")||data.getId().equals("$0$1")||data.getId().equals("$0$2")||data.getId().equals("$0$7"))){
                            return;
                    }
                    // The new state is the inverse of what the checkbox currently shows, so the
                    // checkbox and the selection set must agree at bind time.
                    setSelected(data, position, !viewHolder.checkBox.isChecked(),false);
                } else {
                    if (udiskFileAdapterListener != null) {
                        udiskFileAdapterListener.onItemClick(viewHolder.itemLayout, position, data);
                    }
                }
            }
        });

        // Long presses are forwarded only outside edit mode.
        viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isOnEditMode()) {
                    if (udiskFileAdapterListener != null) {
                        udiskFileAdapterListener.onLongClick(viewHolder.itemLayout, position, data);
                    }

                }
                // Returning false leaves the long press unconsumed, so Android may still deliver
                // the normal click when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Forwards each selection change from the base class to the listener with the same position
     * and value.
     */
    @Override
    public void onSelectChanged(int position, boolean value) {
        if (udiskFileAdapterListener != null) {
            udiskFileAdapterListener.onSelectedChanged(position, value);
        }
    }


    public void setAdapterListener(UdiskFileAdapterListener listener) {
        this.udiskFileAdapterListener = listener;
    }

    /**
     * 视图缓存类
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private CheckBox checkBox;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private ImageView fileIcon;
        private LinearLayout secondLayout;

        /**
         * Each view is looked up once per holder, so onBindViewHolder can reuse the references
         * without searching the tree again.
         */
        public ViewHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.myCheckBox);
            text1 = (TextView) v.findViewById(R.id.text1);
            text2 = (TextView) v.findViewById(R.id.text2);
            text3 = (TextView) v.findViewById(R.id.text3);
            itemLayout = v.findViewById(R.id.itemLayout);
            fileIcon = (ImageView) v.findViewById(R.id.item_img);
            secondLayout = (LinearLayout) v.findViewById(R.id.second_layout);
        }
    }

    /**
     * Callbacks for selection changes, plain taps and long presses; the two click callbacks
     * receive the row view, the position bound at bind time, and its FileInfo.
     */
    public interface UdiskFileAdapterListener {
        void onSelectedChanged(int position, boolean isSelected);

        void onItemClick(View v, int position, FileInfo data);

        void onLongClick(View v, int position, FileInfo data);
    }
}
