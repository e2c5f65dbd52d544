/*
 * Horizontal bar that shows either a row of entries inflated from a menu resource or a single
 * full-width button, and animates itself in and out. setMenu fills a reused MenuBuilder, and
 * invalidateMenu inflates one clickable row view per item, tagged with that item. addButton
 * instead replaces every child with one Button. Both kinds of child send clicks to onClick, which
 * tells them apart by the tag. show and hide cancel a running non-fill animation before starting
 * their own.
 */
package com.garlanix.cloud.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;

@SuppressWarnings("ConstantConditions")
public class BottomView extends LinearLayoutCompat implements View.OnClickListener {
    private Context context;
    private Button button;
    /**
     * Kept across calls: addButton only overwrites it when given a non-null listener, so passing
     * null leaves the earlier listener in place.
     */
    private OnButtonClickListener onButtonClickListener;
    private int itemBackgroundColor;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Created once by setMenu, then cleared and refilled on later calls.
     */
    private Menu mMenu;

    /**
     * Only this constructor sets the orientation explicitly; the other two leave it to the XML
     * attributes or the layout's default.
     */
    public BottomView(Context context) {
        this(context, null);
        setOrientation(HORIZONTAL);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.translucent));
        // Alpha applies to the view and its children, so the whole bar, buttons included, is drawn
        // at 70% opacity over the translucent colour.
        setAlpha(0.7f);
    }

    /**
     * Stops the current view animation unless it has fill enabled; a fill-enabled animation is
     * left untouched, and no animation means nothing to do.
     */
    private void cancelAnimation() {
        Animation animation = getAnimation();
        if (animation == null || animation.isFillEnabled()) {
            return;
        }
        animation.cancel();

    }

    /**
     * Builds one row entry for a menu item: its title, with its icon drawn above the text. The
     * view also becomes the item's action view and carries the item as its tag, which is how
     * onClick routes the click to the menu listener.
     */
    private void invalidateMenu(MenuItem item) {
        View parent = mLayoutInflater.inflate(R.layout.item_bottom_menu, this, false);
        Drawable drawable = item.getIcon();

        TextView textView = (TextView) parent.findViewById(R.id.title_text_view);
        textView.setText(item.getTitle());
        textView.setTextColor(getResources().getColor(R.color.white));

        if (drawable != null) {
            int prententImageSize = (int) context.getResources().getDimension(R.dimen.bottom_view_image);
            // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
            // first; here the icon becomes a square of the bottom_view_image size.
            drawable.setBounds(0, 0, prententImageSize, prententImageSize);
            textView.setCompoundDrawables(null, drawable, null, null);
        }

        item.setActionView(parent);
        parent.setTag(item);
        parent.setOnClickListener(this);
        parent.setBackgroundResource(R.color.transparent);
        addView(parent);
    }

    /**
     * Switches the bar to button mode. It grows the bar to bottom_view_height when it already has
     * layout params, and removes every child, menu rows included. It then adds one full-width
     * button with huge side margins and small top and bottom margins, and plays the show
     * animation.
     */
    public void addButton(String text, int textColor, int backgroundResource, OnButtonClickListener listener) {
        button = new Button(context);
        int smallSize = (int) context.getResources().getDimension(R.dimen.global_padding_small);
        int margin = (int) context.getResources().getDimension(R.dimen.global_padding_huge);
        //改变父布局高度
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Layout params are null while the view has no parent, and the height is then left as it
        // is.
        if (params != null) {
            params.height = (int) getResources().getDimension(R.dimen.bottom_view_height);
            this.setLayoutParams(params);
        }
        //添加进View（按钮布局）
        LinearLayoutCompat.LayoutParams params1 = new LinearLayoutCompat.LayoutParams
                (LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params1.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
        params1.leftMargin = margin;
        params1.topMargin = smallSize;
        params1.rightMargin = margin;
        params1.bottomMargin = smallSize;
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundResource(backgroundResource);
        if (listener != null) {
            onButtonClickListener = listener;
        }
        // The button carries no tag, so onClick sends its clicks to onButtonClickListener.
        button.setOnClickListener(this);
        removeAllViews();
        addView(button, params1);

        show();
    }

    /**
     * The bar becomes GONE only when the hide animation ends, so it stays visible while it
     * animates out.
     */
    public void hide() {
        cancelAnimation();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Menu rows carry their MenuItem as tag and the button has none, so a null tag means the
        // button was clicked. The listeners' boolean results are not read.
        MenuItem item = (MenuItem) v.getTag();
        if (item != null) {
            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onMenuItemClick(item);
            }
        } else {
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Stores the colour and applies it to the bar itself, replacing the translucent background set
     * in the constructor.
     */
    public void setBackGroundColor(int color) {
        itemBackgroundColor = color;
        setBackgroundColor(itemBackgroundColor);
    }

    /**
     * Does nothing until addButton has created the button.
     */
    public void setButtonText(String text) {
        if (button != null) {
            button.setText(text);
        }
    }

    /**
     * Rebuilds the row from a menu resource. Children are removed first, so a button from
     * addButton disappears. The menu object is cleared before inflating, so items from an earlier
     * call do not pile up. For example, a resource with three items yields three row views in item
     * order.
     */
    public void setMenu(@MenuRes int menuRes) {
        Context context = getContext();
        removeAllViews();

        if (mMenu == null) {
            mMenu = new MenuBuilder(context);
        } else {
            mMenu.clear();
        }
        SupportMenuInflater inflater = new SupportMenuInflater(context);
        inflater.inflate(menuRes, mMenu);

        for (int index = 0, size = mMenu.size(); index < size; index++) {
            MenuItem item = mMenu.getItem(index);
            invalidateMenu(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void show() {
        // Visibility is set before the animation starts rather than when it ends, so the show
        // animation can be seen.
        setVisibility(VISIBLE);
        cancelAnimation();
        Animation animation = getAnimation();
        if (animation != null && !animation.isFillEnabled()) {
            animation.cancel();
        }
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(showAnimation);
    }

    public interface OnButtonClickListener {
        boolean onButtonClick(View view);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem menuItem);
    }
}
