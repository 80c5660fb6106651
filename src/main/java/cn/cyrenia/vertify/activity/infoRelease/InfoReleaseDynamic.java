/*
 * Builds a publishing form at runtime from a template fetched from a web service, gathers the
 * user's text, picks and photos, and uploads them as one submission. onCreate reads the category
 * ids and the cached location, and initViews sends the template request. ResultHandler parses the
 * reply, and buildTemplateViews adds one row per template item, registering the view that carries
 * each value in inputViews, tagged with its template index. Picker screens and dialogs report back
 * through onActivityResult or inline listeners, which store each choice in a per-kind list keyed
 * by template item id and rewrite the matching row. The publish click validates inputViews in
 * order and fills submitItems; submitInfo then posts them with the files, and the reply either
 * closes the screen or opens payment, depending on the release price.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.YYGYContants;
import cn.cyrenia.mcd.util.AndroidBug5497Workaround;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.file.SDFileUtils;
import cn.cyrenia.mcd.util.imge.ImgUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.inforelease.InfoReleaseEditTemplateItemVo;
import cn.cyrenia.mcd.vo.inforelease.InfoReleaseEditTemplateVo;
import cn.cyrenia.mcd.vo.inforelease.InfoReleaseSinglePicVo;
import cn.cyrenia.mcd.vo.inforelease.InfoReleaseSubTemplateVo;
import cn.cyrenia.mcd.vo.inforelease.InfoSelectTagVo;
import cn.cyrenia.mcd.vo.inforelease.ItemOptions;
import cn.cyrenia.mcd.widget.EditTextOnScrollView;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.mcd.widget.imgpicker.MultiImageSelectorActivity;
import cn.cyrenia.mcd.widget.picker.listener.OnMoreItemPickListener;
import cn.cyrenia.mcd.widget.picker.view.LinkagePicker;
import cn.cyrenia.mcd.widget.picker.view.LinkagePicker.DataProvider;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.HttpUploadFileRequestPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息发布--动态界面
 */

public class InfoReleaseDynamic extends AppBaseAct implements OnClickListener {
    /**
     * Web-service method name that WebServicePool receives in requestData when the template is
     * fetched.
     */
    private final String serviceMethod = "infoReleaseDetail";// 获取发布模板的方法
    /**
     * Used twice: as the request mode given to WebServicePool and as the Message.what that
     * ResultHandler switches on for the template reply. It must stay different from
     * submitRequestId, because both replies reach the same handler.
     */
    private final int loadMode = 1;
    /**
     * Message.what for the upload reply that HttpUploadFileRequestPool delivers to resultHandler.
     */
    private final int submitRequestId = 11;

    private DisplayMetrics displayMetrics;
    private ResultHandler resultHandler;
    private LoadDataProgress loadProgress; // 加载条
    private Dialog loadingDialog;

    private LinearLayout rootLayout;// 根布局
    private Button backButton;// 返回键
    private TextView publishView; // 发布

    private GridView picGrid; // 照片gridview
    private PicGridAdapter picAdapter; // 适配器
    /**
     * Backing list of the photo grid adapter. After setupPicGrid or refreshPicGrid it ends with
     * the "000000" entry, which getView draws as the add cell and the grid click treats as "open
     * the selector". submitInfo copies it and strips that trailing entry before uploading.
     */
    private ArrayList<String> picPaths = new ArrayList<String>();// 多图路径
    /**
     * Scratch copy of picPaths, rebuilt on every submit so that picPaths keeps its placeholder for
     * the grid.
     */
    private ArrayList<String> submitPaths = new ArrayList<String>();// 多图路径 上传使用
    private String cateId;// 分类id
    private String subCateId;// 二级分类id
    private String title;// 头部标题
    private String logTag = InfoReleaseDynamic.class.getSimpleName();

    /**
     * Starts from the application-wide area code in onCreate and is replaced by the address picker
     * (request 7); sent as areaCode on submit.
     */
    private String adCode;// 用来接收选择地址后的编码
    private String picturePath;// 接受拍照/选择图片时的路径
    /**
     * Compressed copies of the photos chosen for the grid item, in display order. Validation of a
     * required type 8 item only checks that this list is non-empty.
     */
    private ArrayList<String> selectedPicPaths = new ArrayList<String>();// 选择图片完成后的路径
    /**
     * Single-photo picks, at most one per template item id, because onActivityResult removes an
     * older entry with the same id before adding the new one.
     */
    private ArrayList<InfoReleaseSinglePicVo> singlePics = new ArrayList<InfoReleaseSinglePicVo>();// 单次选择一张图片时的路径
    /**
     * Set by ResultHandler before buildTemplateViews runs; submitInfo reads its id and the submit
     * reply reads its release price, so both assume the template has loaded.
     */
    private InfoReleaseEditTemplateVo templateVo; // 获取模板后的vo
    private Context context = this;
    /**
     * Every Integer tag in inputViews and picViews is an index into this list, so it must not be
     * reordered after the views are built.
     */
    private ArrayList<InfoReleaseEditTemplateItemVo> templateItems;// 发布信息时的模板
    /**
     * Reset to true for each view the publish loop checks and set false on the first item that
     * fails; the loop then stops, so a false value survives to the final check.
     */
    private boolean formValid = true;// 默认表单是合法的
    /**
     * Tag areas for type 5 and type 9 items. Their tag is the template item id string, not an
     * index, so the tag and multi-choice results can be matched by the cateId the selector
     * returns.
     */
    private ArrayList<View> tagContainers = new ArrayList<View>();
    /**
     * One view per value-carrying template item, in template order, each tagged with its Integer
     * template index. The publish loop walks this list to validate and to read each item's
     * submitted text.
     */
    private ArrayList<TextView> inputViews = new ArrayList<TextView>();// 持有输入框的引用
    /**
     * Thumbnail views of type 4 rows, tagged with the template index; request 22 looks up the one
     * whose item id matches the returned id.
     */
    private ArrayList<RemoteImageView> picViews = new ArrayList<RemoteImageView>();// 持有图片视图的引用

    /**
     * Single-choice results from request 3, at most one per cateId; on submit a match sets the
     * item's optionId.
     */
    private ArrayList<ItemOptions> selectedOptions = new ArrayList<ItemOptions>();
    /**
     * Template item id returned by the address picker; used to find the row that shows the new
     * place name.
     */
    private String selectedTemplateId;// 地址选择后的模板id
    private String longitude;// 经度
    private String latitude;// 纬度
    private String posName;// 位置名称

    /**
     * Rebuilt from scratch on each publish click and serialized by gson into the templateItems
     * parameter.
     */
    private ArrayList<InfoReleaseSubTemplateVo> submitItems = new ArrayList<InfoReleaseSubTemplateVo>();

    private String itemsJson;// 上传的json
    private String infoReleaseId;// 提交成功后返回的信息id

    private Gson gson = new Gson();
    /**
     * Pixel paddings derived once from density, reused by the tag and multi-choice layouts.
     */
    private int smallPadding = PublicUtil.dip2px(5);
    private int mediumPadding = PublicUtil.dip2px(10);
    private TextView titleView;

    /**
     * Extra width counted per tag when wrapping tags into rows; also taken twice off the screen
     * width to form the row limit.
     */
    private int tagMargin = PublicUtil.dip2px(30);// 标签间距
    /**
     * Scratch rows shared by both wrapping routines in onActivityResult; cleared once their rows
     * are handed to a container.
     */
    private ArrayList<LinearLayout> tagRows = new ArrayList<LinearLayout>();
    /**
     * This counter and the next three are compared with the sizes of the matching selection lists
     * only to pick which toast a failed validation shows.
     */
    private int picItemCount = 0; // 有几个图片选项
    private int tagItemCount = 0; // 有几项标签
    private int multiItemCount = 0;// 有几个多选项
    private int selectItemCount = 0;// 有几项信息选项
    /**
     * Guards submitInfo against a second tap while an upload is in flight; cleared when the submit
     * reply arrives, whatever its outcome.
     */
    private boolean submitting = false;// 是否正在提交
    /**
     * One entry per type 5 item: the item id with the full list of tags chosen for it.
     */
    private ArrayList<InfoSelectTagVo> tagSelections = new ArrayList<InfoSelectTagVo>();// 标签选择结果
    private ArrayList<InfoSelectTagVo> multiSelections = new ArrayList<InfoSelectTagVo>();// 多选结果
    /**
     * Two-column linked picks, one record per item, holding both option ids and the "first/second"
     * text.
     */
    private ArrayList<InfoReleaseSubTemplateVo> linkageSelections = new ArrayList<InfoReleaseSubTemplateVo>();// 二级联动选择结果
    /**
     * Two independent column picks, stored the same way as the linked ones but kept apart so
     * submit can tell them by the item's isLinkage value.
     */
    private ArrayList<InfoReleaseSubTemplateVo> linkageSelections1 = new ArrayList<InfoReleaseSubTemplateVo>();// 非联动两列选择结果
    /**
     * Date picks are stored in no selection list, so this count is added to the selection sizes
     * when the failure toast for a select item is chosen.
     */
    private int dateSelectCount = 0;// 日期选择项个数
    private TextView priceView;// 价格
    private TextView priceLabel;// 价格文字
    /**
     * Today's date, read on each date-row click to seed the DatePickerDialog.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    private RelativeLayout menuLayout;// 头部大布局

    /**
     * Reads the category ids and title from the launching intent and takes the location defaults
     * from application state. The template request is sent inside initViews, so these fields must
     * be set before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_release_dyn);
        // Attaches a helper to the content view before any rows are built.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        displayMetrics = getResources().getDisplayMetrics();
        Intent intent = getIntent();
        cateId = intent.getStringExtra("cateId");
        subCateId = intent.getStringExtra("subCateId");
        title = intent.getStringExtra("title");
        // Starting location values; the address picker can replace all four, and submit sends
        // adCode, latitude and longitude.
        adCode = HQCHApplication.adCode;
        latitude = HQCHApplication.currentLat;
        longitude = HQCHApplication.currentLng;
        posName = HQCHApplication.currentPosName;
        initViews();
        // Empties the upload cache folder, where this screen writes its compressed photo copies in
        // onActivityResult, so each visit starts with no leftover files.
        SDFileUtils.clearFoldeFile(HQCHApplication.mDirGenerator.getFoldPath(HQCHApplication.IMAGE_CACHE_UPLOAD));// 清除图片上传的缓存文件夹
        setTopMenuViewColor();
    }

    /**
     * Applies the shared header text color to the menu layout and picks the back button drawables
     * through FunctionPublic.
     */
    @Override
    public void setTopMenuViewColor() {
        FunctionPublic.setTextColorFromRootView(menuLayout);
        FunctionPublic.setButtonBg(mContext, backButton, R.drawable.t_back_new, R.drawable.black_back);
    }

    /**
     * Finds the static header views, wires the back and publish clicks, and sends the template
     * request last, so every view the handler touches already exists when the reply arrives.
     */
    private void initViews() {
        menuLayout = (RelativeLayout) findViewById(R.id.info_release_dyn_menu);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, menuLayout);
        priceLabel = (TextView) findViewById(R.id.info_release_dyn_price_txt);
        rootLayout = (LinearLayout) findViewById(R.id.info_release_dyn_rootview);
        priceView = (TextView) findViewById(R.id.info_release_dyn_price);
        publishView = (TextView) findViewById(R.id.info_release_dyn_publish);
        titleView = (TextView) findViewById(R.id.info_release_dyn_tv_title);
        backButton = (Button) findViewById(R.id.info_release_dyn_btn_back);
        backButton.setOnClickListener(this);
        titleView.setText(title + "发布");
        publishView.setOnClickListener(this);
        loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
        resultHandler = new ResultHandler();
        // One loading dialog is created here and reused by submitInfo and the submit reply.
        loadingDialog = createLoadingDialog(R.string.loaddata);
        requestData(loadMode);
    }

    /**
     * Sets up the multi-photo grid: column count, click behaviour and an initial list holding only
     * the add placeholder.
     */
    private void setupPicGrid(GridView gridView) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int dpi = getResources().getDisplayMetrics().densityDpi;
        // Width in pixels divided by densityDpi gives the whole-inch width, with 3 as the floor.
        // Example: 1080 px at 480 dpi gives 2, raised to 3; 1600 px at 320 dpi gives 5.
        int columns = screenWidth / dpi;
        columns = columns < 3 ? 3 : columns;
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition calls the adapter's getItem, which returns the stored path
                // string.
                String path = (String) parent.getItemAtPosition(position);
                // The placeholder cell opens the multi-selector with the camera shown, a limit of
                // 6 and mode 1; its result returns as request 2.
                if ("000000".equals(path)) {
                    int totalCount = 6;
                    int mode = 1;
                    Intent intent = new Intent(InfoReleaseDynamic.this, MultiImageSelectorActivity.class);
                    boolean showCamera = true;
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", showCamera);
                    // 最大可选择图片数量
                    intent.putExtra("max_select_count", totalCount);
                    // 选择模式
                    intent.putExtra("select_count_mode", mode);
                    // 移除加载项
                    if (selectedPicPaths.size() >= 1 && "000000".equals(selectedPicPaths.get(selectedPicPaths.size() - 1))) {
                        // Drops a trailing placeholder so that only real photo paths are passed as
                        // the selector's preselected list.
                        selectedPicPaths.remove(selectedPicPaths.size() - 1);
                    }
                    // 默认选中已选择的图片
                    if (selectedPicPaths != null && selectedPicPaths.size() > 0) {
                        intent.putExtra("default_list", selectedPicPaths);
                    }
                    startActivityForResult(intent, 2);
                } else {
                    // Tapping a photo removes it. Grid positions match selectedPicPaths positions,
                    // because picPaths is that list plus a trailing placeholder. Example: photos
                    // [a, b, c] appear as [a, b, c, 000000], and tapping position 1 removes b.
                    selectedPicPaths.remove(position);
                    refreshPicGrid(selectedPicPaths, gridView);
                }
            }
        });
        // Only the add cell is shown until photos are chosen.
        picPaths.add("000000");// 默认有一个加号占位项
        picAdapter = new PicGridAdapter(picPaths);
        gridView.setAdapter(picAdapter);
    }

    /**
     * 请求接口数据
     */
    private void requestData(int mode) {
        // The body is the JSON form of appId, memberId and both category ids; the reply reaches
        // resultHandler with what equal to mode.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("appId", HQCHApplication.CLIENT_FLAG);
        maps.put("memberId", this.getInfo().getUserId());
        maps.put("categoryId", cateId);
        maps.put("categorySubId", subCateId);
        // 数据请求
        WebServicePool pool = new WebServicePool(mode, resultHandler, "json", PublicUtil.map2Json(maps), "http://ws.app.example", YYGYContants.INFO_RELEASE_BASE, serviceMethod);
        pool.doRequest(pool);
    }

    /**
     * 通过模板vo 构建相应的视图
     */
    @SuppressWarnings("deprecation")
    private void buildTemplateViews() {
        // Walks the template items and appends one row per item to rootLayout, branching on
        // itemType. Every handled type except 7 adds exactly one view to inputViews, tagged with
        // i, which is how later code maps a view back to its item. Unknown types add nothing.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null item list no rows are built and templateItems stays unset.
        if (templateVo.getTemplateItem() != null) {
            this.templateItems = templateVo.getTemplateItem();
            for (int i = 0; i < templateItems.size(); i++) {
                if ("1".equals(templateItems.get(i).getItemType())) {// 文本输入
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setBackgroundResource(R.drawable.white);
                    horizontalLayout.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    LayoutParams linearParams = null;
                    // textType 1 builds a 60 dp row holding one centered field with the title as
                    // its hint. Every other textType builds a 44 dp row of label, right-aligned
                    // field and suffix text.
                    if ("1".equals(templateItems.get(i).getTextType())) {// 单行文本
                        linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(60));
                        EditText midText = new EditText(context);
                        LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                        midText.setLayoutParams(midTextParams);
                        midText.setHint(templateItems.get(i).getTitle() + "");
                        midText.setTextColor(FunctionPublic.convertColor("#666666"));
                        midText.setBackgroundResource(R.drawable.white);
                        // The length cap comes from the template's maxTextLength string, converted
                        // by FunctionPublic.str2int.
                        midText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FunctionPublic.str2int(templateItems.get(i).getMaxTextLength()))});
                        horizontalLayout.addView(midText);
                        horizontalLayout.setGravity(Gravity.CENTER);
                        midText.setGravity(Gravity.CENTER);
                        midText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunctionPublic.scaleNumber("18"));
                        midText.setFocusable(true);
                        midText.setCursorVisible(true);
                        midText.setFocusableInTouchMode(true);
                        // Each single-line field asks for focus as it is built.
                        midText.requestFocus();

                        // Applies the custom cursor drawable through reflection; without it the
                        // platform default cursor remains.
                        this.fixTextCursor(midText);

                        // The tag is the template index i, which is what the publish loop and
                        // every result handler read back.
                        midText.setTag(i);
                        inputViews.add(midText);
                    } else {
                        linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                        // 左边文字
                        TextView leftText = new TextView(context);
                        LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        FunctionPublic.setTextStyle(leftText, "14", "#999999", "0");
                        leftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                        leftText.setGravity(Gravity.CENTER_VERTICAL);
                        leftText.setBackgroundResource(R.color.white);
                        leftText.setText(templateItems.get(i).getTitle());

                        // Title on the left, sized to its text, so the weighted input takes the
                        // rest of the row.
                        horizontalLayout.addView(leftText, leftTextParams);

                        // 中间输入框
                        EditText midText = new EditText(context);
                        LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                        midText.setLayoutParams(midTextParams);
                        midText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunctionPublic.scaleNumber("14"));
                        midText.setTextColor(FunctionPublic.convertColor("#666666"));
                        midText.setBackgroundResource(R.drawable.white);
                        midText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        midText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(FunctionPublic.str2int(templateItems.get(i).getMaxTextLength()))});
                        // Optional fields show no hint; only required ones show the template's
                        // tip.
                        if ("1".equals(templateItems.get(i).getIsRequired())) { //必填
                            midText.setHint(templateItems.get(i).getTextTip() + "");
                        }
                        horizontalLayout.addView(midText);

                        // These text types take plain text input with the cap-sentences flag.
                        if ("2".equals(templateItems.get(i).getTextType()) || "3".equals(templateItems.get(i).getTextType()) || "4".equals(templateItems.get(i).getTextType()) || "6".equals(templateItems.get(i).getTextType())) {
                            // Text types not listed here keep the EditText's default input type.
                            midText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        }

                        this.fixTextCursor(midText);

                        midText.setTag(i);
                        inputViews.add(midText);
                        // 右边文字
                        TextView rightText = new TextView(context);
                        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        FunctionPublic.setTextStyle(rightText, "14", "#999999", "0");
                        rightText.setPadding(PublicUtil.dip2px(5), 0, 0, 0);
                        rightText.setGravity(Gravity.CENTER_VERTICAL);
                        rightText.setBackgroundResource(R.color.white);
                        // The suffix comes from the template's rightContent, for example a unit
                        // shown after the value.
                        rightText.setText(templateItems.get(i).getRightContent());
                        horizontalLayout.addView(rightText, rightTextParams);
                    }
                    // The whole row is 44 dp tall, set through linearParams when it joins the root
                    // layout.
                    rootLayout.addView(horizontalLayout, linearParams);// 将布局加入根布局当中
                    // addDivider looks at the next item, so dividers depend on template order.
                    addDivider(i); // 添加分割线
                } else if ("2".equals(templateItems.get(i).getItemType())) {// 选择
                    // Counts every type 2 item, including date rows and rows whose isLinkage
                    // matches neither branch below.
                    selectItemCount++;
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setBackgroundResource(R.drawable.white);
                    horizontalLayout.setGravity(Gravity.CENTER);
                    horizontalLayout.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    LayoutParams linearParams = null;

                    // 左边文字
                    TextView leftText = new TextView(context);
                    LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    FunctionPublic.setTextStyle(leftText, "14", "#999999", "0");
                    leftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                    leftText.setGravity(Gravity.CENTER_VERTICAL);
                    leftText.setBackgroundResource(R.color.white);
                    leftText.setText(templateItems.get(i).getTitle());
                    horizontalLayout.addView(leftText, leftTextParams);

                    // 中间选择项
                    TextView midText = new TextView(context);
                    LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    FunctionPublic.setTextStyle(midText, "15", "#666666", "0");
                    midText.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    midText.setGravity(Gravity.RIGHT);
                    // As with text rows, only required items show the tip as a hint.
                    if ("1".equals(templateItems.get(i).getIsRequired())) {
                        midText.setHint(templateItems.get(i).getTextTip() + "");
                    }
                    midText.setBackgroundResource(R.color.white);
                    horizontalLayout.addView(midText, midTextParams);

                    // 右边图片
                    ImageView rightImg = new ImageView(context);
                    LayoutParams rightImgParams = new LayoutParams(PublicUtil.dip2px(16), PublicUtil.dip2px(16));
                    rightImg.setImageResource(R.drawable.buy_img_arrow);
                    horizontalLayout.addView(rightImg, rightImgParams);

                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                    horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                    rootLayout.addView(horizontalLayout, linearParams);
                    // This TextView's text is what publish submits for the item; the pickers write
                    // the chosen content into it.
                    midText.setTag(i);
                    inputViews.add(midText);

                    // 添加点击事件
                    if ("5".equals(templateItems.get(i).getSelectType())) { // 点击项目为弹出日期选择
                        // Date items are given the inputViews index, since their handler writes
                        // to inputViews directly. The other select items get the template index.
                        horizontalLayout.setOnClickListener(new ItemClickListener(inputViews.size() - 1, "2_5"));
                        // Date rows add to dateSelectCount so the select-item total can still
                        // match when no list records a date.
                        dateSelectCount++;
                    } else if ("2".equals(templateItems.get(i).getSelectType())) { //两列选择
                        if ("1".equals(templateItems.get(i).getIsLinkage())) { // 二级联动
                            // isLinkage "1" means the second column depends on the first; "0"
                            // means two independent columns.
                            horizontalLayout.setOnClickListener(new ItemClickListener(i, "2_2"));
                        } else if ("0".equals(templateItems.get(i).getIsLinkage())) { // 非联动选项
                            horizontalLayout.setOnClickListener(new ItemClickListener(i, "2_2_1"));
                        } else {
                            // The toast is shown while the form is built, and this row gets no
                            // click listener, so it cannot be filled.
                            initToast("暂无可选择数据");
                        }
                    } else {
                        // Any other selectType opens the single-choice list screen.
                        horizontalLayout.setOnClickListener(new ItemClickListener(i, "2_1"));
                    }
                    addDivider(i); // 添加分割线
                } else if ("3".equals(templateItems.get(i).getItemType())) {// 多行文本
                    // Multi-line input inside a scrolling container; it registers in inputViews
                    // but calls no addDivider.
                    EditText mutiText = new EditTextOnScrollView(context);
                    LayoutParams mutiTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(140));
                    mutiText.setGravity(Gravity.CENTER);
                    mutiText.setHint(templateItems.get(i).getTextTip());
                    mutiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FunctionPublic.scaleNumber("15"));
                    mutiText.setVerticalScrollBarEnabled(true);
                    mutiText.setTextColor(FunctionPublic.convertColor("#666666"));
                    // The 500-character cap is fixed here and not read from the template.
                    mutiText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

                    this.fixTextCursor(mutiText);

                    mutiText.setBackgroundResource(R.drawable.white);
                    rootLayout.addView(mutiText, mutiTextParams);
                    mutiText.setTag(i);
                    inputViews.add(mutiText);
                } else if ("4".equals(templateItems.get(i).getItemType())) {// 单张图片选择
                    // Counted so a failed validation can compare singlePics.size() against it.
                    picItemCount++;
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setBackgroundResource(R.drawable.white);
                    horizontalLayout.setGravity(Gravity.CENTER);
                    horizontalLayout.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    LayoutParams linearParams = null;

                    // 左边文字
                    TextView leftText = new TextView(context);
                    LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    FunctionPublic.setTextStyle(leftText, "14", "#999999", "0");
                    leftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                    leftText.setGravity(Gravity.CENTER_VERTICAL);
                    leftText.setBackgroundResource(R.color.white);
                    leftText.setText(templateItems.get(i).getTitle());
                    horizontalLayout.addView(leftText, leftTextParams);

                    // 中间选择项
                    TextView midText = new TextView(context);
                    LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    FunctionPublic.setTextStyle(midText, "15", "#666666", "0");
                    midText.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    midText.setBackgroundResource(R.color.white);
                    midText.setGravity(Gravity.RIGHT);
                    // Unlike the other rows, the tip is set as real text, not as a hint.
                    midText.setText(templateItems.get(i).getTextTip());
                    horizontalLayout.addView(midText, midTextParams);

                    // 右边图片
                    RemoteImageView rightImg = new RemoteImageView(context);
                    LayoutParams rightImgParams = new LayoutParams(PublicUtil.dip2px(40), PublicUtil.dip2px(40));
                    rightImg.setImageResource(R.drawable.icon_picture);
                    horizontalLayout.addView(rightImg, rightImgParams);

                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                    rootLayout.addView(horizontalLayout, linearParams);
                    // The registered view is the title label, which has text whenever the title is
                    // non-empty, so a required photo row really passes or fails on isPicked.
                    leftText.setTag(i);
                    inputViews.add(leftText);
                    rightImg.setTag(i);
                    // Request 22 finds this thumbnail by matching the returned item id through the
                    // tag index.
                    picViews.add(rightImg);

                    // 添加点击事件
                    horizontalLayout.setOnClickListener(new ItemClickListener(i, "4"));

                    addDivider(i); // 添加分割线
                } else if ("5".equals(templateItems.get(i).getItemType())) {// 标签
                    tagItemCount++;
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setBackgroundResource(R.drawable.white);
                    horizontalLayout.setGravity(Gravity.CENTER);
                    horizontalLayout.setPadding(mediumPadding, 0, mediumPadding, 0);
                    LayoutParams linearParams = null;

                    // 左边文字
                    TextView leftText = new TextView(context);
                    LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    FunctionPublic.setTextStyle(leftText, "14", "#999999", "0");
                    leftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                    leftText.setGravity(Gravity.CENTER_VERTICAL);
                    leftText.setBackgroundResource(R.color.white);
                    // The label shows title and tip joined together, with no separator.
                    leftText.setText(templateItems.get(i).getTitle() + templateItems.get(i).getTextTip());
                    // The margin cast on the next line is valid only after addView, because
                    // LinearLayout replaces plain ViewGroup.LayoutParams with its own
                    // LinearLayout.LayoutParams when the child is added.
                    horizontalLayout.addView(leftText, leftTextParams);
                    ((LinearLayout.LayoutParams) leftText.getLayoutParams()).setMargins(0, mediumPadding, 0, mediumPadding);

                    // 中间标签
                    LinearLayout midText = new LinearLayout(context);
                    // Vertical container that request 5 fills with wrapped rows of chosen tags.
                    midText.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    midText.setBackgroundResource(R.drawable.white);
                    midText.setGravity(Gravity.CENTER);
                    midText.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    horizontalLayout.addView(midText, midTextParams);

                    // 右边图片
                    ImageView rightImg = new ImageView(context);
                    LayoutParams rightImgParams = new LayoutParams(PublicUtil.dip2px(16), PublicUtil.dip2px(16));
                    rightImg.setImageResource(R.drawable.buy_img_arrow);
                    horizontalLayout.addView(rightImg, rightImgParams);

                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    rootLayout.addView(horizontalLayout, linearParams);

                    leftText.setTag(i);
                    inputViews.add(leftText);
                    // Tagged with the item id, not the index, matching what tagContainers lookups
                    // compare against.
                    midText.setTag(templateItems.get(i).getId());
                    tagContainers.add(midText);
                    addDivider(i);

                    // Both the label and the tag area live inside this row, so a tap anywhere on
                    // it opens the tag selector.
                    horizontalLayout.setOnClickListener(new ItemClickListener(i, "5"));

                } else if ("6".equals(templateItems.get(i).getItemType())) {// 地址
                    LinearLayout addressLayout = new LinearLayout(context);
                    addressLayout.setOrientation(LinearLayout.HORIZONTAL);
                    addressLayout.setBackgroundResource(R.drawable.white);
                    addressLayout.setGravity(Gravity.CENTER);
                    addressLayout.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    LayoutParams addressParams = null;

                    // 左边文字
                    TextView addressLeftText = new TextView(context);
                    LayoutParams addressLeftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    FunctionPublic.setTextStyle(addressLeftText, "14", "#999999", "0");
                    addressLeftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                    addressLeftText.setGravity(Gravity.CENTER_VERTICAL);
                    addressLeftText.setBackgroundResource(R.color.white);
                    addressLeftText.setText(templateItems.get(i).getTitle());
                    addressLayout.addView(addressLeftText, addressLeftTextParams);

                    // 中间选择项
                    TextView addressMidText = new TextView(context);
                    LinearLayout.LayoutParams addressMidTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    FunctionPublic.setTextStyle(addressMidText, "15", "#666666", "0");
                    addressMidText.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    addressMidText.setBackgroundResource(R.color.white);
                    addressMidText.setText(templateItems.get(i).getTextTip());
                    // Row text precedence: a non-empty posName wins; otherwise a non-empty street
                    // from the cached location detail; otherwise the location-failed text.
                    String str = "定位失败";

                    if (null != YYGYContants.LOCATION_DETAIL) {
                        if (StringUtil.isNull(YYGYContants.LOCATION_DETAIL.getStreet())) {
                            str = "定位失败";
                        } else {
                            str = YYGYContants.LOCATION_DETAIL.getStreet();
                        }
                    }
                    // posName comes from application state in onCreate, so a place chosen there
                    // overrides the detected street.
                    if (!StringUtil.isNull(posName)) {
                        str = posName;
                    }
                    addressMidText.setText(str);
                    addressMidText.setGravity(Gravity.RIGHT);
                    addressLayout.addView(addressMidText, addressMidTextParams);

                    // 右边图片
                    ImageView addressRightImg = new ImageView(context);
                    LayoutParams addressRightImgParams = new LayoutParams(PublicUtil.dip2px(16), PublicUtil.dip2px(16));
                    addressRightImg.setImageResource(R.drawable.icon_address_);
                    addressLayout.addView(addressRightImg, addressRightImgParams);

                    addressParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                    rootLayout.addView(addressLayout, addressParams);
                    // The displayed place name is the submitted text; latitude and longitude are
                    // attached at submit.
                    addressMidText.setTag(i);
                    inputViews.add(addressMidText);

                    // 点击事件
                    addressLayout.setOnClickListener(new ItemClickListener(i, "6"));
                    addDivider(i); // 添加分割线
                } else if ("7".equals(templateItems.get(i).getItemType())) {// 分割线
                    // A 15 dp gray spacer. It is not registered in inputViews, and addDivider
                    // leaves out the line that would come just before it.
                    View separatorView = new View(context);
                    LayoutParams separatorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(15));
                    separatorView.setBackgroundResource(R.drawable.background_gray2);
                    rootLayout.addView(separatorView, separatorViewParams);
                } else if ("8".equals(templateItems.get(i).getItemType())) {// 图片选择
                    // Type 8 inflates the grid layout at a fixed 300 dp height and assigns the
                    // shared picGrid field, which request 2 later refreshes.
                    View v = inflater.inflate(R.layout.info_release_dyn_pic_selector, null);
                    picGrid = (GridView) v.findViewById(R.id.info_release_dyn_gridview);
                    TextView tvTip = (TextView) v.findViewById(R.id.info_release_dyn_tv_tip);
                    setupPicGrid(picGrid);
                    LayoutParams picParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(300));
                    rootLayout.addView(v, picParams);
                    // The tip view stands for the grid during validation: a required grid needs
                    // this tip to carry text and selectedPicPaths to be non-empty.
                    tvTip.setTag(i);
                    inputViews.add(tvTip);
                } else if ("9".equals(templateItems.get(i).getItemType())) {// 多项选择
                    // Counted so a failed validation can compare multiSelections.size() against
                    // it.
                    multiItemCount++;
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setBackgroundResource(R.drawable.white);
                    horizontalLayout.setGravity(Gravity.CENTER);
                    horizontalLayout.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    LayoutParams linearParams = null;

                    // 左边文字
                    TextView leftText = new TextView(context);
                    LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    FunctionPublic.setTextStyle(leftText, "14", "#999999", "0");
                    leftText.setPadding(0, 0, PublicUtil.dip2px(5), 0);
                    leftText.setGravity(Gravity.CENTER_VERTICAL);
                    leftText.setBackgroundResource(R.color.white);
                    leftText.setText(templateItems.get(i).getTitle());
                    horizontalLayout.addView(leftText, leftTextParams);

                    // 中间选择项
                    TextView midText = new TextView(context);
                    LinearLayout.LayoutParams midTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                    FunctionPublic.setTextStyle(midText, "15", "#666666", "0");
                    midText.setPadding(PublicUtil.dip2px(10), 0, PublicUtil.dip2px(10), 0);
                    midText.setBackgroundResource(R.color.white);
                    midText.setHint(templateItems.get(i).getTextTip());
                    midText.setGravity(Gravity.RIGHT);
                    horizontalLayout.addView(midText, midTextParams);

                    // 右边图片
                    ImageView rightImg = new ImageView(context);
                    LayoutParams rightImgParams = new LayoutParams(PublicUtil.dip2px(16), PublicUtil.dip2px(16));
                    rightImg.setImageResource(R.drawable.buy_img_arrow);
                    horizontalLayout.addView(rightImg, rightImgParams);

                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                    rootLayout.addView(horizontalLayout, linearParams);

                    // A 1 dp line, indented 10 dp, between the choice row and the area where
                    // request 6 draws the chosen options.
                    View view = new View(context);
                    view.setBackgroundResource(R.drawable.line_color2);
                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(1));
                    rootLayout.addView(view, linearParams);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(PublicUtil.dip2px(10), 0, 0, 0);
                    view.setLayoutParams(params);
                    // 标签显示框
                    LinearLayout tagShowLayout = new LinearLayout(context);
                    // The options area takes full width and wraps its height, so it is empty until
                    // a selection comes back.
                    linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    tagShowLayout.setGravity(Gravity.CENTER);
                    tagShowLayout.setOrientation(LinearLayout.VERTICAL);
                    tagShowLayout.setBackgroundResource(R.drawable.white);
                    rootLayout.addView(tagShowLayout, linearParams);

                    horizontalLayout.setOnClickListener(new ItemClickListener(i, "9"));

                    // Like type 5, this area is tagged with the item id so request 6 can find it.
                    tagShowLayout.setTag(templateItems.get(i).getId());
                    tagContainers.add(tagShowLayout);

                    // 添加全局变量
                    leftText.setTag(i);
                    // The title label is registered, so as with type 4 a required row passes or
                    // fails on isPicked.
                    inputViews.add(leftText);
                    addDivider(i); // 添加分割线
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the multi-photo selector. It returns the full selection, including any
        // preselected paths, so the old list is cleared and rebuilt.
        if (requestCode == 2 && resultCode == RESULT_OK) { // 多选
            this.selectedPicPaths.clear();
            for (int j = 0; j < data.getStringArrayListExtra("select_result").size(); j++) {
                // Each chosen file is compressed through ImgUtil.compressBywidth with 640 and 100
                // and saved into the upload cache under the MD5 of the current time in
                // milliseconds.
                Bitmap bitmap = ImgUtil.compressBywidth(data.getStringArrayListExtra("select_result").get(j), 640, 100);
                try {
                    String savedPath = ImgUtil.saveMyBitmap(bitmap, HQCHApplication.mDirGenerator.getFoldPath(HQCHApplication.IMAGE_CACHE_UPLOAD), PublicUtil.getMD5Str((System.currentTimeMillis() + "")) + ".jpg", ".jpg");
                    selectedPicPaths.add(savedPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    initToast("图片保存失败");
                }
            }
            // 添加完成后改变图片
            refreshPicGrid(selectedPicPaths, picGrid);
        }
        // Request 3 is the single-choice list. It is handled whenever data is non-null, whatever
        // the result code.
        if (requestCode == 3) { // 单选
            if (data != null) {
                ItemOptions tempVo = (ItemOptions) data.getSerializableExtra("tempVo");
                // 清除之前重复的数据
                for (int i = 0; i < selectedOptions.size(); i++) {
                    // Any earlier choice for the same cateId is removed and the new one appended,
                    // so the list holds at most one entry per item.
                    if (tempVo.getCateId().equals(selectedOptions.get(i).getCateId())) {
                        selectedOptions.remove(i);
                        i--;
                    }
                }
                selectedOptions.add(tempVo);
                // The cateId sent by the "2_1" click is the template item id, so the row whose
                // item id matches receives the chosen content.
                for (int i = 0; i < inputViews.size(); i++) {
                    int index = (Integer) inputViews.get(i).getTag();
                    if (templateItems.get(index).getId().equals(tempVo.getCateId())) {
                        inputViews.get(i).setText(tempVo.getContent() + "");
                    }
                }
            }
        }
        if (requestCode == 22) {// 单张照片选择
            if (data != null) {
                picturePath = data.getStringArrayListExtra("select_result").get(0);// 获得选择的图片
                // A missing file gets a toast and changes nothing. If saving the compressed copy
                // throws, picturePath keeps the original file's path.
                if (fileIsExists(picturePath)) {
                    Bitmap bitmap = ImgUtil.compressBywidth(picturePath, 640, 100);
                    try {
                        picturePath = ImgUtil.saveMyBitmap(bitmap, HQCHApplication.mDirGenerator.getFoldPath(HQCHApplication.IMAGE_CACHE_UPLOAD), PublicUtil.getMD5Str((System.currentTimeMillis() + "")) + ".jpg", ".jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 构造对象
                    InfoReleaseSinglePicVo vo = new InfoReleaseSinglePicVo();
                    vo.setId(data.getStringExtra("templateId"));
                    vo.setPicUrl(picturePath);
                    // Replaces any earlier photo for the same item, so singlePics holds at most
                    // one entry per item id.
                    for (int i = 0; i < singlePics.size(); i++) {
                        if (singlePics.get(i).getId().equals(vo.getId())) {
                            singlePics.remove(i);
                            i--;
                        }
                    }
                    // Shows the new photo in every thumbnail whose template item has the returned
                    // id.
                    for (int i = 0; i < picViews.size(); i++) {
                        int index = (Integer) picViews.get(i).getTag();
                        if (data.getStringExtra("templateId").equals(templateItems.get(index).getId())) {
                            picViews.get(i).setImageWithFile(picturePath);
                        }
                    }
                    singlePics.add(vo);
                } else {
                    initToast("该图片不存在，请重新选择");
                }
            }
        }
        // 标签选择结果返回后的处理
        if (requestCode == 5) {
            // Request 5 is the tag selector: replace the item's entry in tagSelections, then
            // redraw its tag area.
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ItemOptions> tagList = (ArrayList<ItemOptions>) data.getSerializableExtra("tagList");
                // The cateId is the template item id the click sent, used to find both the
                // selection entry and the container.
                String cateId = data.getStringExtra("cateId");
                for (int i = 0; i < tagSelections.size(); i++) {
                    if (cateId.equals(tagSelections.get(i).getCateId())) {
                        tagSelections.remove(i);
                        i--;
                    }
                }
                InfoSelectTagVo selectTagVo = new InfoSelectTagVo();
                selectTagVo.setCateId(cateId);
                selectTagVo.setItemOptionsList(tagList);
                tagSelections.add(selectTagVo);

                // 按宽度把标签分行排列
                float calculated = 0;
                // Tags are packed into rows by width: calculated adds each tag's width plus
                // tagMargin, and once it reaches screenWidth minus two margins a new row starts,
                // counting only that tag. Example: screen 1080, tagMargin 90, tags 200 wide:
                // totals 290, 580, 870 stay in row 0; the fourth gives 1160 ≥ 900, so it opens row
                // 1 and the total resets to 290.
                int index = 0;
                LinearLayout.LayoutParams tempParams = null;
                for (int i = 0; i < tagContainers.size(); i++) {
                    // tagContainers tags are template item ids, so they match the cateId the
                    // selector returned.
                    if (cateId.equals(tagContainers.get(i).getTag())) {
                        ((LinearLayout) tagContainers.get(i)).removeAllViews();
                        for (int j = 0; j < tagList.size(); j++) {
                            // getTextWidth measures at FunctionPublic.scaleNumber(14) pixels
                            // whatever size argument is passed.
                            float temp = getTextWidth(mContext, tagList.get(j).getContent(), 10);
                            calculated = calculated + temp + tagMargin;
                            if (calculated >= (YYGYContants.screenWidth - tagMargin * 2)) {
                                index++;
                                // 创建新的一排
                                LinearLayout tempWidget = new LinearLayout(mContext);
                                tempWidget.setOrientation(LinearLayout.HORIZONTAL);
                                tagRows.add(tempWidget);
                                calculated = temp + tagMargin;
                            } else {
                                if (index == 0 && tagRows.size() == 0) { // 第一个创建的
                                    LinearLayout tempWidget = new LinearLayout(mContext);
                                    tempWidget.setOrientation(LinearLayout.HORIZONTAL);
                                    tagRows.add(tempWidget);
                                }
                            }
                            // 把标签加入其中
                            final TextView theTextView = new TextView(mContext);
                            theTextView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                            theTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            theTextView.setBackgroundResource(R.drawable.goods_attr_selected_shape);
                            FunctionPublic.setTextStyle(theTextView, tagList.get(j).getContent(), "10", "#ffffff", "0");
                            tagRows.get(index).addView(theTextView);
                            tempParams = (LinearLayout.LayoutParams) theTextView.getLayoutParams();
                            // Margins are set on the params LinearLayout generated when the chip
                            // was added to its row.
                            tempParams.setMargins(0, smallPadding, smallPadding, 0);
                        }

                        // 把所有行加入标签显示框
                        for (int k = 0; k < tagRows.size(); k++) {
                            ((LinearLayout) tagContainers.get(i)).addView(tagRows.get(k));
                        }
                        // The rows now belong to the container; clearing tagRows lets the next
                        // redraw start from empty.
                        tagRows.clear();
                    }
                }
            }
        }
        // Request 7 is the address picker; the four location fields are replaced together so
        // submit sends a consistent set.
        if (requestCode == 7) {// 地址选择
            if (data != null) {
                selectedTemplateId = data.getStringExtra("templateId");
                adCode = data.getStringExtra("adCode");
                longitude = data.getStringExtra("lng");
                latitude = data.getStringExtra("lat");
                posName = data.getStringExtra("posName");
            }
            // With data null, selectedTemplateId keeps its earlier value and the matching row is
            // rewritten with the current posName.
            for (int i = 0; i < inputViews.size(); i++) {
                int index = (Integer) inputViews.get(i).getTag();
                if (templateItems.get(index).getId().equals(selectedTemplateId)) {
                    inputViews.get(i).setText(posName + "");
                }
            }
        }

        // 多选标签结果返回后的处理
        if (requestCode == 6) {
            // Request 6 is the multi-choice selector: same replace-then-redraw flow as request 5,
            // but each chip is an icon plus fixed-width text.
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ItemOptions> tagList = (ArrayList<ItemOptions>) data.getSerializableExtra("tagList");
                // The returned cateId is matched against both multiSelections and the container
                // tags.
                String cateId = data.getStringExtra("cateId");
                for (int i = 0; i < multiSelections.size(); i++) {
                    if (cateId.equals(multiSelections.get(i).getCateId())) {
                        multiSelections.remove(i);
                        i--;
                    }
                }
                InfoSelectTagVo selectTagVo = new InfoSelectTagVo();
                selectTagVo.setCateId(cateId);
                selectTagVo.setItemOptionsList(tagList);
                multiSelections.add(selectTagVo);

                // 按宽度把选项分行排列
                float calculated = 0;
                // Each chip counts a fixed width of 23 dp icon plus 57 dp text plus smallPadding,
                // and a new row starts once the total reaches screenWidth. Example at density 3:
                // 69 + 171 + 15 = 255; on 1080 the totals 255, 510, 765, 1020 stay in one row, the
                // fifth reaches 1275 and starts a new row, whose total resets to 255 + 30 = 285.
                int index = 0;
                LinearLayout.LayoutParams tempParams = null;
                LinearLayout tempWidget = null;
                for (int i = 0; i < tagContainers.size(); i++) {
                    // Same row-building scheme as the tag routine, but rows here are 44 dp tall
                    // and padded on both sides.
                    if (cateId.equals(tagContainers.get(i).getTag())) {
                        ((LinearLayout) tagContainers.get(i)).removeAllViews();
                        for (int j = 0; j < tagList.size(); j++) {
                            // The width estimate is fixed, not measured, because every chip has a
                            // fixed 23 dp icon and a fixed 57 dp label.
                            float temp = PublicUtil.dip2px(23) + PublicUtil.dip2px(57) + smallPadding;
                            calculated = calculated + temp;
                            if (calculated >= YYGYContants.screenWidth) {
                                index++;
                                // 创建新的一排
                                tempWidget = new LinearLayout(mContext);
                                tempWidget.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44)));
                                tempWidget.setPadding(mediumPadding, 0, mediumPadding, 0);
                                tempWidget.setOrientation(LinearLayout.HORIZONTAL);
                                tagRows.add(tempWidget);
                                calculated = temp + mediumPadding;
                            } else {
                                if (index == 0 && tagRows.size() == 0) { // 第一个创建的
                                    tempWidget = new LinearLayout(mContext);
                                    tempWidget.setOrientation(LinearLayout.HORIZONTAL);
                                    tempWidget.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44)));
                                    tagRows.add(tempWidget);
                                }
                            }

                            // 把标签加入其中
                            LinearLayout horizontalLayout = new LinearLayout(context);
                            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                            horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, PublicUtil.dip2px(44)));
                            horizontalLayout.setBackgroundResource(R.drawable.white);
                            horizontalLayout.setGravity(Gravity.CENTER);
                            horizontalLayout.setPadding(0, 0, 0, 0);
                            // 左边图片
                            RemoteImageView leftImg = new RemoteImageView(context);
                            LayoutParams leftImgParams = new LayoutParams(PublicUtil.dip2px(23), PublicUtil.dip2px(23));
                            leftImg.setImageUrl(tagList.get(j).getPicUrl());
                            leftImg.setScaleType(ScaleType.FIT_XY);
                            horizontalLayout.addView(leftImg, leftImgParams);

                            // 右边文字
                            TextView rightText = new TextView(mContext);
                            LayoutParams rightTextParams = new LayoutParams(PublicUtil.dip2px(57), LayoutParams.WRAP_CONTENT);
                            rightText.setLayoutParams(rightTextParams);
                            rightText.setBackgroundResource(R.drawable.white);
                            rightText.setText(tagList.get(j).getContent() + "");
                            rightText.setSingleLine();
                            FunctionPublic.setTextStyle(rightText, tagList.get(j).getContent(), "10", "#666666", "0");
                            horizontalLayout.addView(rightText);

                            // The chip is added to the row the width check just chose; index only
                            // grows, so chips are never placed back into an earlier row.
                            tagRows.get(index).addView(horizontalLayout);
                            tempParams = (LinearLayout.LayoutParams) rightText.getLayoutParams();
                            tempParams.setMargins(0, smallPadding, smallPadding, 0);
                        }

                        // 把所有行加入标签显示框
                        for (int k = 0; k < tagRows.size(); k++) {
                            ((LinearLayout) tagContainers.get(i)).addView(tagRows.get(k));
                        }
                        tagRows.clear();
                    }
                }
            }
        }
    }

    /**
     * 处理网络请求结果
     */
    class ResultHandler extends Handler {
        /**
         * Receives both kinds of reply on the UI thread: the template (loadMode) and the upload
         * (submitRequestId). The raw response string is read from the "soresult" bundle key.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String result = bundle.getString("soresult");

            switch (msg.what) {
                case loadMode: {
                    // NO_DATA or WEB_ERROR shows the error state with a retry hook; retry shows
                    // the progress view again and resends the same template request.
                    if (WebServiceRequest.NO_DATA.equals(result) || WebServiceRequest.WEB_ERROR.equals(result))// 无数据
                    // 请求服务器出错(ws没响应)
                    {
                        // 加载失败
                        loadProgress.showError(R.string.loadfail, true, false, "255");
                        loadProgress.setInterfaceRef(new IReloadDataProgress() {
                            @Override
                            public void reloadData() {
                                loadProgress.show(R.string.loaddata, true, true, "255");
                                requestData(loadMode);
                            }
                        });
                    } else if (YYGYContants.checkResult(result)) {
                        // On success the progress view is hidden before parsing, so if parsing
                        // fails no loader is left over the form.
                        loadProgress.hidden();
                        // 构造type
                        new TypeToken<ArrayList<InfoReleaseEditTemplateVo>>() {
                        }.getType();

                        // The reply parses into a single template vo; buildTemplateViews below
                        // depends on this assignment.
                        templateVo = (InfoReleaseEditTemplateVo) JsonParserUtil.parseJson2Vo(result, InfoReleaseEditTemplateVo.class);
                        // A price of "0" hides both price views; any other value is shown after
                        // the currency flag.
                        if ("0".equals(templateVo.getReleasePrice())) {// 表示是免费的
                            priceLabel.setVisibility(View.INVISIBLE);
                            priceView.setVisibility(View.INVISIBLE);
                        } else {
                            priceView.setText(YYGYContants.moneyFlag + templateVo.getReleasePrice());
                        }

                        buildTemplateViews();
                    } else {
                        // 加载失败
                        loadProgress.showError(R.string.loadfail, true, false, "255");
                        loadProgress.setInterfaceRef(new IReloadDataProgress() {
                            @Override
                            public void reloadData() {
                                loadProgress.show(R.string.loaddata, true, true, "255");
                                requestData(loadMode);
                            }
                        });
                    }
                }
                break;
                case submitRequestId: { // 提交请求
                    // Hidden and unlocked first, so a failed submit leaves the form editable and a
                    // later tap can submit again.
                    loadingDialog.hide();
                    submitting = false;
                    // The base class checkResult is given the failure and success messages; the id
                    // is read only when it passes.
                    if (checkResult(result, "提交失败", "提交成功")) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            infoReleaseId = obj.getString("infoReleaseId");
                            // A free release ends with a pending-review toast; a paid one opens
                            // InfoOrderPay with the new id and type "1". Both paths close this
                            // screen. A JSONException leaves it open.
                            if ("0".equals(templateVo.getReleasePrice())) { // 免费
                                initToast("信息已提交请等待审核");
                                loadingDialog.dismiss();
                                finish();
                            } else {//跳转到付款界面
                                Intent intent = new Intent(InfoReleaseDynamic.this, InfoOrderPay.class);
                                intent.putExtra("infoReleaseId", infoReleaseId);
                                intent.putExtra("type", "1");
                                startActivity(intent);
                                loadingDialog.dismiss();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交表单
     */
    private void submitInfo() {
        // 重复点击保护
        if (submitting) {
            return;
        }
        // Set before any work, so a second tap returns at the guard until the reply clears it.
        submitting = true;
        loadingDialog.show();

        // Form fields for the upload; items travel as one JSON string built from submitItems,
        // which the publish click filled just before.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", HQCHApplication.CLIENT_FLAG);
        params.put("memberId", this.getInfo().getUserId());
        params.put("templateId", templateVo.getId());
        params.put("areaCode", adCode);
        itemsJson = gson.toJson(submitItems);
        params.put("templateItems", itemsJson);
        // checkFlag comes from PublicUtil.getAESCode; requestType is "1" in debug builds and "0"
        // otherwise.
        params.put("checkFlag", PublicUtil.getAESCode());
        if(HQCHApplication.DEBUG){
            params.put("requestType", "1");
        }else{
            params.put("requestType", "0");
        }
        params.put("deviceType", "1");
        params.put("token", this.getInfo().getUserToken());
        params.put("imei", YYGYContants.IMEI);

        // Works on a copy so the grid's list keeps its trailing add placeholder.
        submitPaths.clear();
        submitPaths.addAll(picPaths);
        // 移除加载项
        if (submitPaths.size() >= 1 && "000000".equals(submitPaths.get(submitPaths.size() - 1))) {
            submitPaths.remove(submitPaths.size() - 1);
        }

        // 文件视图
        Map<String, File> fileMap = new LinkedHashMap<String, File>();
        // LinkedHashMap keeps insertion order: grid photos first, keyed by their path, then single
        // photos. Equal paths collapse into one entry.
        for (int i = 0; i < submitPaths.size(); i++) {
            fileMap.put(submitPaths.get(i).toString(), new File(submitPaths.get(i)));
        }
        // 单张
        for (int i = 0; i < singlePics.size(); i++) {
            // Single-photo keys add "##" and the template item id to the path, so each file's key
            // names the item it belongs to.
            fileMap.put(singlePics.get(i).getPicUrl() + "##" + singlePics.get(i).getId(), new File(singlePics.get(i).getPicUrl()));
        }

        // The upload reply comes back to resultHandler as submitRequestId.
        HttpUploadFileRequestPool requestPool = new HttpUploadFileRequestPool(submitRequestId, YYGYContants.INFO_RELEASE_SUBMIT, resultHandler, params, fileMap);
        requestPool.doRequest(requestPool);
    }

    /**
     * 刷新图片选择列表
     */
    private void refreshPicGrid(ArrayList<String> paths, GridView gv) {
        // Rebuilds picPaths as the given paths plus one trailing placeholder. The first "000000"
        // is removed from the caller's list itself, which here is selectedPicPaths.
        if (picPaths != null && picPaths.size() > 0) {
            picPaths.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        picPaths.addAll(paths);
        picPaths.add("000000");
        // A new adapter is set each time; its constructor drops the trailing placeholder once the
        // list reaches 7 entries, so at 6 photos the add cell disappears.
        picAdapter = new PicGridAdapter(picPaths);
        gv.setAdapter(picAdapter);
    }

    /**
     * 模板项是否已有选择结果（每个结果记着所属模板项的 id，每项至多一个）
     */
    private boolean isPicked(String itemId) {
        // Gathers item ids from all six selection lists and reports whether any list holds an
        // entry for itemId; it does not tell which kind of pick matched.
        ArrayList<String> pickedIds = new ArrayList<String>();
        for (InfoReleaseSinglePicVo vo : singlePics) {
            pickedIds.add(vo.getId());
        }
        for (InfoSelectTagVo vo : tagSelections) {
            pickedIds.add(vo.getCateId());
        }
        for (InfoSelectTagVo vo : multiSelections) {
            pickedIds.add(vo.getCateId());
        }
        for (ItemOptions vo : selectedOptions) {
            pickedIds.add(vo.getCateId());
        }
        for (InfoReleaseSubTemplateVo vo : linkageSelections) {
            pickedIds.add(vo.getTemplateItemId());
        }
        for (InfoReleaseSubTemplateVo vo : linkageSelections1) {
            pickedIds.add(vo.getTemplateItemId());
        }
        return pickedIds.contains(itemId);
    }

    /**
     * Handles the back and publish taps; publish validates every registered view in template
     * order, builds submitItems and calls submitInfo only if all items pass.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_release_dyn_btn_back:
                finish();
                break;
            case R.id.info_release_dyn_publish:
                // Cleared so a second publish attempt does not carry items from the first.
                submitItems.clear();
                for (int i = 0; i < inputViews.size(); i++) {
                    formValid = true;//默认表单是合法的
                    int index = (Integer) inputViews.get(i).getTag();
                    String type = templateItems.get(index).getItemType();
                    // An item is accepted if it is optional, or if its text is non-empty and the
                    // item itself has a choice. Date items have none; their text holds the date.
                    if (!"1".equals(templateItems.get(index).getIsRequired()) || (!StringUtil.isNull(inputViews.get(i).getText().toString().trim()) && !("4".equals(type) && !isPicked(templateItems.get(index).getId())) && !("5".equals(type) && !isPicked(templateItems.get(index).getId())) && !("9".equals(type) && !isPicked(templateItems.get(index).getId())) && !("8".equals(type) && selectedPicPaths.size() == 0) && !("2".equals(type) && !"5".equals(templateItems.get(index).getSelectType()) && !isPicked(templateItems.get(index).getId())))) {// 非必填或已填写完整则记录提交项
                        InfoReleaseSubTemplateVo subVo = new InfoReleaseSubTemplateVo();
                        subVo.setTemplateItemId(templateItems.get(index).getId());
                        subVo.setItemType(templateItems.get(index).getItemType());
                        subVo.setSubmitText(inputViews.get(i).getText().toString().trim());
                        // 单选项
                        if (templateItems.get(index).getItemOptions() != null && selectedOptions != null) {
                            // Only items with options look here; if several entries matched, the
                            // last one would win.
                            for (int j = 0; j < selectedOptions.size(); j++) {
                                if (templateItems.get(index).getId().equals(selectedOptions.get(j).getCateId())) {
                                    subVo.setOptionId(selectedOptions.get(j).getId());
                                }
                            }
                        }
                        // 二级联动
                        if ("2".equals(type) && "2".equals(templateItems.get(index).getSelectType()) && linkageSelections.size() > 0 && "1".equals(templateItems.get(index).getIsLinkage())) {
                            // Linked two-column picks give both levels' option ids.
                            for (int j = 0; j < linkageSelections.size(); j++) {
                                if (linkageSelections.get(j).getTemplateItemId().equals(templateItems.get(index).getId())) {
                                    subVo.setOptionId(linkageSelections.get(j).getOptionId());
                                    subVo.setOptionId1(linkageSelections.get(j).getOptionId1());
                                }
                            }
                        }
                        // 非联动两列
                        if ("2".equals(type) && "2".equals(templateItems.get(index).getSelectType()) && linkageSelections1.size() > 0 && "0".equals(templateItems.get(index).getIsLinkage())) {
                            // Independent two-column picks give both ids the same way, taken from
                            // the other list.
                            for (int j = 0; j < linkageSelections1.size(); j++) {
                                if (linkageSelections1.get(j).getTemplateItemId().equals(templateItems.get(index).getId())) {
                                    subVo.setOptionId(linkageSelections1.get(j).getOptionId());
                                    subVo.setOptionId1(linkageSelections1.get(j).getOptionId1());
                                }
                            }
                        }
                        // 地址
                        if ("6".equals(type)) {
                            // The address row sends the current coordinates, which the address
                            // picker may have replaced.
                            subVo.setLat(latitude);
                            subVo.setLng(longitude);
                        }
                        // 标签
                        if ("5".equals(type) && tagSelections.size() != 0) {
                            // Chosen tag ids are joined with commas and the trailing comma cut
                            // off: ids 3 and 7 give "3,7"; with no match the value stays empty.
                            String optionIds = "";
                            for (int j = 0; j < tagSelections.size(); j++) {
                                if (tagSelections.get(j).getCateId().equals(templateItems.get(index).getId())) {
                                    for (int k = 0; k < tagSelections.get(j).getItemOptionsList().size(); k++) {
                                        optionIds = optionIds + tagSelections.get(j).getItemOptionsList().get(k).getId() + ",";
                                    }
                                }
                            }
                            if (StringUtil.isNotNull(optionIds)) {
                                optionIds = optionIds.substring(0, optionIds.length() - 1);
                            }
                            subVo.setConfigOptionIds(optionIds);
                        }
                        // 多项选择
                        if ("9".equals(type) && multiSelections.size() != 0) {
                            // Multi-choice ids are joined the same way, but the trailing comma is
                            // kept: ids 3 and 7 give "3,7,".
                            String optionIds = "";
                            for (int j = 0; j < multiSelections.size(); j++) {
                                if (multiSelections.get(j).getCateId().equals(templateItems.get(index).getId())) {
                                    for (int k = 0; k < multiSelections.get(j).getItemOptionsList().size(); k++) {
                                        optionIds = optionIds + multiSelections.get(j).getItemOptionsList().get(k).getId() + ",";
                                    }
                                }
                            }
                            subVo.setConfigOptionIds(optionIds);
                        }
                        submitItems.add(subVo);
                    } else {// 如果任意一项为空
                        // The first failing item chooses the toast by comparing selection counts
                        // with item counts, or by empty text; the loop then stops, and the check
                        // below also shows the incomplete-form toast.
                        formValid = false;
                        if ("8".equals(type) && selectedPicPaths.size() == 0) { // 如果是图片选择没有选择图片
                            initToast("请选择图片");
                        } else if ("9".equals(type) && multiSelections.size() != multiItemCount) {
                            initToast("请选择" + templateItems.get(index).getTitle());
                        } else if ("2".equals(type) && (selectedOptions.size() + linkageSelections.size() + linkageSelections1.size() + dateSelectCount) != selectItemCount) {
                            initToast("请选择" + templateItems.get(index).getTitle());
                        } else if ("4".equals(type) && singlePics.size() != picItemCount) {
                            initToast("请选择" + templateItems.get(index).getTitle());
                        } else if ("5".equals(type) && tagSelections.size() != tagItemCount) {
                            initToast("请选择" + templateItems.get(index).getTitle());
                        } else if (StringUtil.isNull(inputViews.get(i).getText().toString().trim())) {
                            Toast.makeText(this, "请填写" + templateItems.get(index).getTitle(), Toast.LENGTH_SHORT).show();
                        }
                        break;// 任一不满足就退出循环
                    }
                }
                for (int i = 0; i < templateItems.size(); i++) {
                    if ("1".equals(templateItems.get(i).getIsRequired())) {
                    }
                }
                // Submits only when at least one item was collected and no item failed.
                if (submitItems.size() != 0 && formValid) {// 数据是合法的
                    submitInfo();
                } else {
                    initToast("尚未填写完整");
                }
                break;
        }
    }

    /**
     * Measures text with a fresh TextPaint set to FunctionPublic.scaleNumber(14) pixels; the
     * result drives tag wrapping in request 5.
     */
    public float getTextWidth(Context context, String text, int size) {
        TextPaint paint = new TextPaint();
        float textSize = FunctionPublic.scaleNumber(14);
        paint.setTextSize(textSize);
        float width = paint.measureText(text);
        return width;
    }

    /**
     * 添加分割线
     */
    private void addDivider(int i) {
        // A line goes after item i unless i is the last item or the next item is a spacer (7) or a
        // photo grid (8). Example: types [1, 7, 2] give no line after the text row.
        if (i != templateItems.size() - 1) { // 最后面的不需要分割线
            if (!"7".equals(templateItems.get(i + 1).getItemType()) && !"8".equals(templateItems.get(i + 1).getItemType())) { // 后面是分割条或者图片选择的话 不需要分割线
                // 分割线
                View separatorView = new View(context);
                separatorView.setBackgroundResource(R.drawable.line_color2);
                LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(1));
                rootLayout.addView(separatorView, separatorParams);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) separatorView.getLayoutParams();
                linearParams.setMargins(PublicUtil.dip2px(10), 0, 0, 0);
                separatorView.setLayoutParams(linearParams);
            }
        }
    }

    /**
     * 判断照片是否存在
     */
    public boolean fileIsExists(String strFile) {
        // False when the file is missing or the File cannot be built; a null path, for instance,
        // makes the constructor throw and lands in the catch.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // adapter

    class PicGridAdapter extends BaseAdapter {
        /**
         * Shows the grid's path list and shares that list with its caller rather than copying it.
         */
        private LayoutInflater inflater;
        private ArrayList<String> paths;

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        public PicGridAdapter(ArrayList<String> paths) {
            this.paths = paths;
            // Seven entries means six photos plus the trailing placeholder; the placeholder is
            // removed from the shared list, so with 6 photos there is no add cell.
            if (paths.size() == 7) {
                paths.remove(paths.size() - 1);
            }
            inflater = LayoutInflater.from(InfoReleaseDynamic.this);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        public String getItemPath(int position) {
            return paths.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Holder pattern: a recycled cell reuses the views it found when first inflated.
            PicViewHolder holder = null;
            if (view == null) {
                holder = new PicViewHolder();
                view = inflater.inflate(R.layout.info_pic_select_gridview_item, viewGroup, false);
                holder.picView = (RemoteImageView) view.findViewById(R.id.info_pic_select_iv);
                holder.coverView = (ImageView) view.findViewById(R.id.info_pic_cover);
                view.setTag(holder);
            } else {
                holder = (PicViewHolder) view.getTag();
            }
            String path = paths.get(position);
            // The placeholder shows the add image and hides the cover; a real path shows the cover
            // and loads from a URL if it starts with "http", otherwise from a local file.
            if (path.equals("000000")) {
                holder.picView.setImageResource(R.drawable.pick_photo_small);
                holder.coverView.setVisibility(View.GONE);
            } else {
                holder.coverView.setVisibility(View.VISIBLE);
                if (path.startsWith("http")) {
                    holder.picView.setImageUrl(path);
                } else {
                    holder.picView.setImageWithFile(path);
                }
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class PicViewHolder {
            RemoteImageView picView;
            ImageView coverView;
        }

    }

    // 监听分类点击事件
    class ItemClickListener implements OnClickListener {
        /**
         * Template index for every action except "2_5", where it is the inputViews index because
         * the date handler writes into inputViews directly.
         */
        private int position; // 点击项的角标
        private String action; // 点击的事件 跳到单选页面还是其他

        public ItemClickListener(int position, String action) {
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Each action string picks one behaviour: "2_1" → request 3, "4" → 22, "5" → 5, "6" →
            // 7, "9" → 6; "2_2", "2_2_1" and "2_5" are handled here with pickers and dialogs.
            if ("2_1".equals(action)) {// 跳到单选页面进行选择
                Intent intent = new Intent(InfoReleaseDynamic.this, InfoCategorySelect.class);
                intent.putExtra("array", templateItems.get(position).getItemOptions());
                intent.putExtra("cateId", templateItems.get(position).getId());
                intent.putExtra("title", templateItems.get(position).getTitle()); // 用来提示是要选择什么
                startActivityForResult(intent, 3);
            }
            if ("4".equals(action)) { // 选择单张照片的点击事件
                int totalCount = 1;
                int mode = 0;
                Intent intent = new Intent(InfoReleaseDynamic.this, MultiImageSelectorActivity.class);
                boolean showCamera = true;
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", showCamera);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", totalCount);
                // 选择模式
                intent.putExtra("select_count_mode", mode); // 选择单选模式
                // The item id goes along so the result can name which photo row it is for.
                intent.putExtra("id", templateItems.get(position).getId());
                startActivityForResult(intent, 22);
            }
            if ("5".equals(action)) { // 标签选择事件
                Intent intent = new Intent(InfoReleaseDynamic.this, InfoSelectMuti.class);
                intent.putExtra("array", templateItems.get(position).getItemOptions());
                intent.putExtra("cateId", templateItems.get(position).getId());
                // The extra key is spelled "shwoPic", and the receiving screen reads it under that
                // spelling; "0" hides pictures for tag selection.
                intent.putExtra("shwoPic", "0"); // 不展示图片
                intent.putExtra("title", templateItems.get(position).getTitle()); // 用来提示是要选择什么
                startActivityForResult(intent, 5);
            }
            // Address selection carries the item id so request 7 can return it as templateId and
            // update the right row.
            if ("6".equals(action)) { // 地址选择事件
                Intent intent = new Intent(InfoReleaseDynamic.this, InfoAddressSelect.class);
                intent.putExtra("isSecond", "1");
                intent.putExtra("id", templateItems.get(position).getId()); // 携带模版id
                intent.putExtra("isInfoRelease", "1"); // 告诉地址界面是从信息发布过来的
                startActivityForResult(intent, 7);
            }
            if ("9".equals(action)) { // 多选标签事件
                Intent intent = new Intent(InfoReleaseDynamic.this, InfoSelectMuti.class);
                intent.putExtra("array", templateItems.get(position).getItemOptions());
                intent.putExtra("cateId", templateItems.get(position).getId());
                intent.putExtra("shwoPic", "1"); // 需要展示图片参数为1 不需要为0
                intent.putExtra("title", templateItems.get(position).getTitle()); // 用来提示是要选择什么
                startActivityForResult(intent, 6);
            }
            if ("2_2".equals(action)) { //点击项目为二级联动
                // First column lists the item's options; the second lists the linked options under
                // whichever first option is selected; isOnlyTwo limits the picker to two columns.
                DataProvider provider = new DataProvider() {

                    @Override
                    public List<String> provideFirstData() {
                        ArrayList<String> firstList = new ArrayList<String>();
                        for (int i = 0; i < templateItems.get(position).getItemOptions().size(); i++) {
                            firstList.add(templateItems.get(position).getItemOptions().get(i).getContent() + "");
                        }
                        return firstList;
                    }

                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        ArrayList<String> secondList = new ArrayList<String>();
                        for (int i = 0; i < templateItems.get(position).getItemOptions().get(firstIndex).getLinkageItemOptions().size(); i++) {
                            secondList.add(templateItems.get(position).getItemOptions().get(firstIndex).getLinkageItemOptions().get(i).getContent());
                        }
                        return secondList;
                    }

                    @Override
                    public List<String> provideThirdData(int firstIndex, int secondIndex) {
                        return null;
                    }

                    @Override
                    public boolean isOnlyTwo() {
                        return true;
                    }
                };
                LinkagePicker picker = new LinkagePicker(InfoReleaseDynamic.this, provider);
                picker.setCanLoop(true); //空列表是否循环
                // Both columns start at their first entry.
                picker.setSelectedIndex(0, 0);

                picker.setOnMoreItemPickListener(new OnMoreItemPickListener() {
                    @Override
                    public void onItemPicked(Object first, Object second, Object third) {
                        // first and second are the chosen column indices, as Integers.
                        recordSelection((Integer) first, (Integer) second, (Integer) third);
                    }

                    // 记录选择结果
                    public void recordSelection(Integer cateNum, Integer linkageNum, Integer nul) {
                        // Builds one record holding both option ids, the item id and the text
                        // "first/second", for example "A/B".
                        InfoReleaseSubTemplateVo tempVo = new InfoReleaseSubTemplateVo();
                        tempVo.setOptionId(templateItems.get(position).getItemOptions().get(cateNum).getId()); // 设置一级id
                        tempVo.setOptionId1(templateItems.get(position).getItemOptions().get(cateNum).getLinkageItemOptions().get(linkageNum).getId()); // 设置二级id
                        tempVo.setTemplateItemId(templateItems.get(position).getId()); // 设置模版项目的id为当前选择的类的id
                        tempVo.setSubmitText(templateItems.get(position).getItemOptions().get(cateNum).getContent() + "/" + templateItems.get(position).getItemOptions().get(cateNum).getLinkageItemOptions().get(linkageNum).getContent());

                        // 把之前重复的移除，之前选择的不能要了
                        if (linkageSelections.size() > 0) {
                            // Removes this item's earlier pick before appending, so each item
                            // keeps only its latest choice.
                            for (int i = 0; i < linkageSelections.size(); i++) {
                                if (linkageSelections.get(i).getTemplateItemId() == templateItems.get(position).getId()) {
                                    linkageSelections.remove(i);
                                    i--;
                                }
                            }
                        }

                        linkageSelections.add(tempVo);

                        // 赋值
                        for (int i = 0; i < inputViews.size(); i++) {
                            // Writes the text into the matching row, which the publish loop later
                            // submits as that item's text.
                            int index = (Integer) inputViews.get(i).getTag();
                            if (templateItems.get(index).getId().equals(tempVo.getTemplateItemId())) {
                                inputViews.get(i).setText(tempVo.getSubmitText() + "");
                            }
                        }
                    }
                });
                picker.show();
            }
            if ("2_2_1".equals(action)) { //点击项目为两列非联动选择
                // The second column comes from itemOptions1 and does not depend on the first
                // index, so any pair can be chosen.
                DataProvider provider = new DataProvider() {

                    @Override
                    public List<String> provideFirstData() {
                        ArrayList<String> firstList = new ArrayList<String>();
                        for (int i = 0; i < templateItems.get(position).getItemOptions().size(); i++) {
                            firstList.add(templateItems.get(position).getItemOptions().get(i).getContent() + "");
                        }
                        return firstList;
                    }

                    @Override
                    public List<String> provideSecondData(int firstIndex) {
                        ArrayList<String> secondList = new ArrayList<String>();
                        for (int i = 0; i < templateItems.get(position).getItemOptions1().size(); i++) {
                            secondList.add(templateItems.get(position).getItemOptions1().get(i).getContent());
                        }
                        return secondList;
                    }

                    @Override
                    public List<String> provideThirdData(int firstIndex, int secondIndex) {
                        return null;
                    }

                    @Override
                    public boolean isOnlyTwo() {
                        return true;
                    }
                };
                LinkagePicker picker = new LinkagePicker(InfoReleaseDynamic.this, provider);
                picker.setCanLoop(true); //空列表是否循环
                picker.setSelectedIndex(0, 0);

                picker.setOnMoreItemPickListener(new OnMoreItemPickListener() {
                    @Override
                    public void onItemPicked(Object first, Object second, Object third) {
                        recordSelection((Integer) first, (Integer) second, (Integer) third);
                    }

                    // 记录选择结果
                    public void recordSelection(Integer cateNum, Integer linkageNum, Integer nul) {
                        // Same record as the linked case, but the second id and text come from
                        // itemOptions1.
                        InfoReleaseSubTemplateVo tempVo = new InfoReleaseSubTemplateVo();
                        tempVo.setOptionId(templateItems.get(position).getItemOptions().get(cateNum).getId()); // 设置一级id
                        tempVo.setOptionId1(templateItems.get(position).getItemOptions1().get(linkageNum).getId()); // 设置二级id
                        tempVo.setTemplateItemId(templateItems.get(position).getId()); // 设置模版项目的id为当前选择的类的id
                        tempVo.setSubmitText(templateItems.get(position).getItemOptions().get(cateNum).getContent() + "/" + templateItems.get(position).getItemOptions1().get(linkageNum).getContent());

                        // 把之前重复的移除，之前选择的不能要了
                        if (linkageSelections1.size() > 0) {
                            for (int i = 0; i < linkageSelections1.size(); i++) {
                                if (linkageSelections1.get(i).getTemplateItemId() == templateItems.get(position).getId()) {
                                    linkageSelections1.remove(i);
                                    i--;
                                }
                            }
                        }

                        linkageSelections1.add(tempVo);

                        // 赋值
                        for (int i = 0; i < inputViews.size(); i++) {
                            int index = (Integer) inputViews.get(i).getTag();
                            if (templateItems.get(index).getId().equals(tempVo.getTemplateItemId())) {
                                inputViews.get(i).setText(tempVo.getSubmitText() + "");
                            }
                        }
                    }
                });
                picker.show();
            }
            if ("2_5".equals(action)) { //点击项目为弹出日期选择
                // Seeds the dialog with today's date; Calendar months are zero-based, matching
                // what DatePickerDialog expects.
                Calendar calendar = Calendar.getInstance();
                pickYear = calendar.get(Calendar.YEAR);
                pickMonth = calendar.get(Calendar.MONTH);
                pickDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(InfoReleaseDynamic.this.context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {
                        //记录
                        StringBuffer sb = new StringBuffer();
                        // Builds year/month/day from the picked date, adding 1 to the zero-based
                        // month with no zero padding, plus a trailing space that trim() drops at
                        // submit. Example: year Y, monthOfYear 0, day 9 gives "Y/1/9 ".
                        sb.append(year);
                        sb.append("/");
                        sb.append(monthOfYear + 1);
                        sb.append("/");
                        sb.append(dayOfMonth);
                        sb.append(" ");

                        // position is an inputViews index here, so the text lands in the date row
                        // directly.
                        inputViews.get(position).setText(sb);
                        initToast(sb + "");
                    }
                }, pickYear, pickMonth, pickDay);
                datePickerDialog.show();
            }
        }

    }

    /**
     * Pads one digit to two: 7 gives "07", 12 gives "12"; a negative number such as -3 gives
     * "0-3".
     */
    public static String fillZero(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    /**
     * 通过反射设置输入框的光标样式
     */
    public void fixTextCursor(EditText text) {
        // Sets TextView's private mCursorDrawableRes field by reflection; any exception is
        // swallowed, so the default cursor stays if the field is missing or cannot be set.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(text, R.drawable.text_cursor);
        } catch (Exception e) {
        }
    }

}
