/*
 * Inflater factory that BaseActivity installs for views inflated through the activity's
 * LayoutInflater. Each view is first offered to AppCompat's delegate, so AppCompat widget
 * substitution still applies. Views with a nonzero colorFilter attribute get a click color filter,
 * using generateView() when the delegate returned nothing, and every EditText the factory returns
 * gets EmojiInputFilter ahead of its existing filters. Returning null leaves creation to the
 * inflater's default path, and such views get neither treatment.
 */
package com.telrevex.pro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

import com.telrevex.pro.R;
import com.zenvatro.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PrivateLayoutInflaterFactory implements LayoutInflaterFactory {
    AppCompatActivity activity;
    LayoutInflater mInflater;

    public PrivateLayoutInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
        mInflater = activity.getLayoutInflater();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Null for tags the delegate doesn't create, such as custom view classes.
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        int colorId = checkColorFilter(context, attrs);
        if (colorId != 0) {
            if (view == null) {
                view = generateView(parent, name, context, attrs);
            }
            ViewUtils.addClickColorFilter(view, colorId);
        }
        if (view instanceof EditText) {
            InputFilter[] filters = ((EditText) view).getFilters();
            // The new filter goes first, so rejected input never reaches length or other filters;
            // existing filters keep their order after it.
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            newFilters[0] = new EmojiInputFilter();
            System.arraycopy(filters, 0, newFilters, 1, filters.length);
            ((EditText) view).setFilters(newFilters);
        }
        return view;
    }

    private int checkColorFilter(Context context, AttributeSet attrs) {
        int[] attrsArray = new int[]{
                R.attr.colorFilter,
        };
        TypedArray a = context.obtainStyledAttributes(attrs, attrsArray);
        // An absent attribute reads as 0, meaning no filter.
        int colorId = a.getInt(0, 0);
        a.recycle();
        return colorId;
    }

    private View generateView(View parent, String name, Context context,
                              AttributeSet attrs) {
        try {
            if ("FrameLayout".equals(name)) {
                return new FrameLayout(context, attrs);
            } else if ("LinearLayout".equals(name)) {
                return new LinearLayout(context, attrs);
            } else if ("RelativeLayout".equals(name)) {
                return new RelativeLayout(context, attrs);
            } else if (name.indexOf('.') == -1) {
                // Plain names other than the three layouts return null, because createView with a
                // null prefix needs a fully qualified class name.
                return null;
            } else {
                return mInflater.createView(name, null, attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class EmojiInputFilter implements InputFilter {
        Pattern emoji = Pattern.compile("[\\uD83C\\uDC00-\\uD83C\\uDFFF]|[\\uD83D\\uDC00-\\uD83D\\uDFFF]|[\\uD83E\\uDC00-\\uD83E\\uDFFF]|[\\u2600-\\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches the whole source, not just start..end; any hit rejects the entire insertion
            // by returning empty text, so pasting text with one match inserts nothing, while null
            // keeps the input as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    }
}
