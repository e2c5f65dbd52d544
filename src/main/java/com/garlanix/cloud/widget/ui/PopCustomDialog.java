/*
 * A dialog pinned to the bottom of its window, showing one row per item of a menu resource inside
 * a RelativeLayout four fifths of the screen wide. The constructors that take a menu id call
 * initView, which builds the layout, sets it as content, adds the rows through setMenu and
 * invalidateMenu, then sets window gravity and alpha. showDialog and hideDialog wrap show() and
 * dismiss() with animations loaded from R.anim, cancelling any earlier animation first. A row
 * click reaches onClick, which hands the row view to the listener set by
 * setOnMenuItemClickListener.
 */
package com.garlanix.cloud.widget.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.utils.ViewUtils;

/**
 * Bottom-anchored dialog whose rows are built from a menu resource; a click hands the row, whose
 * id is its menu item's, to OnMenuItemClickListener.
 */
public class PopCustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Root content view; the rows are its children, placed by RelativeLayout rules.
     */
    private RelativeLayout layout;

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds the MenuItems backing the rows; each item keeps its row as action view and each row
     * keeps its item as tag.
     */
    private Menu mMenu;

    /**
     * This constructor skips initView, so layout stays null: showDialog then shows no content, and
     * setMenu builds no rows.
     */
    public PopCustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PopCustomDialog(Context context, int theme, int menuId) {
        super(context, theme);
        this.context = context;
        initView(menuId);
    }

    protected PopCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int menuId) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView(menuId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void showDialog() {
        // Stops an unfinished earlier show or hide animation before the new one starts.
        cancelAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            layout.startAnimation(animation);
        }
        show();
    }


    public void hideDialog() {
        cancelAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_menu_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // dismiss runs right after the animation is started, without waiting for onAnimationEnd;
        // the GONE set there is undone by the next showDialog, which sets the layout visible
        // again.
        layout.startAnimation(animation);
        dismiss();
    }

    private void cancelAnimation() {
        if (layout != null) {
            Animation oldAnimation = layout.getAnimation();
            if (oldAnimation != null && !oldAnimation.isFillEnabled()) {
                oldAnimation.cancel();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    private void initView(int munuId) {
        layout = new RelativeLayout(context);
        layoutInflater = LayoutInflater.from(context);
        int screenSizeW = ViewUtils.getScreenWidth(context);
        // Width is four fifths of the screen in integer arithmetic: a 1080 px screen gives 864 px;
        // height wraps the rows.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenSizeW * 4 / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(layout, lp);
        // layout and layoutInflater must be assigned before setMenu, since invalidateMenu returns
        // early on a null layout and inflates rows with layoutInflater.
        setMenu(munuId);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // alpha 0.7 draws the whole dialog window at 70% opacity, and BOTTOM gravity anchors it to
        // the bottom edge.
        wlp.alpha = 0.7f;
        wlp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(wlp);

    }

    public void setMenu(@MenuRes int resId) {
        if (mMenu == null) {
            mMenu = new MenuBuilder(context);
        } else {
            // One MenuBuilder is reused, its items cleared before the new resource is inflated
            // into it.
            mMenu.clear();
        }
        SupportMenuInflater menuInflater = new SupportMenuInflater(context);
        menuInflater.inflate(resId, mMenu);

        int size = mMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = mMenu.getItem(i);
            invalidateMenu(menuItem);
        }
    }


    /**
     * Rows stack in menu order, each with its menu item's id; the cancel row is coloured apart.
     */
    private void invalidateMenu(MenuItem menuItem) {
        if (menuItem == null || layout == null) {
            return;
        }
        // Inflated with a null parent, so the row's XML root layout params are dropped and lp2
        // supplies width, height and placement.
        View itemView = layoutInflater.inflate(R.layout.menu_main_activity_item, null);
        TextView textView = (TextView) itemView.findViewById(R.id.text);
        textView.setText(menuItem.getTitle());
        int height = (int) context.getResources().getDimension(R.dimen.pop_custom_dialog_item_height);
        int paddingBig = (int) context.getResources().getDimension(R.dimen.pop_custom_dialog_padding_big);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        itemView.setId(menuItem.getItemId());
        if (layout.getChildCount() == 0) {
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            // BELOW points at the previous row's id, which is its menu item's id, so the chain
            // relies on distinct item ids to place each row under the one before.
            lp2.addRule(RelativeLayout.BELOW, layout.getChildAt(layout.getChildCount() - 1).getId());
        }
        // Every row gets paddingBig above it; the cancel row also gets it below.
        lp2.topMargin = paddingBig;
        if (menuItem.getItemId() == R.id.cancel) {
            textView.setTextColor(context.getResources().getColor(R.color.cancelTextColor));
            lp2.bottomMargin = paddingBig;
        }
        menuItem.setActionView(itemView);
        itemView.setTag(menuItem);
        itemView.setOnClickListener(this);
        layout.addView(itemView, lp2);
    }

    public void setCancelable(boolean cancelable, boolean cancelableOutSide){
        // Separates back-key cancellation from cancellation by touching outside the window.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelableOutSide);
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        boolean onItemClick(View view);
    }

    @Override
    public void onClick(View v) {

        if (mOnMenuItemClickListener != null) {
            // The listener's boolean result is not used and the dialog is not dismissed here, so
            // closing after a click is left to the listener.
            mOnMenuItemClickListener.onItemClick(v);
        }

    }

}
