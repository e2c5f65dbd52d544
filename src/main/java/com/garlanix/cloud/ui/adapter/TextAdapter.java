/*
 * Lists title and content pairs, each with a checkbox that shows selection only in edit mode. In
 * edit mode a row tap toggles the entry's selection; otherwise it reports the tapped position to
 * the TextAdapterListener. That listener also receives every selection-count change.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.TextInfo;

import java.util.HashMap;
import java.util.Map;

public class TextAdapter<Data extends TextInfo> extends SimpleMultiChoiceAdapter<Data, TextAdapter<Data>.ViewHolder> {

    private final Map<Integer, String> map = new HashMap<>();

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private View itemLayout;
        private TextView text1;
        private TextView text2;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.myCheckBox);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    /**
     * Forwards selection-count changes to the listener when one is set, passing isAllBtClick
     * through unchanged.
     */
    public void onSelectChanged(int num, boolean isAllBtClick) {
        TextAdapterListener listener = mTextAdapterListener;
        if (null != listener) {
            listener.onSelectedChanged(num, isAllBtClick);
        }
    }

    @Override
    public TextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Data data = getData(position);
        if (data != null) {
            holder.text1.setText(data.getTitle());
            holder.text2.setText(data.getContent());
            // Touches on the box are disabled, so the row click is the only path that changes
            // selection. The box just mirrors isDataSelected.
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(isDataSelected(data));
            holder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);
            holder.checkBox.setTag(holder.checkBox.getId() + position, data.getTitle());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time.
                    // It therefore stays correct after items above this row are inserted or
                    // removed without a rebind.
                    final int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, for example while
                    // it is being removed, so the tap is dropped.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isOnEditMode()) {
                        // Inverts the current checkbox state for the bound entry; setSelected then
                        // redraws this row.
                        setSelected(data, currentPosition, !holder.checkBox.isChecked(), false);
                    } else {
                        TextAdapterListener listener = mTextAdapterListener;
                        if (null != listener) {
                            // Reports the holder's current adapter position at click time.
                            listener.onItemClick(currentPosition);
                        }
                    }
                }
            });

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so it is not reported as
                    // handled.
                    return false;
                }
            });

        }
    }

    private TextAdapterListener mTextAdapterListener;

    public void setTextAdapterListener(TextAdapterListener listener) {
        this.mTextAdapterListener = listener;
    }

    public interface TextAdapterListener {
        void onItemClick(int position);

        void onSelectedChanged(int num, boolean isAllBtClick);
    }
}
