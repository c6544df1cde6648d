/*
 * Binds the fields of a pay-tip activity to views in its layout. One constructor takes the
 * activity's window decor view as the root and delegates to the other, which looks up twenty-six
 * views by id and assigns them to the activity's fields. It also attaches debounced click
 * listeners to three of those views, and all three call the activity's onClick. unbind clears the
 * activity's fields, then detaches those listeners, and throws if it is called a second time.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class SaveEvidPayTipActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value marks the bindings as already cleared.
     */
    private SaveEvidPayTipActivity target;

    /**
     * The three clickable views are kept here so their listeners can still be removed after unbind
     * has nulled the activity's fields.
     */
    private View buttonAddMoneyView;

    private View buttonFunctionView;

    private View checkboxView;

    @UiThread
    public SaveEvidPayTipActivity_ViewBinding(SaveEvidPayTipActivity target) {
        // Uses the decor view, the root of the whole window, so any view set through
        // setContentView can be found. It must be called after the content view is set, or the
        // first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Expects source to contain every id below. A missing id, or a view of a class other than the
     * one requested, throws with the quoted field description in the message.
     */
    @UiThread
    public SaveEvidPayTipActivity_ViewBinding(final SaveEvidPayTipActivity target, View source) {
        this.target = target;

        View view;
        target.mTvCallRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_call_standard, "field 'mTvCallRecordStandard'", TextView.class);
        target.mTvLiveRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_live_record_standard, "field 'mTvLiveRecordStandard'", TextView.class);
        target.mTvLiveRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_live_record_number, "field 'mTvLiveRecordNumber'", TextView.class);
        target.mTvPushHigh = Utils.findRequiredViewAsType(source, R.id.tv_push_high, "field 'mTvPushHigh'", TextView.class);
        target.mTvRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_record_standard, "field 'mTvRecordStandard'", TextView.class);
        target.mTvRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_record_number, "field 'mTvRecordNumber'", TextView.class);
        target.mTvPhotoStandard = Utils.findRequiredViewAsType(source, R.id.tv_photo_standard, "field 'mTvPhotoStandard'", TextView.class);
        target.mTvPhotoNumber = Utils.findRequiredViewAsType(source, R.id.tv_photo_number, "field 'mTvPhotoNumber'", TextView.class);
        target.mTvScreenStandard = Utils.findRequiredViewAsType(source, R.id.tv_screen_standard, "field 'mTvScreenStandard'", TextView.class);
        target.mTvScreenNumber = Utils.findRequiredViewAsType(source, R.id.tv_screen_number, "field 'mTvScreenNumber'", TextView.class);
        target.mTvWebStandard = Utils.findRequiredViewAsType(source, R.id.tv_web_standard, "field 'mTvWebStandard'", TextView.class);
        target.mTvWebNumber = Utils.findRequiredViewAsType(source, R.id.tv_web_number, "field 'mTvWebNumber'", TextView.class);
        target.mTvLocalPhotoNumber = Utils.findRequiredViewAsType(source, R.id.tv_local_photo_number, "field 'mTvLocalPhotoNumber'", TextView.class);
        target.mTvLocalPhotoStandard = Utils.findRequiredViewAsType(source, R.id.tv_local_photo_standard, "field 'mTvLocalPhotoStandard'", TextView.class);
        target.mTvStandardTip = Utils.findRequiredViewAsType(source, R.id.text_view_charge_standard_tip, "field 'mTvStandardTip'", TextView.class);
        target.mTvBalanceJing = Utils.findRequiredViewAsType(source, R.id.text_view_balance_jing, "field 'mTvBalanceJing'", TextView.class);
        target.mTvBalanceGong = Utils.findRequiredViewAsType(source, R.id.text_view_balance_gong, "field 'mTvBalanceGong'", TextView.class);
        // mBalanceLayout, mBalanceTips and mTVTips2 are stored as plain View with no type check,
        // unlike the TextView fields around them.
        target.mBalanceLayout = Utils.findRequiredView(source, R.id.layout_balance, "field 'mBalanceLayout'");
        target.mBalanceTips = Utils.findRequiredView(source, R.id.layout_balance_tips, "field 'mBalanceTips'");
        target.mTVTips = Utils.findRequiredViewAsType(source, R.id.text_view_balance_shortage_tip, "field 'mTVTips'", TextView.class);
        target.mTVTips2 = Utils.findRequiredView(source, R.id.text_view_balance_shortage_tip2, "field 'mTVTips2'");
        target.mTvEvidCost = Utils.findRequiredViewAsType(source, R.id.text_view_evid_cost, "field 'mTvEvidCost'", TextView.class);
        target.mTvCostUnit = Utils.findRequiredViewAsType(source, R.id.tv_cost_unit, "field 'mTvCostUnit'", TextView.class);
        // The add-money button is looked up as a View for its listener and cast to Button for the
        // activity's field; the same pattern is used for the function button and the checkbox.
        view = Utils.findRequiredView(source, R.id.button_add_money, "field 'mButton' and method 'onClick'");
        target.mButton = Utils.castView(view, R.id.button_add_money, "field 'mButton'", Button.class);
        buttonAddMoneyView = view;
        // The debouncing listener drops repeat taps that come before the previous click has
        // settled, so a double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_function, "field 'btnFunction' and method 'onClick'");
        target.btnFunction = Utils.castView(view, R.id.button_function, "field 'btnFunction'", Button.class);
        buttonFunctionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'mCheckbox' and method 'onClick'");
        target.mCheckbox = Utils.castView(view, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
        checkboxView = view;
        // The checkbox shares onClick with both buttons, so the handler receives the tapped view
        // and must tell the three apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target into a local and nulling the field first makes a repeated call fail fast
        // with IllegalStateException.
        SaveEvidPayTipActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling all twenty-six fields stops the activity from holding its views after unbind.
        target.mTvCallRecordStandard = null;
        target.mTvLiveRecordStandard = null;
        target.mTvLiveRecordNumber = null;
        target.mTvPushHigh = null;
        target.mTvRecordStandard = null;
        target.mTvRecordNumber = null;
        target.mTvPhotoStandard = null;
        target.mTvPhotoNumber = null;
        target.mTvScreenStandard = null;
        target.mTvScreenNumber = null;
        target.mTvWebStandard = null;
        target.mTvWebNumber = null;
        target.mTvLocalPhotoNumber = null;
        target.mTvLocalPhotoStandard = null;
        target.mTvStandardTip = null;
        target.mTvBalanceJing = null;
        target.mTvBalanceGong = null;
        target.mBalanceLayout = null;
        target.mBalanceTips = null;
        target.mTVTips = null;
        target.mTVTips2 = null;
        target.mTvEvidCost = null;
        target.mTvCostUnit = null;
        target.mButton = null;
        target.btnFunction = null;
        target.mCheckbox = null;

        // Each anonymous listener captures the activity, so the listeners are cleared to drop the
        // references the views hold to the activity.
        buttonAddMoneyView.setOnClickListener(null);
        buttonAddMoneyView = null;
        buttonFunctionView.setOnClickListener(null);
        buttonFunctionView = null;
        checkboxView.setOnClickListener(null);
        checkboxView = null;
    }
}
