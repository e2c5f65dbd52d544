/*
 * Lists FileInfo entries as selectable rows, each showing its name, its change time, and a
 * contacts-or-SMS count parsed from the name. Selection state lives in SimpleMultiChoiceAdapter: a
 * tap flips a row through setSelected. Count changes arrive through the onSelectChanged override,
 * which forwards them to the ContactRestoreAdapterListener; long presses go to that same listener.
 * Each bind repaints the row to match its current selection.
 */
package com.garlanix.cloud.controller.sync.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.SimpleMultiChoiceAdapter;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.DateUtils;
import com.garlanix.cloud.utils.StringUtils;

public class TextRestoreAdapter extends SimpleMultiChoiceAdapter<FileInfo, TextRestoreAdapter.ViewHolder> {
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text1, text2, text3;

        private View itemLayout;

        public ViewHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            itemLayout = view.findViewById(R.id.itemLayout);
            text3 = (TextView) view.findViewById(R.id.text3);
        }
    }

    private boolean isClicked = false;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FileInfo data = getData(position);
        if (data == null) {
            return;
        }

        // An empty or null name is shown as the literal text "NULL".
        holder.text1.setText(TextUtils.isEmpty(data.getName()) ? "NULL" : data.getName());
        holder.text2.setText(DateUtils.formatDate(data.getChangeTime(), "yyyy-MM-dd HH:mm:ss"));
        // The count is the number inside the brackets of the file name, e.g. "backup(42)" gives
        // 42. A name without a bracketed integer leaves the count blank.
        Integer count = parseCount(data.getName());
        // ContactFile rows use the contacts count string and every other file type the SMS one,
        // with the count as its format argument.
        holder.text3.setText(count == null ? "" : holder.text3.getContext().getString(data.getFileType() == FileType.ContactFile ? R.string.count_contacts : R.string.count_sms, count));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current state from the adapter rather than from a view, then asks the
                // base to set the opposite.
                setSelected(data, position, !isDataSelected(data), false);
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contactAdapterListener != null) {
                    contactAdapterListener.onLongClick(data, position);
                }
                // Returning false leaves the long press unconsumed, so Android still delivers the
                // tap on release and the row's selection flips as well.
                return false;
            }
        });

        // Both branches set background and title colour because rows are recycled: a view bound
        // while selected must be reset when it next shows an unselected file.
        if (isDataSelected(data)) {
            holder.itemLayout.setBackgroundResource(R.color.grey_700);
            holder.text1.setTextColor(ContextCompat.getColor(holder.text1.getContext(), R.color.white));
        } else {
            holder.itemLayout.setBackgroundResource(R.color.white);
            holder.text1.setTextColor(ContextCompat.getColor(holder.text1.getContext(), R.color.black_text));
        }
    }

    /**
     * Yields null for an empty name, or whenever Integer.valueOf rejects the text that
     * getStrInBrackets returns, null included. Integer.valueOf throws NumberFormatException in
     * those cases, so a bracketed value too large for an int, such as 3000000000, also yields
     * null.
     */
    private static Integer parseCount(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return Integer.valueOf(StringUtils.getStrInBrackets(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_restore_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onSelectChanged(int selectedCount, boolean isSelectAll) {
        if (contactAdapterListener != null) {
            contactAdapterListener.onSelectedChanged(selectedCount, isSelectAll);
        }
    }

    /**
     * Optional receiver for selection changes and long presses; each use checks it for null.
     */
    private ContactRestoreAdapterListener contactAdapterListener;

    public void setContactRestoreAdapterListener(ContactRestoreAdapterListener contactAdapterListener) {
        this.contactAdapterListener = contactAdapterListener;
    }


    public interface ContactRestoreAdapterListener {
        void onSelectedChanged(int selectedCount, boolean isSelectedAll);

        void onLongClick(FileInfo data, int position);
    }


}
