package shared.holder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.common.adapter.ViewHolder;

import feature.evid.EvidItemHelper;

/**
 * 网页取证流程页证据列表的一行（行为见 {@link EvidItemHelper}）
 */
public class EvidItemHolder extends EvidItemHelper {

    @Override
    public EvidItemHolder init(Fragment host, String mainId, String sonId, String caseId, String orgId,
                               String caseStatus, boolean flowFinish) {
        super.init(host, mainId, sonId, caseId, orgId, caseStatus, flowFinish);
        return this;
    }

    public ViewHolder createHolder(Context context, ViewGroup parent) {
        return createViewHolder(context, parent);
    }

    public static EvidItemHolder from(ViewHolder holder) {
        EvidItemHelper helper = holder == null ? null : fromView(holder.itemView);
        return helper instanceof EvidItemHolder ? (EvidItemHolder) helper : null;
    }
}
