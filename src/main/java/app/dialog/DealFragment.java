/*
 * Shows a paged list of deals from ApiClient in a pull-to-refresh ListView and loads the next page
 * when the user stops scrolling at the bottom. initViews wires the views, starts the first load
 * and installs the adapter. loadDeals then fetches the page in `page` off the main thread and
 * appends its rows to the shared deals list, which DealAdapter reads directly. page, reachedEnd
 * and loading are the shared state: a scroll to the bottom raises page, a failed load lowers it
 * again, and a refresh resets all three. Tapping the header or any row launches the box app with
 * extras, or opens a web page in the browser when the box is not installed.
 */
package app.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.ApiClient;
import app.device.DeviceUtil;

import com.bumptech.glide.Glide;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.DealResult;
import com.wancms.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the deal list; its row adapter is an inner class so it can read deals and
 * reachedEnd directly.
 */
public class DealFragment extends Fragment {
    public ListView listView;
    public RelativeLayout dealLayout;
    public SwipeRefreshLayout refreshLayout;
    public DealAdapter adapter;
    /**
     * 1-based number of the page last requested; the scroll handler raises it before calling
     * loadDeals, so during a load it already names the page in flight.
     */
    public int page = 1;
    /** The page load under way; a refresh cancels it, so its rows are not appended. */
    public AsyncTask<Void, Void, DealResult> loading;
    /**
     * Set once a response reports now_page equal to total_page; it stops further scroll loads and
     * turns on the last row's divider.
     */
    public boolean reachedEnd = false;
    /**
     * Rows of every page loaded so far, in order; the adapter reads this list by reference, so
     * each change is followed by notifyDataSetChanged on the main thread.
     */
    public List<DealResult.ListsBean> deals;
    public View rootView;

    public DealFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout id, like every view id in this file, is looked up by name at run time through
        // MResource.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_deal"), container, false);
        // initViews needs rootView to be set first, since every findViewById goes through it.
        initViews();
        return rootView;
    }

    /**
     * Requests the page held in `page` on a background thread and appends its rows on the main
     * thread; the task is kept in loading so a refresh can cancel it.
     */
    public void loadDeals() {
        loading = new AsyncTask<Void, Void, DealResult>() {
            @Override
            public DealResult doInBackground(Void... voids) {
                DealResult dealResult = null;

                try {
                    // The page number is sent as text, e.g. "3"; any exception, network or
                    // parsing, is logged and leaves dealResult null, which onPostExecute treats as
                    // a failed load.
                    dealResult = ApiClient.getInstance(getActivity()).fetchDeals(page + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return dealResult;
            }

            @Override
            public void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);
                // 请求失败时没有结果：页码退回，下次滚动重新请求这一页
                if (dealResult == null) {
                    if (page > 1) {
                        page--;
                    }
                    return;
                }
                // A missing or empty list adds nothing, but the end-of-data check below still
                // runs.
                if (dealResult.getLists() != null && dealResult.getLists().size() != 0) {
                    deals.addAll(dealResult.getLists());
                    adapter.notifyDataSetChanged();
                }
                // The test is exact equality: now_page 3 of total_page 3 ends paging.
                if (dealResult.getNow_page() == dealResult.getTotal_page()) {
                    reachedEnd = true;
                }
            }
        }.execute();
    }

    public void initViews() {
        listView = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "deal_list"));
        // Created before loadDeals runs below, so the first response always has a list to append
        // to.
        deals = new ArrayList<>();
        dealLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "deal_re1"));
        dealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler and the row click handler below are the same except for the deal
                // extra, which is 2 here and 1 there.
                boolean boxInstalled = DeviceUtil.isAppInstalled(getActivity(), "com.yswl999.gamebox");
                if (boxInstalled) {
                    //判断盒子应用是否正在运行
                    boolean isRuning = DeviceUtil.isProcessRunning(getActivity(), "com.yswl999.gamebox");
                    //已经开启的情况下先关闭应用
                    if (isRuning) {
                        // Each running process whose name matches the box package is passed to
                        // killProcess before the launch below.
                        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                            if (runningAppProcessInfo.processName.equals("com.yswl999.gamebox")) {
                                android.os.Process.killProcess(runningAppProcessInfo.pid);
                            }
                        }
                    }
                    PackageManager packageManager = getActivity().getPackageManager();
                    // The launch intent carries actionId 3, the deal value and the current game id
                    // as extras for the box to read.
                    Intent intentx = packageManager.getLaunchIntentForPackage("com.yswl999.gamebox");
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 3);
                    bundle.putInt("deal", 2);
                    bundle.putBoolean("flag", true);
                    bundle.putString("gid", WancmsSDKAppService.gameid);
                    intentx.putExtras(bundle);
                    startActivity(intentx);
                } else {
                    Intent intentx = new Intent();
                    intentx.setAction(Intent.ACTION_VIEW);
                    // Without the box installed, an ACTION_VIEW intent opens a web page with the
                    // agent appended as the ag query parameter.
                    Uri content_url = Uri.parse("http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent);
                    intentx.setData(content_url);
                    startActivity(intentx);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));

        // 设置颜色（可多个）
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // 添加监听事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A task cancelled before it finishes never runs onPostExecute, so a stale page
                // cannot be appended after the clear; loading is already set because initViews
                // calls loadDeals before the listener can fire.
                loading.cancel(false);
                // Clearing the list, resetting reachedEnd and page to 1 and then notifying empties
                // the screen before the new page 1 request starts.
                deals.clear();
                reachedEnd = false;
                page = 1;
                adapter.notifyDataSetChanged();
                loadDeals();
                // The spinner is hidden straight away, not when the new data arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        // The adapter is assigned just after this call; onPostExecute runs later on the main
        // thread, so adapter is set by the time it is used.
        loadDeals();
        adapter = new DealAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean boxInstalled = DeviceUtil.isAppInstalled(getActivity(), "com.yswl999.gamebox");
                if (boxInstalled) {
                    //判断盒子应用是否正在运行
                    boolean isRuning = DeviceUtil.isProcessRunning(getActivity(), "com.yswl999.gamebox");
                    //已经开启的情况下先关闭应用
                    if (isRuning) {
                        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                            if (runningAppProcessInfo.processName.equals("com.yswl999.gamebox")) {
                                android.os.Process.killProcess(runningAppProcessInfo.pid);
                            }
                        }
                    }
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent intentx = packageManager.getLaunchIntentForPackage("com.yswl999.gamebox");
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 3);
                    bundle.putInt("deal", 1);
                    bundle.putBoolean("flag", true);
                    bundle.putString("gid", WancmsSDKAppService.gameid);
                    intentx.putExtras(bundle);
                    startActivity(intentx);
                } else {
                    Intent intentx = new Intent();
                    intentx.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent);
                    intentx.setData(content_url);
                    startActivity(intentx);
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row becomes visible during a scroll and cleared when scrolling
            // stops, so each stop at the bottom asks for at most one page.
            public boolean pendingLoad = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 15 to 19 visible out of 20 gives 15 + 5 == 20, so the bottom is
                // reached; an empty list (total 0) never counts.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    pendingLoad = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (pendingLoad && scrollState == SCROLL_STATE_IDLE) {
                    if (!reachedEnd) {
                        // page is raised before the request; if the request fails, onPostExecute
                        // lowers it again so the same page is asked for next time.
                        page++;
                        loadDeals();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    pendingLoad = false;
                }
            }
        });
    }

    /**
     * Reads deals directly; each item id is its position.
     */
    public class DealAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deals.size();
        }

        @Override
        public Object getItem(int position) {
            return deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = ViewGroup.inflate(getContext(), MResource.getIdByName(getActivity(), "layout", "item_deal"), null);
            TextView textView = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gamename"));
            textView.setText(deals.get(position).getGamename());
            ImageView imageView = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_icon"));
            Glide.with(getContext()).load(deals.get(position).getPic1()).into(imageView);
            TextView serverText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server"));
            serverText.setText("区服:" + deals.get(position).getServer());
            TextView timeText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time"));
            timeText.setText("上架时间:" + deals.get(position).getTime());
            TextView valueText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_value"));
            valueText.setText("¥" + deals.get(position).getPrices());
            TextView titleText = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_title"));
            titleText.setText(deals.get(position).getTitle());
            ImageView androidImage = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_android"));
            ImageView iosImage = (ImageView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_ios"));
            // Device type "0" shows the Android badge, "1" the iOS badge and "2" both; any other
            // value leaves the badges as the layout sets them.
            if (deals.get(position).getDevicetype().equals("0")) {
                androidImage.setVisibility(View.VISIBLE);
            }
            if (deals.get(position).getDevicetype().equals("1")) {
                iosImage.setVisibility(View.VISIBLE);
            }
            if (deals.get(position).getDevicetype().equals("2")) {
                androidImage.setVisibility(View.VISIBLE);
                iosImage.setVisibility(View.VISIBLE);
            }

            //listview底部分隔線
            View xian = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_xian"));
            // The divider shows under the final row only once every page has loaded; all other
            // rows hide it.
            if (reachedEnd && position == (getCount() - 1)) {
                xian.setVisibility(View.VISIBLE);
            } else {
                xian.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
