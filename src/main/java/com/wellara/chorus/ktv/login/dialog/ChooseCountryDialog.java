/*
 * Shows a country and region picker built from an XML asset that AreaCodeParser reads. The
 * constructor wires the title bar, the search box and the alphabet list, and chooses chinese or
 * non-chinese mode from the current_language integer resource. It then calls loadCountries, which
 * flattens the parser's letter-grouped map into allCountries and records in alphabetIndex where
 * each initial letter first appears. Typing in the search box switches the list to englishAdapter,
 * filtered by the text, and clearing the box restores the mode's own adapter. Tapping a row passes
 * the chosen item to the listener and always dismisses the dialog.
 */
package com.wellara.chorus.ktv.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.login.listener.OnCountryChosenListener;
import com.wellara.chorus.ktv.login.model.CountryItem;
import com.wellara.chorus.ktv.login.view.AlphabetListView;
import com.wellara.chorus.ktv.login.view.ChooseCountryAutoComCell;
import com.wellara.chorus.ktv.login.view.CountryListAutoComCell;
import com.wellara.chorus.ktv.login.view.CountryListCell;
import com.wellara.chorus.utils.AreaCodeParser;
import com.wellara.chorus.utils.GlobalTitleBar;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 国家地区选择器
 */
public class ChooseCountryDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChooseCountryAutoComCell.OnTextChangedListener {

    /**
     * Read from resources in the constructor: values 1 and 2 keep chineseMode true, and any other
     * value turns it off. loadCountries also uses it to choose which asset file to load.
     */
    private int            language    = 1;
    private boolean        chineseMode = true;

    private ChooseCountryAutoComCell searchView;//搜索框

    /**
     * Gives the order in which the groups of countryGroups are flattened; both fields come from
     * the parser.
     */
    private ArrayList<String> sectionKeys;
    private CellListAdapter<CountryItem> chineseAdapter;
    private CellListAdapter<CountryItem> englishAdapter;

    private HashMap<String, ArrayList<CountryItem>> countryGroups;

    private AlphabetListView listView;

    /**
     * Maps the upper-cased first letter of each sortKey to the index of the first row with that
     * letter. The constructor hands this same instance to listView before loadCountries fills it,
     * so the alphabet bar sees the entries added later.
     */
    private HashMap<String, Integer> alphabetIndex;
    /**
     * Flat list in sectionKeys order; it backs the full list and is the only source that search
     * filters.
     */
    private ArrayList<CountryItem> allCountries;
    private GlobalTitleBar      titleBar;//标题栏组件
    private OnCountryChosenListener countryChosenListener;

    public ChooseCountryDialog(Activity activity) {
        super(activity, R.style.BottomShowDialog);
        // Must come before loadCountries, which reads the assets through getOwnerActivity().
        setOwnerActivity(activity);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_choose_country);
        titleBar = (GlobalTitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle("选择国家和地区");
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });
        searchView = (ChooseCountryAutoComCell) findViewById(R.id.autotext_places);
        searchView.setOnTextChangedListener(this);

        listView = (AlphabetListView) findViewById(R.id.tsc_aListView);
        listView.setOverlay((TextView) findViewById(R.id.txt_overlay));
        listView.list.setOnItemClickListener(this);
        chineseAdapter = new CellListAdapter<>(CountryListCell.class);
        englishAdapter = new CellListAdapter<>(CountryListAutoComCell.class);

        alphabetIndex = new HashMap<>();
        listView.setAlphabetIndex(alphabetIndex);

        allCountries = new ArrayList<>();
        Resources cur = activity
                .getResources();
        language = cur.getInteger(R.integer.current_language);

        switch (language) {
            case 1:
                chineseMode = true;
                break;
            case 2:
                chineseMode = true;
                break;
            default:
                chineseMode = false;
        }

        //加载首字母
        listView.alphabetBar.setVisibility(!chineseMode ? View.GONE : View.VISIBLE);
        // Chinese mode uses CountryListCell rows with the letter bar; the other mode uses
        // CountryListAutoComCell rows and hides the bar.
        listView.list.setAdapter(chineseMode ? chineseAdapter : englishAdapter);
        // Runs last because it needs the adapters, alphabetIndex and chineseMode set up above.
        loadCountries(language);
    }

    /**
     * 设置选中国家监听
     */
    public void setOnCountryChosenListener(
            OnCountryChosenListener countryChosenListener) {
        this.countryChosenListener = countryChosenListener;
    }

    //加载国家列表
    private void loadCountries(int language) {
        // Language 2 loads areacode_en.xml, while 1 and every other value load areacode_cn.xml. If
        // opening fails, the stream is null and is still handed to AreaCodeParser.
        AssetManager assetManager = getOwnerActivity().getAssets();
        InputStream inputStream;
        try {
            String loadFileName = "";
            switch (language) {
                case 1:
                    loadFileName = "areacode_cn.xml";
                    break;
                case 2:
                    loadFileName = "areacode_en.xml";
                    break;
                default:
                    loadFileName = "areacode_cn.xml";
                    break;
            }
            inputStream = assetManager.open(loadFileName);
        } catch (Exception e) {
            //没有区号配置文件
            ThrowableExtension.printStackTrace(e);
            inputStream = null;
        }
        AreaCodeParser textParse = new AreaCodeParser(inputStream);
        ArrayList<String> sections = new ArrayList<>();
        sectionKeys = textParse.letters;
        countryGroups = textParse.countriesByLetter;
        //所有国家
        for (int i = 0; i < sectionKeys.size(); i++) {
            String key = sectionKeys.get(i);
            ArrayList<CountryItem> item = countryGroups.get(key);
            // Appends the rows group by group, so allCountries keeps the section order the parser
            // gave.
            for (int j = 0; j < item.size(); j++) {
                allCountries.add(item.get(j));
            }
        }

        //要找到每个首字母对应的list index
        for (int i = 0; i < allCountries.size(); i++) {
            String letter = allCountries.get(i).sortKey.substring(0, 1)
                    .toUpperCase(Locale.ENGLISH);
            CountryItem previous = null;
            int preIndex = i - 1;
            if (preIndex >= 0) {
                previous = allCountries.get(preIndex);
            }
            String pre_letter = "";
            if (previous != null) {
                pre_letter = previous.sortKey.substring(0, 1).toUpperCase(
                        Locale.ENGLISH);
            }
            if (!pre_letter.equals(letter)) {
                alphabetIndex.put(letter, i);
            }
        }

        //设置内容
        if (chineseMode) {
            chineseAdapter.setData(allCountries);
        } else {
            englishAdapter.setData(allCountries);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the item from whichever adapter is current, so the same code serves both the full
        // list and search results.
        if (countryChosenListener != null) {
            CountryItem selectItem = (CountryItem) parent.getAdapter().getItem(
                    position);
            countryChosenListener.onCountryChosen(selectItem);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            dismiss();
        }
    }

    //输入文字变化,执行搜索操作
    @Override
    public final void onSearchTextChanged(String searchText) {
        // Clearing the text restores the full list for the current chineseMode, with the alphabet
        // bar shown only in chinese mode.
        if (TextUtils.isEmpty(searchText)) {
            // Search writes its results into englishAdapter, so in non-chinese mode that adapter
            // must be given the full list again. chineseAdapter is never changed by search and
            // needs no reset.
            if (!chineseMode) {
                englishAdapter.setData(allCountries);
            }
            listView.list.setAdapter(chineseMode ? chineseAdapter : englishAdapter);
            listView.alphabetBar.setVisibility(chineseMode ? View.VISIBLE : View.GONE);
            return;
        }

        ArrayList<CountryItem> searchResult = new ArrayList<>();

        if (!TextUtils.isEmpty(searchText)) {
            for (CountryItem i : allCountries) {
                // A case-sensitive substring test on name: "an" matches Japan but not Andorra.
                if (i.name.contains(searchText)) {
                    searchResult.add(i);
                }
            }
        }
        // When nothing matches, the list shows an empty result. englishAdapter is
        // reused for results, so in non-chinese mode its full list is replaced.
        if (!com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(searchResult)) {
            englishAdapter.setData(searchResult);

            listView.list.setAdapter(englishAdapter);
            //不显示字母列表
            listView.alphabetBar.setVisibility(View.GONE);
        } else {
            englishAdapter.setData(searchResult);
            listView.list.setAdapter(englishAdapter);
            listView.alphabetBar.setVisibility(View.GONE);
        }
    }
}
