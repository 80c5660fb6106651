/*
 * Wrapper for the server's app list that maps only item. retFlag has no field here, and
 * YYGYContants.checkResult reads it from the raw text.
 */
package cn.cyrenia.mcd.vo.model;

import java.io.Serializable;
import java.util.List;

/** 服务端 appList 的结果：{"retFlag":1,"item":[...]} */
public class AppListResult {
	private List<AppVo> item;

	public List<AppVo> getItem() {
		return item;
	}

	/** 一个应用：编号、名称、图标地址、文件地址；lastTime 为本机历史库中的下载时间（0 为未下载） */
	public static class AppVo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String icon;
		/**
		 * files has no setter, so AppVo objects built by AppsHistoryManager.getAll have a null
		 * file list.
		 */
		private List<String> files;
		/**
		 * 0 means not downloaded. AppsHistoryManager.getAll fills this value, and
		 * ViewMyAppListAdapter uses it to show its marker.
		 */
		private long lastTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public List<String> getFiles() {
			return files;
		}

		public long getLastTime() {
			return lastTime;
		}

		public void setLastTime(long lastTime) {
			this.lastTime = lastTime;
		}
	}
}
