/*
 * Holds a flat list of data rows for a RecyclerView, plus two hash sets. One set holds the
 * selected elements and the other the elements the user deselected, so a later select-all can
 * leave those out. Each mutator updates the sets alongside the list and reports the selected count
 * through the subclass's onSelectChanged.
 */
package com.garlanix.cloud.controller.common.adapter;

import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 名称:简单数据类型多选适配器
 */

public abstract class SimpleMultiChoiceAdapter<Data,VH extends RecyclerView.ViewHolder> extends MultiChoiceAdapter<Data,VH>{



    protected List<Data> dataList = new ArrayList<>();
    protected Collection<Data> selectedList = new HashSet<>();
    protected Collection<Data> cancelList = new HashSet<>();

    protected boolean isAllBtClick = false;


    /**
     * Skips an element already in the list, compared by equals, and notifies only when something
     * was added.
     */
    @Override
    public void addData(Data data) {
        if(dataList !=null && !dataList.contains(data)){
            dataList.add(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the single-element version, this does not check for duplicates. When isAllBtClick is
     * true, the new elements are selected as well.
     */
    @Override
    public void addData(Collection<Data> data) {
        if(data != null){
            dataList.addAll(data);
            if (isAllBtClick) {
                selectedList.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Collection<Data> getCanceledList() {
        return cancelList;
    }

    /**
     * An out-of-range position throws from List.get.
     */
    @Override
    public Data getData(int position) {
        if(dataList == null || dataList.isEmpty()){
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter's notifications.
     */
    @Override
    public Collection<Data> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public Collection<Data> getSelectedList() {
        return selectedList;
    }

    @Override
    public boolean isDataSelected(Data data) {
        return selectedList.contains(data);
    }

    /**
     * indexOf compares by equals and finds the first match, and only that position is reported as
     * removed. onSelectChanged runs even when data is null or not in the list.
     */
    @Override
    public void removeData(Data data) {
        if (data != null) {
            final int size = dataList.indexOf(data);
            if (size >= 0) {
                selectedList.remove(data);
                dataList.remove(size);
                notifyItemRemoved(size);
            }
        }
        onSelectChanged(selectedList.size(),false);
    }

    @Override
    public void removeData(Collection<Data> dataList) {
        if (dataList == null || dataList.isEmpty())
            return;
        // Copies first so the loop still works when the caller passes the adapter's own
        // selectedList or dataList.
        ArrayList<Data> temp = new ArrayList<>(dataList);
        for (Data data : temp) {
            removeData(data);
        }
    }

    @Override
    public void setData(Collection<Data> data) {
        if(data != null){
            dataList.clear();
            dataList.addAll(data);
        }else{
            dataList.clear();
        }
        selectedList.clear();
        cancelList.clear();
        notifyDataSetChanged();
    }

    /**
     * Same as setData but without notifying, so the caller must refresh the view itself.
     */
    @Override
    public void setDataOnly(Collection<Data> data) {
        if(data != null){
            dataList.clear();
            dataList.addAll(data);
        }else{
            dataList.clear();
        }
        selectedList.clear();
        cancelList.clear();
    }

    /**
     * Moves data between selectedList and cancelList, so after the call it is in exactly one of
     * them; only the row at position is redrawn.
     */
    @Override
    public void setSelected(Data data, int position, boolean selected,boolean isAll) {

        if (selected) {
            if (!selectedList.contains(data)) {
                selectedList.add(data);
            }
            if(cancelList.contains(data)){
                cancelList.remove(data);
            }
        } else {
            if (selectedList.contains(data)) {
                selectedList.remove(data);
            }
            if(!cancelList.contains(data)){
                cancelList.add(data);
            }
        }
        onSelectChanged(selectedList.size(),isAll);
        notifyItemChanged(position);
    }

    @Override
    public void setSelectedAll(boolean selected,PickType pickType,boolean isAll) {
        if(selected){
            // Clearing first means only current rows can end up selected. Example: dataList A, B,
            // C with cancelList holding C gives selection A and B.
            selectedList.clear();
            for(Data d:dataList){
                if(cancelList.contains(d)){
                    selectedList.remove(d);
                }else{
                    if(!selectedList.contains(d))
                        selectedList.add(d);
                }
            }

        }else{
            // In ALL_MODE, selectedList is reassigned to what ListUtils.getNeedData returns for
            // cancelList and dataList. Any PickType other than ALL_MODE or NORMAL leaves the
            // selection unchanged.
            if (pickType == PickType.ALL_MODE) {
                selectedList.clear();
                selectedList.addAll(dataList);
                ListUtils<Data> listUtils = new ListUtils<>();
                selectedList = listUtils.getNeedData(cancelList,dataList);
            }else if(pickType == PickType.NORMAL){
                selectedList.clear();
            }
        }
        onSelectChanged(selectedList.size(),isAll);

        notifyDataSetChanged();

    }
}
