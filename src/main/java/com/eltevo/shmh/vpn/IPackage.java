package com.eltevo.shmh.vpn;

/**
 * Marks a JS plugin: a class with a no-argument constructor whose methods take
 * (VPNWebviewActivity, org.json.JSONObject) and are called from the page by name.
 */
public interface IPackage {
}
