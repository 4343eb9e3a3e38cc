/*
 * Shows questions in two swipeable tabs, resolved and unsolved, with a tab strip bound to a pager.
 * Each page is a QuestionListFragment created from its tab position. The title bar's right button
 * opens the ask screen for a logged-in user and the login screen otherwise.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norsaro.dialog.QuestionListFragment;
import com.viewpagerindicator.TabPageIndicator;
import com.lanlelio.ticket.R;

public class QuestionActivity extends BaseActivity {

    private TabPageIndicator indicator;
    private ViewPager pager;

    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        // Must be set before initViews, because the pager adapter reads titles for both its page
        // count and its tab labels.
        titles = new String[]{getString(R.string.resolved), getString(R.string.unsolved)};
        bindTitleViews();
        titleText.setText(R.string.question);
        rightText.setText(R.string.to_ask);
        initViews();
    }

    private void initViews() {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.layout_right) {
            if (isLoggedIn()) {
                openActivity(AskActivity.class);
            } else {
                openActivity(LoginActivity.class);
            }
        }
    }

    class QuestionPagerAdapter extends FragmentPagerAdapter {

        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the resolved tab and position 1 the unsolved tab, matching the order
            // of titles.
            return QuestionListFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
