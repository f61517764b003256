package com.eltevo.shmh;

import static com.eltevo.shmh.Main1ActivityTest.answerRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.mainview.MainView;
import com.eltevo.shmh.view.InfiniteLoopViewPager;
import com.eltevo.shmh.view.InfiniteLoopViewPagerAdapter;
import com.eltevo.shmh.view.PullToRefreshView;
import com.eltevo.stub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static TextView tile(ListAdapter rows, int row, int cell, ListView parent) {
        View view = rows.getView(row, null, parent);
        int[] ids = {R.id.list_item_tv_name1, R.id.list_item_tv_name2, R.id.list_item_tv_name3, R.id.list_item_tv_name4};
        return (TextView) view.findViewById(ids[cell]);
    }

    private static void click(TextView tile) {
        ((View) tile.getParent()).performClick();
    }

    @Test
    public void gridCarouselWeatherAndTilesComeFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerRequests();

        ListView list = (ListView) activity.findViewById(R.id.listview);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("办事指南", tile(rows, 0, 0, list).getText().toString());
        assertEquals("更多", tile(rows, 1, 0, list).getText().toString());
        assertEquals("8℃/15℃", ((TextView) activity.findViewById(R.id.main_layout_weather_tv)).getText().toString());
        InfiniteLoopViewPager pager = (InfiniteLoopViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, ((InfiniteLoopViewPagerAdapter) pager.getAdapter()).getRealCount());
        assertEquals("闵行新闻", ((TextView) pager.findViewById(R.id.viewpager_item_tv_title)).getText().toString());

        click(tile(rows, 0, 0, list));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("WEBVIEW_URL").endsWith("/web/guide.html"));
        click(tile(rows, 0, 3, list));
        assertEquals(SuggestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(tile(rows, 1, 0, list));
        assertEquals(CustomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingDownAsksTheServerAgainAndClosesTheHeader() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerRequests();
        int visits = PortalServer.deviceLog.size();

        PullToRefreshView refresh = (PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view);
        refresh.autoRefresh(true, 0);
        assertTrue(refresh.isRefreshing());
        // the header's scrolling needs the clock to move: idle in steps of 100 ms
        for (int i = 0; i < 100 && refresh.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(visits + 1, PortalServer.deviceLog.size());
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void mainViewShowsTheSameGridAsATabPage() {
        AppContext.getInstance().setMenuInfo(EditMenuItemActivityTest.menus("ABCDE", "F"));
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MainView view = new MainView(host);
        ListView list = (ListView) view.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("E", tile(list.getAdapter(), 1, 0, list).getText().toString());
        assertEquals("更多", tile(list.getAdapter(), 1, 1, list).getText().toString());
    }
}
