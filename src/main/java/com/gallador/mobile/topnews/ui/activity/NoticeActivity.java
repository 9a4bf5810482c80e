/*
 * A two-tab screen whose pager holds a notice list and a reply list, with a radio button per tab.
 * The buttons and the pager drive each other, and mOldSelect (1 for notice, 2 for reply) records
 * the active tab. Because each side records the tab before changing the other, the two never call
 * each other back in a loop. top_more_title is hidden at start and hidden again on every switch.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.HomeFragmentPagerAdapter;
import com.gallador.mobile.topnews.ui.BaseFragmentActivity;
import com.gallador.mobile.topnews.ui.fragment.CommentListFragment;
import com.gallador.mobile.topnews.ui.fragment.NoticeListFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseFragmentActivity {
	/**
	 * Pager positions, which must match the order in which initData adds the fragments.
	 */
	public static final int TAB_NOTICE = 0;
	public static final int TAB_REPLY = 1;

	private ViewPager mViewPager;
	private RadioButton main_tab_notice;
	private RadioButton main_tab_reply;
	// 当前选中的标签：1 通知，2 回复
	public int mOldSelect;

	Button top_more_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notcie);
		initView();
		initData();
	}

	List<Fragment> mFragments = new ArrayList<Fragment>();

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		// With only two pages, a limit of 2 keeps both fragments alive while swiping.
		mViewPager.setOffscreenPageLimit(2);

		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_more_title = (Button) findViewById(R.id.top_more_title);
		top_more_title.setVisibility(View.INVISIBLE);

		main_tab_notice = (RadioButton) findViewById(R.id.home_notice_button);
		main_tab_reply = (RadioButton) findViewById(R.id.home_reply_button);

		main_tab_notice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A check on a tab not yet recorded moves the pager. An uncheck while
						// mOldSelect still names this tab re-checks it, so the active tab cannot
						// be cleared until another tab records itself. mOldSelect starts at 0, so
						// the first check of either tab always counts as new.
						if (isChecked && mOldSelect != 1) {
							top_more_title.setVisibility(View.INVISIBLE);
							mOldSelect = 1;
							mViewPager.setCurrentItem(TAB_NOTICE);
						} else if (mOldSelect == 1) {
							top_more_title.setVisibility(View.INVISIBLE);
							main_tab_notice.setChecked(true);
						}
					}
				});

		main_tab_reply
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked && mOldSelect != 2) {
							top_more_title.setVisibility(View.INVISIBLE);
							mOldSelect = 2;
							mViewPager.setCurrentItem(TAB_REPLY);
						} else if (mOldSelect == 2) {
							top_more_title.setVisibility(View.INVISIBLE);
							main_tab_reply.setChecked(true);
						}
					}
				});

		// A swipe records the tab before setChecked. When the checked listener then runs, it sees
		// the tab already recorded and does not call setCurrentItem again. For example, selecting
		// page 1 sets mOldSelect to 2, and the reply listener falls into its re-check branch.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case TAB_NOTICE:
					mOldSelect = 1;
					top_more_title.setVisibility(View.INVISIBLE);
					main_tab_notice.setChecked(true);
					break;
				case TAB_REPLY:
					mOldSelect = 2;
					top_more_title.setVisibility(View.INVISIBLE);
					main_tab_reply.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initData() {
		// Clearing first keeps exactly two fragments in the order TAB_NOTICE, TAB_REPLY, even if
		// this runs again.
		mFragments.clear();
		mFragments.add(new NoticeListFragment());
		mFragments.add(new CommentListFragment());
		HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(
				getSupportFragmentManager());
		adapter.addFragment(mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(TAB_NOTICE);
	}

	@Override
	protected String getPageTag() {
		return "NoticeActivity";
	}

}
