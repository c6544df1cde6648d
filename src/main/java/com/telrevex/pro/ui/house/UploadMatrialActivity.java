/*
 * Lets the user pick local image files for an order, give each a category and a display name, then
 * submit them and show the result. Picked paths come back through onActivityResult and become
 * EvidBean rows in the adapter, which start out checked. selectedIds is the shared selection,
 * keyed by evidId, that the row checkboxes, the select-all box, delete and category assignment all
 * read and write. Adding needs storage permission first: btn_add requests it, and
 * onRequestPermissionsResult then opens the picker. Submission builds a JSON body from the rows,
 * and the response replaces each row's temporary id with the server id before the preview dialog
 * opens.
 */
package com.telrevex.pro.ui.house;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lib.util.ActivityNavigator;
import app.lib.util.CryptoUtils;
import jacky.utils.PermissionUtils;
import core.app.dialog.DialogBuilder;
import com.core.dialog.InputDialog;
import core.app.dialog.SelectDialog;
import com.core.dialog.TypePopup;
import com.core.dialog.UploadResultDialog;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.ui.cases.LocalSelectActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import lib.util.FileViewer;
import support.util.ImageLoader;
import common.util.ToastUtils;
import lib.widget.popup.OnItemSelectListener;
import lib.widget.popup.PopupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 材料上传
 */
public class UploadMatrialActivity extends BaseActivity {

    @BindView(R.id.order_name)
    public TextView mOrderName;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_select_all)
    public CheckBox mAllSelect;
    @BindView(R.id.btnOk)
    public View btnGo;

    /**
     * Holds the EvidBean rows, whose data list several methods below change in place before
     * redrawing.
     */
    public ImageAdapter adapter;
    /**
     * Serves as both the permission request code and the picker request code, so
     * onRequestPermissionsResult and onActivityResult each match on it.
     */
    private static final int REQUEST_CODE = 2;
    private String orderId;
    /**
     * Ids of checked rows, compared against EvidBean.evidId; addLocalImage adds each new row here,
     * so picked images start checked.
     */
    public LinkedList<String> selectedIds;
    /**
     * The category choices shown by the type chooser; onTypeItemSelected treats index 4, the last
     * of these five, as the custom-name entry.
     */
    public List<StepBean> steps;

    /**
     * Draws each EvidBean with its thumbnail, checkbox, display name (webUrl) and category
     * (groupId), and handles taps on the checkbox and the thumbnail itself.
     */
    public class ImageAdapter extends BaseAdapter<EvidBean> implements View.OnClickListener {

        public LayoutInflater inflater = getLayoutInflater();

        private ImageAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.image_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, EvidBean item, int position) {
            ImageView imageView = holder.getImageView(R.id.image);
            CheckBox checkbox = (CheckBox) holder.getView(R.id.checkbox);
            TextView tvType = holder.getTextView(R.id.tvType);
            TextView tvUnit = holder.getTextView(R.id.tvUnit);
            tvType.setText(item.webUrl);
            tvUnit.setText(item.groupId);
            // The checked state is recomputed from selectedIds on every bind, so a recycled row
            // never keeps another row's check.
            checkbox.setChecked(selectedIds.contains(item.evidId));
            // The checkbox and the image share the R.id.image tag key, but the checkbox stores the
            // evidId and the image stores the file path; onClick tells them apart by view id.
            checkbox.setTag(R.id.image, item.evidId);
            checkbox.setOnClickListener(this);
            ImageLoader.load(getActivity(), imageView, item.localPath);
            imageView.setTag(R.id.image, item.localPath);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String id = (String) v.getTag(R.id.image);
            // A view with no tag ends the click here, without changing the selection.
            if (null == id) {
                return;
            }
            switch (v.getId()) {
                case R.id.checkbox:
                    boolean isChecked = ((CheckBox) v).isChecked();
                    if (isChecked) {
                        selectedIds.add(id);
                        // Select-all turns on only when the selection size reaches the row count:
                        // with 3 rows and 2 selected, checking the third gives 3 == 3.
                        mAllSelect.setChecked(selectedIds.size() == getItemCount());
                    } else {
                        selectedIds.remove(id);
                        // Unchecking any single row clears the select-all box.
                        mAllSelect.setChecked(false);
                    }
                    break;
                case R.id.image:
                    // For the image the tag is the local file path, so the file opens directly.
                    FileViewer.open(getActivity(), new File(id));
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EvidBean bean = getItem(position);
            showTypeChooser(bean.evidId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.upload_matrial_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initTitleBar();
        Intent i = getIntent();
        // orderId is later sent as sceneOrderId in the upload body; name is only displayed.
        orderId = i.getStringExtra("id");
        String name = i.getStringExtra("name");
        mOrderName.setText(name);

        steps = new ArrayList<>();
        steps.add(new StepBean("身份证正面", "", false));
        steps.add(new StepBean("身份证反面", "", false));
        steps.add(new StepBean("营业执照", "", false));
        steps.add(new StepBean("委托书", "", false));
        steps.add(new StepBean("自定义", "", false));

        // Must exist before the adapter is attached, since bindItem reads it for each row.
        selectedIds = new LinkedList<>();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.inset_left_right_divider_line));
        mRecyclerView.addItemDecoration(decoration);

        mRecyclerView.setAdapter(adapter = new ImageAdapter());
    }

    @Override
    public void onEvent(int what, Object obj) {
        // Event code 5 opens the success screen; other codes are ignored.
        if (what == 5) {
            ActivityNavigator.start(UploadMatrialActivity.this, UploadMaterialSuccessActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // i is appended to each temporary id, so files added in the same millisecond
                    // still get distinct ids.
                    int i = 0;
                    List<String> images = (List<String>) data.getSerializableExtra("images");
                    // A result with no images list ends handling without adding anything.
                    if (null == images) {
                        return;
                    }
                    for (String filePath : images) {
                        addLocalImage(filePath, i);
                        i++;
                    }
                    break;
            }
        }
    }

    private void addLocalImage(String filePath, int i) {
        // An exact string match on localPath skips a path that is already listed; this also drops
        // repeats within one batch.
        for (EvidBean bean : adapter.getData()) {
            if (bean.localPath.equals(filePath)) {
                ToastUtils.show("已去除重复图片");
                return;
            }
        }
        File file = new File(filePath);
        EvidBean bean = new EvidBean();
        // String.replace removes every ".jpg" occurrence, so a.jpg becomes a, while other
        // extensions stay; this name is the fallback display name at upload.
        bean.evidName = file.getName().replace(".jpg", "");
        bean.fileMd5 = CryptoUtils.FileDigest.md5(file);
        // Temporary id of the form tmp + millis + index: with millis 1000 and i 2 it is tmp10002,
        // and a successful upload later replaces it.
        bean.evidId = "tmp" + System.currentTimeMillis() + i;
        bean.evidType = 999;
        bean.userId = App.getCurrentUser().userId;
        bean.localPath = filePath;
        selectedIds.add(bean.evidId);
        adapter.addData(new EvidBean[]{bean});
    }

    @OnClick({R.id.btn_add, R.id.btn_delete, R.id.btn_select_all, R.id.evid_type})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The picker opens only later, in onRequestPermissionsResult with this same code,
                // once storage permission is granted.
                PermissionUtils.request(getActivity(), REQUEST_CODE, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;

            case R.id.btn_delete:
                if (selectedIds.isEmpty()) {
                    ToastUtils.show("请选择需要删除的材料");
                    return;
                }
                DialogInterface.OnClickListener listener;
                // Rows are removed only when the dialog's positive button is pressed; cancelling
                // leaves rows and selection as they are.
                listener = this::deleteSelected;
                new DialogBuilder().setTitle("温馨提示").setMessage("确定移除文件吗？").setNegativeButton("取消", null).setPositiveButton("移除", listener).show(getActivity());
                break;

            case R.id.btn_select_all:
                // The CheckBox has already toggled when the click arrives, so isChecked is the new
                // state: checked copies every row id into the selection, unchecked empties it.
                if (((CheckBox) v).isChecked()) {
                    selectedIds.clear();
                    for (EvidBean bean : adapter.getData()) {
                        selectedIds.add(bean.evidId);
                    }
                } else {
                    selectedIds.clear();
                }
                // Redraws so each row's checkbox reads selectedIds again.
                adapter.notifyDataSetChanged();
                break;

            case R.id.evid_type:
                if (selectedIds.isEmpty()) {
                    ToastUtils.show("请选择需要设置分类的材料");
                    return;
                }
                // The chosen item's text goes into groupId, which is shown in the row and required
                // before upload, and its code goes into micStatus, which is sent as the material
                // code.
                new TypePopup(this, new OnItemSelectListener() {
                    @Override
                    public void onSelected(int pos, PopupItem bo) {
                        TypePopup.TypeItem bean = (TypePopup.TypeItem) bo;
                        for (EvidBean item : adapter.getData()) {
                            if (selectedIds.contains(item.evidId)) {
                                item.groupId = bean.getText();
                                item.micStatus = bean.getCode();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).showAt(v);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (!PermissionUtils.isGranted(permissions, grantResults)) {
                    ToastUtils.show("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
                    return;
                }
                Intent intent = new Intent(this, LocalSelectActivity.class);
                intent.putExtra("index", 9);
                // The picker's result returns to onActivityResult under the same REQUEST_CODE.
                startActivityForResult(intent, requestCode);
                break;
        }
    }


    @OnClick(R.id.btnOk)
    public void submit() {
        uploadMaterials();
    }


    /**
     * Gives the fileName sent for a row: webUrl when it is non-empty, else evidName; webUrl ""
     * with evidName "a" gives "a".
     */
    private String pickDisplayName(String webUrl, String evidName) {
        return TextUtils.isEmpty(webUrl) ? evidName : webUrl;
    }

    /**
     * For each selected id it scans the rows and removes every match through the iterator, which
     * keeps the removal legal while iterating the same list, then resets the selection and the
     * select-all box.
     */
    private void deleteSelected(DialogInterface dialog, int which) {
        for (String id : selectedIds) {
            Iterator<EvidBean> it = adapter.getData().iterator();
            while (it.hasNext()) {
                EvidBean bean = it.next();
                if (bean.evidId.equals(id)) {
                    it.remove();
                }
            }
        }
        mAllSelect.setChecked(false);
        selectedIds.clear();
        adapter.notifyDataSetChanged();
    }

    private void applyCustomName(String id, DialogInterface dialog, int which) {
        // The dialog passed back is the InputDialog itself, so the cast can read its text.
        String input = ((InputDialog) dialog).getInputText();
        updateRemark(id, input);
    }

    /**
     * position indexes steps: positions 0 to 3 use that step's title as the row name, and position
     * 4 asks for free text instead.
     */
    private void onTypeItemSelected(String id, AdapterView<?> parent, View view, int position, long idx) {
        // the last entry lets the user type a custom name
        if (position == 4) {
            showCustomNameDialog(id);
        } else {
            updateRemark(id, steps.get(position).getTitle());
        }
    }

    private void showCustomNameDialog(String id) {
        // Input is capped at 30 characters; an empty name later falls back to evidName through
        // pickDisplayName.
        new InputDialog(this, "自定义命名")
                .setMaxLength(30, "最长30个字符")
                .setInput(null, "请输入自定义命名")
                .setPositiveButton(null, (dialog, which) -> applyCustomName(id, dialog, which))
                .show();
    }

    private void showTypeChooser(String id) {
        new SelectDialog()
                .setItems(steps)
                .setOnItemClickListener((parent, view, position, idx) -> onTypeItemSelected(id, parent, view, position, idx))
                .show(getActivity());
    }

    /**
     * Sets the display name of the first row whose evidId matches; an unknown id changes nothing,
     * but the list still redraws.
     */
    private void updateRemark(String id, String input) {
        for (EvidBean ev : adapter.getData()) {
            if (ev.evidId.equals(id)) {
                ev.webUrl = input;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showPreviewDialog() {
        // Copies every row, including any that the upload skipped, into an array for the result
        // dialog.
        int count = adapter.getItemCount();
        EvidBean[] evidArray = new EvidBean[count];
        for (int i = 0; i < count; i++) {
            evidArray[i] = adapter.getItem(i);
        }
        // The button, disabled during submission, is re-enabled here on success, on the
        // missing-category path, and when the request finishes.
        btnGo.setEnabled(true);
        new UploadResultDialog(getActivity(), evidArray).show();
    }

    /**
     * Checks run row by row while the request is built: the first sent row that has no category
     * stops the submit and undoes the loading state and button lock set just before the loop.
     */
    private void uploadMaterials() {
        if (adapter.isEmpty()) {
            ToastUtils.show("请选择材料");
            return;
        }
        showLoading("数据提交中...");
        btnGo.setEnabled(false);
        JsonObject data = new JsonObject();
        data.addProperty("sceneOrderId", orderId);
        JsonArray array = new JsonArray();
        for (EvidBean item : adapter.getData()) {
            // Rows for which isOfflineEvid() is false are neither sent nor checked for a category.
            if (!item.isOfflineEvid()) continue;

            if (TextUtils.isEmpty(item.groupId)) {
                ToastUtils.show("没有设置材料分类");
                btnGo.setEnabled(true);
                hideLoading();
                return;
            }
            JsonObject mat = new JsonObject();
            mat.addProperty("fileId", item.evidId);
            mat.addProperty("code", item.micStatus);
            mat.addProperty("fileName", pickDisplayName(item.webUrl, item.evidName));
            array.add(mat);
        }
        data.add("materialsList", array);
        // The map step runs before onSuccess, so by the time the preview opens, each returned
        // fileId has been swapped for its server id and saved through saveLocalEvidFileInfo.
        ApiClient.create(NfcApi.class)
                .uploadMaterials(data)
                .compose(ApiClient.applySchedulers())
                .map(ResponseObserver.transform(new Function<JsonArray, JsonArray>() {
                    @Override
                    public JsonArray apply(JsonArray t) throws Exception {
                        // Each result pairs the server id with the fileId sent for it: id 42 with
                        // fileId tmp10002 turns that row's evidId into MIS$_42.
                        int len = t.size();
                        for (int i = 0; i < len; i++) {
                            JsonObject result = t.get(i).getAsJsonObject();
                            String newId = ResponseObserver.getString(result, "id");
                            String oldId = ResponseObserver.getString(result, "fileId");
                            // swap the temporary local id for the id assigned by the server
                            replaceId(oldId, "MIS$_" + newId);
                        }
                        return t;
                    }

                    // Only the first row with that evidId is renamed and saved; a fileId with no
                    // matching row is ignored.
                    private void replaceId(String oldId, String newId) {
                        for (EvidBean bean : adapter.getData()) {
                            if (bean.evidId.equals(oldId)) {
                                bean.evidId = newId;
                                EvidBean.saveLocalEvidFileInfo(bean);
                                break;
                            }
                        }
                    }
                })).subscribe(new ResponseObserver<JsonArray>() {
            @Override
            public void onSuccess(JsonArray data) {
                // Opens the result dialog, which also re-enables the submit button.
                showPreviewDialog();
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator and unlocks the submit button when the request ends.
                hideLoading();
                btnGo.setEnabled(true);
            }
        });
    }
}
