/*
 * Adapts the given list of apps to rows showing icon, name and a "downloaded" marker. The marker
 * comes from a second list of history rows set with setmDataSrouceDb. A row is marked when the
 * first history entry with the same id has lastTime above zero. Recycled rows are reused through
 * convertView, and every field is set again on each bind.
 */
package cn.cyrenia.ckj10555016.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.mcd.widget.RemoteImageView;

import java.util.ArrayList;

/** 我的应用列表：图标、名称，历史库中有下载时间的标“已下载” */
public class ViewMyAppListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private final ArrayList<AppVo> data;
	private ArrayList<AppVo> dbData = new ArrayList<AppVo>();

	public ViewMyAppListAdapter(Context context, ArrayList<AppVo> data) {
		this.context = context;
		this.data = data;
	}

	/** 历史库中的应用（带下载时间） */
	public void setmDataSrouceDb(ArrayList<AppVo> dbData) {
		// Does not refresh the rows. A null list is allowed and leaves every row unmarked.
		this.dbData = dbData;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.viewmyapplist_item, parent, false);
		}
		AppVo app = data.get(position);
		((RemoteImageView) convertView.findViewById(R.id.item_app_icon)).setImageUrl(app.getIcon());
		((TextView) convertView.findViewById(R.id.item_app_name)).setText(app.getName());
		// Visibility is set in both branches because a recycled row may arrive with the marker
		// still shown.
		convertView.findViewById(R.id.item_app_downloaded).setVisibility(isDownloaded(app) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private boolean isDownloaded(AppVo app) {
		if (dbData != null) {
			for (AppVo db : dbData) {
				// Only the first entry with a matching id is checked. Example: history has id "7"
				// with lastTime 0 and then another "7" with a time, so app "7" shows as not
				// downloaded.
				if (db.getId() != null && db.getId().equals(app.getId())) {
					return db.getLastTime() > 0;
				}
			}
		}
		return false;
	}
}
