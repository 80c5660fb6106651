/*
 * A home screen listing the user's apps from a web service, alongside locally stored history rows
 * from AppsHistoryManager. Each request carries a code that returns through myHandler: 2 is the
 * first load or a retry, 3 is pull-to-refresh and 4 is a search. The handler reads the reply from
 * the "soresult" extra and treats ViewConstant.ERROR as failure. Opening the screen also starts a
 * silent version check, and pressing Back twice within 2 seconds exits the process.
 */
package cn.cyrenia.ckj10555016.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.ckj10555016.view.adapter.ViewMyAppListAdapter;
import cn.cyrenia.mcd.db.AppsHistoryManager;
import cn.cyrenia.mcd.util.ButtonColorFilter;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.model.AppListResult;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;
import cn.cyrenia.mcd.vo.model.VersionCopyRightResult;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.PullDownListView;
import cn.cyrenia.vertify.network.VersionUpdateManager;
import cn.cyrenia.vertify.network.request.NetWorkRequest;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的应用列表
 */
public class ViewMyAppList extends BaseActivity implements View.OnClickListener{
	private PullDownListView listView;//主体列表
	private EditText searchEdit;
	private ImageView emptyImage;
	private Button rightButton;
	private Button scanButton;
	private Button deleteButton,cancelButton;
	private ViewMyAppListAdapter appAdapter;
	/**
	 * Starts at 1 and goes up after each handled reply. Refresh and search reset it to 1.
	 */
	private int pageIndex = 1;
	private ArrayList<AppVo> appList;
	private ArrayList<AppVo> dbAppList;
	/**
	 * The adapter is given this list object, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<AppVo> listData = new ArrayList<AppVo>();
	private AppsHistoryManager historyManager;
	private Info info;
	public MyHandler myHandler = new MyHandler();
	/**
	 * Search fires on every second Enter, and the counter then returns to 0.
	 */
	private int enterCount = 0;//记录回车次数，避免两次触发查询请求
	public static final int SUCCESS = 1;
	/**
	 * Set when an app detail screen opens, and consumed once by onResume to reload the list.
	 */
	private boolean needRefresh= false;
	private long lastBackTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmyapplist);
		initTitleBar();
		initListeners();
		info = new Info(context);
		historyManager=new AppsHistoryManager(this);
		// The full-screen loading indicator stays up until handleAppList hides it.
		load = (LoadDataProgress)findViewById(R.id.wid_loaddata);
		load.show(R.string.loaddata, true, true, "255");
		requestAppList(pageIndex,2);
		
        // Runs alongside the list request. Its failure is ignored.
        checkAppVersion();
	}
	
	/**
	 * 初始化视图
	 */
	private void initTitleBar(){
		scanButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		scanButton.setBackgroundResource(R.drawable.view_icon_qrcode);
		rightButton.setBackgroundResource(R.drawable.view_icon_more);
		scanButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(rightButton);
		ButtonColorFilter.setButtonFocusChanged(scanButton);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("我的应用");
	}

	//********************************************监听事件********************************************//
	private void initListeners(){
		deleteButton=(Button)findViewById(R.id.viewmyapplist_btn_delete);
		ButtonColorFilter.setButtonFocusChanged(deleteButton);
		deleteButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.viewmyapplist_btn_cancel);
		ButtonColorFilter.setButtonFocusChanged(cancelButton);
		cancelButton.setOnClickListener(this);
		emptyImage = (ImageView) findViewById(R.id.viewlit_img_nodata);	
		listView=(PullDownListView)findViewById(R.id.viewmyapplist_listview);
		listView.setDividerHeight(0);
		searchEdit = (EditText) findViewById(R.id.viewmyapplist_et_search);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					enterCount++;
					if(enterCount==2){
						enterCount=0;
						PublicUtil.closeKeyBoard(ViewMyAppList.this);
						searchRefresh();	
					}
					// Enter is consumed every time, even when it does not trigger a search.
					return true;
				}
				return false;
			}
		});
		listView.setonRefreshListener(new PullDownListView.OnRefreshListener() {

			public void onRefresh() {
				refreshList();
			}
		}, true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ViewMyAppList.this,DownLoadAppActivity.class);
				intent.putExtra("type", 1);
				// List positions are one ahead of listData: position 1 opens listData.get(0).
				intent.putExtra("app", listData.get(position-1));
				setNeedToRefresh(true);
				startActivityForResult(intent, 1);		
			}
			
		});
	}
	/**
	 * Sends the page number, a page size of 99, the user id and the current search text as
	 * userName. The host depends on HQCHApplication.isIndependent, and the reply reaches myHandler
	 * tagged with what.
	 */
	private void requestAppList(int pageIndex, int what){
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("currPage", pageIndex);
		paramsMap.put("pageSize", 99);
		paramsMap.put("userId", info.getUserId());
		paramsMap.put("userName", searchEdit.getText().toString());
		WebServicePool webServicePool = new WebServicePool(what, myHandler, "json", PublicUtil.map2Json(paramsMap), "http://ws.cms.example", (HQCHApplication.isIndependent?HQCHApplication.IP_CMS:HQCHApplication.IP_CYRENIA_UPDATE)+"/v2.0/software.ws", "appList");
		webServicePool.doRequest(webServicePool);
		
	}
	
	private void refreshList(){
		listView.autoHeadRefresh();
        // A refresh always restarts from page 1.
        pageIndex=1;
        requestAppList(pageIndex,3);
	}
	
	private void searchRefresh(){
		listView.autoHeadRefresh();
        pageIndex=1;
        requestAppList(pageIndex,4);
	}
	/**
	 * Appends the parsed items to listData; a reply that fails to parse appends nothing. The items
	 * are saved to history under the user id, and the full history is read back for the adapter.
	 * The adapter is created on the first reply and only notified afterwards. Finally, the empty
	 * image is shown or hidden to match listData.
	 */
	private void handleAppList(String result) {
		load.hidden();
		pageIndex++;
		AppListResult appResult = (AppListResult) JsonParserUtil.parseJson2Vo(result, AppListResult.class);
		appList = appResult == null ? null : (ArrayList<AppVo>) appResult.getItem();
		if (appList != null) {
			listData.addAll(appList);
		}
		historyManager.saveApps(appList,info.getUserId());
		dbAppList = historyManager.getAll(info.getUserId());
		if(appAdapter==null){
		appAdapter = new ViewMyAppListAdapter(ViewMyAppList.this, listData);
		appAdapter.setmDataSrouceDb(dbAppList);
		listView.setAdapter(appAdapter);
		}else{
			appAdapter.setmDataSrouceDb(dbAppList);
			appAdapter.notifyDataSetChanged();
		}
		listView.onFootNodata(0, 0);
		if(listData==null||listData.size()==0){
			// An empty list shows both a toast and the empty image.
			initToast("没有记录", Toast.LENGTH_SHORT);
			emptyImage.setVisibility(View.VISIBLE);
		}else{
			emptyImage.setVisibility(View.GONE);
		}
	}
	//***********************************Handler************************************//
	
	public class MyHandler extends Handler {
		protected MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String result =data.getString("soresult");
			switch (msg.what) {
			case 2:
				listView.onFootRefreshComplete();
				// A failed first load shows an error panel. Its reload repeats the request with
				// the current pageIndex and code 2.
				if(ViewConstant.ERROR.equals(result)){
				 	load.showError(R.string.loadfail, true, false, "255");
					load.setInterfaceRef(new IReloadDataProgress() {
						
						@Override
						public void reloadData() {
							load.show(R.string.loaddata, true, true, "255");
							requestAppList(pageIndex,2);
						}
					});
				}else{
					handleAppList(result);
				}
				break;
			case 3:
				listView.onHeadRefreshComplete();
				// A failed refresh keeps the rows already shown. On success, both lists are
				// emptied before the new page is appended, so no old rows remain.
				if (!ViewConstant.ERROR.equals(result)) {
					if (listData != null) {//清除集合中的原有数据
						listData.clear();
						if (dbAppList != null) {
							dbAppList.clear();
						}
					}
					handleAppList(result);
				}
				break;
			case 4:
				listView.onHeadRefreshComplete();
				// Handled the same way as a refresh. Only the code, and the search text sent with
				// it, differ.
				if(!ViewConstant.ERROR.equals(result)){
					if (listData != null) {//清除集合中的原有数据
						listData.clear();
						if (dbAppList != null) {
							dbAppList.clear();
						}
					}
					handleAppList(result);
				}
				break;
			}
		}
	}

	//***********************************监听************************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			startActivity(new Intent(context, CaptureActivity.class));
			break;
		case R.id.btn_right:
			startActivity(new Intent(context, MoreActivity.class));
			break;
		case R.id.viewmyapplist_btn_delete:
			// Clears the search text only; no request is made.
			searchEdit.setText("");
			break;
		case R.id.viewmyapplist_btn_cancel:
			PublicUtil.closeKeyBoard(this);
			// The full list is reloaded only when the search box is blank after trimming.
			if(StringUtil.isNull(searchEdit.getText().toString().trim())){
				refreshList();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a stored user id, this screen closes and login opens.
		if(info.getUserId()==null){
			finish();
			startActivity(new Intent(context, LoginActivity.class));
		}
		if(needRefresh){
			needRefresh=false;
			refreshList();
		}
	}
	

//*************************************************控制***************************************//

public void setNeedToRefresh(boolean need){
	needRefresh=need;
}


	
	/**
	 * 点击回退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only show the toast
			// again and restart the 2-second window.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the same request body as the settings screen, but to HQCHApplication.IP_CMS. A valid
	 * reply with a higher verCode hands its URL to VersionUpdateManager with "1". Errors and older
	 * versions are silently ignored.
	 */
	private void checkAppVersion(){
		
		WebServicePool vertifyWebServicePool = new WebServicePool(new NetWorkRequest.OnSuccessListener() {
			
			@Override
			public void onResponse(String response) {
				VersionCopyRightResult versionInfo = (VersionCopyRightResult) JsonParserUtil.parseJson2Vo(response, VersionCopyRightResult.class);
				if(versionInfo!=null&&1==versionInfo.getRetFlag()){
					if(Integer.parseInt(YYGYContants.VERSION_CODE)<versionInfo.getVerCode()){
						VersionUpdateManager upDateManager = new VersionUpdateManager(versionInfo.getVerUrl(),"1");
						upDateManager.checkUpdate();
					} 
				}
			}
		}, new NetWorkRequest.OnErrorListener() {
			
			@Override
			public void onErrorResponse(String error) {
			}
		}, "json", "{\"deviceType\":\"1\"}", "http://ws.cms.example", HQCHApplication.IP_CMS+"/software.ws","version");
		vertifyWebServicePool.doRequest(vertifyWebServicePool);
	}
	
	
}
