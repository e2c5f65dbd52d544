package com.garlanix.cloud.controller.common.adapter;

import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.model.enums.PickType;

import java.util.Collection;

/**
 * 名称:支持多选抽象类
 */

public abstract class MultiChoiceAdapter<Data, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * 添加数据
     * @param data
     */
    public abstract void addData(Data data);

    /**
     * 添加数据集
     * @param data
     */
    public abstract void addData(Collection<Data> data);

    /**
     * Items the user explicitly unchecked, kept separately from the selection so select-all can
     * skip them.
     */
    public abstract Collection<Data> getCanceledList();

    /**
     * 获取数据
     * @param position
     * @return
     */
    public abstract Data getData(int position);
    /**
     * 获取当前的数据集
     * @return
     */
    public abstract Collection<Data> getDataList();

    /**
     * Only stores the listener; nothing in this class invokes it.
     */
    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    /**
     * 获取已经选择的数据集
     * @return
     */
    public abstract Collection<Data> getSelectedList();

    /**
     * 判断数据项是否被选中
     * @param data
     * @return
     */
    public abstract boolean isDataSelected(Data data);

    /**
     * Edit mode is a plain flag that subclasses read when binding rows; setting it triggers no
     * refresh by itself.
     */
    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    /**
     * Called after every selection change with the new selection size; isAll passes through the
     * caller's select-all state.
     */
    public abstract void onSelectChanged(int selectedSize, boolean isAll);

    /**
     * 移除指定项
     * @param data
     */
    public abstract void removeData(Data data);

    /**
     * 移除数据集
     * @param dataList
     */
    public abstract void removeData(Collection<Data> dataList);
    /**
     * 设置数据
     * @param data
     */
    public abstract void setData(Collection<Data> data);

    /**
     * 设置数据
     * @param data
     */
    public abstract void setDataOnly(Collection<Data> data);
    public void setIsOnEditMode(boolean isOnEditMode) {
        this.isOnEditMode = isOnEditMode;
    }
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * 设置数据项为选择状态
     * @param data
     * @param position
     * @param selected
     * @param isAll
     */
    public abstract void setSelected(Data data, int position, boolean selected,boolean isAll);

    /**
     * 设置所有数据项为选择状态
     * @param selected
     * @param pickType
     * @param isAll
     */
    public abstract void setSelectedAll(boolean selected,PickType pickType,boolean isAll);

    /**
     * 长按事件监听
     */
    public interface OnLongClickListener {
        /**
         * 处理长按事件
         * @param position
         */
        void onLongItemClick(int position);
    }

    /**编辑模式标志*/
    private boolean isOnEditMode = false;
    /**长按监听*/
    private OnLongClickListener onLongClickListener;
}
