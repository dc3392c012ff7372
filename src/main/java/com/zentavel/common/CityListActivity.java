/*
 * Loads the city list from the server once on create and turns the JSON body into one flat list of
 * rows for CityListAdapter. onCreate wires up the index scrollbar, the back view and the list.
 * requestCityList starts an asynchronous request registered as type 1, and onSussece routes that
 * type to parseCityData, while onFialed only dismisses progress and reports the error code.
 * parseCityData fills cityItems in display order and records each header row's index in
 * sectionPositions, which onIndexSelected uses to jump the list. onItemClick acts only on rows of
 * type 1; type 2 rows are headers and type 3 is the location placeholder.
 */
package com.zentavel.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.TouchEffects;
import com.zentavel.widgets.IndexScrollListener;
import com.zentavel.widgets.IndexScrollbar;
import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a city from a server-loaded list. The chosen name goes into
 * ParamConfig.strChoiceCity and is returned under the "city" extra with RESULT_OK.
 */
public class CityListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnHttpListener, IndexScrollListener {
    /**
     * Letters read in this order, both as header rows and as keys of the response body; each key's
     * value must be a string holding a JSON array, or getString throws and parsing stops.
     * sectionPositions entry 1 + i is the header row for indexLetters[i].
     */
    private String[] indexLetters = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z", };
    private ListView listView;
    private IndexScrollbar indexScrollbar;
    /**
     * Row index of each header row: index 0 is the hot-city header, then one entry per letter in
     * indexLetters order. onIndexSelected looks up by this index.
     */
    private List sectionPositions = new ArrayList();
    /**
     * Every row in display order; onItemClick reads it by the clicked position, so its index must
     * match the ListView row index.
     */
    LinkedList cityItems = new LinkedList();
    private CityListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist_activity);
        indexScrollbar = (IndexScrollbar) findViewById(R.id.scrollbar);
        indexScrollbar.setListener(this);

        View back = findViewById(R.id.returnpic);
        back.setOnTouchListener(TouchEffects.pressListener);
        back.setOnClickListener(this);

        requestCityList();
        listView = (ListView) findViewById(R.id.citylist);
        adapter = new CityListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds the rows in a fixed order: rows 0 to 2 are the auto-location header, the location row
     * and the hot-city header, then the hot cities, then for each letter a header followed by its
     * cities. A result code other than 1 hands the packet to parseError and returns before
     * notifyDataSetChanged. Any exception shows a toast, keeps the rows added so far and still
     * notifies the adapter.
     */
    private void parseCityData(byte[] body, boolean isFromCache) {
        try {
            ComveePacket r = ComveePacket.fromJsonString(body);
            if (r.getResultCode() == 1) {
                JSONObject jsonObject = r.getJSONObject("body");
                CityItem item = new CityItem(this);
                item.name = "自动定位城市";
                item.type = 2;
                cityItems.addLast(item);

                CityItem item2 = new CityItem(this);
                // With ParamConfig.nHasLocation 1, the stored location city becomes a type 1 row. Otherwise a
                // placeholder row of type 3 is shown.
                if (ParamConfig.nHasLocation == 1) {
                    String city = SettingMrg.getLocalCity(getApplicationContext());
                    if (TextUtils.isEmpty(city)) {
                        item2.name = "定位中...";
                    } else {
                        item2.name = city;
                    }
                    item2.type = 1;
                } else {
                    item2.name = "定位中...";
                    item2.type = 3;
                }
                cityItems.addLast(item2);

                CityItem item3 = new CityItem(this);
                item3.name = "热点城市";
                item3.type = 2;
                cityItems.addLast(item3);

                // position always holds the index the next added row will get; the hot-city header
                // is row 2, so the first hot city is row 3.
                int position = 3;
                sectionPositions.add(2);

                JSONArray pointCityArray = new JSONArray(jsonObject.getString("pointCity"));
                for (int i = 0; i < pointCityArray.length(); i++) {
                    CityItem city = new CityItem(this);
                    city.areaId = ((JSONObject) pointCityArray.opt(i)).getString("areaid");
                    city.name = ((JSONObject) pointCityArray.opt(i)).getString("areaname");
                    city.type = 1;
                    cityItems.addLast(city);
                    position++;
                }

                // Example: with 2 hot cities at rows 3 and 4, the A header lands at row 5 and is
                // recorded; if A has 3 cities they take rows 6 to 8 and the B header is row 9.
                for (int groupi = 0; groupi < indexLetters.length; groupi++) {
                    CityItem city = new CityItem(this);
                    city.name = indexLetters[groupi];
                    city.type = 2;
                    cityItems.addLast(city);
                    sectionPositions.add(position++);
                    JSONArray childArray = new JSONArray(jsonObject.getString(indexLetters[groupi]));
                    for (int childi = 0; childi < childArray.length(); childi++) {
                        CityItem city2 = new CityItem(this);
                        city2.areaId = ((JSONObject) childArray.opt(childi)).getString("areaid");
                        city2.name = ((JSONObject) childArray.opt(childi)).getString("areaname");
                        city2.type = 1;
                        cityItems.addLast(city2);
                        position++;
                    }
                }
            } else {
                ComveeHttpErrorControl.parseError(this, r);
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "加载数据失败!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }

    public void requestCityList() {
        // Registered as request type 1, the value onSussece switches on; the progress shown here
        // is dismissed in both onSussece and onFialed.
        ComveeHttp httpRequest = new ComveeHttp(getApplicationContext(), UrlMrg.CITY_LIST);
        httpRequest.setOnHttpListener(1, this);
        httpRequest.startAsynchronous();
        showProgress("正在加载，请稍后...");
    }

    @Override
    public void onIndexSelected(int section, String letter) {
        // Sections not present in sectionPositions are ignored. The list is empty until a response
        // has been parsed.
        if (section < 0 || section >= sectionPositions.size()) {
            return;
        }
        listView.setSelectionFromTop((Integer) sectionPositions.get(section), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnpic:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press finishes; held-key repeats are ignored. Returning true for
                // every key code consumes all keys, not only back.
                if (event.getRepeatCount() == 0) {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Headers (type 2) and the placeholder (type 3) fall through with no effect, and the
        // location row is selectable only when it was built as type 1.
        if (((CityItem) cityItems.get(position)).type == 1) {
            CityItem city = (CityItem) listView.getAdapter().getItem(position);
            // Picking a name different from the current city sets ParamConfig.nHasLocation to 1, which
            // parseCityData checks.
            if (!city.name.toString().equals(ParamConfig.strChoiceCity)) {
                ParamConfig.nHasLocation = 1;
            }
            ParamConfig.strChoiceCity = city.name.toString();
            Intent intent = new Intent();
            intent.putExtra("city", ParamConfig.strChoiceCity);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSussece(int requestType, byte[] body, boolean isFromCache) {
        dismissProgress();
        // The scrollbar is shown on any successful response, before parseCityData checks the
        // result code.
        indexScrollbar.setVisibility(View.VISIBLE);
        switch (requestType) {
            case 1:
                parseCityData(body, isFromCache);
        }
    }

    @Override
    public void onFialed(int requestType, int errorCode) {
        dismissProgress();
        ComveeHttpErrorControl.parseError(CityListActivity.this, errorCode);
    }
}
