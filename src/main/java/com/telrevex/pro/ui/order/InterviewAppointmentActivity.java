/*
 * Drives a screen that creates or edits an interview appointment, or records an immediate
 * interview for an order. initView reads the launch extras and treats an empty interviewId as
 * create mode. It then calls loadAppointment, which either shows the order's interviewer list or
 * fills the form from the saved appointment. The interviewer row loads that list once into
 * interviewers and opens a multi-select dialog. The time row chains a date picker into a time
 * picker that writes the text of mTimeTips. The add button validates the form and then calls
 * createAppointment or updateAppointment.
 */
package com.telrevex.pro.ui.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.StepBean;

import common.util.StringUtils;
import common.util.ToastUtils;

import core.app.dialog.SelectDialog;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.lib.util.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import jacky.widget.AutoLineLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class InterviewAppointmentActivity extends BaseActivity {

    /**
     * Identifies the appointment being edited; null or empty puts the screen in create mode.
     */
    private String interviewId;
    private String orderNum;
    private String orderId;
    /**
     * isCreate is derived once in initView; interviewNow skips the appointment time, and the
     * request it sends has no time or notes.
     */
    private boolean isCreate, interviewNow;

    @BindView(R.id.add) public TextView mTvAdd;
    @BindView(R.id.name_tips) public View mNameTips;
    @BindView(R.id.interviewers) public RecyclerView mInterviewers;
    @BindView(R.id.time_tips) public TextView mTimeTips;
    @BindView(R.id.et) public EditText mEtInput;
    private SelectDialog.ItemAdapter interviewerAdapter;

    /**
     * Cache of every interviewer configured for the order, filled by loadInterviewersThen; the
     * adapter holds the current selection separately.
     */
    private List<StepBean> interviewers = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.interview_appointment_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        interviewId = getIntent().getStringExtra("interviewId");
        orderNum = getIntent().getStringExtra("orderNum");
        orderId = getIntent().getStringExtra("orderId");
        interviewNow = getIntent().getBooleanExtra("interviewNow", false);

        mInterviewers.setLayoutManager(new AutoLineLayoutManager());
        mInterviewers.setAdapter(interviewerAdapter = new SelectDialog.ItemAdapter(getLayoutInflater(), true));
        // The selection is changed through the picker dialog in showInterviewerPicker, not by
        // touching the list itself.
        mInterviewers.setEnabled(false);

        // An empty or missing interviewId extra means create mode; any value means edit mode.
        isCreate = TextUtils.isEmpty(interviewId);
        if (!isCreate) {
            mTvAdd.setText("保存");
            getTitleBar().setTitle("修改");
        }
        if (interviewNow) {
            getTitleBar().setTitle("立即接谈");
            // Hide every form row after the third one
            ViewGroup parent = ((ViewGroup) mEtInput.getParent());
            int count = parent.getChildCount();
            for (int i = 3; i < count; i++) {
                View child = parent.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }

        loadAppointment();
    }

    /**
     * Builds the launch intent; passing a null id opens create mode. orderId is stored as a String
     * because initView reads it back with getStringExtra.
     */
    public static Intent createIntent(Context context, String orderNum, long orderId, String id, boolean interviewNow) {
        Intent intent = new Intent(context, InterviewAppointmentActivity.class);
        intent.putExtra("interviewId", id);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("orderId", String.valueOf(orderId));
        intent.putExtra("interviewNow", interviewNow);
        return intent;
    }

    /**
     * Repeats the interviewer and time checks from onClick before sending. In immediate mode only
     * the order number and the interviewer ids are sent; otherwise the time text and the notes
     * text are sent too.
     */
    private void createAppointment() {
        if (ToastUtils.showIf(interviewerAdapter.getItemCount() == 0, "接谈人必选"))
            return;
        if (ToastUtils.showIf(!interviewNow && mTimeTips.length() == 0, "请设置预约时间"))
            return;
        String ids = joinInterviewerIds();
        final Observable<JsonObject> partResult;
        if (interviewNow) {
            partResult = HttpClient.create(CaseApi.class)
                    .addInterviewNow(orderNum, ids);
        } else {
            partResult = HttpClient.create(CaseApi.class)
                    .addAppointment(orderNum, ids,
                            mTimeTips.getText().toString(),
                            mEtInput.getText().toString());
        }

        showLoading(getString(R.string.loading));
        partResult
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        InterviewAppointmentActivity.this.hideLoading();
                        // In immediate mode the caller receives the new appointmentInterviewId
                        // from the response in the result intent; a normal appointment returns
                        // RESULT_OK with no data.
                        if (interviewNow) {
                            ToastUtils.show("添加立即接谈成功");
                            Intent intent = new Intent();
                            intent.putExtra("appointmentInterviewId", ResponseObserver.getString(data, "appointmentInterviewId"));
                            InterviewAppointmentActivity.this.setResult(RESULT_OK, intent);
                        } else {
                            ToastUtils.show("添加预约接谈成功");
                            InterviewAppointmentActivity.this.setResult(RESULT_OK);
                        }
                        // Closes the screen only after a successful create.
                        InterviewAppointmentActivity.this.onBackPressed();
                    }

                    @Override
                    public void onFinish() {
                        InterviewAppointmentActivity.this.hideLoading();
                        super.onFinish();
                    }
                });
    }

    /**
     * In create mode nothing is fetched except the order's interviewers, which are then shown as
     * the initial list. In edit mode the saved appointment fills the time, notes and selected
     * interviewers.
     */
    private void loadAppointment() {
        if (isCreate) {
            loadInterviewersThen(() -> refreshInterviewers());
            return;
        }
        showLoading(getString(R.string.loading));
        HttpClient.create(CaseApi.class)
                .getAppointment(interviewId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        mTimeTips.setText(ResponseObserver.getString(data, "appointmentStartTime"));
                        mEtInput.setText(ResponseObserver.getString(data, "needAttachments"));
                        mEtInput.setSelection(mEtInput.length());

                        // A response without appointmentPersonVoList leaves persons null, which
                        // parseInterviewers turns into an empty list, so the empty-name hint is
                        // shown.
                        JsonArray persons = null;
                        if (data.has("appointmentPersonVoList"))
                            persons = data.get("appointmentPersonVoList").getAsJsonArray();
                        List<StepBean> result = parseInterviewers(persons);
                        setInterviewers(result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        InterviewAppointmentActivity.this.hideLoading();
                    }
                });
    }

    /**
     * Runs next at once when the cache already has entries; otherwise it fetches the list and runs
     * next only on success. An empty server response leaves the cache empty, so the next call
     * requests again.
     */
    private void loadInterviewersThen(Runnable next) {
        if (!interviewers.isEmpty()) {
            next.run();
            return;
        }
        showLoading(getString(R.string.loading));
        HttpClient.create(CaseApi.class)
                .getInterviewers(orderId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray array) {
                        InterviewAppointmentActivity.this.hideLoading();
                        // Clearing first keeps a repeated load from adding duplicate entries.
                        interviewers.clear();
                        interviewers.addAll(parseInterviewers(array));
                        next.run();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        InterviewAppointmentActivity.this.hideLoading();
                    }
                });
    }


    /**
     * Prefixes each selected item's content with a comma and drops the first character. For
     * example, items "7" and "9" give ",7,9" and then "7,9"; no items give "".
     */
    private String joinInterviewerIds() {

        StringBuilder builder = new StringBuilder();
        for (StepBean bean : interviewerAdapter.getData()) {
            builder.append(",")
                    .append(bean.content);
        }
        return builder.length() > 0 ?
                builder.substring(1) : "";
    }

    /**
     * Returns an immutable empty list for a null or empty array. Each element must be a JSON
     * object, or Gson's getAsJsonObject throws.
     */
    private List<StepBean> parseInterviewers(JsonArray array) {
        if (array == null || array.size() == 0)
            return Collections.emptyList();

        List<StepBean> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject person = element.getAsJsonObject();
            // Prefer the legal person name, fall back to the plain name
            String name = ResponseObserver.getString(person, "legalPersonName");
            if (name == null || name.length() == 0) {
                name = ResponseObserver.getString(person, "name");
            }
            result.add(new StepBean(
                    name,
                    ResponseObserver.getString(person, "userId"),
                    true
            ));
        }
        return result;
    }

    private void refreshInterviewers() {
        setInterviewers(interviewers);
    }

    /**
     * Shows the name hint only while the list is empty, then hands the list to the adapter.
     */
    private void setInterviewers(List<StepBean> interviewers) {
        mNameTips.setVisibility(interviewers.isEmpty() ? View.VISIBLE : View.GONE);
        interviewerAdapter.setData(interviewers);
    }

    @OnClick({R.id.add, R.id.interviewer, R.id.interview_time})
    public void onClick(View view) {
        switch (view.getId()) {
            // The checks run in order: at least one interviewer, a time unless interviewNow, then
            // a time that is not in the past.
            case R.id.add:
                if (ToastUtils.showIf(interviewerAdapter.getItemCount() == 0, "接谈人必选"))
                    return;
                if (ToastUtils.showIf(!interviewNow && mTimeTips.length() == 0, "请设置预约时间"))
                    return;
                if (ToastUtils.showIf(!isTimeValid(), "预约时间不可为过去时间"))
                    return;

                if (isCreate)
                    createAppointment();
                else
                    updateAppointment();
                break;

            case R.id.interviewer:
                // The picker opens only after the interviewer list is available.
                loadInterviewersThen(() -> showInterviewerPicker());
                break;

            case R.id.interview_time:
                // The calendar holds the moment of the click. It serves as the picker's start
                // date, the minimum date, and the reference for the same-day check in
                // onDatePicked.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                        (view1, year1, month1, day1) -> onDatePicked(year, month, day, calendar, view1, year1, month1, day1), year, month, day
                );

                // Disables days before today in the date picker.
                dateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                dateDialog.show();
                break;
        }
    }

    private void showInterviewerPicker() {
        // Reached after a successful load that returned no interviewers.
        if (interviewers.isEmpty()) {
            ToastUtils.show("当前订单无配置接谈人");
            return;
        }
        new SelectDialog(getActivity(), "请选择接谈人")
                .setItems(interviewers)
                .setPositiveButton(null, (dialog, which) -> onInterviewersPicked(dialog, which))
                .setMultiSelect(true)
                .show();
    }

    /**
     * Replaces the whole selection with the items checked in the dialog.
     */
    private void onInterviewersPicked(DialogInterface dialog, int which) {
        SelectDialog pd = (SelectDialog) dialog;
        setInterviewers(pd.getSelected());
    }

    /**
     * Sends the current form to the server. On success it sets RESULT_OK but keeps the screen
     * open.
     */
    private void updateAppointment() {
        showLoading(getString(R.string.loading));
        HttpClient.create(CaseApi.class).updateAppointment(interviewId, joinInterviewerIds(), mTimeTips.getText().toString(), mEtInput.getText().toString())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("修改预约接谈成功");
                        InterviewAppointmentActivity.this.hideLoading();
                        InterviewAppointmentActivity.this.setResult(RESULT_OK);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        InterviewAppointmentActivity.this.hideLoading();
                    }
                });
    }

    /**
     * Immediate mode has no appointment time, so it always passes. Otherwise the text written by
     * onTimePicked is parsed with the same pattern and must not be earlier than the current time.
     */
    private boolean isTimeValid() {
        if (interviewNow)
            return true;
        long time = DateUtils.parse(mTimeTips.getText().toString(), "yyyy/MM/dd HH:mm:ss");
        return System.currentTimeMillis() <= time;
    }

    /**
     * month1 is zero-based, so it is shifted by one before formatting. The time picker opens at
     * the click time when today is picked and at 00:00 for any other day.
     */
    private void onDatePicked(int currentYear, int currentMonth, int currentDay, Calendar calendar, DatePicker view, int year1, int month1, int day1) {
        boolean now = currentYear == year1 && currentMonth == month1 && currentDay == day1;
        showTimePicker(String.format(Locale.CHINESE, "%d/%s/%s",
                year1, StringUtils.padZero(month1 + 1), StringUtils.padZero(day1)),
                now,
                now ? calendar.get(Calendar.HOUR_OF_DAY) : 0,
                now ? calendar.get(Calendar.MINUTE) : 0
        );
    }

    /**
     * Uses a 24-hour picker, so hourOfDay ranges from 0 to 23.
     */
    private void showTimePicker(final String date, boolean canSelectCurrent, int currentHour, int currentMinute) {
        TimePickerDialog timeDialog = new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT,
                (view, hourOfDay, minute) -> onTimePicked(canSelectCurrent, currentHour, currentMinute, date, view, hourOfDay, minute),
                currentHour,
                currentMinute,
                true
        );
        timeDialog.show();
    }

    /**
     * For today, a time before the reference minute is rejected with a toast and the previous text
     * is kept. For example, with a reference of 14:30, picking 14:29 is rejected and 14:30 is
     * accepted. Other days accept any time, and seconds are always written as 00.
     */
    private void onTimePicked(boolean canSelectCurrent, int currentHour, int currentMinute, String date, TimePicker view, int hourOfDay, int minute) {
        if (canSelectCurrent) {
            if (currentHour > hourOfDay
                    || (currentHour == hourOfDay && currentMinute > minute)) {
                ToastUtils.show("不可选择过去的日期和时间");
            } else
                mTimeTips.setText(String.format(Locale.CHINESE,
                        "%s %02d:%02d:00",
                        date,
                        hourOfDay,
                        minute
                ));
        } else {
            mTimeTips.setText(String.format(Locale.CHINESE,
                    "%s %02d:%02d:00",
                    date,
                    hourOfDay,
                    minute
            ));
        }
    }
}
