/*
 * Turns a flat menu list into a grid for a ListView, with four tiles per row. setList keeps only
 * the entries flagged for the main screen, appends a synthetic "更多" tile and splits the result
 * into rows. getView paints each row by first resetting all four tiles to a colour and a blank
 * state, then filling the tiles that have entries. Clicking the "更多" tile opens CustomActivity;
 * any other tile clears its entry's new flag in the shared AppContext menu list and then opens a
 * suggestion or web screen chosen by its module URL. Images load through the app-wide ImageLoader
 * and fade in only the first time each URI is shown.
 */
package com.eltevo.shmh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.mode.MenuInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	/**
	 * Rows built by setList; each inner list holds one to four entries, and every row but the last
	 * holds exactly four.
	 */
	private List<List<MenuInfo>> tempitemLists = new ArrayList<List<MenuInfo>>();
	private LayoutInflater inflater;
	private ImageLoadingListener animateFirstListener;
	private Context context;
	/**
	 * Tile background palette; each tile takes a colour from its overall position in the grid,
	 * cycling through these eight.
	 */
	private String[] colorStr = { "#1ba1e2", "#9b59bb", "#41bb19", "#1570a6",
			"#e44d4d", "#fe781e", "#d9274b", "#d9a916" };
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public MenuListAdapter(Context context, List<MenuInfo> itemLists) {
		animateFirstListener = new AnimateFirstDisplayListener(context);
		imageLoader = AppContext.getInstance().getImageLoader();
		// Placeholder resources of 0 leave the ImageView empty while loading, for an empty URI and
		// on failure; results are cached in memory and on disk, and a zero radius gives square
		// corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		// setList runs before context and inflater are assigned; it uses neither of them, so this
		// order works.
		setList(itemLists);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rebuilds the rows from scratch; itemLists must not be null because it is iterated directly,
	 * and this method does not call notifyDataSetChanged itself.
	 */
	public void setList(List<MenuInfo> itemLists) {
		tempitemLists.clear();
		List<MenuInfo> itemL = new ArrayList<MenuInfo>();
		for (MenuInfo mInfo : itemLists) {
			if (mInfo.isShowInMainScreen()) {
				itemL.add(mInfo);
			}
		}
		// Synthetic last tile that has only a title; setLayout and the click handler recognise it
		// by that title alone.
		MenuInfo menuInfo = new MenuInfo();
		menuInfo.setTitle("更多");
		itemL.add(menuInfo);

		// split the visible menu entries into rows of four
		if (itemL.size() > 0) {
			// Ceiling division by four: six visible entries plus the "更多" tile give size 7, so
			// (7-1)/4+1 = 2 rows of 4 and 3 tiles. The size check above always passes because the
			// synthetic tile is always appended.
			int totalRow = (itemL.size() - 1) / 4 + 1;
			for (int i = 0; i < totalRow; i++) {
				List<MenuInfo> temp = new ArrayList<MenuInfo>();
				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j;
					// Ends the last row early once the list runs out.
					if (index >= itemL.size()) {
						break;
					}

					temp.add(itemL.get(index));
				}
				tempitemLists.add(temp);
			}

		}

	}

	@Override
	public int getCount() {
		// One ListView row per group of four, not one per menu entry.
		return tempitemLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a whole row list rather than a single MenuInfo.
		return tempitemLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<MenuInfo> menuInfos = tempitemLists.get(position);
		// A new row is inflated on every call and convertView is never reused, so no state from an
		// earlier row carries over.
		View view = inflater.inflate(R.layout.list_item, null, false);

		RelativeLayout riLayout1 = (RelativeLayout) view
				.findViewById(R.id.list_item_linearlayout1);
		ImageView img1 = (ImageView) view.findViewById(R.id.list_item_im_logo1);
		ImageView newImg1 = (ImageView) view.findViewById(R.id.list_item_im_new1);
		TextView tvTextView1 = (TextView) view
				.findViewById(R.id.list_item_tv_name1);
		RelativeLayout riLayout2 = (RelativeLayout) view
				.findViewById(R.id.list_item_linearlayout2);
		ImageView img2 = (ImageView) view.findViewById(R.id.list_item_im_logo2);
		ImageView newImg2 = (ImageView) view.findViewById(R.id.list_item_im_new2);
		TextView tvTextView2 = (TextView) view
				.findViewById(R.id.list_item_tv_name2);
		RelativeLayout riLayout3 = (RelativeLayout) view
				.findViewById(R.id.list_item_linearlayout3);
		ImageView img3 = (ImageView) view.findViewById(R.id.list_item_im_logo3);
		ImageView newImg3 = (ImageView) view.findViewById(R.id.list_item_im_new3);
		TextView tvTextView3 = (TextView) view
				.findViewById(R.id.list_item_tv_name3);
		RelativeLayout riLayout4 = (RelativeLayout) view
				.findViewById(R.id.list_item_linearlayout4);
		ImageView img4 = (ImageView) view.findViewById(R.id.list_item_im_logo4);
		ImageView newImg4 = (ImageView) view.findViewById(R.id.list_item_im_new4);
		TextView tvTextView4 = (TextView) view
				.findViewById(R.id.list_item_tv_name4);

		// All four tiles are reset and coloured first, so the tiles past the end of a short last
		// row stay coloured but blank and unclickable.
		setLayoutBackGroud(riLayout1, img1, tvTextView1, position, 0);
		setLayoutBackGroud(riLayout2, img2, tvTextView2, position, 1);
		setLayoutBackGroud(riLayout3, img3, tvTextView3, position, 2);
		setLayoutBackGroud(riLayout4, img4, tvTextView4, position, 3);

		// Fills only the tiles that have an entry; the index i picks which of the four sets of
		// tile views to use.
		for (int i = 0; i < menuInfos.size(); i++) {
			switch (i) {
			case 0:
				setLayout(riLayout1, img1, menuInfos.get(i));
				tvTextView1
						.setText(menuInfos.get(0) == null ? "" : menuInfos.get(0)
								.getTitle());
				newImg1.setVisibility(menuInfos.get(0).isShowNew() ? View.VISIBLE : View.GONE);
				break;
			case 1:
				setLayout(riLayout2, img2, menuInfos.get(i));
				tvTextView2
						.setText(menuInfos.get(1) == null ? "" : menuInfos.get(1)
								.getTitle());
				newImg2.setVisibility(menuInfos.get(1).isShowNew() ? View.VISIBLE : View.GONE);
				break;
			case 2:
				setLayout(riLayout3, img3, menuInfos.get(i));
				tvTextView3
						.setText(menuInfos.get(2) == null ? "" : menuInfos.get(2)
								.getTitle());
				newImg3.setVisibility(menuInfos.get(2).isShowNew() ? View.VISIBLE : View.GONE);
				break;
			case 3:
				setLayout(riLayout4, img4, menuInfos.get(i));
				tvTextView4
						.setText(menuInfos.get(3) == null ? "" : menuInfos.get(3)
								.getTitle());
				newImg4.setVisibility(menuInfos.get(3).isShowNew() ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
		return view;
	}

	/**
	 * The colour index is the tile's overall grid position modulo the palette size; for example,
	 * row 2, tile 3 gives (2*4+3)%8 = 3, the fourth colour. Any exception here is swallowed, and
	 * the tile then keeps whatever state it had reached.
	 */
	private void setLayoutBackGroud(View view, ImageView img, TextView tv,
			int pos, int index) {
		try {
			tv.setText("");
			img.setImageBitmap(null);
			int position = (pos * 4 + index) % colorStr.length;
			view.setBackgroundColor(Color.parseColor(colorStr[position]));
			view.setOnClickListener(null);
		} catch (Exception e) {

		}
	}

	/**
	 * The image request starts first; for the "更多" tile the bundled drawable is set right after
	 * that request.
	 */
	private void setLayout(View view, ImageView img, final MenuInfo menuInfo) {
		imageLoader.displayImage(menuInfo.getMenuIconURL(), img, options,animateFirstListener);
		if("更多".equals(menuInfo.getTitle())){
			img.setImageResource(R.drawable.more);
		}
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("更多".equals(menuInfo.getTitle())) {
					Intent intent = new Intent();
					intent.setClass(context, CustomActivity.class);
					context.startActivity(intent);
				} else {
					String url = menuInfo.getModuleURL();
					List<MenuInfo> menuInfoList = AppContext.getInstance().getMenuInfo();
					// Finds the equal entry in AppContext's stored list through indexOf, so the
					// cleared flag is written to that stored object, and setMenuInfo then saves
					// the list back. If no equal entry is found, only this tile's own object is
					// changed.
					int index = menuInfoList.indexOf(menuInfo);
					MenuInfo mi = index >= 0 ? menuInfoList.get(index) : menuInfo;
					// The flag is cleared even when the URL turns out to be blank and nothing is
					// launched.
					mi.setShowNew(false);
					AppContext.getInstance().setMenuInfo(menuInfoList);
					// The module URL "ysyjfk" opens the native feedback screen instead of a web
					// page.
					if (url != null && url.equals("ysyjfk")) {
						Intent intent = new Intent();
						intent.setClass(context, SuggestionActivity.class);
						context.startActivity(intent);
					} else if (url != null && !"".equals(url.trim())) {
						Boolean zwdt = false;
						// Entry id 37 is sent to a fixed portal address instead of its own URL,
						// and IS_ZWDT tells WebViewActivity that this case applies.
						if (mi.getId() == 37) {
							url = "http://portal.example";
							zwdt = true;
						}
						Intent intent = new Intent();
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("WEBVIEW_URL", url);
						intent.putExtra("IS_ZWDT", zwdt);
						context.startActivity(intent);
					}
				}

			}
		});
	}

	@SuppressLint("NewApi")
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so one list is shared by every adapter instance and by the
		 * image-loading threads; URIs are only ever added, so each URI fades in once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		private Context context;

		public AnimateFirstDisplayListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in over 500 ms only on the first successful load of each URI; later
				// displays, including cache hits, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
