/*
 * Declares the data and selection operations that the RecyclerView adapters here implement, as
 * GroupMultiChoiceAdapter does, plus two shared pieces of state: an edit-mode flag and a
 * long-click listener. Both are only stored and returned here. Subclasses decide what edit mode
 * changes; DownloadFileAdapter, for example, shows checkboxes and routes taps to selection.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

public abstract class MultiChoiceAdapter<Data, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Implementations call this after the selection changes, with isAllBtClick telling select-all
     * actions from single taps.
     */
    public abstract void onSelectChanged(int selectedCount, boolean isAllBtClick);

    public abstract void setData(List<Data> dataList);

    public abstract void addData(List<Data> dataList);

    public abstract void removeData(Data data);

    public abstract void removeData(Collection<Data> list);

    public abstract Data getData(int position);

    public abstract Collection<Data> getSelectedList();

    public abstract Collection<Data> getCanceledList();

    public abstract void setSelected(Data data, int position, boolean selected, boolean isAllBtClick);

    public abstract void setSelectedAll(boolean selected, int canceledPosition, boolean clickOnAll);

    public abstract List<Data> getDataList();

    public abstract boolean isDataSelected(Data data);

    private boolean isOnEditMode = false;

    /**
     * Changing the flag does not redraw anything, so callers must notify the adapter for bound
     * rows to pick it up.
     */
    public void setIsOnEditMode(boolean isOnEditMode) {
        this.isOnEditMode = isOnEditMode;
    }

    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    public interface OnLongClickListener {
        void onLongItemClick(int position);
    }

    private OnLongClickListener onLongClickListener;

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }
}
