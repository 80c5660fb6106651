/*
 * Robolectric tests for the InfoReleaseDynamic form. It loads a template from the WebServiceServer
 * stub by cateId and subCateId, and the tests drive each item's picker: the single-select page,
 * the date dialog, linked and unlinked two-column pickers, the multi-select pages, the map result
 * and the image pickers. They also check the required-field toasts and inspect the upload the stub
 * records in lastSubmit. Rows are found by their title text; row returns the title's parent layout
 * and mid its second child. setUp resets the stub flags and sets the user and location globals,
 * and open builds the page and waits for rows.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.ckj10555016.view.Info;
import cn.cyrenia.mcd.widget.EditTextOnScrollView;
import cn.cyrenia.mcd.widget.imgpicker.MultiImageSelectorActivity;
import cn.cyrenia.stubs.server.WebServiceServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 信息发布：对着服务器替身加载模板、走每个选择器、检查必填、上传 */
@RunWith(RobolectricTestRunner.class)
public class InfoReleaseDynamicTest {
    /**
     * Set by open; every helper that searches views reads this activity.
     */
    private InfoReleaseDynamic activity;

    @Before
    public void setUp() {
        // lastSubmit is cleared so that each test's wait sees only its own upload, and fail is
        // cleared so the template loads.
        WebServiceServer.start();
        WebServiceServer.fail = false;
        WebServiceServer.lastSubmit = null;
        new Info(RuntimeEnvironment.getApplication()).saveUser("alice", "Alice");
        HQCHApplication.adCode = "110101";
        HQCHApplication.currentLat = "39.90";
        HQCHApplication.currentLng = "116.40";
        // These globals become form defaults: the address row starts as "天安门", and the location is
        // sent with the address item unless replaced.
        HQCHApplication.currentPosName = "天安门";
    }

    @Test
    public void everyItemTypeAndPickerFillTheFormWhichUploadsAndFinishesWhenFree() throws Exception {
        // Template 1/1 is free, so the price view is INVISIBLE and no payment page follows the
        // upload.
        open("1", "1");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.info_release_dyn_price).getVisibility());
        for (String title : Arrays.asList("价格", "类型", "日期", "区域", "时段", "封面", "标签(可多选)", "地址", "服务")) {
            assertNotNull(title, find(TextView.class, v -> title.equals(v.getText().toString())));
        }
        // A price row holds the title, an input at index 1 and the unit "元" at index 2.
        assertEquals("元", ((TextView) row("价格").getChildAt(2)).getText().toString());
        // Some item renders as a multi-line EditTextOnScrollView; any instance satisfies the
        // check.
        assertNotNull(find(EditTextOnScrollView.class, v -> true));
        assertEquals("天安门", mid("地址").getText().toString());

        // 单选：真的打开单选页，点第一项
        row("类型").performClick();
        // The type row opens InfoCategorySelect with request code 3. Its first item is "出售", which
        // is submitted as optionId o31.
        answer(3, InfoCategorySelect.class, a -> ((ListView) a.findViewById(R.id.info_select_list)).performItemClick(null, 0, 0));
        assertEquals("出售", mid("类型").getText().toString());

        // 日期
        row("日期").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May and the row shows "2024/5/6".
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/5/6", mid("日期").getText().toString().trim());

        // 二级联动（前面有分隔项）：第一列换到“西城”，第二列随之重建
        row("区域").performClick();
        List<NumberPicker> pickers = pickers();
        // The second column starts with two entries. Stepping the first column once to "西城"
        // rebuilds the second to just "西一街", which is submitted as o62 and o621.
        assertEquals(2, pickers.get(1).getDisplayedValues().length);
        step(pickers.get(0));
        assertEquals(Arrays.asList("西一街"), Arrays.asList(pickers.get(1).getDisplayedValues()));
        ok();
        assertEquals("西城/西一街", mid("区域").getText().toString());

        // 两列不联动
        row("时段").performClick();
        pickers = pickers();
        // Only the second column moves, so the first stays "上午" and the second becomes "周末",
        // giving o71 and o74.
        step(pickers.get(1));
        ok();
        assertEquals("上午/周末", mid("时段").getText().toString());

        // 标签与带图片的多选：真的打开多选页
        row("标签(可多选)").performClick();
        // Tags use request code 5. Positions 0 and 2 are submitted as "t1,t3", and "可议价" appears
        // on the form.
        answer(5, InfoSelectMuti.class, a -> pick(a, 0, 2));
        assertNotNull(find(TextView.class, v -> "可议价".equals(v.getText().toString())));
        row("服务").performClick();
        // The service row uses request code 6 and sends shwoPic "1". Positions 0 and 1 are
        // submitted as "m1,m2," with a trailing comma.
        Intent muti = answer(6, InfoSelectMuti.class, a -> pick(a, 0, 1));
        assertEquals("1", muti.getStringExtra("shwoPic"));
        assertNotNull(find(TextView.class, v -> "安装".equals(v.getText().toString())));

        // 地址（地图选点是替身，这里直接给出它的回答）
        row("地址").performClick();
        // The map page is not run. Its answer is handed back directly, and the templateId i11 in
        // the answer ties it to the address row; adCode becomes the upload's areaCode.
        Intent address = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("i11", address.getStringExtra("id"));
        shadowOf(activity).receiveResult(address, Activity.RESULT_OK, new Intent().putExtra("templateId", "i11")
                .putExtra("adCode", "110102").putExtra("lng", "116.35").putExtra("lat", "39.91").putExtra("posName", "西单"));
        assertEquals("西单", mid("地址").getText().toString());

        // 单张图片与图片表格：选图页的回答
        String a = picture("a.png"), b = picture("b.png");
        // The single-image picker uses request code 22 with select_count_mode 0. Its result names
        // item i9, and that file is later uploaded under a key ending "##i9".
        row("封面").performClick();
        ShadowActivity.IntentForResult single = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(22, single.requestCode);
        assertEquals(0, single.intent.getIntExtra("select_count_mode", -1));
        shadowOf(activity).receiveResult(single.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(a))).putExtra("templateId", "i9"));
        GridView grid = find(GridView.class, v -> true);
        // Tapping cell 0 of the empty grid opens MultiImageSelectorActivity with a limit of 6. Two
        // images then give three cells.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult many = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), many.intent.getComponent().getClassName());
        assertEquals(6, many.intent.getIntExtra("max_select_count", 0));
        shadowOf(activity).receiveResult(many.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(a, b))));
        assertEquals(3, grid.getAdapter().getCount());// 两张加一个加号

        find(EditText.class, v -> "标题".equals(String.valueOf(v.getHint()))).setText("二手自行车");
        ((EditText) row("价格").getChildAt(1)).setText("100");
        publish();
        // The upload runs in the background, so the test waits for both the recorded submission
        // and the page finishing.
        waitUntil(() -> WebServiceServer.lastSubmit != null && activity.isFinishing());

        WebServiceServer.Submit s = WebServiceServer.lastSubmit;
        assertEquals("T1", s.fields.get("templateId"));
        assertEquals("alice", s.fields.get("memberId"));
        assertEquals("110102", s.fields.get("areaCode"));
        List<Map<String, String>> items = new Gson().fromJson(s.fields.get("templateItems"),
                new TypeToken<List<Map<String, String>>>() {}.getType());
        // Items are indexed by templateItemId so the asserts do not depend on the order of the
        // JSON list.
        Map<String, Map<String, String>> byId = new HashMap<>();
        for (Map<String, String> item : items) {
            byId.put(item.get("templateItemId"), item);
        }
        assertEquals("二手自行车", byId.get("i1").get("submitText"));
        assertEquals("100", byId.get("i2").get("submitText"));
        assertEquals("o31", byId.get("i3").get("optionId"));
        assertEquals("2024/5/6", byId.get("i4").get("submitText"));
        assertEquals("o62", byId.get("i6").get("optionId"));
        assertEquals("o621", byId.get("i6").get("optionId1"));
        assertEquals("o71", byId.get("i7").get("optionId"));
        assertEquals("o74", byId.get("i7").get("optionId1"));
        assertEquals("t1,t3", byId.get("i10").get("configOptionIds"));
        assertEquals("m1,m2,", byId.get("i13").get("configOptionIds"));
        assertEquals("39.91", byId.get("i11").get("lat"));
        assertEquals("西单", byId.get("i11").get("submitText"));
        boolean singleSent = false, gridSent = false;
        // Every uploaded file must be non-empty. The single image's key ends "##i9", while grid
        // image keys contain no "##".
        for (Map.Entry<String, byte[]> f : s.files.entrySet()) {
            assertTrue(f.getKey(), f.getValue().length > 0);
            singleSent |= f.getKey().endsWith("##i9");
            gridSent |= !f.getKey().contains("##");
        }
        assertTrue(singleSent && gridSent);
        // Drains every started activity; because this template is free, none of them may be
        // InfoOrderPay.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {// 免费的不去付款
            assertFalse(next.getComponent().getClassName().equals(InfoOrderPay.class.getName()));
        }
    }

    @Test
    public void emptyOptionalGridUploadsNoPlaceholderAndFinishes() throws Exception {
        // Only the required title and type are filled, and the optional grid is left empty, so no
        // file may be uploaded.
        open("1", "1");
        find(EditText.class, v -> "标题".equals(String.valueOf(v.getHint()))).setText("二手自行车");
        row("类型").performClick();
        answer(3, InfoCategorySelect.class, a -> ((ListView) a.findViewById(R.id.info_select_list)).performItemClick(null, 0, 0));
        publish();
        waitUntil(() -> WebServiceServer.lastSubmit != null && activity.isFinishing());
        assertTrue(WebServiceServer.lastSubmit.files.keySet().toString(), WebServiceServer.lastSubmit.files.isEmpty());
    }

    @Test
    public void requiredTagAndGridNeedTheirOwnPicks() throws Exception {
        // In template 3 the tag "颜色" is required and must get position 1, sent as c2. The grid is
        // required too, while the other tag row is left empty.
        open("3", "1");
        row("颜色").performClick();// 选必填的标签，可选的留空
        answer(5, InfoSelectMuti.class, a -> pick(a, 1));
        GridView grid = find(GridView.class, v -> true);
        // In round 0 an image is added and then tapping cell 0 again removes it, leaving only the
        // plus cell. Publishing then shows "请选择图片" and sends nothing. Round 1 keeps one image, so
        // exactly one file is uploaded.
        for (int round = 0; round < 2; round++) {// 第一轮选了图又全删掉，第二轮留着
            grid.performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult many = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(many.intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture("a.png")))));
            if (round == 0) {
                grid.performItemClick(null, 0, 0);
                assertEquals(1, grid.getAdapter().getCount());
                publish();
                assertTrue(ShadowToast.showedToast("请选择图片"));
                assertNull(WebServiceServer.lastSubmit);
            }
        }
        publish();
        waitUntil(() -> WebServiceServer.lastSubmit != null && activity.isFinishing());
        assertEquals(1, WebServiceServer.lastSubmit.files.size());
        assertTrue(WebServiceServer.lastSubmit.fields.get("templateItems").contains("\"configOptionIds\":\"c2\""));
    }

    @Test
    public void loadErrorShowsRetryWhichLoadsAgain() throws Exception {
        // With fail set, loading errors out and open does not wait for rows. Clicking the progress
        // view after clearing fail loads the template.
        WebServiceServer.fail = true;
        open("1", "1");
        View progress = activity.findViewById(R.id.wid_loaddata);
        waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        assertNotNull(find(TextView.class, v -> activity.getString(R.string.loadfail).equals(v.getText().toString())));
        WebServiceServer.fail = false;
        progress.performClick();
        waitUntil(this::loaded);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void requiredItemEmptyIsNamedAndNothingIsSent() throws Exception {
        open("1", "1");
        // Missing required items are named one at a time, in form order: first "标题", then "类型"
        // once the title is filled.
        publish();
        assertTrue(ShadowToast.showedToast("请填写标题"));
        find(EditText.class, v -> "标题".equals(String.valueOf(v.getHint()))).setText("二手自行车");
        publish();
        assertTrue(ShadowToast.showedToast("请选择类型"));
        // The sleep and idle give any stray background upload time to land before the test asserts
        // none happened.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WebServiceServer.lastSubmit);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidTemplateOpensOrderPayWithTheNewId() throws Exception {
        // Template 2 costs ¥5. After the upload the page opens InfoOrderPay with the infoReleaseId
        // the stub returned and type "1".
        open("2", "1");
        assertEquals("¥5", ((TextView) activity.findViewById(R.id.info_release_dyn_price)).getText().toString());
        find(EditText.class, v -> "内容".equals(String.valueOf(v.getHint()))).setText("招聘");
        publish();
        waitUntil(() -> WebServiceServer.lastSubmit != null && activity.isFinishing());
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoOrderPay.class.getName(), pay.getComponent().getClassName());
        assertEquals(WebServiceServer.lastSubmit.infoReleaseId, pay.getStringExtra("infoReleaseId"));
        assertEquals("1", pay.getStringExtra("type"));
    }

    private void open(String cateId, String subCateId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoReleaseDynamic.class)
                .putExtra("cateId", cateId).putExtra("subCateId", subCateId).putExtra("title", "二手");
        activity = Robolectric.buildActivity(InfoReleaseDynamic.class, intent).setup().get();
        // While the stub fails, rows never appear, so waiting here would only time out.
        if (!WebServiceServer.fail) {
            waitUntil(this::loaded);
        }
    }

    private boolean loaded() {
        return ((LinearLayout) activity.findViewById(R.id.info_release_dyn_rootview)).getChildCount() > 0;
    }

    private void publish() {
        activity.findViewById(R.id.info_release_dyn_publish).performClick();
    }

    /**
     * Checks before each idle and sleep, and gives up after 500 rounds, about 10 seconds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** 打开的选择页真的跑一遍，它的回答交回发布页 */
    private <T extends Activity> Intent answer(int requestCode, Class<T> type, Consumer<T> use) {
        // The request code must match. The page is run for real and must finish, and its result
        // code and intent are then delivered to the form. The launch intent is returned so callers
        // can check its extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        T page = Robolectric.buildActivity(type, started.intent).setup().get();
        use.accept(page);
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return started.intent;
    }

    /**
     * Taps each position in turn, then presses confirm.
     */
    private static void pick(Activity page, int... positions) {
        ListView list = page.findViewById(R.id.info_select_list);
        for (int p : positions) {
            list.performItemClick(null, p, p);
        }
        page.findViewById(R.id.info_select_confirm).performClick();
    }

    private List<NumberPicker> pickers() {
        List<NumberPicker> found = new ArrayList<>();
        // Searches the latest dialog's view tree and expects exactly two NumberPickers, one per
        // column.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class, found);
        assertEquals(2, found.size());
        return found;
    }

    /** 像用户那样把一列往下拨一格（点它的“+”） */
    private static void step(NumberPicker picker) {
        ((ViewGroup) picker).getChildAt(0).performClick();
    }

    /**
     * Presses the dialog's positive button and idles so the choice reaches the row text.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout row(String title) {
        // Uses the first TextView whose text equals the title; its parent layout is the row.
        return (LinearLayout) find(TextView.class, v -> title.equals(v.getText().toString())).getParent();
    }

    private TextView mid(String title) {
        return (TextView) row(title).getChildAt(1);
    }

    private <V extends View> V find(Class<V> type, java.util.function.Predicate<V> test) {
        // Walks the whole window depth-first and returns the first match in tree order, or null.
        List<V> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        for (V v : found) {
            if (test.test(v)) {
                return v;
            }
        }
        return null;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static String picture(String name) throws Exception {
        // Writes an 800 by 600 PNG into the cache dir and returns its path, so that uploads carry
        // real bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
