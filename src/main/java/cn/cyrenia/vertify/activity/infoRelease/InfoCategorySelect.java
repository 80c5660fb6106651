/*
 * Activity that lists the content text of ItemOptions and returns the one tapped. Options come
 * from the intent's array extra, and a missing extra gives an empty list. The rows are the
 * options' contents in the same order, so a row's position indexes options directly. The tapped
 * item gets the caller's cateId set on it before it is returned as tempVo.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.view.BaseActivity;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.inforelease.ItemOptions;

/** 信息发布--单选：点一项即返回 tempVo（它的 cateId 设为传入的 cateId） */
public class InfoCategorySelect extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_select_list);
        ArrayList<ItemOptions> array = (ArrayList<ItemOptions>) getIntent().getSerializableExtra("array");
        // A missing extra falls back to an empty list rather than null.
        final ArrayList<ItemOptions> options = array != null ? array : new ArrayList<ItemOptions>();
        final String cateId = getIntent().getStringExtra("cateId");
        View menu = findViewById(R.id.info_select_menu);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, menu);
        ((TextView) findViewById(R.id.info_select_title)).setText("选择" + getIntent().getStringExtra("title"));
        FunctionPublic.setTextColorFromRootView(menu);
        findViewById(R.id.info_select_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without a result, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        // Index-aligned with options, so a row position maps back to its item.
        ArrayList<String> contents = new ArrayList<String>();
        for (ItemOptions o : options) {
            contents.add(o.getContent());
        }
        ListView list = (ListView) findViewById(R.id.info_select_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contents));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemOptions chosen = options.get(position);
                // cateId is null here if the caller sent none.
                chosen.setCateId(cateId);
                setResult(RESULT_OK, new Intent().putExtra("tempVo", chosen));
                finish();
            }
        });
    }
}
