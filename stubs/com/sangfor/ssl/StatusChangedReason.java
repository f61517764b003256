// Stand-in for the Sangfor VPN SDK (new generation): why the VPN state changed.
package com.sangfor.ssl;

public enum StatusChangedReason { LOGIN, LOGOUT }
