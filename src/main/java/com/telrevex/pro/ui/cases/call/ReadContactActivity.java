/*
 * Lists the phone's contacts with their numbers, sorted and grouped by the first letter of each
 * name's pinyin, with a search box and a letter side bar for jumping. initView builds the list and
 * adapter, then the listeners, then starts loadContacts through an Observable. The emitted list is
 * stored in contacts and shown through filterContacts with an empty keyword, and typing later
 * re-filters that stored list. Tapping a row's dial area either sends the user to pick a calling
 * number, when none is saved, or opens the evidence payment screen with the extras this activity
 * was started with. The results of those two screens decide whether this activity closes.
 */
package com.telrevex.pro.ui.cases.call;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CallRecordedBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;

import core.app.net.HttpClient;
import core.app.ui.base.BaseActivity;
import com.kit.log.LogUtils;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import common.util.ToastUtils;
import common.util.PinyinUtils;
import common.util.PreferenceUtils;

import jacky.widget.EmptyHintView;
import jacky.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 功能：读取手机通讯录的联系人，及其电话号码。
 */
public class ReadContactActivity extends BaseActivity {

    @BindView(R.id.empty_hint_view)
    public EmptyHintView emptyHintView;
    @BindView(R.id.layout)
    public View layout;
    @BindView(R.id.et_search)
    public EditText etSearch;
    @BindView(R.id.layout_search_empty)
    public View layoutSearchEmpty;
    @BindView(R.id.iv_clear_search)
    public ImageView ivClearSearch;
    @BindView(R.id.recycler_view_address_list)
    public RecyclerView recyclerViewAddressList;
    @BindView(R.id.tv_toast_letter)
    public TextView tvToastLetter;
    @BindView(R.id.side_bar)
    public SideBar sideBar;
    /**
     * Request code for the evidence screen; a cancelled result under this code finishes this
     * activity.
     */
    private static final int REQUEST_CODE_EVID = 22;
    /**
     * Request code for the calling-number list opened when no main number is saved.
     */
    private static final int REQUEST_CODE_CALL_NUMBER = 3;
    private ContactAdapter adapter;
    /**
     * Full sorted list from the last load; filtering always starts from it, so clearing the search
     * restores every contact.
     */
    private List<CallRecordedBean> contacts;


    @Override
    public int getLayoutId() {
        return R.layout.call_address_list_fragment;
    }

    /**
     * Runs from onResume, so the title also picks up a number chosen on the calling-number list.
     */
    private void showMainNumberTitle() {
        String savedMainNumber = CallMainActivity.getSavedMainNumber();
        getTitleBar().setTitle(String.format(Locale.CHINESE, "主叫号码：%s", savedMainNumber));
    }

    private void initViews() {
        etSearch.setHint("请输入要搜索的姓名");
        layoutSearchEmpty.setVisibility(View.GONE);
        recyclerViewAddressList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewAddressList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new ContactAdapter();
        recyclerViewAddressList.setAdapter(adapter);
    }

    /**
     * Runs as the Observable source in loadData, on whatever scheduler HttpClient.applySchedulers
     * picks. It emits at most one sorted list; if anything throws, the error is logged, no list is
     * emitted, and the screen keeps what it showed before.
     */
    private void loadContacts(ObservableEmitter emitter) throws Exception {
        List<CallRecordedBean> result = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        String[] firstLines = {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try {
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, firstLines, null, null, null);
            if (cursor == null) return;
            // The stored number is reset before the scan, so it ends up empty unless the matching
            // contact is still present.
            PreferenceUtils.putString("file_common", "pass_through_num_write_contact", "");
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                String name = cursor.getString(1);
                // Spaces and dashes are stripped, so "12 34-56" becomes "123456"; a missing number
                // becomes an empty string.
                phone = TextUtils.isEmpty(phone) ? "" : phone.replaceAll(" ", "").replaceAll("-", "");
                // A nameless contact gets "#" as its pinyin, so it always falls into the "#"
                // group.
                String py = TextUtils.isEmpty(name) ? "#" : PinyinUtils.getInstance().toPinyin(name).toUpperCase();
                String startLetter = py.substring(0, 1);
                // Any first character outside A to Z, such as a digit, is grouped under "#".
                if (!startLetter.matches("[A-Z]")) startLetter = "#";
                result.add(new CallRecordedBean(phone, name, py, startLetter));
                // When several contacts carry this name, the last one read decides the stored
                // number.
                if ("公证云电话录音".equals(name)) {//联系人名为这个时，保存其号码
                    LogUtils.log("WRITE_CONTACT_NAME:", "name=", name, ";num=", phone);
                    PreferenceUtils.putString("file_common", "pass_through_num_write_contact", phone);
                }
            }
            cursor.close();
            // Sorting by pinyin places contacts with the same first letter next to each other,
            // which the section headers in bindItem depend on.
            Collections.sort(result, (o1, o2) -> o1.pinYin == null ? -1 : o1.pinYin.compareTo(o2.pinYin));
            emitter.onNext(result);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        emitter.onComplete();
    }

    /**
     * Shows one row per contact from whatever list filterContacts last set.
     */
    public class ContactAdapter extends BaseAdapter<CallRecordedBean> {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.call_address_list_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, CallRecordedBean item, int position) {
            TextView tvLetter = holder.getView(R.id.tv_letter);
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvNumber = holder.getView(R.id.tv_number);
            View layoutDial = holder.getView(R.id.layout_dial);

            // A letter header is shown only where the letter changes: for rows starting A, A, B,
            // headers appear on rows 0 and 2. Filtering keeps the sorted order, so this still
            // holds for search results.
            if (position == 0 || !TextUtils.equals(item.startLetter, getItem(position - 1).startLetter)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(item.startLetter);
            } else {
                tvLetter.setVisibility(View.GONE);
            }

            tvName.setText(item.phoneName);
            tvNumber.setText(item.phone);

            layoutDial.setOnClickListener(view -> onDialClick(item, view));
        }

        private void onDialClick(CallRecordedBean item, View v) {
            callPhone(item.phone);
        }

        /**
         * 处理所选号码
         *
         * @param phoneNum 被叫号码
         */
        public void callPhone(String phoneNum) {
            //设备主叫号码非空处理
            String savedMainNumber = CallMainActivity.getSavedMainNumber();
            // With no saved main number, no call setup starts; the user is sent to pick one, and a
            // successful pick only sets this activity's result.
            if (savedMainNumber == null || savedMainNumber.length() == 0) {
                ToastUtils.show("您还未绑定主叫号码");
                ActivityNavigator.startForResult(baseActivityForNav(ReadContactActivity.this), CallingNumberListActivity.class, REQUEST_CODE_CALL_NUMBER);
                return;
            }

            // The extras this activity was launched with are passed on unchanged to the evidence
            // screen.
            Intent intent = getIntent();
            String index = intent.getStringExtra("index");
            String mainId = intent.getStringExtra("mainId");
            String sonId = intent.getStringExtra("sonId");
            String type = intent.getStringExtra("type");
            String orgId = intent.getStringExtra("orgId");
            String back = intent.getStringExtra("back");

            EvidBean evidBean = new EvidBean();
            evidBean.calledNumber = phoneNum;
            evidBean.callPhone = savedMainNumber;

            SaveEvidPayTipActivity.launchForResult(baseActivityForSave(ReadContactActivity.this),
                    REQUEST_CODE_EVID, mainId, sonId, index, type, orgId,
                    300, back, evidBean);
        }
    }

    public static BaseActivity baseActivityForNav(ReadContactActivity readContactActivity) {
        return readContactActivity.getActivity();
    }

    public static BaseActivity baseActivityForSave(ReadContactActivity readContactActivity) {
        return readContactActivity.getActivity();
    }

    /**
     * Static helpers used by the load and search callbacks to reach the instance's state.
     */
    public static List setContacts(ReadContactActivity readContactActivity, List list) {
        readContactActivity.contacts = list;
        return readContactActivity.contacts;
    }

    public static void filterByKeyword(ReadContactActivity readContactActivity, String s2) {
        readContactActivity.filterContacts(s2);
    }

    /**
     * "#" always jumps to the top instead of searching; any other letter scrolls to the first row
     * carrying it, and a letter with no rows leaves the list where it is.
     */
    private void scrollToLetter(String letter) {
        if (adapter != null && adapter.getItemCount() > 0) {
            if (letter.equals("#")) {
                recyclerViewAddressList.scrollToPosition(0);
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (letter.equals(adapter.getData().get(i).startLetter)) {
                        recyclerViewAddressList.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The subscriber stores the emitted list and then shows all of it by filtering with an empty
     * keyword.
     */
    private void loadData() {
        Observable.create(this::loadContacts)
                .compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        setContacts(ReadContactActivity.this, (List) o);
                        filterByKeyword(ReadContactActivity.this, "");
                    }
                });
    }

    private void filterContacts(String keyword) {
        // Nothing is done until contacts have loaded, so text typed earlier takes effect only
        // after the next edit.
        if (contacts == null || contacts.size() == 0) return;
        if (TextUtils.isEmpty(keyword)) {
            layoutSearchEmpty.setVisibility(View.GONE);
            adapter.setData(contacts);
            return;
        }
        List<CallRecordedBean> result = new ArrayList<>();
        for (CallRecordedBean item : contacts) {
            // The keyword arrives uppercased from the text watcher, so typing "zh" matches a
            // contact whose pinyin starts with "ZH", while names are matched anywhere by plain
            // containment.
            if ((item.phoneName != null && item.phoneName.contains(keyword)) || item.pinYin.startsWith(keyword)) {
                result.add(item);
            }
        }
        adapter.setData(result);
        // The empty-result layout appears only for a non-empty keyword that matches nothing.
        layoutSearchEmpty.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initViews has to run first, because filterContacts calls adapter.setData once loading
        // finishes.
        initViews();
        setupListeners();
        loadData();
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        bindViews();
        // 字母滚动条 - 当选择字母变化时，联系人列表滚动到对应字母的位置上
        sideBar.setTextView(tvToastLetter);
        sideBar.setOnLetterChangedListener((letter) -> {
            scrollToLetter(letter);
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds text.
                ivClearSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                filterByKeyword(ReadContactActivity.this, s.toString().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the evidence screen closes this screen as well.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_EVID) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CALL_NUMBER) {
            // 从主叫号码列表返回
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showMainNumberTitle();
    }

    @OnClick(R.id.iv_clear_search)
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear_search) {
            // Clearing the text fires the text watcher, which hides the icon and restores the full
            // list.
            etSearch.setText("");
        }
    }
}
