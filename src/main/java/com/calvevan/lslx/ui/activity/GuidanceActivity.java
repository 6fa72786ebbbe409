/*
 * Runs a three-page swipeable intro with indicator dots and a next button that appears on the last
 * page. initPages must run before initDots, because the dots array is sized from guidePages.
 * onPageSelected then moves the highlighted dot and toggles btn_next, and tapping btn_next opens
 * MainActivity and finishes this screen.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.adapter.GuidanceImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    //用于进行图片切换的页面集合
    private List<View> guidePages;
    //引导图片资源
    private int[] guideImageIds;
    //引导小圆点
    private ImageView[] dots;
    /**
     * Only a loop variable for initDots; afterwards it still points at the last dot.
     */
    private ImageView currentDot;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.btn_next)
    ImageView mBtnNext;
    @BindView(R.id.guide_ll_point)
    ViewGroup pointContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        initPages();
        initDots();
    }


    private void initDots() {
        // One dot per page, so three dots for the three images.
        dots = new ImageView[guidePages.size()];
        int size = guidePages.size();
        for (int i = 0; i < size; i++) {
            currentDot = new ImageView(this);
            dots[i] = currentDot;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 50 px of space on its right.
            params.setMargins(0, 0, 50, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            currentDot.setLayoutParams(params);
            //初始页面的圆点显示为选中状态
            if (i == 0) {
                currentDot.setImageResource(R.drawable.group);
            } else {
                currentDot.setImageResource(R.drawable.dot);
            }
            pointContainer.addView(dots[i]);
        }
    }

    private void initPages() {
        //引导图片资源
        guideImageIds = new int[]{R.drawable.guidance1, R.drawable.guidance2, R.drawable.guidance3};
        guidePages = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int length = guideImageIds.length;
        //将页面数据添加到ViewPager中
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // Set as a background, so each image is stretched to fill the whole page.
            imageView.setBackgroundResource(guideImageIds[i]);
            guidePages.add(imageView);
        }
        mPager.setAdapter(new GuidanceImageAdapter(guidePages));
        // Registers this activity so page changes reach onPageSelected.
        mPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each pass re-highlights dots[position] and resets every other dot, so only the selected
        // dot ends up highlighted; for position 1 that gives dot, group, dot. dots must be as long
        // as guideImageIds.
        int length = guideImageIds.length;
        for (int i = 0; i < length; i++) {
            dots[position].setImageResource(R.drawable.group);
            if (position != i) {
                dots[i].setImageResource(R.drawable.dot);
            }
        }
        // With three pages, only position 2 shows the next button; swiping back hides it again.
        if (position == guideImageIds.length - 1) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick({R.id.btn_next})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Finishing after starting MainActivity takes this intro off the back stack.
                startActivity(new Intent(GuidanceActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}
