// Stand-in for the Sangfor VPN SDK (new generation): the VPN state callback.
package com.sangfor.ssl;

public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
