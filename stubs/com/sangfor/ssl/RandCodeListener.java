// Stand-in for the Sangfor VPN SDK (new generation): the captcha callback.
package com.sangfor.ssl;

import android.graphics.drawable.Drawable;

public interface RandCodeListener {
    void onShowRandCode(Drawable drawable);
}
