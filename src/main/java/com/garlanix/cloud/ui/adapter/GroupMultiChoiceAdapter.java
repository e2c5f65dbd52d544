/*
 * Turns a list of data into a flat RecyclerView list of header rows and item rows. sortDataList
 * first orders the data in place, then a header goes before the first entry and before each entry
 * for which isSameGroup with the previous entry is false. Selection is kept in two hash sets:
 * selectedList holds chosen data and canceledList holds data unselected one by one. setSelected
 * and setSelectedAll both report the selected count through onSelectChanged. Positions index the
 * flat list, so header rows give null data, and removal drops any header left with no items.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class GroupMultiChoiceAdapter<Data, VH extends RecyclerView.ViewHolder> extends MultiChoiceAdapter<Data, VH> {
    /**
     * View-type codes returned by getItemViewType, from which subclasses pick row layouts.
     */
    public final static int TYPE_HEADER = 2;
    public final static int TYPE_ITEM = 1;

    /**
     * Called on each adjacent pair after sorting, so only consecutive runs form one group.
     */
    protected abstract boolean isSameGroup(Data data, Data lastData);

    /**
     * One row of the flat list; header rows leave data null.
     */
    public static class Item<Data> {
        public int type;
        public Data data;
    }

    private List<Item<Data>> list = new ArrayList<Item<Data>>();

    /**
     * Hash sets, so contains and remove rely on Data's equals and hashCode.
     */
    private Collection<Data> selectedList = new HashSet<Data>();
    /**
     * setSelected(true) takes an entry back out of this set, and setData does not clear it.
     */
    private Collection<Data> canceledList = new HashSet<Data>();

    /**
     * Must sort in place, because setData and addData read dataList after this call.
     */
    public abstract void sortDataList(List<Data> dataList);

    @Override
    public void setData(List<Data> dataList) {
        if (dataList != null) {
            list.clear();

            sortDataList(dataList);

            // For example, sorted [a1, a2, b1] with a and b in different groups gives header, a1,
            // a2, header, b1.
            for (int i = 0; i < dataList.size(); i++) {
                if (i == 0) {
                    Item<Data> item = new Item<Data>();
                    item.type = TYPE_HEADER;
                    list.add(item);
                } else {
                    Data data = dataList.get(i);
                    Data lastData = dataList.get(i - 1);
                    if (!isSameGroup(data, lastData)) {
                        Item<Data> item = new Item<Data>();
                        item.type = TYPE_HEADER;
                        list.add(item);
                    }
                }

                Item<Data> item = new Item<Data>();
                item.data = dataList.get(i);
                item.type = TYPE_ITEM;
                list.add(item);
            }
        } else {
            list.clear();
        }

        // A new data set drops the selection, and the view is notified only after the rows are
        // rebuilt.
        selectedList.clear();

        notifyDataSetChanged();
    }

    @Override
    public void addData(List<Data> dataList) {
        if (dataList != null) {
            // Only the new batch is sorted; it is appended after the existing rows, not merged
            // into them.
            sortDataList(dataList);

            for (int i = 0; i < dataList.size(); i++) {
                if (i == 0) {
                    // The first new entry is compared with the last row's data. For example, a
                    // list ending in b1 plus the batch [b2, c1] adds b2 without a header, then a
                    // header and c1.
                    if (list.size() > 0) {
                        Data data = dataList.get(i);
                        Data lastData = list.get(list.size() - 1).data;
                        if (!isSameGroup(data, lastData)) {
                            Item<Data> item = new Item<Data>();
                            item.type = TYPE_HEADER;
                            list.add(item);
                        }
                    } else {
                        Item<Data> item = new Item<Data>();
                        item.type = TYPE_HEADER;
                        list.add(item);
                    }

                } else {
                    Data data = dataList.get(i);
                    Data lastData = dataList.get(i - 1);
                    if (!isSameGroup(data, lastData)) {
                        Item<Data> item = new Item<Data>();
                        item.type = TYPE_HEADER;
                        list.add(item);
                    }
                }

                Item<Data> item = new Item<Data>();
                item.data = dataList.get(i);
                item.type = TYPE_ITEM;
                list.add(item);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void removeData(Data data) {
        if (data != null) {
            selectedList.remove(data);

            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                // Matched by reference, not by equals.
                if (list.get(i).data == data) {
                    position = i;
                    break;
                }
            }

            // The header before the row goes too when the row was its group's only item, that is,
            // when the row is last or the next row is another header.
            boolean isDeleteHeader = false;
            if (position == (list.size() - 1)) {
                if (list.get(position - 1).type == TYPE_HEADER) {
                    isDeleteHeader = true;
                }
            } else {
                if (list.get(position - 1).type == TYPE_HEADER && list.get(position + 1).type == TYPE_HEADER) {
                    isDeleteHeader = true;
                }
            }

            if (isDeleteHeader) {
                list.remove(position);
                // The item is removed first so position - 1 still points at its header, and both
                // rows are then reported as one two-row range.
                list.remove(position - 1);
                notifyItemRangeRemoved(position - 1, 2);
            } else {
                list.remove(position);
                notifyItemRemoved(position);
            }


            onSelectChanged(selectedList.size(), false);
        }
    }

    @Override
    public void removeData(Collection<Data> list) {
        if (list != null && !list.isEmpty()) {
            // Copied first so that callers can pass the set from getSelectedList, which
            // removeData(Data) changes during the loop.
            List<Data> arrayList = new ArrayList<Data>(list);
            for (Data data : arrayList) {
                removeData(data);
            }
        }
    }

    @Override
    public Collection<Data> getSelectedList() {
        // Returns the live set, not a copy.
        return selectedList;
    }

    @Override
    public Collection<Data> getCanceledList() {
        return canceledList;
    }

    @Override
    public void setSelected(Data data, int position, boolean selected, boolean isAllBtClick) {
        // Each call moves data between the two sets, so no entry is ever in both.
        if (selected) {
            if (!selectedList.contains(data)) {
                selectedList.add(data);
            }
            if (canceledList.contains(data)) {
                canceledList.remove(data);
            }
        } else {
            if (selectedList.contains(data)) {
                selectedList.remove(data);
            }
            if (!canceledList.contains(data)) {
                canceledList.add(data);
            }
        }

        Log.i("GroupMultiChoice", "selectedList.size() = "+selectedList.size());
        onSelectChanged(selectedList.size(), isAllBtClick);
        // Only the given row is rebound, so position must be the row's flat index.
        notifyItemChanged(position);
    }

    @Override
    public Data getData(int position) {
        Data data = null;

        // Header rows give null, as does an empty list.
        if (list != null && !list.isEmpty()) {
            Item<Data> dataItem = list.get(position);
            data = dataItem.data;
        }

        return data;
    }

    @Override
    public void setSelectedAll(boolean selected, int canceledPosition, boolean clickOnAll) {
        // selected true adds every item row. With selected false, canceledPosition 0 clears the
        // selection, and 2 refills it from all items and then replaces it with what
        // ListUtils.getNeedData returns for canceledList and getDataList. Any other value leaves
        // the selection unchanged, though the count is still reported and every row redrawn. After
        // case 2, sets taken earlier from getSelectedList no longer track the selection.
        if (selected) {
            for (Item<Data> item : list) {
                if ((item.type == TYPE_ITEM) && !selectedList.contains(item.data)) {
                    selectedList.add(item.data);
                }
            }
        } else {
            if (canceledPosition == 2) {
                selectedList.clear();
                for (Item<Data> item : list) {
                    if ((item.type == TYPE_ITEM) && !selectedList.contains(item.data)) {
                        selectedList.add(item.data);
                    }
                }
                ListUtils<Data> listUtil = new ListUtils<Data>();
                selectedList = listUtil.getNeedData(canceledList, getDataList());
            } else if (canceledPosition == 0) {
                selectedList.clear();
            }
        }
        onSelectChanged(selectedList.size(), clickOnAll);
        notifyDataSetChanged();
    }

    @Override
    public List<Data> getDataList() {
        // Builds a fresh list of item data in row order, skipping headers.
        List<Data> dataList = new ArrayList<Data>();

        if (!list.isEmpty()) {
            for (Item<Data> item : list) {
                if (item.type == TYPE_ITEM) {
                    dataList.add(item.data);
                }
            }
        }

        return dataList;
    }

    @Override
    public boolean isDataSelected(Data data) {
        return selectedList.contains(data);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        // Positions past the end are reported as headers instead of throwing.
        if (position >= list.size()) {
            type = TYPE_HEADER;
        } else {
            Item<Data> item = list.get(position);
            type = item.type;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
