/*
 * Extends ListView with a pull-down refresh header, a load-more footer, and an overlay for the
 * initial-loading, empty and error states that is inserted into the list's parent. Touch events
 * drive a small state machine in onTouchEvent. refreshHeaderState redraws the header for the
 * current state, and the header's top padding follows a third of the finger's travel. When a
 * scroll settles with the last row visible, loadMore asks the listener for the next page. The
 * caller reports back through onRefreshComplete, resetLoadMore, setNoMoreState or the error
 * methods, which clear the shared loadingMore, initialLoading and noMore flags and choose between
 * footer and overlay.
 */
package com.calvevan.lslx.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevan.lslx.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Registers itself as its own scroll listener in init, so outside code must use
 * setOtherScrollListener to observe scrolling; calling setOnScrollListener from outside would
 * replace this instance and stop the end-of-list load trigger.
 */
public class RefreshAndLoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {

	private final static String TAG = "listview";
	private final static String DATE_FORMAT = "MM-dd HH:mm";

	/**
	 * Header states. STATE_DONE_DOWN is the resting state, set in init and after each refresh,
	 * with the header hidden above the first row.
	 */
	private final static int STATE_RELEASE_TO_REFRESH = 0;
	private final static int STATE_PULL_TO_REFRESH = 1;
	private final static int STATE_REFRESHING = 2;
	private final static int STATE_DONE_DOWN = 3;
	private final static int STATE_DONE_UP = 4;

	private LayoutInflater inflater;

	private TextView tipsText, lastUpdatedText;
	private LinearLayout headView, firstHeadView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private RotateAnimation flipAnimation, reverseFlipAnimation;

	/**
	 * Created lazily by initEmptyView on the first updateEmptyView call; it and the overlay view
	 * fields below stay null until then.
	 */
	private RefreshAndLoadMoreEmptyView emptyView;
	protected View emptyLayout;
	protected TextView emptyText;
	protected View errorLayout;
	protected TextView errorText;
	protected TextView reloadText;
	protected View initialLoadingLayout;
	protected TextView initialLoadingHint;
	/**
	 * Padding kept for the overlay's three layouts, so values set before the overlay exists are
	 * applied when it is created.
	 */
	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;

	private View loadMoreFootView;

	private OnOtherScrollListener otherScrollListener;

	/**
	 * Receives every onScroll call after this list has recorded its own visible range, since the
	 * list occupies the single OnScrollListener slot itself.
	 */
	public interface OnOtherScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem,
					   int visibleItemCount, int totalItemCount);
	}

	/**
	 * Set when the header enters the pull state and cleared at the next idle scroll state. This
	 * keeps the settle that ends a pull from also starting a load-more, and meanwhile loadMore
	 * leaves the footer text alone.
	 */
	private boolean ignoreScrollEnd;

	/**
	 * Measured size of the refresh header. headHeight is both the hidden top padding (-headHeight)
	 * and the pull distance, in thirds of finger travel, that arms a release.
	 */
	private int headHeight, headWidth;
	private int state;
	/**
	 * True once the pull has reached the release threshold, so moving back into the pull state
	 * plays the reverse arrow flip once.
	 */
	private boolean pendingRelease = false;
	/**
	 * lastVisibleItem is one past the last visible position, in the same position space as
	 * getAdapter().getCount(), so equality means the final row is on screen.
	 */
	private int firstVisibleItem, lastVisibleItem;
	/**
	 * Marks that touchStartY holds the origin of a pull. It is captured only while the first row
	 * is shown and the top header is not above the screen.
	 */
	private boolean touchDown = false;
	private int touchStartY;

	private OnRefreshListener refreshListener;
	/**
	 * Pull-to-refresh touch handling runs only while a refresh listener is set.
	 */
	private boolean hasRefreshListener;

	private boolean refreshFlag;
	private boolean noRefreshFlag;
	private boolean noMore;
	private boolean loadError;
	private OnLoadMoreListener loadMoreListener;
	/**
	 * While true, loadMore and updateEmptyView show the full-screen loading layout instead of the
	 * footer; onRefreshComplete and resetLoadMore clear it.
	 */
	private boolean initialLoading;

	/**
	 * Absolute travel summed since ACTION_DOWN, used by onInterceptTouchEvent to leave mostly
	 * horizontal gestures to child views.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private float totalDeltaX;
	private float totalDeltaY;

	public void setInitialLoading(boolean initialLoading) {
		this.initialLoading = initialLoading;
	}

	public RefreshAndLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshAndLoadMoreListView(Context context, AttributeSet attrs,
									  int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds two headers in order. The first is an empty container exposed through
	 * getFirstHeadView; its screen position tells the touch code whether the list is at its top.
	 * The second is the refresh header, measured up front and pushed above the first row by a
	 * negative top padding.
	 */
	private void init(Context context) {
		initialLoading = true;
		inflater = LayoutInflater.from(context);

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			setFadingEdgeLength(0);
		}

		firstHeadView = new LinearLayout(context) {
			@Override
			public void addView(View child) {

				super.addView(child);
			}
		};
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		firstHeadView.setLayoutParams(lp);
		addHeaderView(firstHeadView);

		headView = (LinearLayout) inflater.inflate(
				R.layout.list_refresh_head, this, false);

		arrowImage = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not laid out yet, so it is measured by hand to learn its height before any
		// touch arrives.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Log.v("size", "width:" + headWidth + " height:" + headHeight);
		// Added as not selectable with no data, after firstHeadView, so it sits at list position
		// 1.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// The arrow turns 180 degrees about its centre and keeps its end pose; the reverse
		// animation turns it back when the pull drops below the threshold.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200);
		reverseFlipAnimation.setFillAfter(true);

		state = STATE_DONE_DOWN;
		hasRefreshListener = false;

		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
	}

	public void setOtherScrollListener(OnOtherScrollListener otherScrollListener) {
		this.otherScrollListener = otherScrollListener;
	}

	/**
	 * From KitKat the platform getter is used. Earlier versions scan the fields declared by the
	 * runtime class for one named mFooterDividersEnabled and read it; the method returns false
	 * when no field matches or the read fails.
	 */
	public boolean isFooterDividersEnabled() {
		boolean enabled = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			enabled = areFooterDividersEnabled();
		} else {
			try {
				Field[] fields = getClass()
						.getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					if ("mFooterDividersEnabled".equals(field.getName())) {
						return field.getBoolean(RefreshAndLoadMoreListView.this);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return enabled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
		// Example: first visible 8 with 5 visible gives 13, which matches a count of 13 that
		// includes the two headers and a footer.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		if (otherScrollListener != null) {
			otherScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling comes to rest with the last row visible, more data
		// remains and no pull has just happened.
		if (!noMore && !ignoreScrollEnd
				&& getAdapter() != null
				&& lastVisibleItem == getAdapter().getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadMore();
		}

		// Consumes the pull guard at the first idle state after the check above, so only the one
		// settle that follows a pull is skipped.
		if (ignoreScrollEnd
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			ignoreScrollEnd = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every gesture resets touchStartY and the travel totals here, before the list decides
		// whether to intercept.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = (int) ev.getY();
		}

		int action = ev.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				totalDeltaY = 0;
				totalDeltaX = 0;
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();

				// Sums absolute step sizes rather than net displacement. Example: steps of (5,2)
				// then (4,3) give 9 horizontal against 5 vertical, so the list stops intercepting.
				totalDeltaX += Math.abs(x - lastTouchX);
				totalDeltaY += Math.abs(y - lastTouchY);
				lastTouchX = x;
				lastTouchY = y;

				// 横向滑动为主时不拦截
				if (totalDeltaX > totalDeltaY) {
					return false;
				}
				break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Header tracking only; every event still reaches ListView's own handling below, so normal
		// scrolling continues.
		if (hasRefreshListener) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int[] downHeadLocation = new int[2];
					firstHeadView.getLocationOnScreen(downHeadLocation);
					// Starts pull tracking only at the top of the list. downHeadLocation[1] is the
					// first header's y on screen, which goes below zero once it scrolls away.
					if (firstVisibleItem == 0 && downHeadLocation[1] >= 0 && !touchDown) {
						touchDown = true;
						touchStartY = (int) ev.getY();
						Log.v(TAG, "在down时候记录当前位置‘");
					}
					break;
				case MotionEvent.ACTION_UP:
					// On release, a short pull springs back and calls onPullCancel. A pull past
					// the threshold enters the refreshing state, and the header stays fully shown
					// until onRefreshComplete.
					if (state != STATE_REFRESHING && state != STATE_DONE_UP) {
						if (state == STATE_PULL_TO_REFRESH) {
							state = STATE_DONE_DOWN;
							refreshHeaderState();
							onPullCancel();
							Log.v(TAG, "由下拉刷新状态，到done状态");
						}

						if (state == STATE_RELEASE_TO_REFRESH) {
							state = STATE_REFRESHING;
							refreshHeaderState();
							// With noRefreshFlag the header only shows TOP, so completion runs at
							// once and no listener is called.
							if (!noRefreshFlag) {
								startRefresh();
							} else {
								onRefreshComplete();
							}
							Log.v(TAG, "由释放刷新状态，到done状态");
						}
					}
					// The next gesture must capture a new origin.
					touchDown = false;
					pendingRelease = false;

					break;

				case MotionEvent.ACTION_MOVE:
					int tempY = (int) ev.getY();
					int[] moveHeadLocation = new int[2];
					firstHeadView.getLocationOnScreen(moveHeadLocation);

					// Covers drags that began mid-list: the origin is taken the first time the
					// list reaches its top during the move.
					if (!touchDown && moveHeadLocation[1] >= 0 && firstVisibleItem == 0) {
						Log.v(TAG, "在move时候记录下位置");
						touchDown = true;
						touchStartY = tempY;
					}

					// Pull distance is (tempY - touchStartY) / 3 in integer pixels. Example with
					// headHeight 60: 150 px of travel gives 50, the pull state and padding -10.
					// 180 px gives 60, the release state and padding 0. 240 px gives padding 20.
					if (state != STATE_REFRESHING && touchDown && state != STATE_DONE_UP) {
						// These blocks run in order, so one move can take several steps, such as
						// done to pull followed by the pull padding update.
						if (state == STATE_RELEASE_TO_REFRESH) {
							// Keeps the list pinned at its first row while the header stretches.
							setSelection(0);
							// Dropping below the threshold returns to pull; moving back to or
							// above the origin hides the header.
							if (((tempY - touchStartY) / 3 < headHeight)
									&& (tempY - touchStartY > 0)) {
								state = STATE_PULL_TO_REFRESH;
								refreshHeaderState();
								Log.v(TAG, "由释放刷新状态转变到下拉刷新状态");
							} else if (tempY - touchStartY <= 0) {
								state = STATE_DONE_DOWN;
								refreshHeaderState();
								Log.v(TAG, "由释放刷新状态转变到done状态");
							}
						}

						if (state == STATE_PULL_TO_REFRESH) {
							setSelection(0);

							// Reaching the threshold arms release and sets pendingRelease, so a
							// later drop plays the reverse flip.
							if ((tempY - touchStartY) / 3 >= headHeight) {
								state = STATE_RELEASE_TO_REFRESH;
								pendingRelease = true;
								refreshHeaderState();
								Log.v(TAG, "由done或者下拉刷新状态转变到释放刷新");
							} else if (tempY - touchStartY <= 0) {
								state = STATE_DONE_DOWN;
								refreshHeaderState();
								onPullCancel();
								Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
							}
						}

						if (state == STATE_DONE_DOWN) {
							// With scroll offset tracking on, a pull starts only when
							// getScrollOffset finds no content scrolled past, not merely when the
							// first row is visible.
							if (tempY - touchStartY > 0 && (!scrollOffsetEnabled || getScrollOffset() <= 0)) {
								state = STATE_PULL_TO_REFRESH;
								refreshHeaderState();
								onPullStart();
							}
						}

						// Header top padding grows from -headHeight by a third of the travel, so
						// the header slides in at a third of the finger's speed.
						if (state == STATE_PULL_TO_REFRESH) {
							headView.setPadding(0, -1 * headHeight + (tempY - touchStartY)
									/ 3, 0, 0);
						}

						// Same formula past the threshold: the padding turns positive and leaves a
						// gap above the header.
						if (state == STATE_RELEASE_TO_REFRESH) {
							headView.setPadding(0, (tempY - touchStartY) / 3 - headHeight,
									0, 0);
						}

					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void onPullStart() {

	}

	public void onPullCancel() {

	}

	/**
	 * Redraws the arrow, spinner and tip for the current state. refreshFlag swaps the tips for the
	 * past-orders wording, and noRefreshFlag replaces all of them with TOP. This method sets
	 * header padding only for the refreshing and done states; onTouchEvent sets it for pull and
	 * release.
	 */
	private void refreshHeaderState() {
		switch (state) {
			case STATE_RELEASE_TO_REFRESH:
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				lastUpdatedText.setVisibility(View.VISIBLE);

				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipAnimation);

				if (noRefreshFlag) {
					tipsText.setText("————·TOP·————");
				} else {
					if (refreshFlag) {
						tipsText.setText("释放加载过往的订单");
					} else {
						tipsText.setText("释放刷新");
					}
				}

				Log.v(TAG, "当前状态，释放刷新");
				break;
			case STATE_PULL_TO_REFRESH:
				// Entering pull sets the guard that stops onScrollStateChanged from loading more
				// when the gesture settles.
				ignoreScrollEnd = true;
				progressBar.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				lastUpdatedText.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.VISIBLE);
				// Coming back from release, the arrow turns back once. pendingRelease is cleared
				// so later redraws in this state do not replay the animation.
				if (pendingRelease) {
					pendingRelease = false;
					arrowImage.clearAnimation();
					arrowImage.startAnimation(reverseFlipAnimation);
					if (noRefreshFlag) {
						tipsText.setText("————·TOP·————");
					} else {
						if (refreshFlag) {
							tipsText.setText("下拉加载过往的订单");
						} else {
							tipsText.setText("下拉刷新");
						}
					}
				} else {
					if (noRefreshFlag) {
						tipsText.setText("————·TOP·————");
					} else {
						if (refreshFlag) {
							tipsText.setText("下拉加载过往的订单");
						} else {
							tipsText.setText("下拉刷新");
						}
					}
				}
				Log.v(TAG, "当前状态，下拉刷新");
				break;

			case STATE_REFRESHING:
				// Zero padding shows the whole header while the refresh runs.
				headView.setPadding(0, 0, 0, 0);
				if (!noRefreshFlag) {
					progressBar.setVisibility(View.VISIBLE);
				}
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
				if (noRefreshFlag) {
					tipsText.setText("————·TOP·————");
				} else {
					if (refreshFlag) {
						tipsText.setText("正在加载过往的订单...");
					} else {
						tipsText.setText("正在刷新...");
					}
				}
				lastUpdatedText.setVisibility(View.VISIBLE);
				Log.v(TAG, "当前状态,正在刷新...");
				break;

			case STATE_DONE_DOWN:
				// Hides the header again above the first row.
				headView.setPadding(0, -1 * headHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowImage.clearAnimation();
				if (noRefreshFlag) {
					tipsText.setText("————·TOP·————");
				} else {
					if (refreshFlag) {
						tipsText.setText("下拉加载过往的订单");
					} else {
						tipsText.setText("下拉刷新");
					}
				}
				lastUpdatedText.setVisibility(View.VISIBLE);
				Log.v(TAG, "当前状态，done");
				break;
		}
	}

	/**
	 * Hides the header without redrawing its views or calling any listener.
	 */
	public void resetHeader() {
		state = STATE_DONE_DOWN;
		headView.setPadding(0, -1 * headHeight, 0, 0);
	}

	/**
	 * A null listener turns off pull tracking in onTouchEvent.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		hasRefreshListener = this.refreshListener != null;
	}

	/**
	 * Ends a refresh. It returns the header to rest, stamps the last-update text in month-day
	 * hour:minute form and shows the footer that startRefresh hid. It also clears initialLoading,
	 * so the next overlay shows the empty or error layout instead of the loading one.
	 */
	public void onRefreshComplete() {
		initialLoading = false;
		state = STATE_DONE_DOWN;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		String lastUpdateTime = dateFormat.format(new Date());
		lastUpdatedText.setText("最近更新: " + lastUpdateTime);
		refreshHeaderState();
		if (loadMoreFootView != null) {
			loadMoreFootView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Runs a refresh from scratch: clears noMore, hides the overlay (creating it on first use) and
	 * the footer, then calls the listener. The caller ends it with onRefreshComplete or an error
	 * method.
	 */
	public void startRefresh() {
		setNoMore(false);
		updateEmptyView(false);
		if (loadMoreFootView != null) {
			loadMoreFootView.setVisibility(View.GONE);
		}
		if (refreshListener != null) {

			refreshListener.onRefresh();
		}
	}

	/**
	 * Reload action of the error layout. It does nothing while a page load is in progress.
	 * Otherwise it runs a full refresh through the refresh listener, not the load-more one, and
	 * shows the loading overlay if nothing has loaded yet.
	 */
	public void retryLoadMore() {
		if (!loadingMore) {
			setNoMore(false);
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
			if (initialLoading) {
				updateEmptyView(true);
			} else {
				updateEmptyView(false);
			}
			if (loadMoreFootView != null) {
				loadMoreFootView.setVisibility(View.GONE);
			}
		}
	}

	// 为 true 时提示文字改为加载过往的订单
	public void setRefreshflag(boolean refreshflag) {
		this.refreshFlag = refreshflag;
	}

	// 为 true 时下拉只显示 TOP，不触发刷新
	public void setNoRefreshFlag(boolean flag) {
		noRefreshFlag = flag;
	}

	/**
	 * Overloads rather than overrides ListView.setAdapter, so it runs only when the argument's
	 * static type is BaseAdapter. It stamps the last-update text before handing over.
	 */
	public void setAdapter(BaseAdapter adapter) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		String lastUpdateTime = dateFormat.format(new Date());
		lastUpdatedText.setText("最近更新: " + lastUpdateTime);
		super.setAdapter(adapter);
	}

	public boolean isNoMore() {
		return noMore;
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	public interface OnRefreshListener {

		public void onRefresh();

	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Inflated once and reused. A tap loads the next page unless noMore is set, and loadMore
	 * itself ignores taps while a load is running.
	 */
	public View getLoadMoreFootView() {
		if (loadMoreFootView == null) {
			loadMoreFootView = inflater.inflate(
					R.layout.list_loadmore_foot, null);

			loadMoreFootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isNoMore()) {
						loadMore();
					}
				}
			});
		}
		return loadMoreFootView;
	}

	public void setLoadMore(boolean enable) {
		if (enable) {
			// Adds the footer only when the list has no footer at all, so repeated calls do not
			// add it twice. The footer is shown only when the adapter has data.
			if (getFooterViewsCount() == 0) {
				addFooterView(getLoadMoreFootView());
			}
			if (loadMoreFootView != null) {
				if (getAdapter() != null && !getAdapter().isEmpty()) {
					loadMoreFootView.setVisibility(View.VISIBLE);
				} else {
					loadMoreFootView.setVisibility(View.GONE);
				}
			}
		} else {
			if (loadMoreFootView != null) {
				removeFooterView(loadMoreFootView);
			}
		}
	}

	/**
	 * Call after a page arrives. It allows the next loadMore, leaves initial-loading mode and
	 * restores the tap-for-more text with the spinner hidden.
	 */
	public void resetLoadMore() {
		loadingMore = false;
		initialLoading = false;
		if (loadMoreFootView != null) {
			((TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView))
					.setText(R.string.click_to_see_more);
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports a failed load: the header returns to rest and the load flags are cleared. With no
	 * data, the overlay shows the error layout; initialLoading is cleared first so the error
	 * layout wins, then set again so a retry shows the loading layout. With data, the footer shows
	 * the error instead.
	 */
	public void onLoadFailed() {
		onRefreshComplete();
		resetLoadMore();
		initialLoading = false;
		loadingMore = false;
		if (getAdapter() != null && getAdapter().isEmpty()) {
			showEmptyError(R.string.load_error, R.mipmap.ic_launcher);
			initialLoading = true;
		} else if (loadMoreFootView != null) {
			((TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView))
					.setText(R.string.load_error);
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as onLoadFailed, with a message and icon chosen by the caller.
	 */
	public void showLoadError(int resId, int drawableResId) {
		onRefreshComplete();
		resetLoadMore();
		initialLoading = false;
		loadingMore = false;
		if (getAdapter() != null && getAdapter().isEmpty()) {
			showEmptyError(resId, drawableResId);
			initialLoading = true;
		} else if (loadMoreFootView != null) {
			((TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView))
					.setText(resId);
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	public void showLoadError(String text, int drawableResId) {
		onRefreshComplete();
		resetLoadMore();
		initialLoading = false;
		loadingMore = false;
		if (getAdapter() != null && getAdapter().isEmpty()) {
			showEmptyError(text, drawableResId);
			initialLoading = true;
		} else if (loadMoreFootView != null) {
			((TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView))
					.setText(text);
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * The colour set on the footer text remains after later text changes until another colour is
	 * set, for example the grey set by setNoMoreMessage.
	 */
	public void showLoadErrorWithColor(String text, int drawableResId, int colorId) {
		onRefreshComplete();
		resetLoadMore();
		initialLoading = false;
		loadingMore = false;
		if (getAdapter() != null && getAdapter().isEmpty()) {
			showEmptyError(text, drawableResId);
			initialLoading = true;
		} else if (loadMoreFootView != null) {
			TextView textView = (TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView);
			textView.setText(text);
			textView.setTextColor(getResources().getColor(colorId));
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the footer tip and hides its spinner; the load flags are untouched.
	 */
	public void setFootTips(String text) {
		if (loadMoreFootView != null) {
			((TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView))
					.setText(text);
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends a page load and records whether more pages exist. With noMore set, scrolling and taps
	 * stop calling loadMore, and the footer shows the no-more text between its side lines. The end
	 * line appears when footer dividers are enabled.
	 */
	public void setNoMoreState(boolean isNoMore) {
		loadingMore = false;
		noMore = isNoMore;
		if (loadMoreFootView != null) {
			if (isFooterDividersEnabled()) {
				loadMoreFootView.findViewById(R.id.end_line).setVisibility(
						View.VISIBLE);
			}
			TextView textView = (TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView);
			if (isNoMore) {
				textView.setText(R.string.no_more);
				loadMoreFootView.findViewById(R.id.line_left).setVisibility(
						View.VISIBLE);
				loadMoreFootView.findViewById(R.id.line_right).setVisibility(
						View.VISIBLE);
			} else {
				textView.setText(R.string.click_to_see_more);
				loadMoreFootView.findViewById(R.id.line_left).setVisibility(
						View.GONE);
				loadMoreFootView.findViewById(R.id.line_right).setVisibility(
						View.GONE);
			}
			loadMoreFootView
					.findViewById(R.id.foot_progressBar)
					.setVisibility(View.GONE);

		}
	}

	public void setNoMoreMessage(boolean isNoMore, int stringResid) {
		setNoMoreMessage(isNoMore, getResources().getString(stringResid));
	}

	/**
	 * Applies setNoMoreState, then, only when there is no more data and a message is given,
	 * replaces the text with the message in grey and hides the side lines.
	 */
	public void setNoMoreMessage(boolean isNoMore, String message) {
		setNoMoreState(isNoMore);
		if (loadMoreFootView != null) {

			TextView textView = (TextView) loadMoreFootView
					.findViewById(R.id.foot_tipsTextView);
			if (isNoMore && message != null) {
				textView.setTextColor(0xFFC9C9C9);
				textView.setText(message);
				loadMoreFootView.findViewById(R.id.line_left).setVisibility(
						View.GONE);
				loadMoreFootView.findViewById(R.id.line_right).setVisibility(
						View.GONE);
			}
		}
	}

	private boolean loadingMore = false;

	/**
	 * Starts one page load. loadingMore blocks further calls until resetLoadMore, setNoMoreState,
	 * an error method or setLoadingMore(false) clears it. The listener is called whichever display
	 * path is taken.
	 */
	public void loadMore() {
		if (!loadingMore) {
			loadingMore = true;
			// Before the first data arrives, the loading overlay stands in for the footer.
			if (initialLoading) {

				updateEmptyView(true);
			} else if (!ignoreScrollEnd) {
				// The footer spinner appears only when the call did not come right after a pull.
				if (loadMoreFootView != null) {
					((TextView) loadMoreFootView
							.findViewById(R.id.foot_tipsTextView))
							.setText("正在加载...");
					loadMoreFootView
							.findViewById(R.id.foot_progressBar)
							.setVisibility(View.VISIBLE);
					loadMoreFootView.findViewById(R.id.line_left)
							.setVisibility(View.GONE);
					loadMoreFootView.findViewById(R.id.line_right)
							.setVisibility(View.GONE);
				}
				updateEmptyView(false);
			}
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	/**
	 * Creates the overlay and inserts it as the first child of the list's parent, filling it, so
	 * the list must already be attached to a ViewGroup parent. updateEmptyView then uses
	 * bringToFront to swap which of the two siblings is on top.
	 */
	private void initEmptyView() {
		emptyView = (RefreshAndLoadMoreEmptyView)View.inflate(getContext(), R.layout.listview_empty_view, null);
		emptyLayout = emptyView.findViewById(R.id.layout_empty_view);
		errorLayout = emptyView.findViewById(R.id.layout_empty_view_for_error);
		initialLoadingLayout = emptyView.findViewById(R.id.layout_empty_view_for_initial_loading);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
		errorText = (TextView) emptyView.findViewById(R.id.tv_loading_error);
		reloadText = (TextView) emptyView.findViewById(R.id.tv_reload);
		// Reload retries through retryLoadMore, while tapping the error text runs startRefresh
		// directly.
		reloadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLoadMore();
			}
		});
		initialLoadingHint = (TextView) emptyView.findViewById(R.id.tv_initial_loading_hint);
		errorText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// Applies padding stored by earlier setEmptyPadding calls.
		setEmptyPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		emptyView.setListView(this);
		((ViewGroup)getParent()).addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * loadError is set before the overlay is shown so the error layout is chosen, unless
	 * initialLoading is on, which takes precedence.
	 */
	public void showEmptyError(String emptyString, int resId) {
		this.loadError = true;
		this.updateEmptyView(true);
		this.errorText.setText(emptyString);
		this.errorText.setCompoundDrawablesWithIntrinsicBounds(
				0, resId, 0, 0);
	}

	public void showEmptyError(int emptyResId, int resId) {
		this.loadError = true;
		this.updateEmptyView(true);
		this.errorText.setText(emptyResId);
		this.errorText.setCompoundDrawablesWithIntrinsicBounds(
				0, resId, 0, 0);
	}

	/**
	 * @param show 强制显示emptyview而隐藏本listview
	 */
	public void updateEmptyView(boolean show) {
		// Creation happens here, so this is the first call that needs the parent.
		if (emptyView == null) {
			initEmptyView();
		}
		if (show) {
			// Raising the overlay here, and the list in the other branch, swaps which sibling
			// draws on top.
			emptyView.bringToFront();
			emptyView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			initialLoadingLayout.setVisibility(View.GONE);
			// Priority is loading, then error, then empty. loadError is one-shot: it is cleared
			// after each show, so the next show falls back to the empty layout.
			if (initialLoading) {
				initialLoadingLayout.setVisibility(View.VISIBLE);
			} else if (loadError) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			if (loadMoreFootView != null) {
				this.loadMoreFootView.setVisibility(View.GONE);
			}
			loadError = false;
		} else {
			bringToFront();
			emptyView.setVisibility(View.GONE);
			// The footer comes back only if the adapter reports rows.
			if (this.getAdapter() != null
					&& this.getAdapter().getCount() > 0
					&& loadMoreFootView != null) {
				loadMoreFootView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows or hides the overlay, and when shown fills the empty layout's text and top icon.
	 * loadError is cleared either way, so a later show picks the empty layout.
	 */
	public void setEmptyText(boolean show, String text, int resId) {
		updateEmptyView(show);
		loadError = false;
		if (show) {
			emptyText.setText(text);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		}
	}

	public void setEmptyText(boolean show, int strid, int drawable) {
		updateEmptyView(show);
		loadError = false;
		if (show) {
			emptyText.setText(strid);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		}
	}

	public void setEmptyText(boolean show, CharSequence text, int drawable) {
		updateEmptyView(show);
		loadError = false;
		if (show) {
			emptyText.setText(text);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		}
	}

	public void setEmptyText(boolean show, String information) {
		updateEmptyView(show);
		loadError = false;
		if (show) {
			emptyText.setText(information);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void setEmptyText(boolean show, int tvResId) {
		updateEmptyView(show);
		if (show) {
			emptyText.setText(tvResId);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * @deprecated use {@link #setEmptyText(boolean, int, int)}
	 */
	@Deprecated
	public void setEmptyText(boolean show, int tvResId, int drawable, boolean isShowIcon) {
		setEmptyText(show, tvResId, drawable);
	}

	/**
	 * @deprecated use {@link #setEmptyText(boolean, String, int)}
	 */
	@Deprecated
	public void setEmptyText(boolean show, String information, int drawable, boolean isShowIcon) {
		setEmptyText(show, information, drawable);
	}

	/**
	 * emptyText exists only after the overlay has been created, so this needs a prior
	 * updateEmptyView call. A null listener also turns off clicking.
	 */
	public void setEmptyClickListener(OnClickListener listener) {
		emptyText.setOnClickListener(listener);
		if (listener == null) {
			emptyText.setClickable(false);
		}
	}

	/**
	 * Sets initialLoading so the next overlay shows this hint. Like the click setter, this needs
	 * the overlay to exist.
	 */
	public void setEmptyLoadingHint(String hint) {
		initialLoading = true;
		initialLoadingHint.setText(hint);
	}

	public void setEmptyLoadingHint(int strid) {
		initialLoading = true;
		initialLoadingHint.setText(strid);
	}

	/**
	 * Stores the padding for later creation. Returns true when it was applied to an existing
	 * overlay, false when it was only stored.
	 */
	public boolean setEmptyPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		if (emptyView != null) {
			emptyLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			errorLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			initialLoadingLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			return true;
		}
		return false;
	}

	public Boolean isLoadingMore() {
		return loadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	private boolean isNeedImgObserver = false;

	public void setNeedImgGetObserver(boolean isNeedImgObserver) {
		this.isNeedImgObserver = isNeedImgObserver;
	}

	public LinearLayout getFirstHeadView() {
		return firstHeadView;
	}

	public LinearLayout getHeadView() {
		return headView;
	}

	/**
	 * Showing or hiding the list does the same to the overlay.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	/**
	 * Measures a view that is not laid out yet. Width is unspecified, and height is exact only for
	 * a positive fixed height, otherwise unspecified, so the view reports its natural size.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private boolean scrollOffsetEnabled = false;

	/**
	 * Height cached per list position by getScrollOffset, filled in as each position becomes the
	 * first visible one.
	 */
	private Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();

	public boolean isScrollOffsetEnabled() {
		return scrollOffsetEnabled;
	}

	public void setScrollOffsetEnabled(boolean scrollOffsetEnabled) {
		this.scrollOffsetEnabled = scrollOffsetEnabled;
	}

	/**
	 * Estimates how far the content has scrolled: the part of the first visible row above the top,
	 * plus cached heights of earlier positions, with unseen positions counting as zero. Example:
	 * first position 2 with top -30 and cached heights 100 and 80 gives 210. Returns 0 when
	 * disabled or when the list has no children.
	 */
	public int getScrollOffset() {
		int top = 0;
		if (scrollOffsetEnabled) {
			View firstChild = this.getChildAt(0);
			if (firstChild != null) {
				top -= firstChild.getTop();
				itemHeights.put(this.getFirstVisiblePosition(), firstChild.getHeight());
				for (int x = 0; x < this.getFirstVisiblePosition(); x++) {
					if (itemHeights.get(x) != null) {
						top += itemHeights.get(x);
					}
				}
			}
		}
		return top;
	}

}
