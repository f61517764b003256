// Stand-in for the Sangfor VPN SDK (new generation): the exception its manager throws.
package com.sangfor.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
