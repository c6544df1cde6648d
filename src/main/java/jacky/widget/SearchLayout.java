/*
 * Wraps an inflated text field and search button into a search box with two looks. Collapsed, it
 * shows a left search icon, a wrap-content width, a hidden button and an unfocusable field;
 * expanded, it shows a full-width field, a visible button and no icon. Focus changes of the field
 * switch the look, and clicks expand it and open the keyboard. The button or the keyboard search
 * action calls the registered editor action listener and then collapses. The field's tag holds the
 * configured hint so it can be blanked and restored.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;

import com.zenvatro.util.ViewUtils;

public class SearchLayout extends FrameLayout {

    /**
     * Typed as TextView; the cursor moves to the end on expanding only when it is an EditText.
     */
    public TextView editText;
    public View searchButton;
    /**
     * Stored by the overridden setOnFocusChangeListener and called for focus changes of the field,
     * not of this layout.
     */
    public OnFocusChangeListener focusChangeListener;
    public TextView.OnEditorActionListener editorActionListener;

    public SearchLayout(@NonNull Context context) {
        super(context);
        init(context,null);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchLayout);
        // Index 0 is the hint and index 1 the maximum length; the default of -1 means no length
        // filter is installed.
        CharSequence hint = typedArray.getText(0);
        int maxLength = typedArray.getInt(1, -1);
        typedArray.recycle();

        // Read before inflating, so a background given in XML is kept and the default drawable is
        // applied only when none was set.
        Drawable background = getBackground();
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);

        if (background == null) {
            setBackgroundResource(R.drawable.round_edit_text_bg);
        }
        // The layout itself must be able to take focus in touch mode so that collapse can pull
        // focus off the field.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Goes through super because this class's own setOnClickListener throws.
        super.setOnClickListener(v -> onRootClick(v));
        editText = (TextView) ViewUtils.findView(this,R.id.et_search);
        editText.setOnClickListener(v -> onEditClick(v));
        if(hint!=null){
            editText.setHint(hint);
        }
        // The tag keeps the configured hint so it can be restored after being blanked.
        // setSearchHint casts it to CharSequence.
        editText.setTag(editText.getHint());
        searchButton = ViewUtils.findView(this,R.id.btn_search);
        searchButton.setOnClickListener(v -> onSearchClick(v));

        if (maxLength != -1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The look is updated before the outside listener hears about the change.
                SearchLayout.this.setFocusState(hasFocus);
                if(focusChangeListener!=null)focusChangeListener.onFocusChange(v,hasFocus);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the search action; other actions fall through to the default
                // handling.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    SearchLayout.this.triggerSearch();
                    return true;
                }
                return false;
            }
        });
    }


    private void onRootClick(View v) {
        focusAndShowKeyboard();
    }

    private void onEditClick(View v) {
        focusAndShowKeyboard();
    }

    private  void onSearchClick(View v) {
        triggerSearch();

    }

    private void triggerSearch() {
        if (editorActionListener != null) {
            // The listener receives the field, IME_ACTION_SEARCH and a null KeyEvent, so it must
            // accept a null event; collapse follows whatever it returns.
            editorActionListener.onEditorAction(editText,EditorInfo.IME_ACTION_SEARCH,null);
        }
        collapse();
    }

    /**
     * When shown, the stored hint is used. When hidden, the hint is blanked only if the field
     * holds text: with hint "Search" and text "abc" no hint shows, while an empty field keeps
     * "Search".
     */
    private void setSearchHint(boolean show) {
        CharSequence hint= "";
        if(editText.getTag()!=null)hint=(CharSequence) editText.getTag();
        if (show) {
            editText.setHint(hint);
        } else {
            if(editText.getText().length()>0){
                hint="";
            }
            editText.setHint(hint);
        }
    }

    private void setFocusState(boolean hasFocus) {
        // The cast assumes the field's parent is this FrameLayout. -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT.
        FrameLayout.LayoutParams params = (LayoutParams) ((TextView)editText).getLayoutParams();
        if (hasFocus) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            searchButton.setVisibility(VISIBLE);
            params.width=-1;
        } else {
            searchButton.setVisibility(GONE);
            editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_search_1,0,0,0);
            params.width= -2;
        }
        setSearchHint(hasFocus);
        editText.setLayoutParams(params);
        // While collapsed, the field can't take focus, so a tap reaches its click listener, which
        // expands it first.
        editText.setFocusable(hasFocus);
        editText.setFocusableInTouchMode(hasFocus);

    }

    /**
     * 获取焦点 并弹出软键盘
     */
    private void focusAndShowKeyboard() {
        // Focusability must be restored before requestFocus, which would otherwise have no effect
        // on a collapsed field.
        setFocusState(true);
        editText.requestFocus();
        if (editText instanceof EditText) {
            ((EditText)editText).setSelection(((EditText) editText).length());
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
    }

    public void collapse(){
        setFocusState(false);
        // Focus moves to this layout so the field loses it; the keyboard is then hidden using the
        // field's window token.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setContentAndSearch(CharSequence text) {
        setText(text);
        triggerSearch();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
    public void clear() {
        // Restores the hint before emptying the field.
        setSearchHint(true);
        editText.setText(null);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.editorActionListener = onEditorActionListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Throws for every caller; clicks are handled internally instead.
        throw new RuntimeException("this function doesn't use");
    }

    public void setHint(CharSequence hint) {
        // Updates the tag too, so later hint restores use this hint.
        editText.setHint(hint);
        editText.setTag(hint);
    }
}
