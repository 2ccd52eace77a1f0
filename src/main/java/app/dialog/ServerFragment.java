/*
 * Displays a paged list of servers under two tabs, with type "1" selected first and "0" on the
 * other tab. Each loadData call fetches the current page and type through ApiClient on an
 * AsyncTask, then on the main thread appends the rows to items, which the adapter renders. The
 * refresh gesture, the tab clicks, the scroll-to-end listener and the task result share page,
 * type, noMore, items and loading. Refresh and tab switches cancel the pending task and reset to
 * page 1 before loading again, and reaching the last page sets noMore and appends a placeholder
 * row that marks the end.
 */
package app.dialog;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.device.ApiClient;

import com.wancms.sdk.domain.ServerResult;
import com.wancms.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    /**
     * Rows from every loaded page in request order, followed by one placeholder with isOver set
     * once the last page has arrived.
     */
    public List<ServerResult.ListsBean> items;
    public ServerAdapter adapter;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set when the server reports the last page; while it is set, reaching the end shows a toast
     * instead of loading.
     */
    public boolean noMore = false;
    /**
     * One-based number of the page last requested; it is raised before a scroll load and lowered
     * again if that load fails.
     */
    public int page = 1;
    public TextView tvAlready;
    public TextView tvSoon;
    public String type = "1"; //默认是已开服
    /** The page load under way; a tab switch or refresh cancels it, so its rows are not appended. */
    public AsyncTask<Void, Void, ServerResult> loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_server"), container, false);
        initViews();
        // The adapter already exists after initViews, and the task result is delivered on the main
        // thread later, after setAdapter below has run.
        loadData();

        listView.setAdapter(adapter);
        return rootView;
    }

    public void initViews() {
        tvAlready = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "Already_text"));
        tvSoon = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "soon_text"));

        tvAlready.setOnClickListener(this);
        tvSoon.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "sever_list"));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loading.cancel(false);
                items.clear();
                // The state is reset before loadData so the new request asks for page 1 and later
                // pages can load again.
                noMore = false;
                page = 1;
                adapter.notifyDataSetChanged();
                loadData();
                // The spinner is hidden at once; the load continues in the background and the list
                // updates when it finishes.
                refreshLayout.setRefreshing(false);
            }
        });
        items = new ArrayList<>();

        adapter = new ServerAdapter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //是否已滚动到底部,到底部后停下时加载更多
            public boolean scrolledToEnd = false;

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible row plus the visible count equals the total only when the last
                // row is on screen. Requiring totalItemCount > 0 keeps an empty list (0 + 0 == 0) from
                // counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    // For example, 20 rows with row 12 first and 8 visible gives 12 + 8 == 20, so
                    // the flag is set.
                    scrolledToEnd = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading waits until scrolling stops at the end, so the scroll events while
                // moving past the bottom lead to a single request.
                if (scrolledToEnd && scrollState == SCROLL_STATE_IDLE) {
                    //开始加载更多
                    if (!noMore) {
                        // The page is raised before the request; if that request fails,
                        // onPostExecute lowers it again, for example from 3 back to 2.
                        page++;
                        loadData();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared so another load needs a fresh scroll to the end.
                    scrolledToEnd = false;
                }
            }
        });

    }

    public void loadData() {
        loading = new AsyncTask<Void, Void, ServerResult>() {
            @Override
            public ServerResult doInBackground(Void... voids) {
                ServerResult result = null;
                try {
                    // page and type are read here on the background thread and sent as strings;
                    // any exception leaves result null, which is handled as a failed load.
                    result = ApiClient.getInstance(getActivity()).getServerList(page + "", type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(ServerResult serverResult) {
                super.onPostExecute(serverResult);
                // A failed request leaves the items unchanged and steps the page back, so the next
                // scroll asks for the same page again.
                if (serverResult == null) {
                    if (page > 1) {
                        page--;
                    }
                    return;
                }
                // A missing or empty list appends nothing, but the page-count check below still
                // runs.
                if (serverResult.getLists() != null &&
                        serverResult.getLists().size() != 0) {
                    items.addAll(serverResult.getLists());
                }
                adapter.notifyDataSetChanged();
                // For example, now_page 3 with total_page 3 marks the end, as does now_page 1 with
                // total_page 0.
                if (serverResult.getNow_page() >= serverResult.getTotal_page()) {
                    noMore = true;
                    //添加占位item,标记没有更多数据
                    ServerResult.ListsBean placeholder = new ServerResult.ListsBean();
                    placeholder.isOver = true;
                    items.add(placeholder);
                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();
    }

    @Override
    public void onClick(View view) {

        // Both tab branches are alike except for which tab is highlighted and the type value; the
        // reset mirrors the pull-to-refresh handler.
        if (view.getId() == tvAlready.getId()) {
            tvAlready.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));
            tvSoon.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));
            tvAlready.setTextColor(Color.parseColor("#ffff802f"));
            tvSoon.setTextColor(Color.parseColor("#ff99a6a0"));
            loading.cancel(false);
            items.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            noMore = false;
            // Type "1" belongs to tvAlready and "0" to tvSoon, and it is sent with every later
            // page request.
            type = "1";
            loadData();
        }

        if (view.getId() == tvSoon.getId()) {
            tvAlready.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));
            tvSoon.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));
            tvAlready.setTextColor(Color.parseColor("#ff99a6a0"));
            tvSoon.setTextColor(Color.parseColor("#ffff802f"));
            loading.cancel(false);
            items.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            noMore = false;
            type = "0";
            loadData();
        }
    }

    /**
     * Reads items directly, so every change to items is followed by notifyDataSetChanged, as each
     * mutation in this class does.
     */
    public class ServerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getContext(), MResource.getIdByName(getActivity(), "layout", "wancms_server_item"), null);
            TextView dayText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_day"));
            TextView hourText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_hour"));
            TextView serverText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_number"));
            TextView shiftText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_xian"));
            LinearLayout detailLayout = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_li1"));

            // The placeholder row hides the shift text and the detail layout, leaving the rest of
            // the row to mark the end of the list.
            if (items.get(position).isOver) {
                shiftText.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
            } else {
                // A null field leaves the layout's default text in place.
                if (items.get(position).getDay() != null) {
                    dayText.setText(items.get(position).getDay());
                }
                if (items.get(position).getHour() != null) {
                    hourText.setText(items.get(position).getHour());
                }
                if (items.get(position).getServername() != null) {
                    serverText.setText(items.get(position).getServername());
                }
            }


            return view;
        }
    }
}
