/*
 * Wraps one EvidBean per instance. syncLocal writes the saved state to its local row and drops its
 * slice records. deleteEvid asks for confirmation on the current activity before handing deletion
 * to EvidDetailPresenter. setEditable toggles a field and its end arrow. Hidden arrows live in a
 * static weak map, so a later call can put back the same drawable.
 */
package d.g.i.t.g0.p5;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import app.core.ui.model.SliceUploadRecord;
import app.core.ui.page.evid.detail.EvidDetailPresenter;
import core.app.dialog.DialogBuilder;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 录屏证据详情的操作：与本地记录同步、删除、控制字段是否可编辑
 */
public class EvidPresenter {

    /** 被隐藏的右侧箭头，恢复时用 */
    private static final Map<TextView, Drawable> HIDDEN_ARROWS = new WeakHashMap<>();

    /**
     * May be null; syncLocal and deleteEvid check for that before using it.
     */
    private final EvidBean evid;

    private EvidPresenter(EvidBean evid) {
        this.evid = evid;
    }

    public static EvidPresenter from(EvidBean evid) {
        return new EvidPresenter(evid);
    }

    /**
     * 服务器上已存证：本地记录改为已保存并更新名称，分片上传记录不再需要
     */
    public void syncLocal() {
        // Without an id there is no row to match, so nothing is written.
        if (evid == null || evid.evidId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(EvidBean.EVID_STATE, EvidBean.SAVED);
        // A null name leaves the stored name unchanged.
        if (evid.evidName != null) {
            values.put(EvidBean.NAME, evid.evidName);
        }
        App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{evid.evidId});
        App.getDb().deleteWhere(SliceUploadRecord.class, "evidenceId=?", new String[]{evid.evidId});
    }

    /**
     * 确认后删除证据（已存证的在服务器删除），完成后执行 done
     */
    public void deleteEvid(String mainId, String sonId, Runnable done) {
        Activity activity = App.getCurrentActivity();
        // Without a current activity no dialog is shown, so nothing is deleted and done never
        // runs.
        if (activity == null || evid == null) {
            return;
        }
        new DialogBuilder()
                .setTitle("证据删除")
                .setMessage("确定删除该录屏证据吗？")
                .setPositiveButton(null, (dialog, which) -> EvidDetailPresenter.create(evid).delete(mainId, sonId, done))
                .setNegativeButton(null, null)
                .show(activity);
    }

    /**
     * @param editable  是否可点击编辑
     * @param showArrow 是否显示右侧箭头
     */
    public void setEditable(TextView view, boolean editable, boolean showArrow) {
        if (view == null) {
            return;
        }
        view.setEnabled(editable);
        view.setClickable(editable);
        // Relative order is start, top, end, bottom, so index 2 is the end arrow.
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        if (showArrow) {
            Drawable arrow = HIDDEN_ARROWS.remove(view);
            // The arrow leaves the map either way, but it is put back only if no end drawable was
            // set in the meantime.
            if (arrow != null && drawables[2] == null) {
                view.setCompoundDrawablesRelative(drawables[0], drawables[1], arrow, drawables[3]);
            }
        } else if (drawables[2] != null) {
            // Weak keys let the entry go with the view. Hiding twice leaves the map as it was,
            // because the end slot is already empty on the second call.
            HIDDEN_ARROWS.put(view, drawables[2]);
            view.setCompoundDrawablesRelative(drawables[0], drawables[1], null, drawables[3]);
        }
    }
}
