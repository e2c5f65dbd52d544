/*
 * Keeps the state of a toolbar "pick" menu item and carries a helper that swaps fragments inside a
 * container. Pages can call hideMenuItemPick and setMenuItemPickText before the menu exists, so
 * their values are cached in fields and applied when onCreateOptionsMenu runs. A tap on the item
 * flips isAll and passes the new value to setAllSelect, whose body is empty here, so subclasses
 * override it to act on their pages. SDFragmentManager uses the activity's support fragment
 * manager, so it only works while this activity holds it.
 */
package com.garlanix.cloud.controller.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.garlanix.cloud.R;

/**
 * 带页面切换和"全选"菜单的界面基类. The pick item of the toolbar selects all or cancels; it shows
 * while a page is in edit mode.
 */
public abstract class BaseTabActivity extends BaseActivity {

    private MenuItem pickItem;
    /**
     * Cached so that a menu created later still shows the visibility and title that pages asked
     * for.
     */
    private boolean pickVisible = false;
    private String pickText;
    /**
     * Holds the state of the next toggle; a tap sends its negation to setAllSelect, e.g. false
     * becomes true and selects all.
     */
    private boolean isAll = false;
    private final SDFragmentManager sdFragmentManager = new SDFragmentManager();

    protected abstract FragmentPagerAdapter getFragmentPagerAdapter();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pick, menu);
        pickItem = menu.findItem(R.id.pick);
        // The menu can be created after pages changed these values, so the cached ones are applied
        // here.
        pickItem.setVisible(pickVisible);
        if (pickText != null) {
            pickItem.setTitle(pickText);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pick) {
            isAll = !isAll;
            setAllSelect(isAll);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects all items of the page shown, or none.
     */
    public void setAllSelect(boolean isAll) {
    }

    public void setAll(boolean isAll) {
        // Lets a page sync the flag after it changes selection on its own, so the next tap toggles
        // from the real state.
        this.isAll = isAll;
    }

    public Fragment getTagFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void hideMenuItemPick(boolean visible) {
        // The argument is applied as the visibility, so true shows the item.
        pickVisible = visible;
        // Before onCreateOptionsMenu runs, pickItem is still null and only the cached value is
        // kept.
        if (pickItem != null) {
            pickItem.setVisible(visible);
        }
    }

    public void setMenuItemPickText(String text, boolean isAll) {
        this.isAll = isAll;
        pickText = text;
        if (pickItem != null) {
            pickItem.setTitle(text);
        }
    }

    public SDFragmentManager getSDFragmentManager() {
        return sdFragmentManager;
    }

    /**
     * Shows one of two fragments in a container, keeping the other's state.
     */
    public class SDFragmentManager {

        public void toggle(int containerId, Fragment hide, Fragment show) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Hiding applies only to a fragment that is already added; a null hide just shows the
            // other fragment.
            if (hide != null && hide.isAdded()) {
                transaction.hide(hide);
            }
            // show must not be null. An added fragment is only shown, which keeps its state
            // instead of recreating it.
            if (show.isAdded()) {
                transaction.show(show);
            } else {
                // The tag is the class's simple name, so getTagFragment with that name finds it
                // again later.
                transaction.add(containerId, show, show.getClass().getSimpleName());
            }
            // Unlike commit, this does not throw once the activity's state is saved, but the
            // change can be lost if the activity is then restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
