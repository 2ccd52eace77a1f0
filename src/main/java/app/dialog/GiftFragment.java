/*
 * Lists gift packs page by page from ApiClient, lets the user claim one or copy a code already
 * claimed, and reloads the list after a successful claim. loadGifts fetches on an AsyncTask and
 * appends each page to gifts, the list GiftAdapter draws from. page, noMoreData and loading are
 * shared by the scroll listener, the pull-to-refresh handler and receiveGift. Every reload cancels
 * loading, resets page to 1, clears gifts and calls loadGifts again. The scroll listener asks for
 * the next page at most once per two seconds, and only when the list comes to rest at its bottom.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wancms.sdk.domain.GiftReceiveResult;
import com.wancms.sdk.domain.GiftResult;
import com.wancms.sdk.util.MResource;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {
    public ListView giftList;
    public GiftAdapter adapter;
    public List<GiftResult.ListsBean> gifts = new ArrayList<>();
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set when a fetched page reports its current page equal to the total; after that, scrolling
     * shows a toast instead of loading.
     */
    public boolean noMoreData = false;
    /**
     * Page number sent to the server, starting at 1. A scroll load raises it before fetching, and
     * a failed load steps it back.
     */
    public int page = 1;
    /**
     * Milliseconds since the epoch, stored as a double and only compared with currentScrollTime.
     */
    public double previousScrollTime = 0;//上一次滚动加载的时间
    public double currentScrollTime = 0;//这一次请求加载的时间
    /** The page load under way; a reload from page 1 cancels it, so its rows are not appended. */
    public AsyncTask<Void, Void, GiftResult> loading;

    public GiftFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift"), container, false);
        rootView = view;
        // initViews has to run before loadGifts, because onPostExecute calls notifyDataSetChanged
        // on the adapter that initViews creates.
        initViews();
        loadGifts();
        return view;
    }

    public void loadGifts() {
        loading = new AsyncTask<Void, Void, GiftResult>() {
            @Override
            public GiftResult doInBackground(Void... voids) {
                GiftResult giftResult = null;
                try {
                    // page is read when the background work runs, so the request sends its value
                    // at that moment.
                    giftResult = ApiClient.getInstance(getActivity()).getGiftList(page + "");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return giftResult;
            }

            @Override
            public void onPostExecute(GiftResult giftResult) {
                // Runs on the main thread, and a cancelled task skips onPostExecute, which is how
                // a reload keeps a stale page's rows out of gifts.
                if (giftResult != null) {
                    gifts.addAll(giftResult.getLists());
                    adapter.notifyDataSetChanged();
                    // For example, now_page 3 with total_page 3 sets noMoreData, so the next
                    // scroll to the bottom shows the toast instead of loading.
                    if (giftResult.getNow_page() == giftResult.getTotal_page()) {
                        noMoreData = true;
                    }
                } else if (page > 1) {
                    // The page failed: the next scroll asks for it again.
                    page--;
                }
            }
        }.execute();

    }

    public void receiveGift(final String code) {
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            public GiftReceiveResult doInBackground(Void... voids) {
                GiftReceiveResult receiveResult = null;
                try {
                    receiveResult = ApiClient.getInstance(getActivity()).receiveGift(code);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return receiveResult;
            }

            @Override
            public void onPostExecute(GiftReceiveResult receiveResult) {
                super.onPostExecute(receiveResult);
                // A null activity means the fragment is detached, so there is no UI to update.
                if (receiveResult == null || getActivity() == null) {
                    return;
                }
                // "1" in getA means the claim went through, and the list reloads from page 1 to
                // reflect it; otherwise getB holds the message to show.
                if (receiveResult.getA().equals("1")) {
                    // cancel(false) lets a fetch that is already running finish, but its result is
                    // dropped.
                    loading.cancel(false);
                    page = 1;
                    noMoreData = false;
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    loadGifts();
                } else {
                    Toast.makeText(getActivity(), receiveResult.getB().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public void initViews() {
        giftList = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "gift_list"));
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        // 设置进度条的颜色主题
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loading was set by the loadGifts call in onCreateView, so it is not null by the
                // time a refresh happens.
                loading.cancel(false);
                gifts.clear();
                noMoreData = false;
                //加载数据
                page = 1;
                adapter.notifyDataSetChanged();
                loadGifts();
                // The spinner is hidden right away, not when the new page arrives.
                refreshLayout.setRefreshing(false);


            }
        });

        adapter = new GiftAdapter();
        adapter.setItemClickListener(new GiftClickListener() {
            @Override
            public void onItemClick(int position) {
                // A getstatus of "1" means the row holds a code: the click copies it and shows the
                // instructions in a UsageDialog. Any other row is claimed through receiveGift.
                if (gifts.get(position).getGetstatus().equals("1")) {
                    ClipboardManager  clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", gifts.get(position).getCode()));
                    Toast.makeText(getActivity(),"复制成功，请尽早使用",Toast.LENGTH_SHORT).show();
                    UsageDialog usageDialog =  new UsageDialog(getActivity());
                    usageDialog.setUsageText(gifts.get(position).getInstructions());
                    usageDialog.show();
                    
                } else {
                    // Rows with percentage "0" ignore the click, which matches the grey button
                    // getView draws for them.
                    if (!gifts.get(position).getPercentage().equals("0")) {
                        receiveGift(gifts.get(position).getId());
                    }
                }
            }
        });
        giftList.setAdapter(adapter);
        //ListView 滑动监听  滑到底部时加载更多数据
        giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
            //当前是否到达底部
            public boolean scrollToEnd = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, first 10, visible 5 and total 15 marks the bottom; the
                // totalItemCount check keeps an empty list from counting as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount

                        && totalItemCount > 0) {
                    scrollToEnd = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollTime = System.currentTimeMillis();
                double betweenScrollTime = currentScrollTime - previousScrollTime;
                // 根据前一次滚动加载的和这一次时间间隔控制资源的加载
                if (scrollToEnd && scrollState == SCROLL_STATE_IDLE && betweenScrollTime > 2000) {
                    //底部进行其他操作
                    if (!noMoreData) {
                        // page goes up before the fetch, and loadGifts steps it back if the fetch
                        // fails.
                        page++;
                        loadGifts();
                    } else {
                        Toast.makeText(getActivity(), "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }

                    // 重置是否到底部的flag
                    scrollToEnd = false;
                    //重置前一次时间点
                    previousScrollTime = currentScrollTime;
                }

            }

        });
    }


    public class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids are not stable across reloads.
            return position;
        }

        public GiftClickListener itemClickListener;

        public void setItemClickListener(GiftClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;


            // Each call inflates a new row, ignoring convertView, and the layout depends on the
            // row's getstatus.
            if (gifts.get(position).getGetstatus().equals("1")) {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "wancms_item_gift"), null);
                TextView title = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                title.setText(gifts.get(position).getExcerpt());
                TextView number = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_number"));
                number.setText(gifts.get(position).getCode());

                TextView name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                name.setText(gifts.get(position).getName());
            } else {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "wancms_item_gift1"), null);
                TextView title = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                title.setText(gifts.get(position).getExcerpt());
                TextView name = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                name.setText(gifts.get(position).getName());
                TextView received = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_received"));
                received.setText("已有" + gifts.get(position).getPart_num() + "人领取");
                TextView surplus = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_surplus"));
                // parseInt throws NumberFormatException if percentage is not an integer string.
                int percent = Integer.parseInt(gifts.get(position).getPercentage());
                surplus.setText("剩余" + gifts.get(position).getPercentage() + "%");
                ProgressBar jindu = (ProgressBar) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_jindu"));

                // The percentage is scaled by 100, so 35 becomes progress 3500.
                jindu.setProgress(percent * 10000 / 100);

                if (gifts.get(position).getPercentage().equals("0")) {
                    TextView fuzhi = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
                    fuzhi.setText("已抢完");
                    fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    fuzhi.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_fuzhi_huise"));
                }

            }

            // Both layouts hold item_gift_fuzhi, so every row gets the click listener whatever its
            // type.
            TextView fuzhi = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
            fuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener has to be set before rows are drawn; initViews sets it
                    // before calling setAdapter.
                    itemClickListener.onItemClick(position);
                }
            });

            return view;
        }
    }


    /**
     * Callback from GiftAdapter rows to the fragment, carrying the position of the clicked row.
     */
    public interface GiftClickListener {
        public void onItemClick(int position);
    }
}
