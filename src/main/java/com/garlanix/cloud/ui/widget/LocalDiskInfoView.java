/*
 * Shows how many contacts, SMS messages, images and videos are on the device, one count per
 * TextView of layout_local_disk_info. Construction reads all four counts once through each DAO's
 * getTotalNum. While the view is attached to a window, four ContentObservers watch the matching
 * provider URIs. On any change each one posts a runnable that re-reads only its own count and
 * rewrites only its own text. Observers are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow, so live updates arrive only between those two calls; in edit mode nothing
 * is read or registered.
 */
package com.garlanix.cloud.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.dao.LocalVideoDao;

public class LocalDiskInfoView extends LinearLayout {
    /**
     * Each DAO answers getTotalNum for one kind of data; all four are built once in initView and
     * reused by the observers.
     */
    private LocalContactsDao mLocalContactsProvider;
    private LocalSmsDao mLocalSmsProvider;
    private LocalPhotoDao mLocalPhotoProvider;
    private LocalVideoDao mLocalVideoProvider;

    /**
     * One observer per data kind, each an inner class so it can reach the matching DAO and
     * TextView directly.
     */
    private ContactsContentObserver mContactsContentObserver;
    private SMSContentObserver mSMSContentObserver;
    private PhotoContentObserver mPhotoContentObserver;
    private VideoContentObserver mVideoContentObserver;


    private TextView localContactsCountTextView;
    private TextView localSmsCountTextView;
    private TextView localPhotoCountTextView;
    private TextView localVideoCountTextView;

    public LocalDiskInfoView(Context context) {
        this(context, null);
    }

    public LocalDiskInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in edit mode (layout preview), matching initView, which also skips the count
        // queries there.
        if (!isInEditMode()) {
            ContentResolver contentResolver = getContext().getContentResolver();
            // notifyForDescendants is true, so a change to any row URI under each base URI, such
            // as a single contact, also fires onChange.
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsContentObserver);
            contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, mSMSContentObserver);
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mPhotoContentObserver);
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mVideoContentObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters all four observers, pairing with onAttachedToWindow so the resolver keeps no
        // reference to this view after detach.
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.unregisterContentObserver(mContactsContentObserver);
        contentResolver.unregisterContentObserver(mSMSContentObserver);
        contentResolver.unregisterContentObserver(mPhotoContentObserver);
        contentResolver.unregisterContentObserver(mVideoContentObserver);
        super.onDetachedFromWindow();
    }

    private void initView(Context context) {
        mLocalContactsProvider = new LocalContactsDao(context);
        mLocalSmsProvider = new LocalSmsDao(context);
        mLocalPhotoProvider = new LocalPhotoDao(context);
        mLocalVideoProvider = new LocalVideoDao(context);

        // Observers must exist before onAttachedToWindow, because registration passes these fields
        // straight to the resolver.
        mPhotoContentObserver = new PhotoContentObserver();
        mVideoContentObserver = new VideoContentObserver();
        mContactsContentObserver = new ContactsContentObserver();
        mSMSContentObserver = new SMSContentObserver();

        inflate(context, R.layout.layout_local_disk_info, this);

        localContactsCountTextView = (TextView) findViewById(R.id.localContactsCountTextView);
        localSmsCountTextView = (TextView) findViewById(R.id.localSmsCountTextView);
        localPhotoCountTextView = (TextView) findViewById(R.id.localPhotoCountTextView);
        localVideoCountTextView = (TextView) findViewById(R.id.localVideoCountTextView);

        // Initial counts: with 42 contacts, count_contacts is formatted with 42 as its argument.
        // Later values come only from the observers.
        if (!isInEditMode()) {
            localContactsCountTextView.setText(getContext().getString(R.string.count_contacts, mLocalContactsProvider.getTotalNum()));
            localSmsCountTextView.setText(getContext().getString(R.string.count_sms, mLocalSmsProvider.getTotalNum()));
            localPhotoCountTextView.setText(getContext().getString(R.string.count_photo, mLocalPhotoProvider.getTotalNum()));
            localVideoCountTextView.setText(getContext().getString(R.string.count_video, mLocalVideoProvider.getTotalNum()));
        }
    }

    private class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver() {
            // The view is not yet attached while initView builds this observer, so getHandler()
            // returns null and onChange is delivered on the resolver's calling thread rather than
            // the UI thread.
            super(getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // post moves the count query and setText onto the UI thread, which TextView updates
            // need because onChange may arrive on another thread.
            post(new Runnable() {
                @Override
                public void run() {
                    int contactsCount = mLocalContactsProvider.getTotalNum();
                    localContactsCountTextView.setText(getContext().getString(R.string.count_contacts, contactsCount));
                }
            });
        }
    }

    private class SMSContentObserver extends ContentObserver {
        public SMSContentObserver() {
            super(getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            post(new Runnable() {
                @Override
                public void run() {
                    // The full SMS count is re-queried on every notification rather than adjusted
                    // from the previous value, so several quick changes each cost one query.
                    int smsCount = mLocalSmsProvider.getTotalNum();
                    localSmsCountTextView.setText(getContext().getString(R.string.count_sms, smsCount));
                }
            });
        }
    }

    private class PhotoContentObserver extends ContentObserver {
        public PhotoContentObserver() {
            super(getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            post(new Runnable() {
                @Override
                public void run() {
                    int photoCount = mLocalPhotoProvider.getTotalNum();
                    localPhotoCountTextView.setText(getContext().getString(R.string.count_photo, photoCount));
                }
            });
        }
    }

    private class VideoContentObserver extends ContentObserver {
        public VideoContentObserver() {
            super(getHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            post(new Runnable() {
                @Override
                public void run() {
                    // The count is read when the runnable runs, so the text reflects the provider
                    // at that moment, not at notification time.
                    int videoCount = mLocalVideoProvider.getTotalNum();
                    localVideoCountTextView.setText(getContext().getString(R.string.count_video, videoCount));
                }
            });
        }
    }
}
