/*
 * Checks the menu editor. It lists the shown modules in a drag-sort list, lets rows be dragged and
 * deleted, adds hidden ones from a dialog, and writes the result to AppContext on pause. menus
 * builds the input from single-letter titles, and titles reads back the saved order as a string.
 * Other tests in this package reuse both helpers.
 */
package com.eltevo.shmh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.mode.MenuInfo;
import com.eltevo.shmh.view.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditMenuItemActivityTest {

    static List<MenuInfo> menus(String shown, String hidden) {
        List<MenuInfo> list = new ArrayList<MenuInfo>();
        // Splitting on the empty pattern gives one single-character title per letter, so "ABC"
        // plus "D" gives A, B, C, D. Each letter's char code doubles as the id, for example 65 for
        // A.
        for (String title : (shown + hidden).split("")) {
            MenuInfo m = new MenuInfo();
            m.setId(title.charAt(0));
            m.setTitle(title);
            // A title counts as shown when it occurs in the shown string, so the letters must be
            // distinct.
            m.setShowInMainScreen(shown.contains(title));
            list.add(m);
        }
        return list;
    }

    static String titles(List<MenuInfo> list, boolean shown) {
        StringBuilder sb = new StringBuilder();
        for (MenuInfo m : list) {
            // List order is kept, so the result string shows both which modules are in the group
            // and their order.
            if (m.isShowInMainScreen() == shown) {
                sb.append(m.getTitle());
            }
        }
        return sb.toString();
    }

    @Test
    public void dragDeleteAndAddAreSavedOnPause() {
        AppContext.getInstance().setMenuInfo(menus("ABC", "D"));
        ActivityController<EditMenuItemActivity> controller = Robolectric.buildActivity(EditMenuItemActivity.class).setup();
        EditMenuItemActivity activity = controller.get();
        DragSortListView list = activity.findViewById(android.R.id.list);
        // Only the three shown modules appear; D waits in the add dialog.
        assertEquals(3, list.getCount());

        // drag A by its handle onto the row of C: B C A
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        // x stays on the drag handle's centre so the press lands on the handle. y goes 10 px
        // inside row 0, then 10 px inside row 2.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + 10);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2).getTop() + 10);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 10);
        // Robolectric does not lay out the list again by itself; populateItems rebuilds the child
        // rows so getChildAt(0) is the new first row.
        shadowOf(list).populateItems();
        // delete B: C A
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(list).populateItems();
        // add D from the hidden ones: C A D
        activity.findViewById(R.id.edit_menu_tv_add).performClick();
        ListView hidden = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.edit_menu_add_listview);
        shadowOf(hidden).populateItems();
        // The dialog lists B, just deleted, and D, so position 1 picks D.
        assertEquals(2, hidden.getCount());
        shadowOf(hidden).performItemClick(1);

        // Pausing the controller triggers the save that the asserts read.
        controller.pause();
        List<MenuInfo> saved = AppContext.getInstance().getMenuInfo();
        assertEquals("CAD", titles(saved, true));
        assertEquals("B", titles(saved, false));
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
