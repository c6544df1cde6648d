/*
 * Describes one step item with a title, content, selection flag, and an optional link, position
 * and configs.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.List;

public class StepBean implements Serializable, Unproguard {

    /**
     * Kept as a CharSequence so styled text survives; getTitle flattens it to a String.
     */
    public CharSequence title;
    public String content;
    public boolean isSelected;

    public String url;
    public String subtTitle;
    public int position;
    public List<CaseSecondTypeBean> configs;

    public StepBean() {
    }

    public String getTitle() {
        if (title != null) {
            return title.toString();
        }
        return null;
    }

    @Override
    public String toString() {
        // Falls back from title to content to an empty string, so it never returns null.
        return title != null ? getTitle() : (content != null ? content : "");
    }

    public StepBean(CharSequence title, String content, boolean isSelected) {
        this.title = title;
        this.content = content;
        this.isSelected = isSelected;
    }

    /**
     * Leaves isSelected false, while the other two-value constructor leaves url null.
     */
    public StepBean(CharSequence title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}
