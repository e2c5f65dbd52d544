/*
 * Keeps a flat row list that mixes header rows without data and item rows, so a RecyclerView can
 * show sorted data in groups, and tracks which items the user selected or explicitly deselected.
 * setData and addData first sort the input with the subclass's sortDataList. They then walk it and
 * insert a header wherever isSameGroup says two neighbours differ, so sortDataList must put the
 * members of a group next to each other. Selection lives in selectedList and canceledList, which
 * the selection methods update before reporting the new count through onSelectChanged and asking
 * the view to redraw.
 */
package com.garlanix.cloud.controller.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**名称:带分组的多选适配器抽象类
 */

public abstract class GroupMultiChoiceAdapter<Data,VH extends RecyclerView.ViewHolder> extends MultiChoiceAdapter<Data,VH>{

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 2;
    /**
     * One row of the list. Item rows carry data with type TYPE_ITEM, while header rows are added
     * with type TYPE_HEADER and no data, so getData returns null at a header position.
     */
    public static class Item<Data>{
        public Data data;
        public int type;
        public String groupId;
    }
    protected List<Item<Data>> list = new ArrayList<>();
    /**
     * Both sets are hash sets, so Data needs consistent equals and hashCode for contains and
     * remove to find an element.
     */
    protected Collection<Data> selectedList = new HashSet<>();
    protected Collection<Data> canceledList = new HashSet<>();
    /**
     * When true, addData(Collection) also selects every newly appended element, so rows loaded
     * later start out selected.
     */
    protected boolean isAllBtClick = false;

    protected List<Data> groupDatas = new ArrayList<Data>();

    /**
     * Appends a single item row without any group check, so no header is added even if the element
     * starts a new group.
     */
    @Override
    public void addData(Data data) {
        Item<Data> dataItem = new Item<>();
        dataItem.data = data;
        dataItem.type = TYPE_ITEM;
        list.add(dataItem);
        notifyDataSetChanged();
    }

    /**
     * Only the new batch is sorted, not the whole list. The first new element gets a header only
     * if the list is empty or the last row's data is in another group. Example: the last row is in
     * group A and the sorted input is A2, B1, B2; this appends A2, a header, B1, B2.
     */
    @Override
    public void addData(Collection<Data> dataList) {
        List<Data> dataList2 = new ArrayList<>();

        if(dataList != null){
            dataList2.addAll(dataList);
            sortDataList(dataList2);
            for(int i = 0; i < dataList2.size(); i ++){
                if(i == 0){
                    if(list.size() > 0){
                        if(!isSameGroup(dataList2.get(i),list.get(list.size() - 1).data)){
                            Item<Data> header = new Item<>();
                            header.type = TYPE_HEADER;
                            list.add(header);
                        }
                    }else{
                        Item<Data> header = new Item<>();
                        header.type = TYPE_HEADER;
                        list.add(header);
                    }
                }else{
                    if(!isSameGroup(dataList2.get(i),dataList2.get(i-1))){
                        Item<Data> header = new Item<>();
                        header.type = TYPE_HEADER;
                        list.add(header);
                    }
                }
                Item<Data> dataItem = new Item<>();
                dataItem.data = dataList2.get(i);
                dataItem.type = TYPE_ITEM;
                list.add(dataItem);
            }
            if (isAllBtClick) {
                selectedList.addAll(dataList2);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Collection<Data> getCanceledList() {
        return canceledList;
    }

    /**
     * The position counts header rows too, so a header yields null; an out-of-range position
     * throws from List.get.
     */
    @Override
    public Data getData(int position) {
        if(list == null || list.isEmpty())
            return null;
        return list.get(position).data;
    }

    /**
     * Builds a new list holding only the item data, in row order and without headers, so changing
     * it does not touch the adapter.
     */
    @Override
    public List<Data> getDataList() {
        List<Data> data = new ArrayList<>();
        if(!list.isEmpty()){
            for(Item<Data> item:list){
                if(item.type == TYPE_ITEM){
                    data.add(item.data);
                }
            }
        }

        return data;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the live row list, so a caller that changes it must also notify the adapter.
     */
    public List<Item<Data>> getItemList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end are reported as headers instead of throwing.
        if(position >= list.size()) {
            return TYPE_HEADER;
        }
        return list.get(position).type;
    }

    @Override
    public Collection<Data> getSelectedList() {
        return selectedList;
    }

    @Override
    public boolean isDataSelected(Data data) {
        return selectedList.contains(data);
    }

    protected abstract boolean isSameGroup(Data data1,Data data2);

    public boolean isGroupSelected(Data data){

        if(groupDatas.isEmpty())
            groupDatas = getGroupDatas(data);
        return false;
    }

    public abstract List<Data> getGroupDatas(Data data);

    @Override
    public abstract void onSelectChanged(int selectedSize, boolean isAll) ;

    /**
     * Finds the row by reference identity (==), not equals, so an equal but distinct object leaves
     * the rows unchanged while still being dropped from selectedList, which uses equals.
     * onSelectChanged runs whether or not a row was found.
     */
    @Override
    public void removeData(Data data) {
        if(data != null){
            selectedList.remove(data);
            int index;
            for (index = 0; index < list.size(); index++) {
                if (list.get(index).data == data) {
                	break;
                }
            }
            if (index < list.size()) {
                boolean removeChildIndex = false;
                // The item is alone in its group when the row before it is a header and the row
                // after it is a header or the end of the list. An item at index 0 has no header
                // before it, so only that row is removed.
                if (index > 0 && index == list.size() - 1) {
                    removeChildIndex = (list.get(index - 1).type == TYPE_HEADER);
                } else if (index > 0) {
                    removeChildIndex = (list.get(index - 1).type == TYPE_HEADER && list.get(index + 1).type == TYPE_HEADER);
                }
                // a header left without items is removed together with the item
                if (removeChildIndex) {
                    // Removing index first keeps index - 1 pointing at the header. Example: rows
                    // header, A1, header, B1; removing A1 at index 1 removes rows 1 and 0 and
                    // reports two rows removed starting at 0.
                    list.remove(index);
                    list.remove(index - 1);
                    notifyItemRangeRemoved(index - 1, 2);
                } else {
                    list.remove(index);
                    notifyItemRemoved(index);
                }
            }
            onSelectChanged(selectedList.size(),false);
        }
    }

    @Override
    public void removeData(Collection<Data> datas) {
        if(datas == null || datas.isEmpty())
            return;
        // Copies first so the loop still works when the caller passes the adapter's own
        // selectedList, which removeData changes as it goes.
        ArrayList<Data> dataList = new ArrayList<>(datas);
        for (Data data : dataList) {
            removeData(data);
        }
    }

    /**
     * Replaces all rows, and the first sorted element always gets a header. Example: sorted A1,
     * A2, B1 gives header, A1, A2, header, B1, which is five rows. The selection is cleared but
     * canceledList is kept.
     */
    @Override
    public void setData(Collection<Data> dataList) {
        List<Data> dataList2 = new ArrayList<>();
        if(dataList != null){
            list.clear();
            dataList2.addAll(dataList);
            sortDataList(dataList2);

            for(int i = 0; i < dataList2.size(); i ++){
                if(i == 0){
                    Item<Data> item = new Item<>();
                    item.type = TYPE_HEADER;
                    list.add(item);
                }else{
                    if(!isSameGroup(dataList2.get(i),dataList2.get(i - 1))){
                        Item<Data> header = new Item<>();
                        header.type = TYPE_HEADER;
                        list.add(header);
                    }
                }
                Item<Data> dataItem = new Item<>();
                dataItem.data = dataList2.get(i);
                dataItem.type = TYPE_ITEM;
                list.add(dataItem);
            }

        }else{
            list.clear();
        }
        selectedList.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the sorted data as plain items with no headers at all, clearing the
     * selection but keeping canceledList.
     */
    @Override
    public void setDataOnly(Collection<Data> dataList) {
        List<Data> dataList2 = new ArrayList<>();
        if(dataList != null){
            list.clear();
            dataList2.addAll(dataList);
            sortDataList(dataList2);

            for(int i = 0; i < dataList2.size(); i ++){
                Item<Data> dataItem = new Item<>();
                dataItem.data = dataList2.get(i);
                dataItem.type = TYPE_ITEM;
                list.add(dataItem);
            }

        }else{
            list.clear();
        }
        selectedList.clear();

        notifyDataSetChanged();
    }

    public abstract void sortDataList(List<Data> data2);

    /**
     * Applies a header checkbox to the whole group that getGroupDatas(data) returns. Checking adds
     * every member to selectedList; unchecking removes each member from selectedList and records
     * it in canceledList. A null group changes nothing, but listeners and the view are still
     * notified.
     */
    public void setHeaderSelected(Data data,boolean header,boolean isAll){
        groupDatas.clear();
        groupDatas = getGroupDatas(data);
        if(groupDatas != null){
            if(header){
                if(!selectedList.isEmpty()){
                    for(Data d :groupDatas){//去除表头已经被选项
                        if(!selectedList.contains(d))
                            selectedList.add(d);
                    }
                }else//如果选择列表为空表示所有的选中列表都没有
                    selectedList.addAll(groupDatas);
            }else{
                for(Data d:groupDatas){//去除表头已经被选项
                    if(selectedList.contains(d))
                        selectedList.remove(d);
                    if(!canceledList.contains(d))
                        canceledList.add(d);
                }
            }
        }
        onSelectChanged(selectedList.size(),isAll);
        notifyDataSetChanged();
    }

    /**
     * Moves data between the two sets, so after the call it is in exactly one of them; only the
     * row at position is redrawn.
     */
    @Override
    public void setSelected(Data data, int position, boolean selected,boolean isAll) {
        if (selected) {
            if (!selectedList.contains(data)) {
                selectedList.add(data);
            }
            if(canceledList.contains(data)){
                canceledList.remove(data);
            }
        } else {
            if (selectedList.contains(data)) {
                selectedList.remove(data);
            }
            if(!canceledList.contains(data)){
                canceledList.add(data);
            }

        }
        Log.i("devtag","selectedList.size() = " + selectedList.size());
        onSelectChanged(selectedList.size(),isAll);
        notifyItemChanged(position);
    }

    @Override
    public void setSelectedAll(boolean selected, PickType pickType,boolean isAll) {
        // Selecting all adds every item row except those in canceledList, which are taken out of
        // the selection. Example: items A, B, C with B cancelled leave A and C selected.
        if(selected){
            for(Item<Data> item:list){
                if(item.type == TYPE_ITEM){
                    if(canceledList.contains(item.data)){
                        selectedList.remove(item.data);
                    }else{
                        if(!selectedList.contains(item.data))
                            selectedList.add(item.data);
                    }
                }
            }

        }else{
            // In ALL_MODE, selectedList is reassigned to whatever ListUtils.getNeedData returns
            // for canceledList and the current item data. Any PickType other than ALL_MODE or
            // NORMAL leaves the selection as it is.
            if (pickType == PickType.ALL_MODE) {
                selectedList.clear();
                for(Item<Data> item:list){
                    if(item.type == TYPE_ITEM){
                        if(!selectedList.contains(item.data)){
                            selectedList.add(item.data);
                        }
                    }
                }
                ListUtils<Data> listUtils = new ListUtils<>();
                selectedList = listUtils.getNeedData(canceledList,getDataList());
            }else if(pickType == PickType.NORMAL){
                selectedList.clear();
            }
        }
        onSelectChanged(selectedList.size(),isAll);

        notifyDataSetChanged();

    }
}
