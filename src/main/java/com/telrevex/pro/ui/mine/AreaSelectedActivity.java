/*
 * A three-step province, city and district picker fed by a raw text resource. The resource is read
 * on an RxJava io thread, split into provinces, and shown in one RecyclerView whose adapter data
 * is swapped as the level advances. level, the parsed arrays and selectedArea are shared by the
 * item-click handler and the toolbar back handler. Picking a district returns
 * "province/city/district" under the extra "area" with RESULT_OK and then leaves.
 */
package com.telrevex.pro.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;

import com.telrevex.pro.R;

import core.app.ui.base.BaseActivity;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import util.common.IoUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class AreaSelectedActivity extends BaseActivity {
    /**
     * The levels are consecutive values 1, 2 and 3, and the switch statements use them as cases.
     */
    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_CITY = LEVEL_PROVINCE + 1;
    private static final int LEVEL_DISTRICT = LEVEL_CITY + 1;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    private List<String> provinces;
    private String[] provinceData;
    private String[] cityData;
    private String[] districtData;
    private List<String> cities;
    private List<String> districts;
    private int level = LEVEL_PROVINCE;
    /**
     * Slots 0 to 2 hold the chosen province, city and district. They are filled in that order, so
     * going back and choosing again overwrites the old entries before the result is built.
     */
    private String[] selectedArea = new String[3];
    private BaseAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.area_selected_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The value 1 is DividerItemDecoration.VERTICAL, which draws a line between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter is created before loading starts, so it exists when onAreaDataLoaded calls
        // setData.
        setupAdapter();
        loadProvinces();
    }

    private void setupAdapter() {
        getTitleBar().setOnClickListener(this::onToolbarClick);
        recyclerView.setAdapter(adapter = new BaseAdapter<String>() {
            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
            }

            @Override
            public void bindItem(ViewHolder holder, String item, int position) {
                holder.getTextView(R.id.tv_content).setText(item);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                switch (level) {
                    case LEVEL_PROVINCE:
                        selectedArea[0] = getItem(position);
                        level = LEVEL_CITY;
                        // Worked trace: the entry "P$C1,D1,D2|C2,D3" gives the name P. findValue
                        // strips "P$" to leave "C1,D1,D2|C2,D3". Splitting on | gives cityData
                        // ["C1,D1,D2", "C2,D3"], and the first comma part of each is the city
                        // name: C1 and C2.
                        String provinceInfo = findValue(provinceData, selectedArea[0]);
                        cityData = splitString(provinceInfo, "|");
                        cities = extractNames(cityData, ",");
                        adapter.setData(cities);
                        break;
                    case LEVEL_CITY:
                        selectedArea[1] = getItem(position);
                        level = LEVEL_DISTRICT;
                        // Continuing the trace: C2 matches "C2,D3", findValue leaves "D3", and the
                        // district list becomes ["D3"].
                        String districtInfo = findValue(cityData, getItem(position));
                        districtData = splitString(districtInfo, ",");
                        // Arrays.asList returns a fixed-size list backed by districtData.
                        districts = Arrays.asList(districtData);
                        adapter.setData(districts);
                        break;
                    case LEVEL_DISTRICT:
                        selectedArea[2] = getItem(position);
                        String selectedAreaStr = String.format("%s/%s/%s", selectedArea[0], selectedArea[1], selectedArea[2]);
                        Intent data = new Intent();
                        data.putExtra("area", selectedAreaStr);
                        setResult(RESULT_OK, data);
                        // The result is set before onBackPressed, so the caller receives it when
                        // this screen closes.
                        onBackPressed();
                        break;
                }
            }
        });
    }

    private List<String> extractNames(String[] strings, String regex) {
        List<String> names = new ArrayList<>();
        for (String cityStr : strings) {
            String cityName = splitString(cityStr, regex)[0];
            names.add(cityName);
        }
        return names;
    }

    /**
     * Returns the text after key plus one separator character, taken from the first entry that
     * contains key anywhere. If strings is null or nothing matches, it returns "". Splitting ""
     * gives one empty string, so the next list shows a single blank row.
     */
    private String findValue(String[] strings, String key) {
        if (strings == null) return "";
        for (String string : strings) {
            if (string.contains(key)) {
                return string.substring(key.length() + 1);
            }
        }
        return "";
    }

    /**
     * The separator is wrapped in a character class, so $ and | are matched literally rather than
     * as regex operators; a null input returns null.
     */
    private String[] splitString(String string, String regex) {
        return string != null ? string.split("[" + regex + "]") : null;
    }

    /**
     * Scanner.next splits on whitespace, so every run of spaces, tabs or line breaks in the
     * resource becomes a single newline in the returned text.
     */
    private String readAreaData() {
        InputStream inputStream = getResources().openRawResource(R.raw.area);
        Scanner scanner = new Scanner(inputStream, Charset.forName("UTF-8").name());
        StringBuilder temp = new StringBuilder();
        while (scanner.hasNext()) {
            String thisLine = scanner.next();
            temp.append(thisLine);
            temp.append('\n');
        }
        scanner.close();
        IoUtils.close(inputStream);
        return temp.toString();
    }

    private void loadProvinces() {
        // The file is read on the io scheduler and the result is delivered on the main thread,
        // where the adapter may be updated.
        Observable.create(this::emitAreaData).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onAreaDataLoaded);
    }

    private void emitAreaData(ObservableEmitter emitter) throws Exception {
        String data = readAreaData();
        emitter.onNext(data);
        emitter.onComplete();
    }

    private void onAreaDataLoaded(Object response) throws Exception {
        provinceData = splitString((String) response, "#");
        provinces = extractNames(provinceData, "$");
        adapter.setData(provinces);
        // indexOf gives -1 when the "province" extra is absent or is not in the list.
        int index = provinces.indexOf(getIntent().getStringExtra("province"));
        recyclerView.scrollToPosition(index);
    }

    /**
     * Back steps up one level by restoring the cached list, and leaves the screen only at the
     * province level. For example, from districts it shows cities and sets level to LEVEL_CITY.
     */
    private void onToolbarClick(View v) {
        if (v.getId() == android.R.id.home) {
            switch (level) {
                case LEVEL_PROVINCE: {
                    onBackPressed();
                    break;
                }
                case LEVEL_CITY: {
                    adapter.setData(provinces);
                    level = LEVEL_PROVINCE;
                    break;
                }
                case LEVEL_DISTRICT: {
                    adapter.setData(cities);
                    level = LEVEL_CITY;
                    break;
                }
            }
        }
    }
}
