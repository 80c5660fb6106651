/*
 * The name field starts from HQCHApplication.currentPosName. 返回 finishes without setResult, so the
 * caller gets RESULT_CANCELED and no data.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.view.BaseActivity;

/**
 * Stand-in: 地图选点（原为地图界面）。只有地名输入框，确定后按当前定位返回
 * templateId（传入的 id）、adCode、lng、lat 与输入的 posName。
 */
public class InfoAddressSelect extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择地址（地图选点的替身）");
        final EditText name = new EditText(this);
        name.setHint("地点名称");
        name.setText(HQCHApplication.currentPosName);
        Button ok = new Button(this);
        ok.setText("确定");
        Button back = new Button(this);
        back.setText("返回");
        root.addView(title);
        root.addView(name);
        root.addView(ok);
        root.addView(back);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("templateId", getIntent().getStringExtra("id"));
                data.putExtra("adCode", HQCHApplication.adCode);
                data.putExtra("lng", HQCHApplication.currentLng);
                data.putExtra("lat", HQCHApplication.currentLat);
                data.putExtra("posName", name.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
