/*
 * Static pass-through to EvidToolHelper for evidence tools opened from a fragment, so the fragment
 * goes through one class to launch a tool, recognise its result and answer permission requests.
 */
package core.app.ui.base.action;

import androidx.fragment.app.Fragment;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowToolBean;

import app.core.ui.base.tool.EvidToolHelper;

/**
 * 取证工具的结果与权限处理（同 {@link EvidToolHelper}）
 */
public final class EvidenceToolLauncher {

    private EvidenceToolLauncher() {
    }

    /**
     * Opens the evidence tool of the case from the fragment (its result comes back to the
     * fragment); a null tool means the case has no such tool.
     */
    public static void launch(Fragment fragment, CaseBean caseBean, CaseFlowToolBean tool) {
        EvidToolHelper.startTool(fragment, caseBean, tool);
    }

    /**
     * Call from the fragment's onActivityResult; a true return means EvidToolHelper claims these
     * codes.
     */
    public static boolean isResultHandled(int requestCode, int resultCode) {
        return EvidToolHelper.isToolResult(requestCode, resultCode);
    }

    /**
     * Forward the fragment's onRequestPermissionsResult arguments unchanged.
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        EvidToolHelper.onPermissionsResult(fragment, requestCode, permissions, grantResults);
    }
}
