/*
 * Base RecyclerView adapter that takes its rows from a Cursor and keeps a set of selected row ids.
 * Every selection change reports the new count through onSelected; subclasses supply the view
 * holders and the edit-mode handling.
 */
package com.garlanix.cloud.ui.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;

public abstract class MultiChoiceCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Cursor mCursor;

    /**
     * Replaces the cursor reference and redraws all rows. Selected ids are kept across the swap.
     */
    public void swapCursor(Cursor cursor){
        mCursor = cursor;
        notifyDataSetChanged();
    }

    private Collection<Long> selectedIds = new HashSet<>();

    /**
     * Because the ids are held in a set, selecting the same id twice counts once. Unlike
     * setSelectedAll, this method does not refresh the views.
     */
    protected void setSelected(long id, boolean isSelected){
        if(isSelected){
            selectedIds.add(id);
        }else{
            selectedIds.remove(id);
        }
        onSelected(selectedIds.size());
    }

    protected boolean isSelected(long id){
        return selectedIds.contains(id);
    }

    public void setSelectedAll(boolean isSelected){
        if(isSelected){
            int count = getItemCount();
            for(int i=0; i<count; i++){
                // Ids, not positions, are stored, so positions that return the same id collapse
                // into one entry.
                selectedIds.add(getItemId(i));
            }
        }else{
            selectedIds.clear();
        }
        onSelected(selectedIds.size());
        notifyDataSetChanged();
    }
    /**
     * Returns the live set, so later selection changes show through it.
     */
    public Collection<Long> getSelectedIds(){
        return selectedIds;
    }

    public abstract void onSelected(int selectedSize);

    public abstract void onEditModeChanged(boolean isOnEditMode);

    public void removeDataByIds(Collection<Long> ids){

    }

    @Override
    public int getItemCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }
}
