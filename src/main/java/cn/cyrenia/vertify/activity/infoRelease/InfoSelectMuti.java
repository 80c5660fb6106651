/*
 * Multi-select activity over a list of ItemOptions, with an optional picture on each row. The
 * checked state lives in a boolean array parallel to options. Row taps flip an entry and redraw,
 * and the adapter reads the array to set each CheckedTextView. The confirm button collects the
 * checked items in list order and returns them with the caller's cateId, but refuses to finish
 * while none are checked; any other click leaves without a result.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.view.BaseActivity;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.inforelease.ItemOptions;
import cn.cyrenia.mcd.widget.RemoteImageView;

/** 信息发布--多选（标签、带图片的多选项）：确定后返回 tagList 与 cateId */
public class InfoSelectMuti extends BaseActivity implements View.OnClickListener {
    private ArrayList<ItemOptions> options;
    /**
     * Same length as options, fixed in onCreate; every entry starts false.
     */
    private boolean[] checked;
    private boolean showPic;
    private BaseAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_select_list);
        options = (ArrayList<ItemOptions>) getIntent().getSerializableExtra("array");
        if (options == null) {
            options = new ArrayList<ItemOptions>();
        }
        checked = new boolean[options.size()];
        // Reads the key shwoPic; only the exact string "1" turns pictures on, and anything else,
        // including a missing extra, leaves them off.
        showPic = "1".equals(getIntent().getStringExtra("shwoPic"));
        View menu = findViewById(R.id.info_select_menu);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, menu);
        ((TextView) findViewById(R.id.info_select_title)).setText("选择" + getIntent().getStringExtra("title"));
        View confirm = findViewById(R.id.info_select_confirm);
        // Multi-select needs the confirm button, which the single-select screen sharing this
        // layout does not use.
        confirm.setVisibility(View.VISIBLE);
        FunctionPublic.setTextColorFromRootView(menu);
        confirm.setOnClickListener(this);
        findViewById(R.id.info_select_btn_back).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.info_select_list);
        adapter = new OptionAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checked[position] = !checked[position];
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back, and any other view using this listener, leaves without setting a result.
        if (v.getId() != R.id.info_select_confirm) {
            finish();
            return;
        }
        ArrayList<ItemOptions> tagList = new ArrayList<ItemOptions>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                // The order follows options, not the order in which items were tapped.
                tagList.add(options.get(i));
            }
        }
        if (tagList.isEmpty()) {
            // Stays on screen so the user can still pick an item.
            initToast("请至少选择一项");
            return;
        }
        Intent data = new Intent();
        data.putExtra("tagList", tagList);
        data.putExtra("cateId", getIntent().getStringExtra("cateId"));
        setResult(RESULT_OK, data);
        finish();
    }

    class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.info_select_muti_item, parent, false);
            }
            RemoteImageView pic = (RemoteImageView) view.findViewById(R.id.info_select_muti_pic);
            // Visibility is set on every bind because rows are recycled.
            pic.setVisibility(showPic ? View.VISIBLE : View.GONE);
            if (showPic) {
                // RemoteImageView ignores a late download when the row has since been given
                // another URL.
                pic.setImageUrl(options.get(position).getPicUrl());
            }
            CheckedTextView text = (CheckedTextView) view.findViewById(R.id.info_select_muti_text);
            text.setText(options.get(position).getContent());
            // The checked state is reapplied from the array, so a recycled row does not keep
            // another row's check.
            text.setChecked(checked[position]);
            return view;
        }
    }
}
