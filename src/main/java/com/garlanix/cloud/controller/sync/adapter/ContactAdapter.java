/*
 * Binds a grouped, sorted contact list to a RecyclerView, where rows of view type 1 are contacts
 * and every other row is a group header labelled from the row after it. Selection, grouping and
 * edit mode come from TextSortAdapter and its base. This class supplies the row layouts, per-row
 * binding, the lookup from a letter to its header position, and natural-order sorting. Taps either
 * toggle a contact's selection in edit mode or go to the ContactAdapterListener, which also
 * receives selection-count changes.
 */
package com.garlanix.cloud.controller.sync.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.ContactsInfo;

import java.util.Collections;
import java.util.List;

/**
 * Contact Adapter
 *
 */
public class ContactAdapter extends TextSortAdapter<ContactsInfo, ContactAdapter.ViewHolder> {


    /**
     * One holder class serves both row kinds, so fields whose ids are absent from the inflated
     * layout stay null; the contact path uses the checkbox, texts and layouts, the header path
     * only groupText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        private TextView text1, text2;
        private TextView groupText;

        private View itemLayout;
        private RelativeLayout text2Layout;

        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.myCheckBox);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            itemLayout = view.findViewById(R.id.itemLayout);
            groupText = (TextView) view.findViewById(R.id.timeTextView);
            text2Layout = (RelativeLayout) view.findViewById(R.id.text2_layout);
        }
    }

    /**
     * Returns the position of the header for the given letter, matched without regard to case. For
     * example, with data items of group "A" at 1 and group "B" at 3, "b" matches at 3 and gives 2.
     * If nothing matches, 0 is returned, and a null letter throws.
     */
    @Override
    public int findPositionByGroup(String firstLatter) {
        firstLatter = firstLatter.toUpperCase();
        List<Item<ContactsInfo>> list = getItemList();
        for (Item<ContactsInfo> data : list) {
            // first data item of the group; the group header sits right before it
            if ((data.type == 1)
                    && (data.data.getGroup() != null)
                    && (data.data.getGroup().toUpperCase().equals(firstLatter))) {
                return list.indexOf(data) - 1;
            }
        }
        return 0;
    }

    @Override
    public List<ContactsInfo> getGroupDatas(ContactsInfo data) {
        return null;
    }

    /**
     * Compares groups exactly, so unlike findPositionByGroup, "a" and "A" count as different
     * groups; a null group on data1 throws.
     */
    @Override
    protected boolean isSameGroup(ContactsInfo data1, ContactsInfo data2) {
        return data1.getGroup().equals(data2.getGroup());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {//表明是数据
            final ContactsInfo data = getData(position);
            if (data == null) {
                return;
            }
            holder.text1.setText(data.getTitle());
            // A missing content string hides the whole second-line layout rather than showing an
            // empty line.
            if (TextUtils.isEmpty(data.getContent())) {
                holder.text2Layout.setVisibility(View.GONE);
            } else {
                holder.text2Layout.setVisibility(View.VISIBLE);
                holder.text2.setText(data.getContent());
            }
            // The checkbox itself ignores taps, so every tap reaches itemLayout's listener, which
            // decides between toggling and an item click.
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(isDataSelected(data));
            holder.checkBox.setVisibility(isOnEditMode() ? View.VISIBLE : View.GONE);
            holder.checkBox.setTag(holder.checkBox.getId() + position, data.getTitle());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOnEditMode()) {
                        // Toggles by inverting the checkbox state, which this bind set from
                        // isDataSelected.
                        setSelected(data, position, !holder.checkBox.isChecked(), false);
                    } else if (contactAdapterListener != null) {
                        contactAdapterListener.onItemClick(position);
                    }
                }
            });
        } else {
            // A header row has no data of its own, so its label is the group of the item at the
            // next position; for example, the header at 4 shows the group of the contact at 5. If
            // that item is null, the recycled view keeps its earlier text.
            final ContactsInfo data = getData(position + 1);
            Log.i("ContactAdapter", " position  ContactsInfo  = " + data);
            if (data != null) {
                String group = data.getGroup();
                holder.groupText.setText(group == null ? "" : group);
            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // View type 1 gets the contact row layout and any other type the header layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_contact_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_header, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onSelectChanged(int selectedCount, boolean isSelectAll) {
        if (contactAdapterListener != null) {
            contactAdapterListener.onSelectedChanged(selectedCount, isSelectAll);
        }
    }

    /**
     * Sorts in place by ContactsInfo's natural ordering; null or empty lists are left untouched.
     */
    @Override
    public void sortDataList(List<ContactsInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list);
    }


    /**
     * Optional receiver for item clicks and selection changes; each use checks it for null first.
     */
    private ContactAdapterListener contactAdapterListener;

    public void setContactAdapterListener(ContactAdapterListener listener) {
        this.contactAdapterListener = listener;
    }


    public interface ContactAdapterListener {
        void onSelectedChanged(int selectedCount, boolean isSelectedAll);

        void onItemClick(int position);
    }
}
