/*
 * The constructor copies the case details into a CaseBean, the setters narrow the tools and set
 * the flow, and show builds the menu from two lists kept index for index. One list holds evidence
 * types and the other labels, with a disabled header row whose type is null. A tap on a tool
 * dismisses the menu and passes a new CaseFlowToolBean to EvidToolHelper.startTool.
 */
package com.app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseFlowToolBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ui.base.tool.EvidToolHelper;

/**
 * The "add evidence" menu of a case's evidence list: lists the evidence tools (photo, video,
 * recording, call, live video, screen recording, local files, web page); a tap opens the tool for
 * the case through {@link EvidToolHelper}, with the results coming back to the fragment. The
 * header names the evidence group the list shows.
 */
public class AddEvidPopup {

    /**
     * Default tools in menu order; each code has its label in nameOf, e.g. 15 is screen recording
     * and 89 web page.
     */
    private static final List<Integer> ALL_TYPES = Arrays.asList(5, 6, 8, 4, 14, 15, 16, 89);

    private final Fragment fragment;
    private final CharSequence groupLabel;
    private final CaseBean caseBean = new CaseBean();
    private List<Integer> evidTypes = ALL_TYPES;
    private String flowId;

    public AddEvidPopup(Fragment fragment, CharSequence groupLabel, String caseId, String storageUserId,
                        String sonUserId, String groupId, String orgId, String orgName, String caseName) {
        this.fragment = fragment;
        this.groupLabel = groupLabel;
        caseBean.caseId = caseId;
        caseBean.storageUserId = storageUserId;
        caseBean.sonUserId = sonUserId;
        caseBean.orgId = orgId;
        caseBean.orgName = orgName;
        caseBean.caseName = caseName;
    }

    /**
     * Only these tools (evidence types) are offered.
     */
    public AddEvidPopup setEvidTypes(List<Integer> evidTypes) {
        // Null or empty restores the default list; otherwise the given list is kept as passed, and
        // its order becomes the menu order.
        this.evidTypes = evidTypes == null || evidTypes.isEmpty() ? ALL_TYPES : evidTypes;
        return this;
    }

    /**
     * The flow the new evidence belongs to.
     */
    public AddEvidPopup setFlowId(String flowId) {
        this.flowId = flowId;
        return this;
    }

    public void show(View anchor) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        List<Integer> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!TextUtils.isEmpty(groupLabel)) {
            // A null type marks the header row so the two lists stay aligned; e.g. with a label,
            // the first tool sits at position 1.
            types.add(null);
            names.add("添加到：" + groupLabel);
        }
        for (Integer type : evidTypes) {
            String name = nameOf(type);
            // Codes nameOf does not know are left out, e.g. [5, 99] shows only the photo tool.
            if (name != null) {
                types.add(type);
                names.add(name);
            }
        }
        ListPopupWindow popup = new ListPopupWindow(fragment.getContext());
        popup.setAnchorView(anchor);
        // Modal, so the popup takes touch and key input while it is shown.
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<String>(fragment.getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public boolean isEnabled(int position) {
                // The header row is disabled, so it cannot be selected.
                return types.get(position) != null;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            Integer type = types.get(position);
            if (type == null) {
                return;
            }
            popup.dismiss();
            CaseFlowToolBean tool = new CaseFlowToolBean(type);
            tool.caseId = caseBean.caseId;
            tool.caseFlowId = flowId;
            // The tool name is the label the user tapped.
            tool.toolName = names.get(position);
            EvidToolHelper.startTool(fragment, caseBean, tool);
        });
        popup.show();
    }

    private static String nameOf(int type) {
        switch (type) {
            case 5:
                return "拍照取证";
            case 6:
                return "录像取证";
            case 8:
                return "录音取证";
            case 4:
                return "通话录音";
            case 14:
                return "直播录像";
            case 15:
                return "录屏取证";
            case 16:
                return "本地导入";
            // Code 1 also maps to web page, so a list passed to setEvidTypes may use either code.
            case 1:
            case 89:
                return "网页取证";
            default:
                return null;
        }
    }
}
