/*
 * Activity that lists the device's images in a grid, newest first, and returns the paths picked.
 * onCreate reads the limit, the mode and the preselected paths from the intent, then loads images
 * once read permission is granted, either at once or after the permission result. Taps go through
 * toggle, which returns at once in single mode and adds or removes a path within maxCount in multi
 * mode. The adapter redraws the selection covers from the selected list, and finishWithResult
 * packs selected together with the caller's id into the result.
 */
package cn.cyrenia.mcd.widget.imgpicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.view.BaseActivity;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.widget.RemoteImageView;

/**
 * 从手机相册选图片。extras: max_select_count, select_count_mode（0 单张，点了就返回；1 多张）,
 * default_list（已选路径）, id（原样以 templateId 返回）；show_camera 不用（不拍照）。返回 select_result（图片路径）。
 */
public class MultiImageSelectorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Image file paths from MediaStore, index-aligned with grid positions.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    /**
     * Chosen paths in pick order; may hold defaults that are not in images.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private int mode;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_image_selector);
        // Defaults are up to 9 images in multi mode.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        mode = getIntent().getIntExtra("select_count_mode", 1);
        ArrayList<String> defaults = getIntent().getStringArrayListExtra("default_list");
        if (defaults != null) {
            selected.addAll(defaults);
        }
        View menu = findViewById(R.id.mis_menu);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, menu);
        FunctionPublic.setTextColorFromRootView(menu);
        findViewById(R.id.mis_btn_back).setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.mis_btn_done);
        doneButton.setOnClickListener(this);
        // Single mode returns on the first tap, so it has no done button.
        doneButton.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        GridView grid = (GridView) findViewById(R.id.mis_grid);
        grid.setEmptyView(findViewById(R.id.mis_empty));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });
        // Shows the count of preselected defaults before any tap.
        updateDone();
        // From API 33, image access uses READ_MEDIA_IMAGES; older versions use the external
        // storage read permission.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // The grid stays empty until onRequestPermissionsResult loads the images.
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since one permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            initToast("没有读取相册的权限");
        }
    }

    /** 读出手机里的图片，新的在前 */
    private void loadImages() {
        images.clear();
        // Reads only the DATA column, which holds file paths, sorted by DATE_ADDED descending so
        // the newest come first; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (mode == 0) {
            selected.clear();
            selected.add(path);
            // finishWithResult calls finish, but the lines below still run on the finishing
            // activity.
            finishWithResult();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            initToast("最多选择" + maxCount + "张");
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // For example, 3 chosen out of 9 shows 完成(3/9).
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The done button returns whatever is selected, possibly nothing.
        data.putStringArrayListExtra("select_result", selected);
        data.putExtra("templateId", getIntent().getStringExtra("id"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mis_btn_done) {
            finishWithResult();
        } else {
            // The back button finishes without setResult, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.info_pic_select_gridview_item, parent, false);
            }
            // The local file is decoded synchronously on every bind.
            String path = images.get(position);
            ((RemoteImageView) view.findViewById(R.id.info_pic_select_iv)).setImageWithFile(path);
            // The cover marks selected paths, found by a linear scan of selected.
            view.findViewById(R.id.info_pic_cover).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
