/*
 * Every exit, back key included, leaves RESULT_CANCELED with no data.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.view.BaseActivity;

/** Stand-in: 付款界面（原接支付平台）。这里不能付款，总是答“未支付”。 */
public class InfoOrderPay extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("信息编号：" + getIntent().getStringExtra("infoReleaseId") + "\n类型：" + getIntent().getStringExtra("type")
                + "\n暂不能在线支付\n未支付");
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(info);
        root.addView(back);
        setContentView(root);
    }
}
