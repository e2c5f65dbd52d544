/*
 * Activity that sets its layout, looks up a text view, and on creation starts a request through
 * the shared RetroManager with a BaseSubscriber of ServerResultInfo whose completion, error and
 * result callbacks take no action.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.rxapi.BaseSubscriber;
import com.garlanix.cloud.api.rxapi.RetroManager;
import com.garlanix.cloud.api.rxapi.ServerResultInfo;

/**
 * 我的资源管理页面
 */

public class ResourceDownActivity extends BaseActivity {
    private RetroManager retroManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_download);
        initView();
        initData();
    }

    private void initView() {
        TextView text = (TextView) findViewById(R.id.text3);
    }

    private void initData() {
        // Kept in a field after getInstance so the same manager is used for the request below.
        retroManager = RetroManager.getInstance();
        //http请求传入的是 subscriber事件监听器
        retroManager.excuteRxService(new BaseSubscriber<ServerResultInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ServerResultInfo serverResultInfo) {
            }
        });
    }

    /**
     * Plain entry point; the screen takes no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ResourceDownActivity.class);
        context.startActivity(intent);
    }
}
