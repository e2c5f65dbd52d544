/*
 * Multi-choice list adapter backed by an in-memory list plus two sets: entries that are selected
 * and entries that were explicitly deselected. setSelected moves a single entry between the sets,
 * and setSelectedAll rebuilds the selection in bulk. Each of these reports the selected count
 * through onSelectChanged and refreshes the affected rows. Replacing the data through setData
 * clears both sets.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class SimpleMultiChoiceAdapter<Data, VH extends RecyclerView.ViewHolder> extends MultiChoiceAdapter<Data, VH> {

    private List<Data> dataList = new ArrayList<>();
    private Collection<Data> selectedList = new HashSet<>();
    private Collection<Data> cancelList = new HashSet<>();

    public SimpleMultiChoiceAdapter() {
        super();
    }

    /**
     * The list is adopted by reference, not copied. A null argument clears the list currently
     * held, which after an earlier setData is the caller's own list. The count reported afterwards
     * is 0, because both sets have just been cleared.
     */
    public void setData(List<Data> data) {
        if (data != null) {
            dataList = data;
        } else {
            dataList.clear();
        }
        selectedList.clear();
        cancelList.clear();
        notifyDataSetChanged();
        onSelectChanged(selectedList.size(), false);

        Log.i("morn", "selectedList ------->" + selectedList.size());

    }

    /**
     * Appended entries start unselected. No selection count is reported, since the selected set is
     * unchanged.
     */
    public void addData(List<Data> data) {
        if (data != null) {
            dataList.addAll(data);
            notifyDataSetChanged();
        }
        Log.i("morn", "selectedList ------->" + selectedList.size());
    }

    /**
     * The lookup uses equals. A removed entry leaves the selected set but stays in the canceled
     * set, and the count is reported even when nothing was found.
     */
    public void removeData(Data data) {
        if (data != null) {
            int index = dataList.indexOf(data);
            if (index >= 0) {
                selectedList.remove(data);
                dataList.remove(index);
                notifyItemRemoved(index);
            }
        }
        onSelectChanged(selectedList.size(), false);
    }

    public void removeData(Collection<Data> datas) {
        if (datas != null && !datas.isEmpty()) {
            // Iterates over a copy, so passing getSelectedList() itself is allowed even though
            // each single removal also removes from the selected set.
            for (Data data : new ArrayList<>(datas)) {
                removeData(data);
            }
        }
    }

    public Collection<Data> getSelectedList() {
        return selectedList;
    }

    public Collection<Data> getCanceledList() {
        return cancelList;
    }

    /**
     * Selecting moves the entry from the canceled set into the selected set, and deselecting does
     * the reverse. After this call the entry is in exactly one of the two sets, and only this row
     * is redrawn.
     */
    public void setSelected(Data data, int position, boolean isSelected, boolean isAllBtClick) {
        Log.i("tracelog", "selectedList data "+data);
        if (isSelected) {
            if (!selectedList.contains(data)) {
                selectedList.add(data);
            }
            if (cancelList.contains(data)) {
                cancelList.remove(data);
            }

        } else {
            if(selectedList.contains(data)) {
                Log.i("tracelog", "selectedList.contains " + data);
                selectedList.remove(data);
            }
            if(!cancelList.contains(data)) {
                cancelList.add(data);
            }

        }
        Log.i("tracelog", "setSelected = " + isSelected + " selectedList.size() = " + selectedList.size());
        onSelectChanged(selectedList.size(), isAllBtClick);
        notifyItemChanged(position);

    }

    public Data getData(int position) {
        // Returns null only for an empty list; otherwise the position must be within the list's
        // range.
        return dataList != null && !dataList.isEmpty() ? dataList.get(position) : null;
    }

    /**
     * When isSelected is true, every entry is selected. Otherwise, editStatus 2 replaces the
     * selected set with the result of ListUtils.getNeedData over the canceled set and the data
     * list. editStatus 0 empties the set, and any other status leaves it unchanged. In every case
     * the count is reported and all rows are redrawn.
     */
    public void setSelectedAll(boolean isSelected, int editStatus, boolean isAllBtClick) {
        if (isSelected) {
            selectedList.clear();
            selectedList.addAll(dataList);
        } else {
            if (editStatus == 2) {
                selectedList.clear();
                selectedList.addAll(dataList);

                // This assigns a new collection, so a reference obtained earlier from
                // getSelectedList no longer follows the selection.
                selectedList = new ListUtils<Data>().getNeedData(cancelList, dataList);
            } else if (editStatus == 0) {
                selectedList.clear();
            }
        }
        Log.i("tracelog", " editStatus all = " + editStatus + " selectedList.size() = " + selectedList.size());
        onSelectChanged(selectedList.size(), isAllBtClick);
        notifyDataSetChanged();
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public boolean isDataSelected(Data data) {
        return selectedList.contains(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

}
