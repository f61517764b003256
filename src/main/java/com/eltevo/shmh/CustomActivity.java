/*
 * Lets the user pick which menu entries appear on the main screen, using two four-column grids:
 * one for entries flagged as shown and one offering the rest for adding. initReq sends a full-menu
 * request. The response is merged into the menu list from AppContext: local entries still on the
 * server are kept and refreshed, and new ones are appended as hidden. Both adapters are then built
 * from that one list, so they hold the same MenuInfo objects. Tapping delete or add flips an
 * entry's shown flag, moves it to the other adapter and resizes each grid to its new row count.
 */
package com.eltevo.shmh;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.moudle.GetMenuFullListRequest;
import com.eltevo.moudle.GetMenuFullListResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.mode.MenuInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomActivity extends BaseActivity {

	private Context context;
	private ImageView ivBack,customImg;
	private GridView gvUse,gvRecommend;
	private TextView tvComplete;
	private CustomUseItemAdapter useAdapter;
	private CustomRecommendItemAdapter recommendAdapter;
	/**
	 * Tag sent with the menu request; onReceiveAsyncResponse picks the response by its type, not
	 * by this tag.
	 */
	private static final Object CUSTOM_ACTIVITY=108;
	private AppContext ac = AppContext.getInstance();
	private List<MenuInfo> menuInfo;
	private List<MenuInfo> tempRemoveList=new ArrayList<MenuInfo>();
	private ArrayList<String> ceshi;
	/**
	 * Eight tile colours chosen by position modulo 8 in both grids, so a tile's colour follows its
	 * slot rather than its entry.
	 */
	private String[] colorStr={"#1ba1e2","#9b59bb","#41bb19","#1570a6","#e44d4d","#fe781e","#d9274b","#d9a916"};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_layout);
		setTitleVisble(false);
		setScrollEnable(false);
		initView();
		registerListener();
		// Read only by the adapters' getView, which inflate tiles with it.
		context=this;
	}
	
	private void initView() {
		ivBack=(ImageView) findViewById(R.id.custom_menu_iv_back);
		gvUse=(GridView) findViewById(R.id.custom_menu_gv_myuse);
		gvRecommend=(GridView) findViewById(R.id.custom_menu_gv_recommend);
        tvComplete=(TextView) findViewById(R.id.custom_menu_tv_complete);
	}

	/**
	 * Issues the one request whose reply fills both grids; they stay empty until
	 * onReceiveAsyncResponse handles it.
	 */
	@Override
	protected void initReq() {
		GetMenuFullListRequest getMenuFullListRequest=new GetMenuFullListRequest();
		this.asyncSendRequest(getMenuFullListRequest, CUSTOM_ACTIVITY);
	}

	private void registerListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request,
			int tag) {
		super.onReceiveAsyncResponse(resp, request, tag);
		if(resp instanceof GetMenuFullListResponse){
			GetMenuFullListResponse getCurrentDayWeatherResponse=(GetMenuFullListResponse)resp;
			List<MenuInfo> templist = getCurrentDayWeatherResponse.getMenuInfos();
			List<MenuInfo> tempRemoveList=new ArrayList<MenuInfo>();
			menuInfo=ac.getMenuInfo();
			// Local entries absent from the server list are collected for removal; contains relies
			// on MenuInfo.equals, so matching follows that class's definition of equality.
			for (MenuInfo mi: menuInfo) {
				if(!templist.contains(mi)){
					tempRemoveList.add(mi);
				}
			}
			// Removal happens after the loop because removing inside the for-each would throw
			// ConcurrentModificationException.
			menuInfo.removeAll(tempRemoveList);
			for(int i=0;i<templist.size();i++){
				MenuInfo temp = templist.get(i);
				// Example: a local entry at version 3 that the server sends at version 4 is marked
				// new, then takes version 4, title, icon and module URL from the server, while its
				// shown flag and position in the list are kept.
				int index = menuInfo.indexOf(templist.get(i));
				if(index>=0){
					int oldVer=menuInfo.get(index).getMenuVersion();
					int newVer=temp.getMenuVersion();
					if(oldVer<newVer){
						menuInfo.get(index).setShowNew(true);
					}
					menuInfo.get(index).setMenuVersion(newVer);
					menuInfo.get(index).setTitle(temp.getTitle());
					menuInfo.get(index).setMenuIconURL(temp.getMenuIconURL());
					menuInfo.get(index).setModuleURL(temp.getModuleURL());
				}else{
					// Unknown entries start hidden and go to the end, so they first appear in the
					// recommend grid.
					temp.setShowInMainScreen(false);
					temp.setShowNew(false);
					menuInfo.add(temp);
				}
			}
			ac.setMenuInfo(menuInfo);
			// Each adapter filters the merged list by the shown flag, so every entry lands in
			// exactly one of the two grids.
			useAdapter=new CustomUseItemAdapter(menuInfo);
			gvUse.setAdapter(useAdapter);
			setGridViewHeightBasedOnChildren(gvUse);
			recommendAdapter=new CustomRecommendItemAdapter(menuInfo);
			gvRecommend.setAdapter(recommendAdapter);
			setGridViewHeightBasedOnChildren(gvRecommend);
		}
	}
	/**
	 * Makes the grid tall enough for all rows, taking each row to be as tall as a cell is wide.
	 * Rows are count/4 rounded up. Example: 9 items in a 400 px grid give 3 rows of 100 px, so the
	 * height is 300. The cast requires the grid's parent to supply margin layout params, and the
	 * 10 px margins are set again on every call.
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();

        // determine the number of rows, with a fixed 4 columns
        int rows;
        
        if (listAdapter.getCount() % 4 > 0) {
			rows = listAdapter.getCount() / 4 + 1;
		}else {
			rows = listAdapter.getCount() / 4;
		}
        
        // determine the width of single Cell (Cell is gridView item)
        int cellWidth = gridView.getWidth()/4;
        
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = cellWidth * rows ;
        ViewGroup.MarginLayoutParams mlp= (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);
        gridView.setLayoutParams(params);
    }

	
	/**
	 * Adapter for the shown grid. It keeps its own list, filled once from the shared list with
	 * entries whose shown flag is set. The elements are the same MenuInfo objects, so flag changes
	 * made here are visible in the shared list.
	 */
	private class CustomUseItemAdapter extends BaseAdapter{
		private List<MenuInfo> customUseInfo = new ArrayList<MenuInfo>();
		public CustomUseItemAdapter(List<MenuInfo> customuseInfo) {
			setList(customuseInfo);
		}
		@Override
		public int getCount() {
			return customUseInfo.size();
		}
		public void setList(List<MenuInfo> itemLists) {
			customUseInfo.clear();
			for (MenuInfo mInfo : itemLists) {
				if(mInfo.isShowInMainScreen()){
					customUseInfo.add(mInfo);
				}
			}
		}
		
		private void remove(String item) {
			customUseInfo.remove(item);
			notifyDataSetChanged();
		}

		/**
		 * Called by the recommend grid's add button after it has set the entry's flags; the grid
		 * is resized before the redraw.
		 */
		public void addItem(MenuInfo menuInfo) {
			customUseInfo.add(menuInfo);
			// Writes the whole list, shown and hidden entries, to AppContext.
			ac.setMenuInfo(CustomActivity.this.menuInfo);//改变主页条目
			setGridViewHeightBasedOnChildren(gvUse);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return customUseInfo.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.custom_gridview_item,null);
				vh.tvCustomUse = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivCustomUse = (ImageView) convertView.findViewById(R.id.delete);
				vh.customImg=(ImageView) convertView.findViewById(R.id.custom_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundColor(Color.parseColor(colorStr[position%8]));
			vh.tvCustomUse.setText(customUseInfo.get(position).getTitle());
			ImageLoader.getInstance().displayImage(customUseInfo.get(position).getMenuIconURL(), vh.customImg);
			// The listener is replaced on every bind, so a recycled tile acts on the position it
			// currently shows.
			vh.ivCustomUse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters: the entry is flagged and handed to the other grid before it
					// is removed here by index. Removing it first would shift positions and hand
					// over the wrong entry.
					customUseInfo.get(position).setShowInMainScreen(false);
					recommendAdapter.addItem(customUseInfo.get(position));
					customUseInfo.remove(position);
					// The shared list still holds this entry, now with its shown flag cleared.
					ac.setMenuInfo(menuInfo);//改变主页条目
					setGridViewHeightBasedOnChildren(gvUse);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}	
	}
	/**
	 * Adapter for the recommend grid, holding the entries whose shown flag is clear; it mirrors
	 * the shown grid's adapter in the opposite direction.
	 */
	private class CustomRecommendItemAdapter extends BaseAdapter{
		private List<MenuInfo> customRecommendInfo = new ArrayList<MenuInfo>();
		public CustomRecommendItemAdapter(List<MenuInfo> customuseInfo) {
			setList(customuseInfo);
		}
		public void setList(List<MenuInfo> itemLists) {
			customRecommendInfo.clear();
			for (MenuInfo mInfo : itemLists) {
				if(!mInfo.isShowInMainScreen()){
					customRecommendInfo.add(mInfo);
				}
			}
		}
		@Override
		public int getCount() {
			return customRecommendInfo.size();
		}
		private void remove(String item) {
			customRecommendInfo.remove(item);
			notifyDataSetChanged();
		}

		/**
		 * Unlike the shown grid's addItem, this does not write to AppContext; the caller does
		 * that.
		 */
		public void addItem(MenuInfo menuInfo) {
			customRecommendInfo.add(menuInfo);
			setGridViewHeightBasedOnChildren(gvRecommend);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return customRecommendInfo.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.custom_gridview_recommend_item,null);
				vh.tvCustomRecommend = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivCustomRecommend = (ImageView) convertView.findViewById(R.id.add);
				vh.recommendImg=(ImageView) convertView.findViewById(R.id.custom_recommend_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvCustomRecommend.setText(customRecommendInfo.get(position).getTitle());
			convertView.setBackgroundColor(Color.parseColor(colorStr[position%8]));
			ImageLoader.getInstance().displayImage(customRecommendInfo.get(position).getMenuIconURL(), vh.recommendImg);
			vh.ivCustomRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Added entries are marked new as well as shown.
					customRecommendInfo.get(position).setShowInMainScreen(true);//添加的时候改变条目值
					customRecommendInfo.get(position).setShowNew(true);
					// Same order as in the delete handler: hand the entry over first, then remove
					// it by index.
					useAdapter.addItem(customRecommendInfo.get(position));
					customRecommendInfo.remove(position);
					setGridViewHeightBasedOnChildren(gvRecommend);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	

	/**
	 * Shared by both adapters; each one fills only the three fields its layout uses.
	 */
	private class ViewHolder{
		public TextView tvCustomUse;
		public ImageView customImg;
		public ImageView ivCustomUse,recommendImg;
		public TextView tvCustomRecommend;
		public ImageView ivCustomRecommend;
	}	
}
