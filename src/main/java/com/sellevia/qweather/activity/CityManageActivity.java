/*
 * Shows the saved cities as weather cards and lets the user open one, remove one by swiping, or
 * add one through CityChooseActivity. loadData builds the cards from the model's weathers. A newly
 * chosen city gets a card at once and its weather is fetched; the data arrives later through
 * updateListener, which finds the card by city name and refreshes it. A swipe deletes the city
 * through the content resolver immediately. On leaving, onBackPressed returns the tapped position
 * and whether anything was added or removed, so the caller can decide what to reload.
 */
package com.sellevia.qweather.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.WeatherCity;
import com.sellevia.qweather.data.WeatherModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.CityAdapter;
import unnamed.ToastHelper;
import unnamed.WeatherModelHolder;
import unnamed.BaseQuickAdapter;
import unnamed.ItemDragAndSwipeCallback;
import unnamed.OnItemSwipeListener;

public class CityManageActivity extends BaseActivity {

    /**
     * Index of the tapped card, returned as extra_selected_item; it stays NO_POSITION (-1) when
     * the user leaves without tapping a card.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Set once a city is added or swiped away, and returned as extra_data_changed.
     */
    private boolean dataChanged = false;
    private CityAdapter cardAdapter;
    private int retryCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_manage;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setHomeAsUpEnabled(true);
        // Registered so weather fetched after adding a city fills in its card, until onDestroy.
        WeatherModelHolder.getInstance().getWeatherModel().addUpdateListener(updateListener);
        cardAdapter = new CityAdapter(R.layout.item_card_weather, null);
        cardAdapter.openLoadAnimation(1);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_city_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cardAdapter);

        // The first card (located city) can neither be moved nor swiped
        ItemDragAndSwipeCallback swipeCallback = new ItemDragAndSwipeCallback(cardAdapter) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder srcHolder,
                                  RecyclerView.ViewHolder targetHolder) {
                // Refusing any move whose source or target is position 0 keeps the first card in
                // place, even when another card is dragged onto it.
                if (srcHolder.getAdapterPosition() == 0 ||
                        targetHolder.getAdapterPosition() == 0) {
                    return false;
                }
                return super.onMove(recyclerView, srcHolder, targetHolder);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getAdapterPosition() == 0) {
                    // Zero drag flags and zero swipe flags make the first card ignore both
                    // gestures.
                    return makeMovementFlags(0, 0);
                } else {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Swipes toward either side remove a card.
        swipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        cardAdapter.enableSwipeItem();
        cardAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Deletes the city's row by its city id through the content resolver, then names
                // the city in a snackbar on the content view.
                WeatherModel.deleteSingleCity(getContentResolver(), cardAdapter.getItem(pos).getCityId());
                Snackbar.make(getWindow().getDecorView().getRootView().findViewById(android.R.id.content),
                        Objects.requireNonNull(cardAdapter.getItem(pos)).getCityName() + " 删除成功!", Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.actionColor))
                        .show();
                dataChanged = true;
            }

            @Override
            public void onItemSwipeMoving(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

            }
        });
        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap selects that card and leaves at once; the position reaches the caller
                // through onBackPressed.
                selectedPosition = position;
                onBackPressed();
            }
        });
    }

    @Override
    protected void loadData() {
        // Builds one WeatherCity per stored Weather, copying its id (cast to int) as the card
        // index along with the city name, city id, icon code, temperature, locate flag and current
        // weather text.
        List<Weather> weathers = WeatherModelHolder.getInstance().getWeatherModel().getWeathers();
        List<WeatherCity> cities = new ArrayList<>();
        for (Weather weather : weathers) {
            WeatherCity city = new WeatherCity();
            city.setCityIndex((int) weather.id);
            city.setCityName(weather.city);
            city.setCityId(weather.cityid);
            city.setWeatherCode(weather.img);
            city.setWeatherTemp(weather.temp);
            city.setLocate(weather.isLocate);
            city.setWeatherText(weather.getNowWeatherString());
            cities.add(city);
        }
        cardAdapter.setNewData(cities);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addUpdateListener in setupViews, so the model stops calling into this
        // activity once it is destroyed.
        WeatherModelHolder.getInstance().getWeatherModel().removeUpdateListener(updateListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_city) {
            Intent toChooseCity = new Intent(this, CityChooseActivity.class);
            // Request code 114 is matched in onActivityResult to pick up the chosen city.
            startActivityForResult(toChooseCity, 114);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void queryWeather(String cityName, String cityCode) {
        Log.i("CityManageActivity", "queryWeather: cityName = " + cityName + ", cityCode = " + cityCode);
        // The fetched weather does not come back here; the model delivers it to the registered
        // updateListener, which calls updateCardWeather.
        WeatherModelHolder.getInstance().getWeatherModel().fetchWeather(cityName, cityCode, this);
    }

    public WeatherModel.UpdateWeatherListener updateListener = new WeatherModel.UpdateWeatherListener() {
        @Override
        public void updateWeather(Weather weather) {
            updateCardWeather(weather);
        }
    };

    private void updateCardWeather(final Weather weather) {
        // Takes the first card whose name equals the weather's city, copies the icon, temperature
        // and text into it and redraws only that row; if no card matches, nothing changes.
        for (int i = 0; i < cardAdapter.getData().size(); i++) {
            if (weather.city.equals(Objects.requireNonNull((cardAdapter.getItem(i))).getCityName())) {
                Objects.requireNonNull(cardAdapter.getItem(i)).setWeatherCode(weather.img);
                Objects.requireNonNull(cardAdapter.getItem(i)).setWeatherTemp(weather.temp);
                Objects.requireNonNull(cardAdapter.getItem(i)).setWeatherText(weather.getNowWeatherString());
                cardAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives it whether the user pressed back or tapped a card.
        Intent intent = new Intent();
        intent.putExtra("extra_selected_item", selectedPosition);
        intent.putExtra("extra_data_changed", dataChanged);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (requestCode == 114 && resultCode == RESULT_OK && data != null) {
            CityInfo city = (CityInfo) data.getSerializableExtra("extra_city_name");
            if (city != null) {
                WeatherCity item = new WeatherCity();
                // The new card's index is the current card count, which puts it after the last
                // card; for example, with 3 cards the new one gets index 3.
                item.setCityIndex(cardAdapter.getData().size());
                item.setCityName(city.city);
                item.setCityId(city.code);
                // contains uses WeatherCity.equals to spot a duplicate; a duplicate only shows a
                // toast and changes nothing.
                if (cardAdapter.getData().contains(item)) {
                    ToastHelper.show("重复的城市！");
                } else {
                    cardAdapter.addData(item);
                    queryWeather(city.city, city.code);
                    dataChanged = true;
                }
            }
        }
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_city;
    }
}
