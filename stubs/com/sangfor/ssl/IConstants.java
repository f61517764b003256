// Stand-in for the Sangfor VPN SDK (new generation): its modes and states.
package com.sangfor.ssl;

public interface IConstants {
    enum VPNMode { L3VPN }

    enum VPNStatus { VPNOFFLINE, VPNONLINE }
}
