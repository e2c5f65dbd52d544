/*
 * Shows the titles of a menu resource as a vertical list of one-line rows with a divider
 * decoration between them. setMenu inflates the resource into a MenuBuilder kept in the menu
 * field, and the adapter built in initView reads both the row count and each row's title from that
 * menu. Until setMenu is first called the menu is null and the list has no rows.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlanix.cloud.R;

public class SimplePopListView extends RecyclerView {
    private Menu menu;
    private Context context;

    public SimplePopListView(Context context) {
        this(context, null);
    }

    public SimplePopListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePopListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setLayoutManager(onCreateLayoutManager());
        setAdapter(new Adapter<ViewHolder>() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // simple_list_item_1 is a platform layout whose TextView carries
                // android.R.id.text1, the id ViewHolder looks up.
                View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                String text = getData(position);
                holder.text1.setText(text);
            }

            @Override
            public int getItemCount() {
                // A null menu gives zero rows, so binding never reaches getData before setMenu.
                return menu != null ? menu.size() : 0;
            }
        });
        addItemDecoration(new SpacesItemDecoration(context, R.drawable.diliver));
    }

    /**
     * A second call clears the existing MenuBuilder and inflates into it, replacing earlier items
     * instead of appending to them.
     */
    public void setMenu(int menuId) {
        if (menu == null) {
            menu = new MenuBuilder(context);
        } else {
            menu.clear();
        }
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        menuInflater.inflate(menuId, menu);
    }


    /**
     * Called once from initView during construction; a subclass can override it to supply another
     * layout manager.
     */
    protected LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text1;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    private String getData(int position) {
        // Row position maps directly to menu item index, so position 0 shows the first item's
        // title.
        return menu != null ? (String) menu.getItem(position).getTitle() : null;
    }
}
