/*
 * Builds a bar of controller buttons from an Android menu resource and reports taps on them to a
 * listener. setMenu inflates the resource into a MenuBuilder kept across calls. For each item it
 * inflates one row layout showing the item's icon and title, then appends that row to this layout.
 * Each row's icon view carries its MenuItem as a tag and sends clicks to onClick, which passes the
 * item and the tapped view to the registered OnMenuItemClickListener. show and hide change
 * visibility after cancelling a running animation.
 */
package tv.danmaku.ijk.media.player.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;

public class BottomView extends LinearLayoutCompat implements View.OnClickListener {

    private Menu mMenu;
    private int itemBackgroundColor = 0;
    private LayoutInflater mLayoutInflater;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private Context context;

    public BottomView(Context context) {
        this(context, null);
        // Only this one-argument constructor forces horizontal orientation; views inflated from
        // XML keep the orientation their attributes give.
        setOrientation(HORIZONTAL);
    }

    public BottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The default color of 0 is fully transparent ARGB, so the bar has no visible background
        // until setBackGroundColor is called.
        setBackgroundColor(itemBackgroundColor);
    }

    public void setMenu(@MenuRes int menuRes) {
        Context context = getContext();
        // Old rows are removed and the existing menu is cleared, so a second call replaces the
        // current items instead of adding to them.
        removeAllViews();
        if (mMenu != null) {
            mMenu.clear();
        } else {
            mMenu = new MenuBuilder(context);
        }
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        menuInflater.inflate(menuRes, mMenu);
        int size = mMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = mMenu.getItem(i);
            // Item order in the resource becomes the order of the child rows.
            invalidateMenu(item, i);
        }
        // Loading a new menu always makes the bar visible.
        show();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenuItemIcon(MenuItem item, Drawable icon) {

    }

    private void invalidateMenu(MenuItem item, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.video_controller_item, this, false);
        Drawable icon = item.getIcon();
        // Only this icon view gets the tag and click listener, so taps elsewhere on the row are
        // not reported.
        ImageView textView1 = (ImageView) itemView.findViewById(R.id.controller_item_text);
        ((TextView) itemView.findViewById(R.id.controller_item_title)).setText(item.getTitle());
        if (null != icon) {
            textView1.setBackgroundDrawable(icon);
        }
        item.setActionView(textView1);
        textView1.setTag(item);
        textView1.setOnClickListener(this);
        itemView.setBackgroundResource(android.R.color.transparent);
        addView(itemView);
    }

    public void setBackGroundColor(int color) {
        this.itemBackgroundColor = color;
        setBackgroundColor(itemBackgroundColor);
    }

    public void show() {
        cancelAnimation();
        setVisibility(VISIBLE);
    }

    public void hide() {
        cancelAnimation();
        setVisibility(GONE);
    }

    private void cancelAnimation() {
        Animation animation = getAnimation();
        if (null != animation) {
            // Animations with fill enabled are left running; any other animation is cancelled
            // before visibility changes.
            if (!animation.isFillEnabled()) {
                animation.cancel();
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag set in invalidateMenu identifies the tapped item; the listener's boolean result
        // is ignored.
        final MenuItem item = (MenuItem) v.getTag();
        if (item != null && mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(item, v);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Receives the tapped MenuItem together with the icon view that was clicked.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item, View v);
    }
}
