/*
 * Holds the list of upgrade entries from the server's upgrade reply and exposes it through one
 * getter.
 */
package com.garlanix.cloud.upgrade;

import java.util.List;

/**
 * 升级接口的返回: the upgrade entries the server offers.
 */
public class UpgradeResult {

    private List<UpgradeInfo> upgradeInfoList;

    public List<UpgradeInfo> getUpgradeInfoList() {
        return upgradeInfoList;
    }
}
