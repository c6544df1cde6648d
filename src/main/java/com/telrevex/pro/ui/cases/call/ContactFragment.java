/*
 * Lists the device's phone contacts sorted by pinyin, filters them by typed text, and starts
 * evidence saving for a chosen number once a main calling number is saved. After READ_CONTACTS is
 * granted, loadContacts runs readContacts in an Observable composed with
 * HttpClient.applySchedulers, stores the result in contacts, and filterContacts fills
 * ContactAdapter. A LetterAdapter side bar of # and A–Z is kept in step with the list both ways.
 * Touching or selecting a letter scrolls the list through onLetterChosen. Scrolling the list
 * selects the top row's letter through syncLetterWithScroll, which mutes the letter listener while
 * it does so.
 */
package com.telrevex.pro.ui.cases.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.net.HttpClient;
import core.app.ui.base.BaseFragment;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CallRecordedBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;
import com.zenvatro.widget.LinearLayoutManager;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.kit.log.LogUtils;
import com.lib.util.ActivityNavigator;
import com.lib.util.PermissionHelper;

import common.util.PinyinUtil;
import common.util.PreferenceUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContactFragment extends BaseFragment {

    private static final String NO_PERMISSION_MESSAGE = "通讯录权限未开通";
    /**
     * Request codes: 11 opens the calling-number list, 12 the evidence payment tip, 13 the
     * contacts permission request.
     */
    private static final int REQUEST_CALLING_NUMBER = 11;
    private static final int REQUEST_SAVE_EVIDENCE = 12;
    private static final int REQUEST_READ_CONTACTS = 13;
    @BindView(R.id.tvInput)
    public EditText tvInput;
    @BindView(R.id.tips)
    public TextView tvTips;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.letterRecyclerView)
    public RecyclerView letterRecyclerView;
    @BindView(R.id.iv_clear)
    public View ivClear;
    private ContactAdapter adapter;
    private LetterAdapter letterAdapter;
    /**
     * Full sorted list from the last load; stays null until a load delivers, and filterContacts
     * does nothing before then.
     */
    private List<CallRecordedBean> contacts;

    private boolean initialized = false;
    /**
     * True while the contact list's scroll state is not idle.
     */
    private boolean isScrolling = false;

    @Override
    public int getLayoutId() {
        return R.layout.contact_fragment;
    }

    /**
     * 查询手机联系人的姓名和号码。
     */
    private void readContacts(ObservableEmitter emitter) throws Exception {
        List<CallRecordedBean> list = new ArrayList<>();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // data1 is the phone number column for Phone rows and display_name the contact name; rows
        // are read by index, so this order matters.
        String[] projection = {"data1", "display_name"};
        try {
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, null);
            // A null cursor returns without emitting, so the subscriber never receives a list and
            // the tip keeps its loading text.
            if (cursor == null) {
                return;
            }
            // Cleared before the scan so the stored number stays empty unless the name checked
            // below is found; with several matches the last one wins.
            PreferenceUtils.putString("file_common", "pass_through_num_write_contact", "");
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                String phone;
                if (TextUtils.isEmpty(number)) {
                    phone = "";
                } else {
                    // Spaces and hyphens are stripped, e.g. "138-0000 1111" becomes "13800001111".
                    phone = number.replaceAll(" ", "").replaceAll("-", "");
                }
                String startLetter = "#";
                String pinYin;
                if (TextUtils.isEmpty(name)) {
                    // A nameless contact gets pinyin "#", which also becomes its group.
                    pinYin = "#";
                } else {
                    pinYin = PinyinUtil.getInstance().toPinyin(name).toUpperCase();
                }
                String firstLetter = pinYin.substring(0, 1);
                // Only A–Z first letters form groups; e.g. pinyin "1ZHANG" keeps startLetter "#".
                if (firstLetter.matches("[A-Z]")) {
                    startLetter = firstLetter;
                }
                list.add(new CallRecordedBean(phone, name, pinYin, startLetter));
                // The number of a contact with exactly this display name is saved under
                // pass_through_num_write_contact.
                if ("公证云电话录音".equals(name)) {
                    LogUtils.debug("WRITE_CONTACT_NAME:", "name=", name, ";num=", phone);
                    PreferenceUtils.putString("file_common", "pass_through_num_write_contact", phone);
                }
            }
            cursor.close();
            // Ordering by uppercase pinyin puts the A–Z groups in sequence, which the header logic
            // in bindItem and the first-match search in onLetterChosen rely on.
            Collections.sort(list, (bean, other) -> bean.pinYin.compareTo(other.pinYin));
        } catch (Exception e) {
            LogUtils.error(e);
        }
        emitter.onNext(list);
        emitter.onComplete();
    }

    private void loadContacts() {
        Activity activity = getActivity();
        if (activity == null) return;
        Observable.create((emitter) -> readContacts(emitter))
                .compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Shows the whole list, ignoring any text already typed in tvInput.
                        contacts = (List<CallRecordedBean>) o;
                        filterContacts("");
                    }
                });
    }

    private void filterContacts(String text) {
        // With no contacts loaded nothing changes, so the tip keeps its loading or permission
        // text.
        if (contacts == null || contacts.size() == 0) return;
        if (TextUtils.isEmpty(text)) {
            if (contacts.size() == 0) {
                tvTips.setText("暂无数据");
            } else {
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(contacts);
        } else {
            List<CallRecordedBean> infos = new ArrayList<>();
            String cu = text;
            for (CallRecordedBean info : contacts) {
                // The name matches anywhere, the pinyin only as a prefix; the text arrives
                // uppercased, so "ZH" matches pinyin "ZHANG…", and the name check uses that same
                // uppercased text.
                if ((info.phoneName != null && info.phoneName.contains(cu)) || info.pinYin.startsWith(cu)) {
                    infos.add(info);
                }
            }
            adapter.setData(infos);
            tvTips.setText("没有符合的信息");
            // The tip is shown only when the filter leaves no rows.
            tvTips.setVisibility(infos.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onContactSelected(String phoneNum) {
        Activity activity = getActivity();
        if (activity == null) return;
        // A saved main calling number is required; without one the user is sent to pick or add it,
        // and this contact choice is dropped.
        String callPhone = CallMainActivity.getSavedMainNumber();
        if (callPhone == null || callPhone.length() == 0) {
            ToastUtils.show("您还未绑定主叫号码");
            ActivityNavigator.startForResult(activity,
                    CallingNumberListActivity.class, REQUEST_CALLING_NUMBER);
            return;
        }
        // The case identifiers come from the hosting activity's launch intent and are passed on
        // unchanged with the chosen and main numbers.
        Intent intent = activity.getIntent();
        String index = intent.getStringExtra("index");
        String mainId = intent.getStringExtra("mainId");
        String sonId = intent.getStringExtra("sonId");
        String type = intent.getStringExtra("type");
        String orgId = intent.getStringExtra("orgId");
        String back = intent.getStringExtra("back");

        EvidBean evid = new EvidBean();
        evid.calledNumber = phoneNum;
        evid.callPhone = callPhone;
        SaveEvidPayTipActivity.launchForResult(activity, REQUEST_SAVE_EVIDENCE,
                mainId, sonId, index, type, orgId, 300, back, evid);
    }

    @OnClick({R.id.tips, R.id.iv_clear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
                // The tip doubles as a retry: tapping it while no contacts are loaded asks for the
                // permission again.
                if (contacts == null || contacts.size() == 0) {
                    PermissionHelper.request(this, REQUEST_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
                }
                break;
            case R.id.iv_clear:
                // Setting empty text already triggers onTextChanged, so filterContacts runs for
                // the empty string as well.
                tvInput.setText("");
                filterContacts("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions,
                                           @NonNull @NotNull int[] grantResults) {
        if (REQUEST_READ_CONTACTS == requestCode) {
            if (PermissionHelper.isGranted(permissions, grantResults)) {
                // Loading starts only from a granted result, so contacts stay null until then.
                loadContacts();
            } else {
                String msg = NO_PERMISSION_MESSAGE;
                ToastUtils.show(msg);
                tvTips.setText(msg);
                tvTips.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable @Nullable Bundle savedInstanceState) {
        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        letterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        letterAdapter = new LetterAdapter(getContext());
        letterAdapter.setOnLetterSelectListener(this::onLetterChosen);
        letterRecyclerView.setAdapter(letterAdapter);
        letterRecyclerView.setOnTouchListener(this::onLetterTouch);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE; the letter sync runs on every state change,
                // including when scrolling stops.
                isScrolling = newState != 0;
                syncLetterWithScroll();
            }
        });
        ivClear.setVisibility(View.GONE);
        tvTips.setText("加载中"); // 进来显示个提示文字
        tvInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // Uppercased so the pinyin prefix check compares against uppercase pinyin.
                filterContacts(s.toString().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Asked on every view creation; the contacts load only once onRequestPermissionsResult
        // reports a grant.
        PermissionHelper.request(this, REQUEST_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    /**
     * 在侧边字母栏上滑动时，选中手指所在的字母。
     */
    public boolean onLetterTouch(View v, MotionEvent ev) {
        // Splits the bar height into equal slices per letter, e.g. with 27 letters on a 540 px
        // bar, y = 100 gives 100 / 540 × 27 = 5.0, index 5, "E".
        int len = LetterAdapter.getLetters().length;
        int currentPosi = (int) (ev.getY() / letterRecyclerView.getHeight() * len);
        // Lifting the finger changes nothing, and positions above or below the bar are ignored.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
        } else if (currentPosi >= 0 && currentPosi < len) {
            letterAdapter.selectLetter(currentPosi);
        }
        // Returning false leaves the touch to the RecyclerView as well.
        return false;
    }

    /**
     * 在侧边滑动字母时，要匹配到正确的联系人分组去滑动。
     */
    public void onLetterChosen(String letter) {
        if (adapter == null || adapter.getItemCount() <= 0) return;
        // "#" scrolls to the top instead of searching for "#" rows.
        if (letter.equals("#")) {
            recyclerView.scrollToPosition(0);
            return;
        }
        // Scrolls to the first row of the letter in the adapter's current, possibly filtered,
        // data; a letter with no rows leaves the list where it is.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CallRecordedBean info = adapter.getData().get(i);
            if (letter.equals(info.startLetter)) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * 列表滑动时记住当前联系人的分组，并去匹配A-Z的那个标识。
     */
    public void syncLetterWithScroll() {
        if (recyclerView.getChildCount() > 0) {
            View topView = recyclerView.getChildAt(0);
            if (topView == null) return;
            // The first attached child's layout position is taken as the top visible row.
            int position = ((RecyclerView.LayoutParams) topView.getLayoutParams()).getViewLayoutPosition();
            CallRecordedBean info = adapter.getItem(position);
            String currentLetter = info.startLetter;
            for (int i = 0; i < LetterAdapter.getLetters().length; i++) {
                if (LetterAdapter.getLetters()[i].equals(currentLetter)) {
                    // The listener is removed around selectLetter so this selection does not call
                    // onLetterChosen and scroll the list back.
                    letterAdapter.setOnLetterSelectListener(null);
                    letterAdapter.selectLetter(i);
                    letterAdapter.setOnLetterSelectListener(this::onLetterChosen);
                    letterRecyclerView.scrollToPosition(i);
                    break;
                }
            }
        }
    }


    public class ContactAdapter extends BaseAdapter<CallRecordedBean> {

        private ContactAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.call_address_list_item, parent, false);
        }

        /**
         * Reads the row position from the tag set in bindItem and hands that row's phone to
         * onContactSelected.
         */
        private void onDialClick(View v) {
            int posi = (int) v.getTag();
            CallRecordedBean info = getItem(posi);
            onContactSelected(info.phone);
        }

        @Override
        public void bindItem(ViewHolder holder, CallRecordedBean item, int position) {
            // 绑定view
            TextView letter = holder.getTextView(R.id.tv_letter);
            TextView name = holder.getTextView(R.id.tv_name);
            TextView number = holder.getTextView(R.id.tv_number);
            TextView tip = holder.getTextView(R.id.tip);
            View dial = holder.getView(R.id.iv_dial);
            View line = holder.getView(R.id.line);
            // 设置分组方式
            if (position != 0 && TextUtils.equals(item.startLetter, getItem(position - 1).startLetter)) {
                line.setVisibility(View.VISIBLE);
                letter.setVisibility(View.GONE);
            } else {
                letter.setVisibility(View.VISIBLE);
                letter.setText(item.startLetter);
                line.setVisibility(View.GONE);
            }
            // 设置个人信息
            name.setText(item.phoneName);
            number.setText(item.phone);
            // Position is stored as the tag on every bind, so a recycled dial view points at its
            // current row.
            dial.setTag(position);
            dial.setOnClickListener(v -> onDialClick(v));
            tip.setText(item.firstName);
        }
    }

    /**
     * 字母选择回调
     */
    public interface LetterSelectListener {
        void onLetterSelected(String letter);
    }

    public static class LetterAdapter extends BaseAdapter<String> {
        /**
         * Index order is fixed: 0 is "#", 1–26 are A–Z, matching the indices onLetterTouch and
         * syncLetterWithScroll compute.
         */
        private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        private final Context context;
        /**
         * Starts at 0, so "#" is highlighted before any selection.
         */
        private int selectedIndex;
        private LetterSelectListener listener;

        public LetterAdapter(Context context) {
            this.context = context;
        }

        public static String[] getLetters() {
            return LETTERS;
        }

        @Override
        public int getItemCount() {
            // Count and items come from LETTERS, not from any data set given to the base adapter.
            return LETTERS.length;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // letterView预设长宽为20dp
            int widthByDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());

            TextView letterView = new TextView(context);
            letterView.setTextSize(14);
            letterView.setId(R.id.tv);
            letterView.setGravity(Gravity.CENTER);
            letterView.setWidth(widthByDp);
            letterView.setHeight(widthByDp);
            return letterView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A clicked letter goes through selectLetter, so it also reaches the listener.
            selectLetter(position);
        }

        @Override
        public String getItem(int posi) {
            return LETTERS[posi];
        }

        @Override
        public void bindItem(ViewHolder holder, String item, int posi) {
            TextView letterView = (TextView) holder.itemView;
            letterView.setText(item);
            // Only the selected index gets the blue circle and white text; others are cleared to
            // transparent and gray.
            if (posi == selectedIndex) {
                letterView.setBackgroundResource(R.drawable.bg_circle_blue2);
                letterView.setTextColor(Color.WHITE);
            } else {
                letterView.setBackgroundColor(0);
                letterView.setTextColor(0xff999999);
            }
        }

        public void setOnLetterSelectListener(LetterSelectListener listener) {
            this.listener = listener;
        }

        public void selectLetter(int posi) {
            // Reselecting the current index does nothing, so the listener fires only on a change.
            if (selectedIndex == posi) {
                return;
            }
            int oldSelectedIndex = selectedIndex;
            selectedIndex = posi;
            // Both the old and the new row are redrawn so only one stays highlighted.
            if (oldSelectedIndex >= 0) {
                notifyItemChanged(oldSelectedIndex);
            }
            if (posi >= 0 && posi < getItemCount()) {
                notifyItemChanged(posi);
            }
            LetterSelectListener cb = listener;
            if (cb != null) {
                cb.onLetterSelected(getItem(posi));
            }
        }
    }
}
