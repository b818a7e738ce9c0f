/*
 * Lets the user pick a city, either by drilling down three linked lists or by typing into the
 * toolbar search, and hands the pick back to the caller as a CityInfo extra under
 * "extra_city_name" with RESULT_OK. loadData fills the province list. A click in one list loads
 * the next list's items from the shared weather model, and a province click also clears every list
 * below it, so the choice reads province, then city, then district. A district click resolves the
 * selected city and district through the model. A search suggestion click resolves a code taken
 * from the suggestion cursor's row id. The search view is only created in onCreateOptionsMenu, so
 * suggestions can appear only after the menu has been built.
 */
package com.sellevia.qweather.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.SimpleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.SimpleSelectAdapter;
import unnamed.ToastHelper;
import unnamed.WeatherModelHolder;
import unnamed.BaseQuickAdapter;

/**
 * Also serves as the search view's query listener; only text changes do any work, and submits fall
 * through to the SearchView.
 */
public class CityChooseActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Adapters for the three columns; each holds SimpleItem rows and keeps one selected position,
     * which the click handlers set and, for the city column, read back later.
     */
    private SimpleSelectAdapter provinceAdapter;
    private SimpleSelectAdapter cityAdapter;
    private SimpleSelectAdapter districtAdapter;

    /**
     * Assigned in onCreateOptionsMenu; showSuggestions uses it, and it is only reached through the
     * listener registered there.
     */
    private SearchView searchView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_choose;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_choose_city;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated here directly so the search item's action view can be captured and
        // wired to this activity; returning true keeps the menu shown.
        getMenuInflater().inflate(R.menu.menu_choose_city, menu);
        searchView = (SearchView) (menu.findItem(R.id.action_search).getActionView());
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setHomeAsUpEnabled(true);

        RecyclerView rvProvince = (RecyclerView) findView(R.id.rv_province);
        rvProvince.setLayoutManager(new LinearLayoutManager(this));
        rvProvince.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        // Each adapter starts with no data; loadData fills the provinces and the click handlers
        // fill the other two columns.
        provinceAdapter = new SimpleSelectAdapter(R.layout.item_simple_list, null);
        provinceAdapter.openLoadAnimation(1);
        rvProvince.setAdapter(provinceAdapter);
        provinceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The city and district columns are emptied and their selections reset to -1
                // before the new cities load, so a city or district from the previous province
                // cannot stay selected.
                districtAdapter.setNewData(null);
                districtAdapter.setSelectedPosition(-1);
                cityAdapter.setNewData(null);
                cityAdapter.setSelectedPosition(-1);
                provinceAdapter.setSelectedPosition(position);
                // The clicked province's text is the key the model uses to list its cities.
                loadCities(Objects.requireNonNull(provinceAdapter.getItem(position)).getItem());
            }
        });

        // The rv_leader view hosts the city column.
        RecyclerView rvCity = (RecyclerView) findView(R.id.rv_leader);
        rvCity.setLayoutManager(new LinearLayoutManager(this));
        rvCity.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        cityAdapter = new SimpleSelectAdapter(R.layout.item_simple_list, null);
        cityAdapter.openLoadAnimation(1);
        rvCity.setAdapter(cityAdapter);
        cityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records the selected city, which the district handler reads back through
                // getSelectedItem, then replaces the district list.
                cityAdapter.setSelectedPosition(position);
                loadDistricts(cityAdapter.getItem(position).getItem());
            }
        });

        // The rv_city view hosts the district column.
        RecyclerView rvDistrict = (RecyclerView) findView(R.id.rv_city);
        rvDistrict.setLayoutManager(new LinearLayoutManager(this));
        rvDistrict.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL));
        districtAdapter = new SimpleSelectAdapter(R.layout.item_simple_list, null);
        districtAdapter.openLoadAnimation(1);
        rvDistrict.setAdapter(districtAdapter);
        districtAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent result = new Intent();
                // The exact lookup needs both the selected city name and the clicked district
                // name; if the model finds nothing, a toast is shown and the activity stays open
                // so another district can be tried.
                CityInfo cityInfo = WeatherModelHolder.getInstance()
                        .getWeatherModel()
                        .searchExactCity(cityAdapter.getSelectedItem().getItem(),
                                districtAdapter.getItem(position).getItem());
                if (cityInfo == null) {
                    ToastHelper.show("没有查询到该城市信息");
                    return;
                }
                // The caller only adds a city when it gets RESULT_OK with this extra;
                // onBackPressed then closes the activity and delivers the result.
                result.putExtra("extra_city_name", cityInfo);
                setResult(RESULT_OK, result);
                onBackPressed();
            }
        });
    }

    @Override
    protected void loadData() {
        // Wraps each province string from the model in a SimpleItem; an empty list from the model
        // leaves the column empty.
        List<String> provinces = WeatherModelHolder
                .getInstance()
                .getWeatherModel()
                .getAllProvince();

        List<SimpleItem> simpleItems = new ArrayList<>();
        for (String province : provinces) {
            simpleItems.add(new SimpleItem(province));
        }
        provinceAdapter.setNewData(simpleItems);
    }

    private void loadCities(String selectedProvince) {
        // Lists the cities of the given province from the model and replaces the city column's
        // data with them.
        List<String> cities = WeatherModelHolder
                .getInstance()
                .getWeatherModel()
                .getCities(selectedProvince);
        List<SimpleItem> simpleItems = new ArrayList<>();
        for (String city : cities) {
            simpleItems.add(new SimpleItem(city));
        }
        cityAdapter.setNewData(simpleItems);
    }

    private void loadDistricts(String selectedCity) {
        // Same as loadCities one level down: the city name selects the districts shown in the
        // third column.
        List<String> districts = WeatherModelHolder
                .getInstance()
                .getWeatherModel()
                .getDistrict(selectedCity);
        List<SimpleItem> simpleItems = new ArrayList<>();
        for (String district : districts) {
            simpleItems.add(new SimpleItem(district));
        }
        districtAdapter.setNewData(simpleItems);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; a city is only chosen through
        // the lists or a suggestion.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text skips the lookup, so clearing the query leaves the last suggestion cursor in
        // place.
        if (!TextUtils.isEmpty(newText)){
            showSuggestions(newText);
        }
        return false;
    }

    private void showSuggestions(String newText) {
        Cursor cursor = WeatherModelHolder
                .getInstance()
                .getWeatherModel()
                .searchCursor(newText);
        // A null or empty cursor changes nothing, so the previous suggestions stay shown; an empty
        // one is closed.
        if (cursor != null && cursor.getCount() > 0) {
            // The first non-empty result builds the adapter and the suggestion listener; later
            // results only swap the cursor, and CursorAdapter.changeCursor closes the previous
            // one.
            if (searchView.getSuggestionsAdapter() == null){
                // Only the cursor's district column is shown, bound into item_name of the
                // list_item layout.
                String[] from = { "district" };
                int[] to = { R.id.item_name };
                final SimpleCursorAdapter suggestionAdapter =
                        new SimpleCursorAdapter(
                                this,
                                R.layout.list_item,
                                cursor,
                                from,
                                to,
                                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
                        );
                searchView.setSuggestionsAdapter(suggestionAdapter);
                searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                    @Override
                    public boolean onSuggestionSelect(int position) {
                        return false;
                    }

                    @Override
                    public boolean onSuggestionClick(int position) {
                        Intent intent = new Intent();
                        // A CursorAdapter's item id is the row's _id column, turned into a string
                        // and looked up as a city code; for example, id 42 is looked up as "42".
                        CityInfo cityInfo = WeatherModelHolder
                                .getInstance()
                                .getWeatherModel()
                                .searchCityByCode(suggestionAdapter.getItemId(position)+"");
                        // Returning true on both paths tells the SearchView the click was handled,
                        // so it skips its own default action.
                        if (cityInfo == null) {
                            ToastHelper.show("没有查询到该城市信息");
                            return true;
                        }
                        intent.putExtra("extra_city_name", cityInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    }
                });
            } else {
                searchView.getSuggestionsAdapter().changeCursor(cursor);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
