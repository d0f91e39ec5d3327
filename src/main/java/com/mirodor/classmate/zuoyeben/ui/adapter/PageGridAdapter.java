/*
 * Feeds a grid of page thumbnails with per-page checkboxes and loaded or downloading labels. The
 * adapter keeps its own copy of the page list. It also keeps a selectedPages list that
 * PageCheckListener edits and selectAllPages or clearSelectedPages reset, and the downloadingPages
 * queue that PageClickListener fills. Each bind refreshes the page's loaded flag from the database
 * and picks a thumbnail from the bitmap cache, the saved file or an async load. It then sets
 * checkbox and label visibility from the loaded, downloading and offline state.
 */
package com.mirodor.classmate.zuoyeben.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.MyApplication;
import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.AsyncImageView;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.BitmapCache;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.SelectionCallback;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class PageGridAdapter extends BaseAdapter {
	private BitmapCache bitmapCache;
	List<FileInfo> pages;// 所有页的文件
	List<FileInfo> selectedPages;// 被选中的页的文件
	Context context;
	Handler handler;
	SelectionCallback selectionListener;
	Toast toast;
	private DataRepository dbHelper;
	/**
	 * Set from MyApplication.getUploadQueue(); PageClickListener adds pages to it under its lock,
	 * and getView reads it to show the downloading label.
	 */
	List<FileInfo> downloadingPages;

	public PageGridAdapter(Context context, List<FileInfo> pages,
			Handler handler) {
		this.context = context;
		bitmapCache = BitmapCache.getInstance();
		// The list passed in is copied, so later changes to the caller's list are not seen until
		// setPages is called.
		this.pages = new ArrayList<FileInfo>();
		this.pages.addAll(pages);
		selectedPages = new ArrayList<FileInfo>();
		this.downloadingPages = MyApplication.getUploadQueue();
		dbHelper = new DataRepository(this.context.getApplicationContext());
		this.handler = handler;
	}

	// 复用同一个Toast显示提示
	void showToast(String text) {
		// One Toast is kept and its text replaced, so quick repeated messages replace each other
		// instead of piling up.
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public final List<FileInfo> getSelectedPages() {
		return selectedPages;
	}

	public final void setSelectionListener(SelectionCallback listener) {
		this.selectionListener = listener;
	}

	public final void setPages(List<FileInfo> pages) {
		this.pages.clear();
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}

	public final void clearSelectedPages() {
		selectedPages.clear();
	}

	/**
	 * Neither selection method calls notifyDataSetChanged, so checkboxes already on screen keep
	 * their old state until the grid rebinds.
	 */
	public final void selectAllPages() {
		selectedPages.clear();
		selectedPages.addAll(pages);
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final Object getItem(int position) {
		// The item is a string key, the page's userId followed by its fileUrl, matching the tag
		// PageClickListener sends to the handler; getView stores it as the row view's plain tag.
		FileInfo item = pages.get(position);
		// 以个人Id和文件的URL作为图片的映射
		return item.getUserId() + item.getFileUrl();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		PageGridHolder holder = null;
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.view_item_gv_page, null);
			holder = new PageGridHolder();
			holder.imageView = (AsyncImageView) convertView
					.findViewById(R.id.mPageView);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_vigp_check);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_vigp_status);
			// The holder is stored under the gv_ash_pages id because the plain tag is overwritten
			// at the end of getView with the item key.
			convertView.setTag(R.id.gv_ash_pages, holder);
		} else {
			holder = (PageGridHolder) convertView.getTag(R.id.gv_ash_pages);
		}

		// The placeholder is set first so a recycled view does not keep showing the previous
		// page's bitmap.
		holder.imageView.setImageResource(R.drawable.media);
		final FileInfo page = pages.get(position);
		// The loaded flag is refreshed from the database on every bind, so a finished download
		// shows as loaded on the next refresh. Only a stored 1 is taken: a running UploadTask sets
		// the flag on this same object before it stores the object.
		FileInfo page2 = dbHelper.findResourceFile(page.getUserId(),
				page.getFileId());
		if (page2 != null && page2.getIsLoaded() == 1) {
			page.setIsLoaded(page2.getIsLoaded());
		}
		Bitmap bitmap = null;
		// The bitmap cache and the image view tag use the fileId as key, while the row tag uses
		// userId + fileUrl.
		final String key = page.getFileId() + "";
		SoftReference<Bitmap> reference = bitmapCache.getMap().get(key);

		if (reference != null) {
			bitmap = reference.get();
		}
		if (bitmap == null) {
			// On a cache miss or a cleared soft reference the saved file is decoded; if that also
			// yields nothing, the image view loads the page itself.
			bitmap = BitmapFactory.decodeFile(AppUtils.getResourceSavePath(page));
			if (bitmap == null) {
				 // 本地没有图片时异步加载
				holder.imageView.loadResource(page);
			} else {
				holder.imageView.setImageBitmap(bitmap);
			}
		} else {
			holder.imageView.setImageBitmap(bitmap);
		}

		holder.imageView.setTag(key);
		holder.imageView.setOnClickListener(new PageClickListener(this, page));

		if (selectedPages.contains(pages.get(position))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnClickListener(new PageCheckListener(this, position));

		if (page.getIsLoaded() == 1) {
			holder.checkBox.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(context.getString(R.string.loaded));
		} else {
			if (!downloadingPages.contains(page)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(context.getString(R.string.downloading));
			}
		}

		// When offline, no checkbox is shown and the downloading label is hidden as well, leaving
		// only the loaded label for pages whose flag is 1.
		if (UserSession.getInstance().isOfflineMode()) {
			holder.checkBox.setVisibility(View.GONE);
			if (page.getIsLoaded() != 1) {
				holder.statusView.setVisibility(View.GONE);
			}
		}
		convertView.setTag(getItem(position));
		return convertView;
	}
}
