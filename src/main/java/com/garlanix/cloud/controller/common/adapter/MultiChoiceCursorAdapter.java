/*
 * Drives a RecyclerView from an Android Cursor and tracks selected rows by item id rather than by
 * position, reporting each change in the selected count through onSelected. The row count comes
 * from the cursor last passed to swapCursor.
 */
package com.garlanix.cloud.controller.common.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;

public abstract class MultiChoiceCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** 存储所有选择项Item的id */
    private Collection<Long> selectedIds = new HashSet<>();

    public void removeDataByIds(Collection<Long> hiddenIds) {

    }

    public Collection<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * 判断数据项是不是已经被选择
     */
    protected boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * 编辑模式改变时调用
     */
    public abstract void onEditModeChanged(boolean isOnEditMode);

    /**
     * 已选择项数量改变时调用
     */
    public abstract void onSelected(int selectedSize);

    /**
     * 将项Item的id加入或移出已选择编号集
     */
    protected void setSelected(long id, boolean selected) {
        if (selected) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
        onSelected(selectedIds.size());
    }
    
    /**
     * 设置选择所有项 
     */
    public void setSelectedAll(boolean selected) {
        if (selected) {//如果需要选择所有
            // Adds getItemId for every position, so a subclass must override getItemId to give
            // distinct ids; the default returns RecyclerView.NO_ID for every row, which collapses
            // to one entry.
            final int count = getItemCount();
            for (int i = 0; i < count; i++) {
                selectedIds.add(getItemId(i));
            }
        } else {
            selectedIds.clear();
        }
        
        onSelected(selectedIds.size());
        notifyDataSetChanged();//界面处理改变
    }
    /**Cursor游标**/
    protected Cursor mCursor;
    /**
     * 替换为新的Cursor，并更新所有视图。
     * 
     * @param newCursor 新的Cursor，可为空
     */
    public void swapCursor(Cursor newCursor) {
        // Selected ids survive a cursor change and match rows with the same ids in the new cursor.
        // The replaced cursor is not closed here.
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null cursor means zero rows.
        return (mCursor != null) ? mCursor.getCount() : 0;
    }
}
