/*
 * Binds CaseActionHelper's case operations to a case detail screen by accepting only
 * CaseDetailActivity as host; it adds no behaviour of its own.
 */
package core.app.ui.fragment.cases;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.cases.CaseDetailActivity;

import core.app.ui.base.action.CaseActionHelper;

/**
 * 案件详情页上的案件操作（永久保存、删除，见 {@link CaseActionHelper}）
 */
public class CaseOperationHelper extends CaseActionHelper {

    public CaseOperationHelper(CaseDetailActivity activity, CaseBean caseBean) {
        super(activity, caseBean);
    }
}
