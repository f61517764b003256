/*
 * Checks the customise screen, which splits the stored modules into a shown grid and a recommended
 * grid. The stored list holds ids 1 to 4 without titles, so the titles in the asserts come from
 * the screen's own data fetched before answerRequests returns. Moving modules with the delete and
 * add buttons rewrites the list in AppContext, keeping every module and changing only its shown
 * flag.
 */
package com.eltevo.shmh;

import static com.eltevo.shmh.Main1ActivityTest.answerRequests;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.mode.MenuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    @Test
    public void movingModulesBetweenGridsSavesThemAllShownOrHidden() throws Exception {
        // the home screen has stored the server's four modules, all shown
        List<MenuInfo> stored = new ArrayList<MenuInfo>();
        for (int id = 1; id <= 4; id++) {
            MenuInfo m = new MenuInfo();
            m.setId(id);
            m.setShowInMainScreen(true);
            stored.add(m);
        }
        AppContext.getInstance().setMenuInfo(stored);
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        answerRequests();
        GridView shown = (GridView) activity.findViewById(R.id.custom_menu_gv_myuse);
        GridView recommended = (GridView) activity.findViewById(R.id.custom_menu_gv_recommend);
        // All four are stored as shown, so nothing is recommended yet.
        assertEquals(4, shown.getAdapter().getCount());
        assertEquals(0, recommended.getAdapter().getCount());

        // 办事指南 to the recommended grid, then 新闻动态 too, then 办事指南 back
        View first = shown.getAdapter().getView(0, null, shown);
        first.findViewById(R.id.delete).performClick();
        // Each click takes a fresh view from the adapter, so positions count in the grid as it
        // stands after the previous move.
        shown.getAdapter().getView(1, null, shown).findViewById(R.id.delete).performClick();
        assertEquals(2, recommended.getAdapter().getCount());
        // Position 0 of the recommended grid is the first module moved there; adding it back
        // leaves one module hidden.
        recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.add).performClick();

        // The saved list still holds all four modules, three shown and one hidden.
        assertEquals(4, AppContext.getInstance().getMenuInfo().size());
        assertEquals("办事指南便民服务意见反馈", EditMenuItemActivityTest.titles(AppContext.getInstance().getMenuInfo(), true));
        assertEquals("新闻动态", EditMenuItemActivityTest.titles(AppContext.getInstance().getMenuInfo(), false));
    }
}
