/*
 * Tests LoadingDialogDelegate's input and progress dialogs under Robolectric by pressing their
 * real action buttons. Each test shows a dialog through the delegate, clicks a button with press,
 * and then checks two things: the callback calls recorded in calls, in order, and whether the
 * dialog is still showing. JUnit builds a new instance for each test, so calls starts empty every
 * time.
 */
package com.garlanix.cloud.widget.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.garlanix.cloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogDelegateTest {

    private LoadingDialogDelegate delegate;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        delegate = new LoadingDialogDelegate(activity);
    }

    private void press(DialogAction action) {
        delegate.getDialog().getActionButton(action).performClick();
        // A click can post work to the main looper. Idling the looper runs that work before the
        // assertions read calls or isShowing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNameIsHandedOnWhenTheUserConfirms() {
        delegate.inputName("New folder", "Name", "hint", null, new LoadingDialog.InputCallback() {
            @Override
            public void onInput(@NonNull LoadingDialog dialog, EditText input) {
                calls.add("input " + input.getText());
            }

            @Override
            public void onPositiveClick(@NonNull LoadingDialog dialog) {
                calls.add("positive");
            }
        });
        assertTrue(delegate.isShowing());
        delegate.getDialog().input.setText("photos");
        press(DialogAction.POSITIVE);
        // onInput runs before onPositiveClick and sees the text typed into the dialog's input
        // field.
        assertEquals("[input photos, positive]", calls.toString());
        // the input dialog stays open until its caller closes it
        assertTrue(delegate.isShowing());
    }

    @Test
    public void aProgressDialogIsLeftByItsCancelButton() {
        delegate.showCancelDialog("Copy", "copying", 100, new LoadingDialog.CancelCallback() {
            @Override
            public void onCancel(LoadingDialog dialog) {
                calls.add("cancel");
                dialog.dismiss();
            }
        });
        // With a maximum of 100, an update of 50 puts the bar halfway.
        delegate.update("copying 1/2", 50);
        assertEquals(50, delegate.getDialog().getCurrentProgress());
        press(DialogAction.NEGATIVE);
        assertEquals("[cancel]", calls.toString());
        // The dialog closes only because onCancel dismissed it. The negative button alone is not
        // shown to close it.
        assertFalse(delegate.isShowing());
    }
}
