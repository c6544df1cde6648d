package support.evid;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.common.adapter.ViewHolder;
import feature.evid.EvidItemHelper;

/**
 * 流程页证据列表的一行（行为见 {@link EvidItemHelper}），以 ViewHolder 提供给适配器
 */
public class EvidItemView extends EvidItemHelper {

    @Override
    public EvidItemView init(Fragment host, String mainId, String sonId, String caseId, String orgId,
                             String caseStatus, boolean flowFinish) {
        super.init(host, mainId, sonId, caseId, orgId, caseStatus, flowFinish);
        return this;
    }

    @Override
    public EvidItemView setSwipeEnabled(boolean enabled) {
        super.setSwipeEnabled(enabled);
        return this;
    }

    public ViewHolder createHolder(Context context, ViewGroup parent) {
        return new ViewHolder(createView(context, parent));
    }

    public static EvidItemView from(ViewHolder holder) {
        EvidItemHelper helper = holder == null ? null : fromView(holder.itemView);
        return helper instanceof EvidItemView ? (EvidItemView) helper : null;
    }
}
