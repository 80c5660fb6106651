/*
 * Sorted names fill one scrolling text; a missing folder leaves only the heading.
 */
package cn.cyrenia.ckj10555016;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in: 显示已下载应用的运行时的替身。只列出资源目录（HQCHApplication.getResourceDir()）中的文件名。
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("已下载的文件：");
		String[] names = new File(HQCHApplication.getInstance().getResourceDir()).list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				text.append('\n').append(name);
			}
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
