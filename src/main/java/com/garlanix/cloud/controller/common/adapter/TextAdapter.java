/*
 * Shows TextInfo elements as rows with a title, a content line and a checkbox, using the selection
 * state kept by SimpleMultiChoiceAdapter. In edit mode, tapping a row toggles that element's
 * selection. Otherwise the tap, and every change in the selected count, is passed to the
 * TextAdapterListener if one is set.
 */
package com.garlanix.cloud.controller.common.adapter;

import android.content.Context;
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

/**名称:内容为文字内容的适配器类
 */

public class TextAdapter<Data extends TextInfo> extends SimpleMultiChoiceAdapter<Data, TextAdapter.ViewHolder> {
    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.myCheckBox);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }

        private CheckBox checkBox;
        private TextView text1;
        private TextView text2;
        private View itemLayout;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TextInfo textInfo = getData(position);
        if (textInfo == null)
            return;
        holder.text1.setText(textInfo.getTitle());
        holder.text2.setText(textInfo.getContent());
        // The checkbox ignores taps, so they reach itemLayout; it only mirrors isDataSelected, and
        // the click handler toggles the selection to the opposite of its checked state.
        holder.checkBox.setClickable(false);

        holder.checkBox.setChecked(isDataSelected((Data) textInfo));
        holder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setTag(holder.checkBox.getId() + position, textInfo.getTitle());

        /* 数据项点击事件 */
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the position at tap time because notifyItemRemoved shifts later rows
                // without rebinding them, so the position captured at bind time can be stale.
                // NO_POSITION means the holder is being removed, so the tap is ignored.
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                /* 判断是否为编辑模式，是，编辑模式处理方式;否则，调用onItemClick()方法;*/
                if (isOnEditMode())
                    setSelected((Data) textInfo, currentPosition, !holder.checkBox.isChecked(), false);
                else
                if (mTextAdapterListener != null) {
                    mTextAdapterListener.onItemClick(currentPosition);
                }
            }
        });

        /**数据项长按事件*/
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout params are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_simple_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Forwards each change in the selected count to the listener, if one is set.
     */
    @Override
    public void onSelectChanged(int selectedSize, boolean isAllBtClick) {
        if (mTextAdapterListener != null)
            mTextAdapterListener.onSelectedChanged(selectedSize,isAllBtClick);
    }

    public void setTextAdapterListener(TextAdapterListener textAdapterListener) {
        mTextAdapterListener = textAdapterListener;
    }

    public interface TextAdapterListener {
        void onSelectedChanged(int size, boolean isAllBtClick);
        void onItemClick(int position);
    }

    private final Map<Integer, String> map = new HashMap<>();
    /*监听*/
    private TextAdapterListener mTextAdapterListener;
}
