/*
 * Builds the discovery feed. Act rows are bound by ActAdapter, and every other row is treated as a
 * header holding a banner pager, categories, hot tags and themes. Each header that has banners
 * stores its view in pagerViews and restarts a shared handler. That handler advances every stored
 * pager by one page every 3000 ms. BannerPageListener stops the timer while the user drags and
 * restarts it afterwards. When scrolling settles on the first or last page, it jumps without
 * animation to an inner page so the banner loops.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ClassifyItem;
import com.calvevan.lslx.model.FeedItem;
import com.calvevan.lslx.model.HeaderItem;
import com.calvevan.lslx.model.TagItem;
import com.calvevan.lslx.model.TopicItem;
import com.calvevan.lslx.ui.activity.ActListActivity;
import com.calvevan.lslx.widget.CirclePageIndicator;
import com.calvevan.lslx.widget.CircularPagerAdapter;
import com.calvevan.lslx.widget.HorizontalListView;
import com.calvevan.lslx.widget.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发现adapter
 */

public class FindAdapter extends ActAdapter {

    /**
     * Delay in milliseconds between automatic banner advances, and before the timer resumes after
     * the user scrolls.
     */
    static final int AUTO_SCROLL_DELAY = 3000;
    /**
     * Header views that have banners, keyed by the banner list's hash code. A header rebound with
     * an equal banner list replaces its entry, and this class never removes entries.
     */
    SparseArray<View> pagerViews = new SparseArray<View>();
    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so the adapter must be
     * created on a thread that has one, normally the main thread.
     */
    AutoScrollHandler scrollHandler = new AutoScrollHandler(this);

    public FindAdapter(Context context) {
        super(context);
    }


    @Override
    public int getItemLayout(int position) {
        // Declared layout for every row, although act rows are actually inflated by ActAdapter
        // with its own layouts.
        return R.layout.item_find;
    }


    @Override
    protected View bindView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

        FeedItem item = getItem(position);
        // Act rows go to ActAdapter; any other item type is treated as the header and cast to
        // HeaderItem.
        switch (item.getItemType()) {
            case act:
                convertView = super.bindView(position, convertView, parent, holder);
                break;
            default:
                // Same layout check as the other adapters, here for item_find.
                if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_find)) {

                    convertView = inflater.inflate(R.layout.item_find, parent, false);

                    holder = new ViewHolder();
                    holder.setTag(R.layout.item_find);
                    convertView.setTag(holder);
                }

                HeaderItem headerItem = (HeaderItem) getItem(position);

                LinearLayout themeContainer = holder.findView(convertView, R.id.theme_container);   //主题列表容器
                TagFlowLayout tfHotTag = holder.findView(convertView, R.id.hot_tag);  //推荐标签列表容器
                HorizontalListView listClassify = holder.findView(convertView, R.id.classify_container); //分类列表容器
                ViewPager viewPager = holder.findView(convertView, R.id.pager); //推荐广告


                // An empty banner list skips the pager, its indicator and the auto-scroll timer.
                if (!headerItem.getBanners().isEmpty()) {

                    final CirclePageIndicator indicator = holder.findView(convertView, R.id.indicator);
                    // Banners reach the pager through OPItemsAdapter attached with
                    // CircularPagerAdapter.attach. BannerPageListener below treats the first and
                    // last pages as wrap points.
                    CircularPagerAdapter.attach(viewPager, new OPItemsAdapter(context, headerItem.getBanners()));

                    //设置indicator
                    indicator.setViewPager(viewPager);
                    indicator.setOnPageChangeListener(new BannerPageListener(viewPager));
                    // A single banner hides the indicator, while paging and auto scroll stay on.
                    if(headerItem.getBanners().size() == 1) {
                        indicator.setVisibility(View.GONE);
                    }

                    pagerViews.put(headerItem.getBanners().hashCode(), convertView);

                    // Clearing any pending tick before scheduling keeps a single timer running,
                    // however often headers are rebound.
                    scrollHandler.removeMessages(0);
                    scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
                }


                //绑定分类
                if (!headerItem.getClassifies().isEmpty()) {
                    // Each of the three sections is bound only when its list is non-empty.
                    bindClassify(headerItem.getClassifies(), listClassify);
                }

                //绑定热门标签
                if (!headerItem.getHotTags().isEmpty()) {
                    bindTags(headerItem.getHotTags(), tfHotTag);
                }

                //绑定热门主题
                if (!headerItem.getThemes().isEmpty()) {
                    bindThemes(themeContainer, headerItem.getThemes());
                }
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * 绑定标签
     */
    private void bindTags(ArrayList<TagItem> items, TagFlowLayout flowLayout) {

        // Tags are not checkable here; a tap only opens that tag's activity list.
        flowLayout.setTagCheckedMode(TagFlowLayout.TAG_CHECKED_MODE_NONE);
        TagAdapter adapter = new TagAdapter(context);
        flowLayout.setAdapter(adapter);
        adapter.addItems(items);

        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagFlowLayout parent, View view, int position) {
                // Opens ActListActivity with the tag id, the tag name as its title, and TYPE_TAG.
                TagItem tagItem = (TagItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, ActListActivity.class);
                intent.putExtra("id", tagItem.getId());
                intent.putExtra("title", tagItem.getName());
                intent.putExtra("type", ActListActivity.TYPE_TAG); //Tag
                context.startActivity(intent);

            }
        });
    }

    /**
     * 绑定主题列表
     */
    private void bindThemes(LinearLayout themeContainer, ArrayList<TopicItem> topicItems) {
        // Clearing first stops a recycled header from stacking a second copy of the theme rows.
        themeContainer.removeAllViews();
        for (TopicItem topicItem: topicItems) {
            // One item_theme view per topic. Each gets its own ThemeActAdapter, which also handles
            // taps on that topic's activities.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, themeContainer,false);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            HorizontalListView listThemeAct = (HorizontalListView) convertView.findViewById(R.id.act_container);

            title.setText(topicItem.getName());
            ThemeActAdapter adapter = new ThemeActAdapter(context);
            adapter.addItems(topicItem.getTopicActivities());
            listThemeAct.setAdapter(adapter);
            listThemeAct.setOnItemClickListener(adapter);

            themeContainer.addView(convertView);
        }
    }

    /**
     * 绑定分类列表
     */
    private void bindClassify(ArrayList<ClassifyItem> classifyItems, HorizontalListView listClassify) {
        // A new ClassifyAdapter is made on every bind and serves as both the adapter and the click
        // listener.
        ClassifyAdapter adapter = new ClassifyAdapter(context);
        adapter.addItems(classifyItems);
        listClassify.setAdapter(adapter);
        listClassify.setOnItemClickListener(adapter);
    }


    /**
     * Static, holding the adapter only through a weak reference, so pending messages do not keep
     * the adapter reachable. Once the adapter is collected, a tick does nothing and the loop ends.
     */
    private static class AutoScrollHandler extends Handler {
        WeakReference<FindAdapter> ownerRef;

        public AutoScrollHandler(FindAdapter adapter) {
            super();
            ownerRef = new WeakReference<FindAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            FindAdapter adapter = ownerRef.get();

            if (adapter != null) {
                // Dropping queued ticks leaves the reschedule at the end as the only thing keeping
                // the loop alive. With no registered headers the method returns without
                // rescheduling, so the timer stops until a header is bound again.
                removeMessages(0);
                if (adapter.pagerViews == null || adapter.pagerViews.size() < 1) {
                    return;
                }
                int size = adapter.pagerViews.size();
                for (int i = 0; i < size; i++) {
                    int key = adapter.pagerViews.keyAt(i);
                    View view = adapter.pagerViews.get(key);
                    if (view != null) {
                        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
                        if (pager != null) {
                            // Advances each stored pager by one page with animation. The
                            // listener's idle handling turns arrival on the last page into a jump
                            // to page 1.
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                    }
                }
                sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
            }
        }
    }

    /**
     * An inner class, so it shares the enclosing adapter's scrollHandler.
     */
    private class BannerPageListener implements ViewPager.OnPageChangeListener {

        ViewPager pager;
        /**
         * The last selected page, read when scrolling settles.
         */
        int position = 0;

        BannerPageListener(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging cancels the pending tick so the pager does not move under the user's
            // finger.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                scrollHandler.removeMessages(0);
            } else if(state == ViewPager.SCROLL_STATE_IDLE) {
                // With a count of 5, settling on page 0 jumps to page 3 and settling on page 4
                // jumps to page 1, both without animation, so the outermost pages are only passed
                // through.
                int max = pager.getAdapter().getCount();
                if (position == 0) {
                    pager.setCurrentItem(max - 2, false);
                } else if (position == max - 1) {
                    pager.setCurrentItem(1, false);
                }
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
            } else {
                // Settling also restarts the full delay.
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY);
            }
        }
    }
}
