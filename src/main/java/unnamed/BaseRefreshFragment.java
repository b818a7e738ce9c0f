/*
 * Adds pull-to-refresh to a lazily loaded fragment: each pull on swipe_container calls loadData,
 * and subclasses toggle the spinner through setRefreshing. initViews must run before
 * setRefreshing, because refreshLayout is only assigned there.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellevia.qweather.R;

import java.util.Objects;

public abstract class BaseRefreshFragment extends BaseLazyFragment {
    private SwipeRefreshLayout refreshLayout;


    private void setupRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // requireNonNull throws if the fragment has no activity when its views are set up.
        refreshLayout.setColorSchemeResources(ColorUtil.getThemeColorId(Objects.requireNonNull(getActivity())));

    }

    @Override
    protected void initViews() {
        setupRefreshLayout();
    }

    /**
     * 设置刷新状态
     */
    void setRefreshing(final boolean refresh) {
        // Posting queues the change on the view's UI thread, so callers need not be on the main
        // thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refresh);
            }
        });
    }
}
