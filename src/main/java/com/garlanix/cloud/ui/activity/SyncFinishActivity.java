/*
 * Shows the screen that follows a finished sync. It has a square tappable area that opens
 * DeleteLocalDataActivity and a done button that closes the screen.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.utils.ViewUtils;

public class SyncFinishActivity extends BaseActivity {
    private FrameLayout mDeleteFrameLayout;
    private RelativeLayout mDeleteLayout;
    private Button mDoneButton;
    private Context mContext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_finish);
        mContext = this;
        initView();
    }

    public void initView() {
        mDeleteFrameLayout = (FrameLayout) findViewById(R.id.delete_local_center_framelayout);
        mDoneButton = (Button) findViewById(R.id.delete_bt);

        // Width and height are both a quarter of the screen height, e.g. 1920 px tall gives a 480
        // px square. It is set in onCreate, before the first layout pass, so the new size applies
        // without a relayout.
        mDeleteFrameLayout.getLayoutParams().width = mDeleteFrameLayout.getLayoutParams().height = ViewUtils.getScreenHeight(mContext) / 2 / 2;
        mDeleteLayout = (RelativeLayout) findViewById(R.id.delete_local_layout);

        mDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete screen opens on top and this one stays on the back stack, so going
                // back returns here.
                DeleteLocalDataActivity.launch(mContext);
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Plain intent with no extras; as with the bridge screen, callers should pass an Activity
     * context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SyncFinishActivity.class);
        context.startActivity(intent);
    }
}
