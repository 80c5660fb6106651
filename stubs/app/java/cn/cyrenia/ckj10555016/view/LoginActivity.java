/*
 * Any trimmed non-blank name is accepted with no server check; a blank name only shows a toast.
 */
package cn.cyrenia.ckj10555016.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.cyrenia.ckj10555016.R;

/**
 * Stand-in: 登录页的替身。真正的登录服务这里没有：输入的用户名即作为用户编号和姓名存入 Info，然后打开我的应用。
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_stub);
		final EditText nameEdit = (EditText) findViewById(R.id.login_et_name);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (name.length() == 0) {
					initToast("请输入用户名");
					return;
				}
				new Info(LoginActivity.this).saveUser(name, name);
				startActivity(new Intent(LoginActivity.this, ViewMyAppList.class));
				finish();
			}
		});
	}
}
