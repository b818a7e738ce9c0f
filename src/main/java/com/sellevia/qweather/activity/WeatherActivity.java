/*
 * Runs the main weather screen. A guide image is shown for three seconds, then the fragment
 * container holding a WeatherFragment is revealed. Fragments are tracked in two places:
 * fragmentStack holds their indices in the order shown, and pageFragments holds the instances by
 * index. After recreation, the stack comes from the saved state and the instances are found again
 * by their index tags. onCreate requests phone-state and location permissions, and offers app
 * settings if any is permanently denied. While started, the activity listens for the weather
 * update broadcast and makes the WeatherFragment refresh.
 */
package com.sellevia.qweather.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.BaseLazyFragment;
import unnamed.WeatherCallbacks;
import unnamed.WeatherFragment;
import unnamed.WeatherModelHolder;

public class WeatherActivity extends BaseActivity implements WeatherCallbacks.ExitListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Indices of shown fragments in order, with the last entry on top; it is saved under
     * state_fragment_stack so it survives recreation.
     */
    private ArrayList<Integer> fragmentStack = new ArrayList<>();
    /**
     * Fragment instances stored at the index that is also their tag; showFragment only ever fills
     * index 0.
     */
    private BaseLazyFragment[] pageFragments = new BaseLazyFragment[2];
    private WeatherFragment weatherFragment;

    private ImageView guideImage;
    private View fragmentContainer;

    /**
     * Requested together in onCreate; hasPermissions checks that every one is held.
     */
    private static final String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void loadData() {
        // 进入activtiy时不加载数据
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("Weather.Activity", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("Weather.Activity", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        for (String permission : perms) {
            Log.i("Weather.Activity", "onPermissionsDenied: " + permission);
        }

        // The settings dialog appears only when a permission was denied with "don't ask again"; a
        // plain denial is only logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private void registerUpdateReceiver() {
        // A new receiver is created on every start and onStop unregisters it, so at most one is
        // registered at a time.
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sellevia.intent.weather.update");
        registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // On recreation the stack saved in onSaveInstanceState replaces the empty default; a
            // null result is handled by the next check like an empty stack.
            fragmentStack = savedInstanceState.getIntegerArrayList("state_fragment_stack");
        }
        if (fragmentStack == null || fragmentStack.isEmpty()) {
            showFragment(0);
            Log.i("Weather.Activity", "onCreate, has no saved state, to set fragments as normal");
        } else {
            // With a saved stack, the fragment manager has already re-added the fragments, so they
            // are looked up instead of being added a second time.
            restoreFragments();
            Log.i("Weather.Activity", "onCreate, has saved state, fragments stack is " +
                    fragmentStack + ", to get fragments: " + Arrays.toString(pageFragments));
        }

        onViewsReady();

        fragmentContainer = findView(R.id.fragment);
        // The container stays invisible while the guide image covers the screen.
        fragmentContainer.setVisibility(View.INVISIBLE);
        guideImage = (ImageView) findView(R.id.guide);
        // 设置启动页面图片
        guideImage.setImageResource(R.drawable.bg_cn_weather);
        // Tapping the guide opens a weather web page through ACTION_VIEW, using the located city's
        // id when the model has one and a fixed city id otherwise.
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Weather weather = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
                if (weather != null) {
                    intent.setData(Uri.parse("http://e.weather.com.cn/mweather/" + weather.cityid + ".shtml?pstg_code=10125"));
                } else {
                    intent.setData(Uri.parse("http://e.weather.com.cn/mweather/101010100.shtml?pstg_code=10125"));
                }
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
        // After 3000 ms the guide is removed and the content is shown; onContentShown runs at that
        // point, not at creation.
        guideImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideImage.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                onContentShown();
            }
        }, 3000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested only when some are missing; 123 is the request code that comes
        // back in the callbacks.
        if (!hasPermissions()) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission),
                    123,
                    requiredPermissions);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so update broadcasts are handled only while
        // the activity is started.
        registerUpdateReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("state_fragment_stack", fragmentStack);
    }

    private void pushFragment(int index) {
        fragmentStack.add(index);
    }

    private int getTopFragmentIndex() {
        // Returns -1 for an empty stack, which showFragment checks before indexing pageFragments.
        int topIndex = -1;
        if (fragmentStack.size() > 0) {
            topIndex = fragmentStack.get(fragmentStack.size() - 1);
        }
        return topIndex;
    }

    private void restoreFragments() {
        // Reads each fragment's index from the tag showFragment gave it, and treats an untagged
        // fragment as index 0. Tag "0" also restores weatherFragment. Any exception, such as a
        // non-numeric tag, is printed and ends the loop, leaving the remaining entries unset.
        ArrayList<Fragment> fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
        Log.i("Weather.Activity", "fragments size is " + fragments.size());
        try {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    int index;
                    if (fragment.getTag() != null) {
                        index = Integer.parseInt(fragment.getTag());
                    } else {
                        index = 0;
                    }
                    Log.i("Weather.Activity", "reGetFragments, index = " + index + ", fragment = " + fragment);
                    switch (index) {
                        case 0:
                            weatherFragment = (WeatherFragment) fragment;
                            break;
                    }
                    pageFragments[index] = (BaseLazyFragment) fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFragment(int index) {
        BaseLazyFragment fragmentToShow = null;
        switch (index) {
            case 0:
                weatherFragment = new WeatherFragment();
                fragmentToShow = weatherFragment;
                break;
        }
        // Read before pushing, so this is the fragment that was on top before this call; for
        // example, a first call with index 0 gets -1, hides nothing, and leaves the stack as [0].
        int currentFragIndex = getTopFragmentIndex();
        if (fragmentToShow != null) {
            pageFragments[index] = fragmentToShow;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is the index as a string, which restoreFragments parses back into an index.
            transaction.add(R.id.fragment, fragmentToShow, String.valueOf(index));
            if (currentFragIndex != -1 && pageFragments[currentFragIndex] != null) {
                transaction.hide(pageFragments[currentFragIndex]);
            }
            Log.i("Weather.Activity", "add to back stack, index = " + index);
            transaction.addToBackStack(String.valueOf(index));
            transaction.commit();
        }
        if (currentFragIndex != -1 && pageFragments[currentFragIndex] != null) {
            // onFragmentSelected is called on the previous top fragment, not on the one just
            // added.
            pageFragments[currentFragIndex].onFragmentSelected();
        }
        pushFragment(index);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity outright rather than popping the fragment back stack.
        finish();
    }

    @Override
    public void onExit() {
        // A fragment's exit request follows the same path as the back key.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, requiredPermissions);
    }

    private WeatherActivity.UpdateReceiver updateReceiver;

    /**
     * A non-static inner class, so it can reach weatherFragment; only the update action triggers a
     * refresh, and only once a WeatherFragment exists.
     */
    class UpdateReceiver extends BroadcastReceiver {
        private UpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("sellevia.intent.weather.update".equals(action)) {
                Log.e("Weather.Activity", "onReceive: ACTION_UPDATE");
                if (weatherFragment != null) {
                    weatherFragment.refresh();
                }
            }
        }
    }
}
