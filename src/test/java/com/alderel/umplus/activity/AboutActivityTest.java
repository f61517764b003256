/*
 * Starts AboutActivity through its full lifecycle, clicks the image view with id button1 from the
 * dao R class, and expects the activity to be finishing afterwards.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void backButtonFromThePinnedIdFinishes() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImageView back = activity.findViewById(com.alderel.um.dao.R.id.button1);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
