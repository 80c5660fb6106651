/*
 * A settings screen that shows the signed-in user's name and picture, the installed version, a
 * message on/off toggle and the cache size, and offers logout, an update check and cache clearing.
 * Each confirm, spinner and result window is a managed dialog picked by an integer id through
 * showDialog and onCreateDialog. Two worker threads measure or delete the external cache folder
 * and report back through the handler: message 1 carries a formatted size string, and message 0
 * means deletion has finished. versionInfo is filled by the network callback and read later by the
 * update dialog.
 */
package cn.cyrenia.ckj10555016.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.mcd.db.AppsHistoryManager;
import cn.cyrenia.mcd.util.ButtonColorFilter;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.vo.model.VersionCopyRightResult;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.base.PushWebView;
import cn.cyrenia.vertify.network.request.NetWorkRequest;
import cn.cyrenia.vertify.network.request.WebServicePool;

/**
 * 更多(设置)
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private Button msgButton;
	private RemoteImageView iconView;
	private TextView nameView;
	private View logoutButton;
	private View aboutButton,refreshVersionButton,clearCacheButton;
	private ImageView newVersionIcon;
	private TextView versionTextView,cacheSizeView;
	/**
	 * Written only by the two worker threads. Each thread formats it right away into the message
	 * it posts, so the UI never reads the raw number.
	 */
	private double cacheSize = 0;
	/**
	 * Holds the latest parsed version response. The update dialog's Yes button reads its download
	 * URL.
	 */
	VersionCopyRightResult versionInfo;
	/**
	 * Provides the user's name, picture and message flag. The message toggle writes its new state
	 * back through the same object.
	 */
	Info info = new Info(context);
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_more_layout);
		initTitleBar();
		initViews();
		// initViews must run before initContent, because initContent writes into views that
		// initViews looks up.
		initContent();
	}
	
	/**
	 * 初始化视图
	 */
    private void initViews() {
    	msgButton = (Button)findViewById(R.id.btn_msg);
    	versionTextView = (TextView)findViewById(R.id.tv_vserion);
    	versionTextView.setText(PublicUtil.getVersionName(this, getPackageName()));
		aboutButton = findViewById(R.id.aboutButton);
		refreshVersionButton = findViewById(R.id.refreshVersionButton);
		iconView = (RemoteImageView)findViewById(R.id.moreIconRemoteImageView);
		nameView = (TextView)findViewById(R.id.moreNameView);
		logoutButton = findViewById(R.id.logoutButton);
		clearCacheButton = findViewById(R.id.clearCacheButton);
		newVersionIcon = (ImageView)findViewById(R.id.iv_newVserion);
		cacheSizeView = (TextView)findViewById(R.id.tv_cache_size);
		aboutButton.setOnClickListener(this);
		refreshVersionButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
    }
    
    /**
     * 初始化视图
     */
    private void initTitleBar() {
    	Button leftButton,rightButton;
    	TextView titleTextView = (TextView)findViewById(R.id.tv_title);
    	leftButton = (Button)findViewById(R.id.btn_left);
    	ButtonColorFilter.setButtonFocusChanged(leftButton);
    	leftButton.setOnClickListener(this);
    	rightButton=(Button)findViewById(R.id.btn_right);
    	rightButton.setVisibility(View.GONE);
    	titleTextView.setText("更多");
    }
    
    /**
     * 初始化内容
     */
    private void initContent() {
		nameView.setText(info.getRealName());
		iconView.setImageUrl(info.getUserPic());
		// The check made on opening is silent. At most it reveals newVersionIcon, with no toast or
		// dialog.
		checkVersion(false);
		if(info.getMsg()){
		msgButton.setBackgroundResource(R.drawable.view_btn_on);
		}else{
		msgButton.setBackgroundResource(R.drawable.view_btn_off);
		}
		msgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored flag is read again on each click, so the drawable and the saved value
				// flip together: on becomes off, and off becomes on.
				if(info.getMsg()){
					msgButton.setBackgroundResource(R.drawable.view_btn_off);
					info.updateMsg(false);
				}else{
					msgButton.setBackgroundResource(R.drawable.view_btn_on);
					info.updateMsg(true);
				}
			}
		});
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
		// The placeholder stays until CacheSizeCalculator posts its result. The size is measured
		// again on every resume, so it is current after returning from another screen.
		cacheSizeView.setText(R.string.cale_caching);
    	new CacheSizeCalculator().start();
    }
    
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog){
    	super.onPrepareDialog(id, dialog);
    	// If the cached dialog is still showing when it is requested again, it is dismissed first.
    	if(dialog.isShowing()){
    		dialog.dismiss();
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
    	
    	// Dialog ids: 0 is logout confirm, 1 is update spinner, 2 is new-version prompt, 3 is
    	// clear-cache confirm, 4 is clearing spinner and 5 is clearing finished.
    	switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alertTitle);
			builder.setMessage(R.string.logout_current_user);
			builder.setPositiveButton(R.string.alertYES, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logs out through a fresh Info and closes this screen.
					new Info(context).LoginOff();
					finish();
				}
			});
			builder.setNegativeButton(R.string.alertNO, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(0);
				}
			});
			return builder.create();
		case 1:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.check_updating));
			return progressDialog;
		case 2:
			AlertDialog.Builder releaseNoteBuilder = new AlertDialog.Builder(this);
			releaseNoteBuilder.setTitle(R.string.alertTitle);
			releaseNoteBuilder.setMessage("软件有新版本!马上更新?");
			releaseNoteBuilder.setPositiveButton(R.string.alertYES, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Does nothing when no successful check has stored a result, or when the
					// result has no URL.
					if(versionInfo==null||TextUtils.isEmpty(versionInfo.getVerUrl())){
						return;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The download URL is handed to whatever app handles ACTION_VIEW for it.
					intent.setData(Uri.parse(versionInfo.getVerUrl())); 
					startActivity(intent);
				}
			});
			releaseNoteBuilder.setNegativeButton(R.string.alertNO, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(2);
				}
			});
			return releaseNoteBuilder.create();  
			
		case 3:
			AlertDialog.Builder cacheBuilder = new AlertDialog.Builder(this);
			cacheBuilder.setTitle(R.string.alertTitle);
			cacheBuilder.setMessage(R.string.sure_clear_cache);
			cacheBuilder.setPositiveButton(R.string.alertYES, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The spinner is shown before the thread starts. The handler's message 0 later
					// removes it and shows dialog 5.
					showDialog(4);
					new CacheClearer().start();
				}
			});
			cacheBuilder.setNegativeButton(R.string.alertNO, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(3);
				}
			});
			return cacheBuilder.create(); 
		case 4:
			ProgressDialog clearingDialog = new ProgressDialog(this);
			clearingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			clearingDialog.setMessage(getString(R.string.clear_caching));
			return clearingDialog;
		case 5:
			AlertDialog.Builder completeBuilder = new AlertDialog.Builder(this);
			completeBuilder.setMessage(R.string.clear_cache_complete);
			completeBuilder.setPositiveButton(R.string.alertYES, new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(5);
				}
			});
			return completeBuilder.create();  
		default:
			return super.onCreateDialog(id);
		}
    	
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.aboutButton:
			// Opens the about page in PushWebView, passing its URL and the id "-1" as extras.
			Intent intent = new Intent(MoreActivity.this,PushWebView.class);
			intent.putExtra("urlStr", YYGYContants.ABOUT_YYGY);
			intent.putExtra("id", "-1");
			startActivity(intent);
			
			break;
		case R.id.refreshVersionButton:
			checkVersion(true);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.logoutButton:
			showDialog(0);
			break;
		case R.id.clearCacheButton:
			showDialog(3);
			break;
		}
	}
	
	/**
	 * Posts {"deviceType":"1"} to the update service. A response counts as valid only if it parses
	 * and has retFlag 1. The remote verCode is compared with the local VERSION_CODE: local 5 and
	 * remote 6 means newer, which always shows newVersionIcon and, with showFeedback, the prompt
	 * dialog 2. With showFeedback false, every toast and dialog is skipped.
	 */
	private void checkVersion(final boolean showFeedback){
		WebServicePool vertifyWebServicePool = new WebServicePool(new NetWorkRequest.OnSuccessListener() {
			
			@Override
			public void onResponse(String response) {
				versionInfo = (VersionCopyRightResult) JsonParserUtil.parseJson2Vo(response, VersionCopyRightResult.class);
				if(versionInfo!=null&&1==versionInfo.getRetFlag()){
					if(Integer.parseInt(YYGYContants.VERSION_CODE)<versionInfo.getVerCode()){
						if(showFeedback){
							showDialog(2);
						}
						newVersionIcon.setVisibility(View.VISIBLE);
					}else if(showFeedback){
						initToast(R.string.last_version, Toast.LENGTH_SHORT);
					}
				}else if(showFeedback){
					initToast(R.string.check_update_failed, Toast.LENGTH_SHORT);
				}
			}
		}, new NetWorkRequest.OnErrorListener() {
			
			@Override
			public void onErrorResponse(String error) {
				if(showFeedback){
					initToast(R.string.check_update_failed, Toast.LENGTH_SHORT);
				}
			}
		}, "json", "{\"deviceType\":\"1\"}", "http://ws.cms.example", YYGYContants.UPDATA_SUBURL,"version");
		if(showFeedback){
		// This toast appears before the request is sent, not when it completes.
		initToast("检测更新", Toast.LENGTH_SHORT);
		}
		vertifyWebServicePool.doRequest(vertifyWebServicePool);
	}
	/**
	 * Walks the external destination folder off the UI thread. It posts the formatted total as
	 * message 1, because only the UI thread may update cacheSizeView.
	 */
	class CacheSizeCalculator extends Thread{
		@Override
		public void run() {
			cacheSize = PublicUtil.calculateFileSize(PublicUtil.getExternalDestination());
			Message message = handler.obtainMessage(1,PublicUtil.formatSizeStr(cacheSize));
			handler.sendMessage(message);
			super.run();
		}
	}
	/**
	 * Sends message 0 as soon as the files are deleted, so the spinner is swapped for the
	 * completion dialog. It then resets the stored last-use times and posts a size of 0, formatted
	 * the same way as a measured size.
	 */
	class CacheClearer extends Thread{
		@Override
		public void run() {
			PublicUtil.deleteFiles(PublicUtil.getExternalDestination());
			handler.sendEmptyMessage(0);
			new AppsHistoryManager(MoreActivity.this).resetAllLastTime();
			cacheSize = 0;
			Message message = handler.obtainMessage(1,PublicUtil.formatSizeStr(cacheSize));
			handler.sendMessage(message);
			super.run();
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity. handleMessage therefore runs on that thread, not on the workers.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				// removeDialog discards spinner 4 instead of only hiding it, so a later
				// showDialog(4) builds it fresh.
				removeDialog(4);
				showDialog(5);
				break;
			case 1:
				cacheSizeView.setText(msg.obj.toString());
				break;
			}
		}
		
	};
	
	
}
