// Stand-in for the Sangfor VPN SDK (old generation): the callback of its VPN client.
package com.sangfor.ssl;

public interface IVpnDelegate {
    void vpnCallback(int vpnResult, int retType);

    void reloginCallback(int result, int detailType);

    void vpnRndCodeCallback(byte[] code);
}
