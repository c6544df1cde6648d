/*
 * Shows a dialer screen with a number field, a twelve-key pad and a list of call records loaded
 * from the server. Keys append digits, a held delete key removes digits repeatedly, and each edit
 * filters the loaded records to numbers containing the typed text. Tapping a record, or the call
 * button with a non-empty number, hands the number to a callback set by the host activity. Pulling
 * to refresh, or calling startRefreshing, reloads the records. View fields are filled by the
 * ButterKnife binding before onViewCreated runs.
 */
package com.telrevex.pro.ui.cases.call;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CallRecordedBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.support.util.DensityUtils;
import app.common.adapter.BaseAdapter;
import core.widget.adapter.OffsetItemDecoration;
import com.common.adapter.ViewHolder;
import app.widget.refresh.OnRefreshListener;

import androidx.recyclerview.widget.DividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CallFragment extends BaseFragment {
  @BindView(R.id.recycler_view)
  public RecyclerView mRecyclerView;

  @BindView(R.id.recycler_view_key)
  public RecyclerView mKeyView;

  @BindView(R.id.input_number)
  public EditText mNumberView;

  @BindView(R.id.key_layout)
  public View mKeyLayout;

  @BindView(R.id.refresh_layout)
  public TwinklingRefreshLayout mRefreshLayout;

  /**
   * Full server list, which stays null until the first successful load, and filtering does nothing
   * until then.
   */
  private List<CallRecordedBean> records;
  private CallRecordAdapter recordAdapter;
  /**
   * True between the delete key's ACTION_DOWN and its ACTION_UP or ACTION_CANCEL, and it keeps the
   * delete runnable reposting itself.
   */
  private boolean pressing;

  private CallMainActivity.PhoneNumberCallback callback;
  /**
   * Text length after the previous edit, used to detect a change between empty and non-empty.
   */
  private int numberLength = 0;

  // Removes the last digit, repeating every 150 ms while the delete key is held
  private final Runnable deleteRunnable = new Runnable() {
    @Override
    public void run() {
      CharSequence number = mNumberView.getText();
      int len = number.length();
      // An empty field ends the repeat, even while the key is still held.
      if (len <= 0) return;

      mNumberView.setText(number.subSequence(0, len - 1));
      // Keeps the cursor at the new end of the text.
      mNumberView.setSelection(len - 1);

      if (pressing) mNumberView.postDelayed(deleteRunnable, 150);
    }
  };

  private final TextWatcher numberWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // The size changes only when the field crosses between empty and non-empty: typing "5" into
      // an empty field sets 26, and further digits leave it alone. Deleting the last digit sets
      // 14.
      if (numberLength == 0 && s.length() > 0) {
        mNumberView.setTextSize(26);
      } else if (s.length() == 0 && numberLength != 0) {
        mNumberView.setTextSize(14);
      }

      numberLength = s.length();
      // Every edit, whether typed, from the keypad or from delete, refilters the list.
      filterRecords(s.toString());
    }
  };

  @Override
  public void onViewCreated(View view, @androidx.annotation.Nullable @Nullable Bundle savedInstanceState) {
    // Returns with nothing set up if the fragment is no longer attached.
    if (getContext() == null) return;

    final int width = getResources().getDisplayMetrics().widthPixels;
    final int spaceV = DensityUtils.dp2px(getContext(), 10f);
    final int spaceH = DensityUtils.dp2px(getContext(), 50f);
    // The horizontal gap is a quarter of the width left after three 50dp keys, capped at 60dp. At
    // 1080px width and density 3, spaceH is 150 and spaceV is 30, so the gap is min((1080-450)/4 =
    // 157, 180) = 157.
    final int actualSpaceH = Math.min((width - spaceH * 3) / 4, spaceH + spaceV);
    mKeyView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    mKeyView.setAdapter(new KeyPadAdapter());
    mKeyView.addItemDecoration(new OffsetItemDecoration(actualSpaceH, spaceV));
    // The side padding equals the item gap, so the outer margins match the inner gaps, and the top
    // padding is twice the vertical gap.
    mKeyView.setPadding(actualSpaceH, spaceV * 2, actualSpaceH, 0);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.setAdapter(recordAdapter = new CallRecordAdapter());

    // 1 is the vertical orientation, giving a divider between rows.
    DividerItemDecoration decoration = new DividerItemDecoration(getContext(), 1);
    decoration.setDrawable(getResources().getDrawable(R.drawable.inset_left_divider_line2));
    mRecyclerView.addItemDecoration(decoration);

    mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        loadRecords();
      }
    });

    // Starts the refresh animation, which is meant to run onRefresh and so perform the first load
    // through the same path as pull-to-refresh.
    mRefreshLayout.startRefresh();
    mNumberView.addTextChangedListener(numberWatcher);
  }

  @Override
  public int getLayoutId() {
    return R.layout.call_fragment;
  }

  private void filterRecords(final String content) {
    if (records == null || records.size() == 0) return;

    if (content == null || content.length() == 0) {
      // Empty input restores the full list, and it skips the reset when the adapter already shows
      // as many items as the full list.
      if (records.size() != recordAdapter.getItemCount()) recordAdapter.setData(records);
    } else {
      // Matching runs through the app's shared schedulers, and results may arrive after further
      // typing, hence the check below.
      Observable.create(emitter -> collectMatches(content, emitter))
          .compose(HttpClient.applySchedulers())
          .subscribe(matches -> {
            // Only the result for the text still in the field is shown.
            if (content.equals(mNumberView.getText().toString())) showMatches(matches);
          });
    }
  }

  private void loadRecords() {
    ApiClient.create(CaseApi.class).getCallRecords().compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
      @Override
      public void onSuccess(JsonObject response) {
        // Replaces the whole list with the "recordList" array from the response.
        records = new Gson().fromJson(response.get("recordList"), new TypeToken<ArrayList<CallRecordedBean>>() {}.getType());
        recordAdapter.setData(records);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Ends the refresh animation after a load, whether it succeeded or not.
        mRefreshLayout.finishRefreshing();
      }
    });
  }

  // Numbers containing the input, those with the match further right first
  private void collectMatches(String content, ObservableEmitter emitter) throws Exception {
    List<CallRecordedBean> matchList = new ArrayList<>();

    for (CallRecordedBean bean : records) {
      if (bean.phone.contains(content)) matchList.add(bean);
    }

    Collections.sort(matchList, new Comparator<CallRecordedBean>() {
      @Override
      public int compare(CallRecordedBean o1, CallRecordedBean o2) {
        // For input "12", "5512" (index 2) sorts before "1234" (index 0), because compare(5512,
        // 1234) = 0 - 2 = -2. Collections.sort is stable, so equal indexes keep the server order.
        return o2.phone.indexOf(content) - o1.phone.indexOf(content);
      }
    });

    emitter.onNext(matchList);
    emitter.onComplete();
  }

  private void showMatches(Object matchList) throws Exception {
    // The object is the List emitted by collectMatches.
    recordAdapter.setData((List) matchList);
  }

  public void setCallback(CallMainActivity.PhoneNumberCallback callback) {
    this.callback = callback;
  }

  public void startRefreshing() {
    if (mRefreshLayout != null) mRefreshLayout.startRefresh();
  }

  /**
   * Returns the new visibility, true if now shown, and returns false without change when the view
   * is not bound.
   */
  public boolean toggleKeyLayout() {
    if (mKeyLayout == null) return false;

    boolean show = mKeyLayout.getVisibility() != View.VISIBLE;
    mKeyLayout.setVisibility(show ? View.VISIBLE : View.GONE);

    return show;
  }

  @OnClick(R.id.call_layout)
  public void onClick(View v) {
    // An empty number stops here, and the callback is not invoked.
    if (ToastUtils.showIf(mNumberView.length() == 0, "请输入号码")) return;

    if (callback != null) callback.onResult(mNumberView.getText().toString());
  }

  @OnTouch(R.id.iv_delete)
  public boolean onTouch(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressing = true;
        // Deletes one digit at once, and the runnable then reposts itself every 150 ms while
        // pressing stays true.
        deleteRunnable.run();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        pressing = false;
        // Cancels the repeat that is already queued, so no digit is removed after release.
        mNumberView.removeCallbacks(deleteRunnable);
        break;
    }
    // Consuming every event keeps the later events of the gesture, such as ACTION_UP, coming to
    // this view.
    return true;
  }

  /**
   * One row per record, and tapping a row passes that record's number to the callback.
   */
  public class CallRecordAdapter extends BaseAdapter<CallRecordedBean> {
    @Override
    public View createItemView(ViewGroup viewGroup, int i) {
      return getLayoutInflater().inflate(R.layout.call_recorded_item, viewGroup, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      if (callback != null) {
        CallRecordedBean bean = getItem(pos);
        callback.onResult(bean.phone);
      }
    }

    @Override
    public void bindItem(ViewHolder holder, CallRecordedBean element, int position) {
      TextView tvPhone = holder.getView(R.id.tv_phone);
      TextView tvTime = holder.getView(R.id.tv_time);
      tvPhone.setText(element.phone);
      tvTime.setText(element.time);
    }
  }

  public class KeyPadAdapter extends BaseAdapter<String> {
    public KeyPadAdapter() {
      // Twelve keys in the three-column grid form the four rows of a phone keypad.
      setData(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#",});
    }

    @Override
    public View createItemView(ViewGroup viewGroup, int i) {
      // A square 50dp cell, the same 50dp used for spaceH in the gap calculation.
      final int h = DensityUtils.dp2px(getActivity(), 50f);
      TextView textView = new TextView(getActivity());
      textView.setBackgroundResource(R.drawable.border_round_white_bg);
      textView.setTextSize(26);
      textView.setTextColor(0xFF333333);
      textView.setLayoutParams(new RecyclerView.LayoutParams(h, h));
      textView.setGravity(Gravity.CENTER);
      return textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      // Appending fires the number watcher, so a key press also filters the records, and the
      // cursor then moves to the end.
      mNumberView.append(getItem(pos));
      mNumberView.setSelection(mNumberView.length());
    }

    @Override
    public void bindItem(ViewHolder holder, String number, int position) {
      TextView v = (TextView) holder.itemView;
      v.setText(number);
    }
  }
}
