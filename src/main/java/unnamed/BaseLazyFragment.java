/*
 * Gives pager fragments a lazy-load lifecycle. Subclasses supply a layout, bind views in initViews
 * and fill them in loadData. loadData runs once per view lifetime, and only when the view exists
 * and the page is marked visible to the user. onViewCreated and setUserVisibleHint both go through
 * the same check, so whichever of the two comes last starts the load. onDestroyView clears pending
 * handler work and resets both flags, so a recreated view loads again. Shared helpers write the
 * located city through the content resolver and stamp the time of that location in default
 * preferences.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.Weather;

public abstract class BaseLazyFragment extends Fragment implements WeatherCallbacks.RefreshListener {
    private boolean dataLoaded;
    private boolean viewCreated;

    protected Handler handler = new Handler();
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews runs only after rootView is assigned, so findView calls made by subclasses
        // resolve against the freshly inflated layout.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    private void loadIfVisible() {
        if (getUserVisibleHint() && !dataLoaded && viewCreated) {
            // The flag is set before loadData runs, so a visibility change made while loading
            // cannot start a second load.
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page does nothing; loaded data stays until onDestroyView resets the flags.
        if (isVisibleToUser) loadIfVisible();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanup();
        // Without this reset, the next onViewCreated would see dataLoaded still true and the new
        // view would never load its data.
        dataLoaded = false;
        viewCreated = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment; valid only once onCreateView has set rootView.
        return (T) rootView.findViewById(id);
    }

    public void removeCallbacks() {
        if (handler != null) {
            // A null token removes every callback and message still queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void cleanup() {
        removeCallbacks();
    }

    /**
     * Called when this fragment's page is selected.
     */
    public void onFragmentSelected() {
    }

    protected void notifyExit() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof WeatherCallbacks.ExitListener) {
            ((WeatherCallbacks.ExitListener) fragmentActivity).onExit();
        }
    }

    protected void savePreLocationTime() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(WeatherApplication.appContext);

        preferences.edit().putLong("pre-location-time", System.currentTimeMillis()).apply();
    }

    /**
     * Nothing is written when cityInfo is null, and the location time is stamped only after a
     * successful update call.
     */
    protected void updateLocatedCity(long id, CityInfo cityInfo) {
        if (cityInfo != null) {
            ContentResolver resolver = WeatherApplication.appContext.getContentResolver();

            // An id of -1 means no located row exists yet; a new city row is added first and its
            // id is used, so the update below always targets a specific row.
            if (id == -1) {
                id = WeatherModelHolder.getInstance().getWeatherModel().addNewCity(WeatherApplication.appContext
                        , cityInfo.city, cityInfo.code);
            }

            ContentValues values = new ContentValues();
            values.put("city", cityInfo.city);
            values.put("cityid", cityInfo.code);
            values.put("is_locate", true);

            // The row's city, code and is_locate flag are overwritten, which marks it as the
            // located city.
            resolver.update(ContentUris.withAppendedId(Weather.CONTENT_URI, id), values, null, null);

            savePreLocationTime();
        }
    }
}
