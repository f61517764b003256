/*
 * Edits the main-screen menu as a drag-sortable list of shown entries, with an add dialog listing
 * the hidden ones. The menu list from AppContext is deduplicated in place, and the main adapter
 * copies its shown entries. The shared list is used to look up flags and to supply the hidden
 * tail. Dragging reorders only the adapter's list. Deleting clears an entry's flag in the shared
 * list and drops it from the adapter, and adding sets the flag and appends it to both. On pause,
 * the adapter's order followed by the hidden entries is written back to AppContext.
 */
package com.eltevo.shmh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.mode.MenuInfo;
import com.eltevo.shmh.view.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditMenuItemActivity extends Activity{

	private DragSortListView dsLv;
	private RelativeLayout title;
	private ImageView ivBack;
	private TextView tvAdd;
	private MenuItemAdapter adapter;
	private Context context;
	private AppContext ac = AppContext.getInstance();
	private List<MenuInfo> menuInfo;
	private AlertDialog ad;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_menu_layout);
		context=this;
		dsLv=(DragSortListView) this.findViewById(android.R.id.list);
		title=(RelativeLayout) this.findViewById(R.id.base_rl_title);
		ivBack=(ImageView) this.findViewById(R.id.edit_menu_iv_back);
		tvAdd=(TextView) this.findViewById(R.id.edit_menu_tv_add);
		// Both listeners are fields initialised when the activity is constructed, so they exist
		// before onCreate runs.
		dsLv.setDropListener(onDrop);
		dsLv.setRemoveListener(onRemove);

		// remove duplicate entries
		menuInfo = AppContext.getInstance().getMenuInfo();
		// contains uses MenuInfo.equals; the first occurrence of each entry is kept and order is
		// preserved. Clearing and refilling keeps the same list object that getMenuInfo returned.
		List<MenuInfo> temp = new ArrayList<MenuInfo>();
		for (MenuInfo mInfo : menuInfo) {
			if(!temp.contains(mInfo)){
				temp.add(mInfo);
			}
		}
		menuInfo.clear();
		menuInfo.addAll(temp);
		
		// The adapter gets a copy, so reordering it leaves menuInfo's order alone; true selects
		// the shown entries.
		adapter=new MenuItemAdapter(new ArrayList<MenuInfo>(menuInfo),true);
		
		registerListener();
		
		dsLv.setAdapter(adapter);
	}

	private void registerListener() {
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditMenuItemActivity.this);
				View lvAdd = LayoutInflater.from(EditMenuItemActivity.this).inflate(R.layout.edit_menu_add_lv, null);
				ListView lv = (ListView) lvAdd.findViewById(R.id.edit_menu_add_listview);
				// Dialog list of hidden entries, with the drag handle invisible and delete button
				// gone.
				lv.setAdapter(new MenuItemAdapter(new ArrayList<MenuInfo>(menuInfo),false,false));
				lv.setCacheColorHint(getResources().getColor(R.color.cacheColorHint));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The clicked item is the same object held in menuInfo. It is moved to the
						// end there and appended to the main list, and the dialog closes, so each
						// opening adds one entry.
						MenuInfo item = (MenuInfo) parent.getAdapter().getItem(position);
						item.setShowInMainScreen(true);
						menuInfo.remove(item);
						menuInfo.add(item);
						adapter.insert(item, adapter.getCount());
						ad.dismiss();
					}
				});
				builder.setTitle("请选择模块");
				builder.setView(lvAdd);
				ad = builder.create();
				ad.show();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditMenuItemActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, not only on leaving via back, so the current order is saved
		// whenever the screen loses focus.
		ac.setMenuInfo(adapter.getAllMenuInfo());
	}
	/**
	 * The target index refers to the list after removal. Example: dragging from 0 to 2 in
	 * [A,B,C,D] removes A to give [B,C,D], then inserts at 2 to give [B,C,A,D].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			MenuInfo item = adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	/**
	 * Swipe-to-remove does the same as the delete button: clear the flag in the shared list, then
	 * drop the entry from the adapter.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	int index = menuInfo.indexOf(adapter.getItem(which));
        	menuInfo.get(index).setShowInMainScreen(false);
        	adapter.remove(adapter.getItem(which));
        }
    };	
    private class MenuItemAdapter extends BaseAdapter{
		private List<MenuInfo> tempMenuInfo=new ArrayList<MenuInfo>();
		/**
		 * False for the add dialog, which hides the drag handle and the delete button.
		 */
		private boolean showDragImg=true;
		public MenuItemAdapter(List<MenuInfo> menuInfo,boolean isShow) {
			init(menuInfo, isShow);
		}
		public MenuItemAdapter(List<MenuInfo> menuInfo,boolean isShow,boolean showDragImg){
			this.showDragImg=showDragImg;
			init(menuInfo,isShow);
		}
		/**
		 * Keeps the entries whose shown flag equals isShow, in list order; the parameter shadows
		 * the activity's menuInfo only inside this method.
		 */
		private void init(List<MenuInfo> menuInfo, boolean isShow) {
			for (int i = 0; i < menuInfo.size(); i++) {
				if(menuInfo.get(i).isShowInMainScreen()==isShow){
					tempMenuInfo.add(menuInfo.get(i));
				}
			}
		}
		// shown entries in their current order, followed by the hidden ones
		public List<MenuInfo> getAllMenuInfo(){
			List<MenuInfo> allMenuInfo=new ArrayList<MenuInfo>();
			allMenuInfo.addAll(tempMenuInfo);
			// Reads the activity's menuInfo here, so hidden entries follow that list's order.
			for (int i = 0; i < menuInfo.size(); i++) {
				if(!menuInfo.get(i).isShowInMainScreen()){
					allMenuInfo.add(menuInfo.get(i));
				}
			}
			return allMenuInfo;
		}
		
		
		@Override
		public int getCount() {
			return tempMenuInfo.size();
		}

		@Override
		public MenuInfo getItem(int position) {
			return tempMenuInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			if(convertView == null){
				vh = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.sort_list_item,null);
				vh.albumsView = (TextView)convertView.findViewById(R.id.sort_name_textview);
				vh.img = (ImageView)convertView.findViewById(R.id.drag_handle);
				vh.delImg = (ImageView)convertView.findViewById(R.id.delete);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			String albums = tempMenuInfo.get(position).getTitle();
			vh.albumsView.setText(albums);
			if(showDragImg){
				vh.img.setVisibility(View.VISIBLE);
			}else{
				vh.img.setVisibility(View.INVISIBLE);
				vh.delImg.setVisibility(View.GONE);
			}
			vh.delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lookup uses the activity's list, so the flag is cleared on the shared
					// object before the entry leaves this adapter.
					int index = menuInfo.indexOf(getItem(position));
					menuInfo.get(index).setShowInMainScreen(false);
					remove(getItem(position));
				}
			});
			return convertView;
		}

		private void remove(MenuInfo item) {
			tempMenuInfo.remove(item);
			notifyDataSetChanged();
		}
		private void insert(MenuInfo item,int i) {
	        // A negative index is clamped to 0; an index above the list size would throw.
	        tempMenuInfo.add( i < 0 ? 0 : i, item);
	        notifyDataSetChanged();
	    }
    }
	
	private class ViewHolder{
		public TextView albumsView;
		public ImageView img;
		public ImageView delImg;
	}
}
