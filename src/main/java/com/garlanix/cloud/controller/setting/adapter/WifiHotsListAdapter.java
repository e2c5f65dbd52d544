/*
 * Binds scanned wireless networks into list rows. Each row shows the SSID, a lock icon when the
 * entry has an encryption type, a signal-strength icon, and a text colour that marks the bridged
 * network. setBridgedWifiInfo sets a bridged flag on every entry whose SSID matches an active
 * bridge record and then refreshes the list; onBindViewHolder reads that flag each time a row is
 * drawn. Row taps go to the listener set through setAdapterListener, along with the bound position
 * and entry.
 */
package com.garlanix.cloud.controller.setting.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.SimpleMultiChoiceAdapter;

public class WifiHotsListAdapter extends SimpleMultiChoiceAdapter<WlanInfo, WifiHotsListAdapter.ViewHolder> {

    private boolean isHasPassword = false;

    /**
     * Selection-count changes are ignored here and nothing is reported.
     */
    public void onSelectChanged(int num, boolean isAllBtClick) {
    }

    /**
     * Signal icons run from weakest to strongest and are indexed by the level computed in
     * onBindViewHolder.
     */
    private int[] signalResList = {R.drawable.signal0, R.drawable.signal1, R.drawable.signal2,
            R.drawable.signal3, R.drawable.signal4};

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View itemLayout;
        private ImageView iconEncryption;
        private ImageView iconSignal;
        private TextView text1;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.wlan_ssid);
            iconEncryption = (ImageView) itemView.findViewById(R.id.wlan_encryption);
            iconSignal = (ImageView) itemView.findViewById(R.id.wlan_signal);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    @Override
    public WifiHotsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_wlan_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final WlanInfo data = getData(position);
        if (data != null) {
            viewHolder.text1.setText(data.getSsid());
            // A null or empty encryption value is treated like NONE and hides the lock icon.
            if (data.getEncryption() != null && !data.getEncryption().equals("NONE") && !data.getEncryption().isEmpty()) {
                viewHolder.iconEncryption.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iconEncryption.setVisibility(View.GONE);
            }
            // Blue text marks an entry flagged by setBridgedWifiInfo. Black is set explicitly in
            // the other case so that a recycled row does not keep the blue from an earlier entry.
            if(data.isBridged()) {
                viewHolder.text1.setTextColor(Color.BLUE);
            } else {
                viewHolder.text1.setTextColor(Color.BLACK);
            }

            // RSSI is bucketed into an icon index: 0 gives 0, 1 to 20 gives 1, 21 to 40 gives 2,
            // 41 to 80 gives 3, and above 80 gives 4. For example, an RSSI of 30 selects signal2
            // and 85 selects signal4.
            int signal = data.getRssi();
            int level = signal;
            if (signal == 0) {
                level = 0;
            } else if (signal > 0 && signal <= 20) {
                level = 1;
            } else if (signal > 20 && signal <= 40) {
                level = 2;
            } else if (signal > 40 && signal <= 80) {
                level = 3;
            } else if (signal > 80) {
                level = 4;
            }

            viewHolder.iconSignal.setImageResource(signalResList[level]);
            // The click handler captures the position and entry from this bind, and it forwards
            // the tap only when a listener is set.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiHotsListAdapterListener callBack = udiskFileAdapterListener;
                    if (null != callBack) {
                        callBack.onItemClick(viewHolder.itemLayout, position, data);
                    }

                }
            });

        }
    }

    /**
     * Public listener for row taps, also assigned through setAdapterListener.
     */
    public WifiHotsListAdapterListener udiskFileAdapterListener;

    /**
     * Marks the network the disk is bridged to.
     */
    public void setBridgedWifiInfo(BridgedWifiInfo bridgedWifiInfo) {
        // Every entry's flag is recomputed, so an entry that was bridged before is cleared when
        // the match changes. A null record or a status other than 1 clears all flags. For example,
        // status 1 with SSID "home" flags only the entries whose SSID equals "home".
        for (WlanInfo info : getDataList()) {
            info.setBridged(bridgedWifiInfo != null && bridgedWifiInfo.getStatus() == 1
                    && info.getSsid().equals(bridgedWifiInfo.getSsid()));
        }
        // A full refresh is used because any number of rows may have changed colour.
        notifyDataSetChanged();
    }

    public void setAdapterListener(WifiHotsListAdapterListener listener) {
        this.udiskFileAdapterListener = listener;
    }

    public interface WifiHotsListAdapterListener {
        void onItemClick(View view, int position, WlanInfo data);
    }

}
