/*
 * Binds one evidence row of a list. It inflates the row, fills its title, creator, obtain time,
 * size, status and thumbnail, sends taps to a detail screen, and sends checkbox changes to
 * onCheckChanged. The delete button goes through a confirm dialog to delete. A static weak map
 * from each created row view to its helper lets an adapter get the helper back from a ViewHolder
 * in its bind step. init must run before clicks or deletes do anything, and createView must run
 * before bind fills any view. Subclasses override onCheckChanged and onItemRemoved to keep the
 * list in step.
 */
package feature.evid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.adapter.ViewHolder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.detail.EvidDetailActivity;
import com.telrevex.pro.ui.cases.detail.LocalEvidDetailActivity;
import com.telrevex.pro.ui.cases.screen.ScreenEvidDetailActivity;

import app.core.ui.base.VerifyHelper;
import common.util.ToastUtils;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import helper.image.ThumbLoader;
import shared.app.ui.activity.evid.detail.EvidSelector;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 证据列表的一行：缩略图、名称、取证人、时间、大小、存证状态，可勾选、可左滑删除，
 * 点击打开证据详情。创建行时记住本对象，绑定时用 from(holder) 取回。
 */
public class EvidItemHelper {

    /** 详情页返回时的请求码（列表据此更新改名、分组或删除） */
    public static final int REQUEST_DETAIL = 4;

    /**
     * The value is a WeakReference because a helper held strongly would reference itemView and so
     * keep its own key from ever being collected. The helper stays reachable through the row's
     * click and check listeners instead. synchronizedMap guards access from several threads.
     */
    private static final Map<View, WeakReference<EvidItemHelper>> HELPERS = Collections.synchronizedMap(new WeakHashMap<>());

    protected Fragment host;
    protected String mainId;
    protected String sonId;
    protected String caseId;
    protected String orgId;
    /**
     * Handed to VerifyHelper.isCaseClosed before every delete.
     */
    protected String caseStatus;
    /**
     * When true, bind hides the delete button, delete shows a toast and stops, and the detail
     * screen gets canDelEvid=false.
     */
    protected boolean flowFinish;
    /**
     * Read in createView and again on every bind, so set it before createView for the first layout
     * to match.
     */
    protected boolean swipeEnabled;

    private View itemView;
    private RecyclerView recyclerView;
    /**
     * Set only by the list overload of bind. When present, onItemClick takes the clicked entry
     * from it by position.
     */
    private List<EvidBean> list;
    private EvidBean evid;
    private int position;
    /**
     * True while bind or setChecked writes the checkbox, so the check listener ignores those
     * writes and onCheckChanged only hears user changes.
     */
    private boolean binding;

    /**
     * 设置行所在页面与案件信息
     */
    public EvidItemHelper init(Fragment host, String mainId, String sonId, String caseId, String orgId,
                               String caseStatus, boolean flowFinish) {
        this.host = host;
        this.mainId = mainId;
        this.sonId = sonId;
        this.caseId = caseId;
        this.orgId = orgId;
        this.caseStatus = caseStatus;
        this.flowFinish = flowFinish;
        return this;
    }

    /**
     * 左滑删除
     */
    public EvidItemHelper setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        return this;
    }

    /**
     * 创建一行的视图
     */
    public View createView(Context context, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches rows itself; parent still
        // supplies the layout params.
        itemView = LayoutInflater.from(context).inflate(R.layout.evid_list_item, parent, false);
        // Kept for onItemRemoved; stays null when the parent is not a RecyclerView.
        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }
        // This registration is what from(holder) and fromView look up. Rows inflated any other way
        // are not in the map.
        HELPERS.put(itemView, new WeakReference<>(this));
        // position is read when the click happens, so the click always uses the last bound
        // position.
        itemView.setOnClickListener(v -> onItemClick(null, v, position, 0));
        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // evid is null until the first bind, so early check changes are dropped.
                if (!binding && evid != null) {
                    onCheckChanged(evid, checked, position);
                }
            });
        }
        View delete = itemView.findViewById(R.id.btn_delete);
        if (delete != null) {
            // This first visibility ignores flowFinish; every bind evaluates it again with
            // flowFinish.
            delete.setVisibility(swipeEnabled ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> confirmDelete());
        }
        return itemView;
    }

    public ViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new ViewHolder(createView(context, parent));
    }

    /**
     * 由本类创建的行取回对应的对象，其他行为 null
     */
    public static EvidItemHelper from(ViewHolder holder) {
        // Null when the holder's view was not made by createView or its helper has been collected.
        return holder == null ? null : lookup(holder.itemView);
    }

    protected static EvidItemHelper fromView(View itemView) {
        return itemView == null ? null : lookup(itemView);
    }

    private static EvidItemHelper lookup(View itemView) {
        WeakReference<EvidItemHelper> ref = HELPERS.get(itemView);
        return ref == null ? null : ref.get();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ------------------------------------------------------------------ 绑定

    public void bind(EvidBean bean, boolean checkable, int position) {
        // The checkbox stays enabled in this overload.
        bindCheckable(bean, checkable, position, true);
    }

    /**
     * 绑定列表中的第 position 项（预览时可以翻看整个列表）
     */
    public void bind(List<EvidBean> data, boolean checkable, int position) {
        // position must be a valid index of data, or List.get throws.
        this.list = data;
        bind(data.get(position), checkable, position);
    }

    /**
     * @param checkable 显示勾选框
     * @param enabled   勾选框可用
     */
    public void bindCheckable(EvidBean bean, boolean checkable, int position, boolean enabled) {
        // Stored before the itemView check, so a helper without a view still keeps its item and
        // position.
        this.evid = bean;
        this.position = position;
        if (itemView == null) {
            return;
        }
        // Everything until binding = false is a programmatic write, including any checkbox change.
        binding = true;
        setText(R.id.evid_title, bean.evidName);
        setText(R.id.evid_creator, bean.createUserName);
        setText(R.id.evid_time, "取证时间" + bean.getObtainTime());
        // formatFileSize treats the value as a byte count and chooses a locale-dependent unit.
        setText(R.id.evid_size, Formatter.formatFileSize(itemView.getContext(), bean.getFileSize()));
        setText(R.id.evid_status, statusText(bean));
        View related = itemView.findViewById(R.id.relate_mark);
        if (related != null) {
            // Only the exact string "1" shows the mark; null or any other value hides it.
            related.setVisibility("1".equals(bean.isRelated) ? View.VISIBLE : View.GONE);
        }
        View progress = itemView.findViewById(R.id.progress);
        if (progress != null) {
            // Hidden on every bind so a recycled row never shows progress left over from its
            // previous item.
            progress.setVisibility(View.GONE);
        }
        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            checkBox.setEnabled(enabled);
        }
        View delete = itemView.findViewById(R.id.btn_delete);
        if (delete != null) {
            // Shown only when swiping is enabled and the flow is not finished.
            delete.setVisibility(swipeEnabled && !flowFinish ? View.VISIBLE : View.GONE);
        }
        ImageView thumb = itemView.findViewById(R.id.evid_thumb);
        ImageView logo = itemView.findViewById(R.id.evid_logo);
        // Captured so the thumbnail callback can tell whether the row still shows this item.
        final EvidBean bound = bean;
        ThumbLoader.load(logo, thumb, bean, new ResponseObserver<String>() {
            @Override
            public void onSuccess(String url) {
                // If the callback arrives after the row was rebound, evid differs from bound and
                // the stale URL is skipped. isAdded keeps Glide off a detached fragment.
                if (thumb != null && evid == bound && host != null && host.isAdded()) {
                    Glide.with(host).load(url).into(thumb);
                }
            }
        });
        // When ThumbLoader answers later, its callback runs outside this binding window; it
        // touches only the image.
        binding = false;
    }

    /**
     * Sets the checkbox without reaching onCheckChanged, because binding is raised around the
     * write.
     */
    public void setChecked(boolean checked) {
        if (itemView == null) {
            return;
        }
        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        if (checkBox != null) {
            binding = true;
            checkBox.setChecked(checked);
            binding = false;
        }
    }

    // ------------------------------------------------------------------ 操作（可重写）

    /**
     * 打开证据详情
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no list, or a position past its end, the bound evid is used instead.
        EvidBean bean = list != null && position < list.size() ? list.get(position) : evid;
        if (bean == null || host == null || host.getContext() == null) {
            return;
        }
        Context context = host.getContext();
        Intent intent = new Intent();
        // Type 15 opens ScreenEvidDetailActivity with the comments and type 16 opens
        // LocalEvidDetailActivity. Every other type opens EvidDetailActivity. The extras below are
        // the same for all three.
        switch (bean.evidType) {
            case 15:
                intent.setClass(context, ScreenEvidDetailActivity.class);
                intent.putExtra("comments", bean.comments);
                break;
            case 16:
                intent.setClass(context, LocalEvidDetailActivity.class);
                break;
            default:
                intent.setClass(context, EvidDetailActivity.class);
                break;
        }
        intent.putExtra("index", bean.evidId);
        // Values set by init win; when they are empty, the bean's own caseId and orgId are sent.
        // The case id travels under the key "text" and the evid id under "index".
        intent.putExtra("text", TextUtils.isEmpty(caseId) ? bean.caseId : caseId);
        intent.putExtra("mainId", mainId);
        intent.putExtra("sonId", sonId);
        intent.putExtra("orgId", TextUtils.isEmpty(orgId) ? bean.orgId : orgId);
        intent.putExtra("position", position);
        intent.putExtra("flowFinish", flowFinish);
        intent.putExtra("canDelEvid", !flowFinish);
        // Started from the host fragment, so that fragment's onActivityResult receives
        // REQUEST_DETAIL.
        host.startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * 勾选状态被用户改变
     */
    public void onCheckChanged(EvidBean evid, boolean isChecked, int position) {
    }

    /**
     * 行已删除（左滑删除之后）
     */
    public void onItemRemoved(RecyclerView parent, int position) {
    }

    /**
     * 删除证据：已存证的先在服务器删除，然后清除本机记录与文件，完成后执行 done
     */
    public void delete(EvidBean bean, Runnable done) {
        // Checks run in order: finished flow first, then the case-status check. Either one stops
        // the delete without running done.
        if (flowFinish) {
            ToastUtils.show("流程已结束不可操作");
            return;
        }
        if (VerifyHelper.isCaseClosed(caseStatus, true, host == null ? null : host.getContext())) {
            return;
        }
        // Only items on the server need the API call. An offline-only item is treated as local
        // even when one of the other flags is set.
        boolean onServer = (bean.isSaveToServer() || bean.isWeb() || bean.isScreen() || bean.isLocalEvid())
                && !bean.isOfflineEvid();
        if (!onServer) {
            // Local items are removed at once and done runs synchronously on the caller's thread.
            EvidSelector.of(bean).delete(false);
            if (done != null) {
                done.run();
            }
            return;
        }
        // The body has the form {"evidList":[{"caseId":…, "evidIds":…}]} and carries exactly one
        // item per call.
        JsonObject item = new JsonObject();
        item.addProperty("caseId", TextUtils.isEmpty(caseId) ? bean.caseId : caseId);
        item.addProperty("evidIds", bean.evidId);
        JsonArray array = new JsonArray();
        array.add(item);
        JsonObject body = new JsonObject();
        body.add("evidList", array);
        // Only onSuccess is handled here. If the request fails, the local record is not deleted
        // and done never runs.
        ApiClient.create(CaseApi.class).deleteEvids(body)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        EvidSelector.of(bean).delete(true);
                        ToastUtils.show("删除成功");
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    /**
     * Does nothing until a bind has set evid and the host is attached to an activity.
     */
    private void confirmDelete() {
        if (evid == null || host == null || host.getActivity() == null) {
            return;
        }
        // Item and position are captured at tap time, so a rebind while the dialog is open does
        // not change what gets deleted.
        final EvidBean bean = evid;
        final int pos = position;
        new DialogBuilder()
                .setTitle("证据删除")
                .setMessage("确定删除证据“" + (bean.evidName == null ? "" : bean.evidName) + "”吗？")
                .setPositiveButton(null, (dialog, which) -> delete(bean, () -> onItemRemoved(recyclerView, pos)))
                .setNegativeButton(null, null)
                .show(host.getActivity());
    }

    /**
     * Ids that are missing from the layout, or that are not TextViews, are skipped without error.
     */
    private void setText(int id, CharSequence text) {
        View view = itemView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    /**
     * Example: an offline item with evidStatus 9997 still shows "仅离线", because the offline check
     * runs before the evidStatus codes. Those codes in turn override getStatus.
     */
    private static String statusText(EvidBean bean) {
        if (bean.isOfflineEvid()) {
            return "仅离线";
        }
        switch (bean.evidStatus) {
            case 99912:
            case 9997:
                return "存证中";
            default:
                break;
        }
        switch (bean.getStatus()) {
            case EvidBean.OFFLINE:
                return "仅离线";
            case EvidBean.NO_SAVE:
                return "未存证";
            case EvidBean.SAVING:
                return "存证中";
            case EvidBean.SAVED:
                return "已存证";
            case EvidBean.SAVE_FAILED:
                return "存证失败";
            default:
                return "";
        }
    }
}
