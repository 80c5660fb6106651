/*
 * ListView with a hidden header that a downward drag from the top reveals, turning the drag into a
 * refresh request. The header is collapsed by a negative top padding equal to its height.
 * onTouchEvent records where the drag starts, sets the padding from half the drag distance, and on
 * release either starts a refresh or collapses the header again. autoHeadRefresh and
 * onHeadRefreshComplete bracket a refresh, and while refreshing is true, touches go straight to
 * the list.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新列表：带一个表头（列表项的位置因此从 1 开始），下拉超过表头高度松手即刷新 */
public class PullDownListView extends ListView {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout headView;
	private final TextView headText;
	/**
	 * 50dp converted to pixels; used both as the collapsed offset and as the release threshold.
	 */
	private final int headHeight;
	private OnRefreshListener refreshListener;
	private boolean refreshEnabled;
	private boolean refreshing;
	/**
	 * -1 means no start point is recorded, that is, the gesture has not touched the top of the
	 * list yet.
	 */
	private float startY = -1;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setTextColor(Color.GRAY);
		headView = new LinearLayout(context);
		headView.addView(headText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
		setHeadPadding(-headHeight);
		// The non-selectable header takes adapter position 0, so data rows start at 1.
		addHeaderView(headView, null, false);
	}

	/** @param enable 是否允许下拉刷新 */
	public void setonRefreshListener(OnRefreshListener listener, boolean enable) {
		refreshListener = listener;
		refreshEnabled = enable;
	}

	/** 显示表头“正在刷新...”（由代码发起的刷新） */
	public void autoHeadRefresh() {
		refreshing = true;
		headText.setText("正在刷新...");
		setHeadPadding(0);
		// Scrolls to the header so the refreshing text is visible.
		setSelection(0);
	}

	public void onHeadRefreshComplete() {
		refreshing = false;
		setHeadPadding(-headHeight);
	}

	/** 列表一次载入全部（没有上拉加载），底部没有要收起的视图 */
	public void onFootRefreshComplete() {
	}

	/** 列表一次载入全部（没有上拉加载），底部没有“更多”可隐藏 */
	public void onFootNodata(int count, int total) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnabled && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Picks up a start point in the middle of a gesture once the list has scrolled
				// back to the top.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// Half the finger travel is applied as resistance. With headHeight 150px, a 400px
				// drag gives pull 200, top padding 50 and the release text.
				float pull = startY < 0 ? 0 : (ev.getY() - startY) / 2;
				if (pull > 0) {
					headText.setText(pull > headHeight ? "松开刷新" : "下拉刷新");
					setHeadPadding((int) pull - headHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Uses the same halved distance as MOVE, so a refresh needs a drag of more than
				// twice the header height.
				boolean release = startY >= 0 && (ev.getY() - startY) / 2 > headHeight;
				startY = -1;
				if (release && refreshListener != null) {
					autoHeadRefresh();
					refreshListener.onRefresh();
				} else {
					setHeadPadding(-headHeight);
				}
				break;
			}
		}
		// The event is passed on in every case, so normal scrolling still works.
		return super.onTouchEvent(ev);
	}

	/** 表头容器的上内边距为 -高度 时收起，为 0 时全部露出 */
	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}
}
