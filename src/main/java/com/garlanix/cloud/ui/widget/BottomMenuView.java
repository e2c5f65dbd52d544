/*
 * Shows a menu resource as a horizontal row of icon-and-title buttons along the bottom of the
 * screen, with show and hide animations. setMenu inflates the menu into a MenuBuilder and builds
 * one child view per item in menu order. Each item and its view point at each other through the
 * item's action view and the view's tag. Clicks read the item back from the tag and pass it to the
 * registered listener. changeMenuButtonColor walks the children and switches each known button
 * between its pressed and white icon depending on the selected count.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.MenuRes;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.R;

public final class BottomMenuView extends LinearLayoutCompat implements View.OnClickListener {

    public BottomMenuView(Context context) {
        this(context, null);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When inflated from XML, the constructor reads the menu, the initial visibility and the
     * background colour; without attributes only the settings after the attribute block apply.
     */
    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.transparent);
        mLayoutInflater = LayoutInflater.from(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomMenuView);
            // -1 marks a missing bmv_menu attribute, in which case no buttons exist until setMenu
            // is called.
            int menuResId = typedArray.getResourceId(R.styleable.BottomMenuView_bmv_menu, -1);
            if (menuResId != -1) {
                setMenu(menuResId);
            }
            // The bar starts INVISIBLE, still taking layout space, unless bmv_visivle is true.
            boolean visibles=typedArray.getBoolean(R.styleable.BottomMenuView_bmv_visivle,false);
            if(visibles)
            {
            	setVisibility(View.VISIBLE);           	
            }else
            {
            	setVisibility(View.INVISIBLE);
            }
            // The background colour falls back to mBackgroundColor when the attribute is absent.
            int backgroundColor = typedArray.getColor(R.styleable.BottomMenuView_bmv_background_color, mBackgroundColor);
            setBackgroundColor(backgroundColor);
            // recycle returns the TypedArray to the system; it must not be read after this.
            typedArray.recycle();
        }
        // The whole bar, buttons included, is drawn at 70% opacity.
        setAlpha(0.7f);
        setOrientation(LinearLayoutCompat.HORIZONTAL);
        int padding = (int) context.getResources().getDimension(R.dimen.select_all_height);
    }

    public void setMenu(@MenuRes int menuRes) {
        Context context = getContext();
        // On the first call any child views are cleared. Later calls clear both the menu and the
        // views inflated earlier.
        if (mMenu == null) {
            mMenu = new MenuBuilder(context);
            removeAllViews();
        } else {
            mMenu.clear();
            removeAllViews();
        }
        // menu
        SupportMenuInflater inflater = new SupportMenuInflater(context);
        // Items land in mMenu in resource order, and the loop below appends one child per item in
        // that same order. changeMenuButtonColor relies on this when it pairs child i with menu
        // item i.
        inflater.inflate(menuRes, mMenu);
        // menu item view
        int size = mMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = mMenu.getItem(i);
            invalidateMenu(item);
        }
    }
    
    /**
     * nItemCount is the number of selected entries. Above 0, every known button gets its pressed
     * icon and a primary-coloured title; at 0, it gets its white icon and a secondary title. The
     * bar is then made visible. Before setMenu has run, the call does nothing.
     */
    public void changeMenuButtonColor(int nItemCount)
    {
    	Context context = getContext();
    	if (mMenu != null) {
            int size = mMenu.size();
            for (int i = 0; i < size; i++) {
                // The item comes from the child's tag, and its action view is that same child,
                // both linked in invalidateMenu.
                MenuItem item = (MenuItem)getChildAt(i).getTag();
                
                View view = item.getActionView();
                doChange(item, view, context, nItemCount);
            }
            setVisibility(View.VISIBLE);
    	}
    }
    
    private void doChange(MenuItem item, View view, Context context, int nItemCount) {
    	
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        // Example: with 3 entries selected, the share item gets ic_share_press_24dp; after
        // everything is deselected, nItemCount is 0 and it reverts to ic_share_white_24dp. Items
        // with other IDs keep their icon and only change title colour.
        if (nItemCount > 0) {
        	if (item.getItemId() == R.id.share) {
                item.setIcon(R.drawable.ic_share_press_24dp);
            } else if (item.getItemId() == R.id.delete) {
            	item.setIcon(R.drawable.ic_delete_press_24dp);
            } else if (item.getItemId() == R.id.upload) {
            	item.setIcon(R.drawable.ic_cloud_upload_press_24dp);
            } else if (item.getItemId() == R.id.download) {
            	item.setIcon(R.drawable.ic_cloud_download_press_24dp);
            }
            else if (item.getItemId() == R.id.record2phone)
            {
            	item.setIcon(R.drawable.ic_record2phone_press_24dp);
            }
            else if (item.getItemId() == R.id.encrypt)
            {
            	item.setIcon(R.drawable.ic_cloud_encrypt_press_24dp);
            }
            else if (item.getItemId() == R.id.decrypt)
            {
            	item.setIcon(R.drawable.ic_cloud_decrypt_press_24dp);
            }
        	
        	titleTextView.setTextColor(context.getResources().getColor(R.color.primary));
        }
        else
        {
        	if (item.getItemId() == R.id.share) {
                item.setIcon(R.drawable.ic_share_white_24dp);
            } else if (item.getItemId() == R.id.delete) {
            	item.setIcon(R.drawable.ic_delete_white_24dp);
            } else if (item.getItemId() == R.id.upload) {
            	item.setIcon(R.drawable.ic_cloud_upload_white_24dp);
            } else if (item.getItemId() == R.id.download) {
            	item.setIcon(R.drawable.ic_cloud_download_white_24dp);
            }
            else if (item.getItemId() == R.id.record2phone)
            {
            	item.setIcon(R.drawable.ic_record2phone_white_24dp);
            }
            else if (item.getItemId() == R.id.encrypt)
            {
            	item.setIcon(R.drawable.ic_cloud_encrypt_white_24dp);
            }
            else if (item.getItemId() == R.id.decrypt)
            {
            	item.setIcon(R.drawable.ic_cloud_decrypt_white_24dp);
            }
        	
        	titleTextView.setTextColor(context.getResources().getColor(R.color.black_text_secondary));
        }
        // The icon is first set on the MenuItem and then copied into the view, because the
        // button's ImageView has no link to the item.
        iconImageView.setImageDrawable(item.getIcon());
        titleTextView.setText(item.getTitle());
    }

    private void invalidateMenu(MenuItem item) {
        // Inflated with attachToRoot false so that addView below attaches it exactly once, with
        // this bar as parent.
        View view = mLayoutInflater.inflate(R.layout.item_bottom_menu, this, false);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        iconImageView.setImageDrawable(item.getIcon());
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(item.getTitle());
        // The two-way link lets onClick recover the item from the view and lets
        // changeMenuButtonColor reach the view from the item.
        item.setActionView(view);
        view.setTag(item);
        view.setOnClickListener(this);
        view.setBackgroundResource(R.color.transparent);
        addView(view);
    }

    public void show() {
        // A running animation is cancelled unless it has fill enabled. The bar is made visible
        // immediately so the slide-in can be seen, and again when the animation ends.
        cancelAnimation();
        Animation animation = getAnimation();
        if (animation != null && !animation.isFillEnabled()) {
            animation.cancel();
        }
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_show);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        cancelAnimation();
        // Unlike show, the bar stays visible while the hide animation runs and becomes GONE only
        // when it ends, after which it takes no layout space.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void cancelAnimation() {
        Animation animation = getAnimation();
        // Animations with fill enabled are left running.
        if (animation != null && !animation.isFillEnabled()) {
            animation.cancel();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // The listener's boolean result is not used; without a listener the click is dropped.
        MenuItem menuItem = (MenuItem) view.getTag();
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(menuItem);
        }
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;
    private LayoutInflater mLayoutInflater;
    @ColorInt
    private int mBackgroundColor;
    private Menu mMenu;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

}
