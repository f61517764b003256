// Stand-in for the Sangfor VPN SDK (new generation): login error codes.
package com.sangfor.ssl.common;

public enum ErrorCode { SF_ERROR_AUTH_PARAM_EMPTY }
