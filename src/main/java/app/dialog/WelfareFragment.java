/*
 * A welfare screen with two tab labels above a ViewPager whose pages come from the fragments list.
 * The list holds only a GiftFragment, so the pager has one page. Swiping fires onPageSelected and
 * tapping fires onClick, and both apply the same swap of backgrounds and text colours. The
 * selected tab gets white text and the other gets orange.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView giftTextView, djqTextView;
	private ViewPager viewPager;
	/**
	 * The adapter reads this list live: getCount is its size and getItem indexes into it.
	 */
	private List<Fragment> fragments;
	private FragmentPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_welfare"), container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		giftTextView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "gift_text"));
		djqTextView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "djq_text"));
		giftTextView.setOnClickListener(this);
		djqTextView.setOnClickListener(this);
		fragments = new ArrayList<>();
		viewPager = (ViewPager) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "wel_viewpager"));
		fragments.add(new GiftFragment());
		// The child fragment manager makes each page a nested fragment of this one.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(adapter);
		// Any listener set earlier on the pager is replaced.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// With one page in the list, only position 0 can be selected. The setCurrentItem
				// calls target the page already shown.
				if (position == 0) {
					giftTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top1"));
					djqTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top2"));
					giftTextView.setTextColor(Color.parseColor("#ffffff"));
					djqTextView.setTextColor(Color.parseColor("#FF6905"));
					viewPager.setCurrentItem(0);
				} else {
					giftTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top3"));
					djqTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top4"));
					giftTextView.setTextColor(Color.parseColor("#FF6905"));
					djqTextView.setTextColor(Color.parseColor("#ffffff"));
					viewPager.setCurrentItem(1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		// Applies the same styling as onPageSelected, then moves the pager. The page-change
		// listener fires again and reapplies the same styling. The djq tab does so only while its
		// page is in the pager, so the tabs never show a page that is not there.
		if (view.getId() == giftTextView.getId()) {
			giftTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top1"));
			djqTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top2"));
			giftTextView.setTextColor(Color.parseColor("#ffffff"));
			djqTextView.setTextColor(Color.parseColor("#FF6905"));
			viewPager.setCurrentItem(0);
		}
		if (djqTextView.getId() == view.getId() && fragments.size() > 1) {
			giftTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top3"));
			djqTextView.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top4"));
			giftTextView.setTextColor(Color.parseColor("#FF6905"));
			djqTextView.setTextColor(Color.parseColor("#ffffff"));
			viewPager.setCurrentItem(1);
		}
	}
}
