/*
 * Base for grouped, sortable text lists on top of GroupMultiChoiceAdapter, leaving grouping,
 * sorting and the letter-to-header lookup to subclasses. It declares SectionIndexer but reports an
 * empty section array and maps every position and section to 0. Its one added behaviour is
 * removing a single item together with its selection.
 */
package com.garlanix.cloud.controller.sync.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.SectionIndexer;

import com.garlanix.cloud.controller.common.adapter.GroupMultiChoiceAdapter;
import com.garlanix.cloud.model.TextInfo;

import java.util.Collection;
import java.util.List;

public abstract class TextSortAdapter<Data extends TextInfo, VH extends RecyclerView.ViewHolder> extends GroupMultiChoiceAdapter<Data, VH> implements SectionIndexer {

    @Override
    protected abstract boolean isSameGroup(Data data1, Data data2);


    public abstract int findPositionByGroup(String firstWord);

    @Override
    public void addData(Collection<Data> list) {
        super.addData(list);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public abstract void sortDataList(List<Data> list);

    /**
     * Drops the item from the inherited selection, then finds its row by identity (==, not equals)
     * and removes only that row, so its group header stays even if the group becomes empty. The
     * new selection count is then reported with isSelectAll false; null input does nothing.
     */
    @Override
    public void removeData(Data data) {
        if (data != null) {
            selectedList.remove(data);
            int index = 0;
            while (true) {
                if (index >= list.size()) {
                    // If no row matches, index is set to -1 and no removal is announced.
                    index = -1;
                    break;
                }
                if (list.get(index).data == data) {
                    list.remove(index);
                    break;//无关组头
                }
                index++;
            }
            if (index >= 0) notifyItemRemoved(index);
            onSelectChanged(selectedList.size(), false);
        }
    }


    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public void setData(Collection<Data> data) {
        super.setData(data);
    }
}
