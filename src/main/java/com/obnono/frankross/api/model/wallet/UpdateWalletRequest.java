/*
 * Body for createUpdateWalletRequest. The flag is a primitive, so it is always sent, and it is
 * false unless set.
 */
package com.obnono.frankross.api.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * {"apply_wallet":true}.
 */
public class UpdateWalletRequest {
    @SerializedName("apply_wallet")
    private boolean applyWallet;

    public void setApplyWallet(boolean applyWallet) {
        this.applyWallet = applyWallet;
    }
}
