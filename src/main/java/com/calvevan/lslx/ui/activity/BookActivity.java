/*
 * Books a spot on an activity in one of two modes picked from the launching intent. Personal mode
 * takes a date plus a contact name and phone; official mode takes a date plus a count for each
 * ticket type. onCreate starts the loading requests, and their callbacks fill enabledDays, the
 * calendar range, skus and, when only one date exists, selectedDate. onDateSelected sets
 * selectedDate only for days in enabledDays, and the ticket rows keep ticketCounts and totalPrice
 * in step. onClick checks this shared state before submitting, and a successful order response
 * opens the next screen and finishes this one.
 */
package com.calvevan.lslx.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.Sku;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.calendarview.AllDaysGreyDecorator;
import com.tordatro.calvevan.calendarview.ListDecorator;
import com.tordatro.calvevan.calendarview.RedSelectedDayDecorator;
import com.tordatro.calvevan.calendarview.SelectedDaysDecorator;
import com.tordatro.calvevan.calendarview.UnselectedDayDecorator;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DateUtils;
import com.tordatro.calvevan.libs.util.StringUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own click and date-selection callbacks; clicks on the pay button and date row reach
 * onClick through the view binding.
 */
public class BookActivity extends BaseActionBarActivity implements View.OnClickListener, OnDateSelectedListener {

  @BindView(R.id.calendar_view)
  MaterialCalendarView mCalendar;

  @BindView(R.id.act_pic)
  ImageView mActPic;

  @BindView(R.id.act_title)
  TextView mActTitle;

  @BindView(R.id.joined_num)
  TextView mJoinNum;

  @BindView(R.id.date)
  TextView mDateText;

  @BindView(R.id.date_icon)
  ImageView mDateIcon;

  @BindView(R.id.tickets)
  LinearLayout mTicketContainer;

  @BindView(R.id.user_info)
  LinearLayout mUserInfo;

  @BindView(R.id.ticket_view)
  LinearLayout mTicketView;

  @BindView(R.id.edit_name)
  EditText mEditName;

  @BindView(R.id.edit_phone)
  EditText mEditPhone;

  @BindView(R.id.date_container)
  RelativeLayout mDateContainer;

  @BindView(R.id.btn_pay)
  TextView mBtnPay;

  @BindView(R.id.price)
  TextView mPrice;

  /**
   * Created in onCreate; the submit path in onClick calls setMessage and show on it without a null
   * check, so onCreate must have run.
   */
  private ProgressDialog progressDialog;

  /**
   * Appended in response order from the ticket request's skus array; index i matches
   * ticketCounts[i] and the i-th row in mTicketContainer.
   */
  private List<Sku> skus = new ArrayList<>();

  /**
   * Future days from the loaded dateList, replaced by a new list on each load response;
   * onDateSelected accepts a tap only if the day equals one of these.
   */
  private ArrayList<CalendarDay> enabledDays = new ArrayList<>();

  /**
   * Empty until renderTickets sizes it to skus, so in personal mode or before tickets load the
   * official check in onClick finds no nonzero entry.
   */
  private int[] ticketCounts = new int[0];

  String activityId;

  private String activityType;

  /**
   * Holds a millisecond timestamp as a string and is sent as the order's date; it is set either
   * from a single dateList entry or by onDateSelected.
   */
  String selectedDate;

  /**
   * Running sum of count times price over all ticket rows, shown in mPrice and moved by the plus,
   * minus and typed-count handlers.
   */
  double totalPrice = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_book);
    ButterKnife.bind(this);

    initDefaultActionBar();

    // Shown before any request starts and dismissed when the loading request answers. It is reused
    // later with a different message for order submission.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("加载中……");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();

    // Type "2" selects official mode; any other value, including a missing extra, selects personal
    // mode.
    Intent i = getIntent();
    if (i != null) {
      activityId = i.getStringExtra("extra_act_id");
      String type = i.getStringExtra("type");
      if ("2".equals(type)) {
        activityType = "official";
      } else {
        activityType = "person";
      }
    }

    // Official mode makes two separate requests, one for the header and one for tickets and dates,
    // and only the ticket request dismisses the dialog; personal mode gets everything from one
    // request.
    if ("official".equals(activityType)) {
      loadActivityInfo();
      loadOfficialTickets();
    } else {
      loadPersonalActivity();
    }

    mCalendar.setOnDateChangedListener(this);
  }

  /**
   * Switches the layout to the name and phone form, then loads the header and dates in one GET. It
   * either fixes the date when dateList has a single entry or limits the calendar to the listed
   * future days.
   */
  private void loadPersonalActivity() {
    mUserInfo.setVisibility(View.VISIBLE);
    mTicketView.setVisibility(View.GONE);

    // Makes the pay button fill its RelativeLayout parent in personal mode, and the next line
    // relabels it as sign-up.
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    mBtnPay.setLayoutParams(params);

    mBtnPay.setText("报名");

    ApiRequest request = new ApiRequest(String.format("/orders/personal/activity/base/info/by/%s", activityId));
    HttpClient.get().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie)
        .build().execute(new ResponseCallback() {
      @Override
      public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Toast.makeText(BookActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onResponse(ApiResponse response, int id) {
        String activityTitle = response.data.optString("activityTitle");
        String activityImageUrl = response.data.optString("activityImageUrl");
        int joinNum = response.data.optInt("numOfJoin");

        enabledDays = new ArrayList<>();
        JSONArray array = response.data.optJSONArray("dateList");

        List<String> times = new ArrayList<>();
        // Keeps only entries that DateUtils reports as future; the single-date test below counts
        // the unfiltered array, so one past date is still fixed as selectedDate.
        for (int i = 0; i < array.length(); i++) {
          if (DateUtils.isFutureTimestamp(Long.valueOf(array.optString(i)))) {
            times.add(array.optString(i));
          }
        }

        // 只可选择当天
        if (array.length() == 1) {
          // With exactly one date the choice is fixed: the date is shown as text, the calendar and
          // its icon are hidden, the row is disabled, and selectedDate is set without a tap.
          mDateText.setText(DateUtils.formatDateOnly(Long.valueOf(array.optString(0))));
          mCalendar.setVisibility(View.GONE);
          mDateIcon.setVisibility(View.GONE);
          mDateContainer.setEnabled(false);
          selectedDate = array.optString(0);
        } else {
          // 可选择多天
          if (!times.isEmpty()) {
            // The range starts on the 1st of the current month and ends on the last day of the
            // month holding the last future date, in dateList order; a last date on the 10th of a
            // 30-day month ends the range on the 30th.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, 1);

            Calendar end = Calendar.getInstance();
            end.setTime(new Date(Long.valueOf(times.get(times.size() - 1)) * 1));
            end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));

            mCalendar.state().edit().setMinimumDate(calendar.getTime()).setMaximumDate(end.getTime()).commit();

            // Each timestamp becomes a CalendarDay so that equals can match it against the tapped
            // day in onDateSelected.
            Date day;
            for (int i = 0; i < times.size(); i++) {
              Calendar dayCalendar = Calendar.getInstance();
              day = new Date(Long.valueOf(times.get(i)));
              dayCalendar.setTime(day);
              CalendarDay calendarDay = CalendarDay.from(dayCalendar.getTime());
              enabledDays.add(calendarDay);

              mCalendar.addDecorator(new AllDaysGreyDecorator());
            }
          }
          // In this branch the ListDecorator is added even when times is empty, in which case it
          // gets an empty list.
          mCalendar.addDecorator(new ListDecorator(enabledDays));
        }

        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        // The header fields come from the same response as the dates.
        showActivityInfo(activityImageUrl, activityTitle, joinNum);
      }
    });
  }

  /**
   * Fetches only the header (image, title, join count) for official mode. It is skipped when
   * activityId is empty, and closing the progress dialog is left to the ticket request.
   */
  private void loadActivityInfo() {
    if (!TextUtils.isEmpty(activityId)) {
      ApiRequest request = new ApiRequest(String.format("%s/activities/%s/for/apply", activityType, activityId));
      HttpClient.get().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie)
          .build().execute(new ResponseCallback() {
        @Override
        public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
        }

        @Override
        public void onResponse(ApiResponse response, int id) {
          // The image is nested under "avaterImage"; a missing object gives an empty URL rather
          // than a lookup on null.
          JSONObject avatarImage = response.data.optJSONObject("avaterImage");
          String actImage = avatarImage != null ? avatarImage.optString("imageUrl") : "";
          String actName = response.data.optString("activityTitle");
          int joinNum = response.data.optInt("joinCount");
          showActivityInfo(actImage, actName, joinNum);
        }
      });
    }
  }

  /**
   * Shows the ticket section, then loads the dates and sku list in one GET. Date handling matches
   * loadPersonalActivity, except that the ListDecorator is added only when future dates exist.
   */
  private void loadOfficialTickets() {
    mTicketView.setVisibility(View.VISIBLE);
    mUserInfo.setVisibility(View.GONE);

    ApiRequest request = new ApiRequest(String.format("%s/activities/%s/ticket", activityType, activityId));
    HttpClient.get().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie)
        .params(request.getParams())
        .build().execute(new ResponseCallback() {
      @Override
      public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Toast.makeText(BookActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onResponse(ApiResponse response, int id) {
        enabledDays = new ArrayList<>();
        JSONArray array = response.data.optJSONArray("dateList");

        List<String> times = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          if (DateUtils.isFutureTimestamp(Long.valueOf(array.optString(i)))) {
            times.add(array.optString(i));
          }
        }

        // 只可选择当天
        if (array.length() == 1) {
          mDateText.setText(DateUtils.formatDateOnly(Long.valueOf(array.optString(0))));
          mCalendar.setVisibility(View.GONE);
          mDateIcon.setVisibility(View.GONE);
          mDateContainer.setEnabled(false);
          selectedDate = array.optString(0);
        } else {
          // 可选择多天
          if (!times.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, 1);

            Calendar end = Calendar.getInstance();
            end.setTime(new Date(Long.valueOf(times.get(times.size() - 1)) * 1));
            end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));

            mCalendar.state().edit().setMinimumDate(calendar.getTime()).setMaximumDate(end.getTime()).commit();

            Date day;
            for (int i = 0; i < times.size(); i++) {
              Calendar dayCalendar = Calendar.getInstance();
              day = new Date(Long.valueOf(times.get(i)));
              dayCalendar.setTime(day);
              CalendarDay calendarDay = CalendarDay.from(dayCalendar.getTime());
              enabledDays.add(calendarDay);

              mCalendar.addDecorator(new AllDaysGreyDecorator());
            }

            mCalendar.addDecorator(new ListDecorator(enabledDays));
          }
        }

        // Sku objects are appended in array order, which fixes each row's index in renderTickets
        // and ticketCounts.
        JSONArray skuArray = response.data.optJSONArray("skus");
        if (skuArray != null) {
          for (int i = 0; i < skuArray.length(); i++) {
            Sku s = new Sku(skuArray.optJSONObject(i));
            skus.add(s);
          }
        }

        // Rebuilds the rows and resets every entry of ticketCounts to zero before the dialog
        // closes.
        renderTickets();

        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }
    });
  }

  /**
   * Loads the image with Glide, caching the resulting bitmap on disk, and formats the join count
   * into the caption; a count of 12 gives 已有12人参加.
   */
  private void showActivityInfo(String urlAvatar, String title, int joinNum) {
    GlideHelper.getRequestManager(this).load(urlAvatar).asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(mActPic);
    mActTitle.setText(title);
    mJoinNum.setText(String.format("已有%s人参加", String.valueOf(joinNum)));
  }

  /**
   * Inflates one row per sku with a count field and plus and minus buttons. Each row's listeners
   * capture its index, so they read and write ticketCounts[index] and adjust the shared
   * totalPrice.
   */
  private void renderTickets() {
    mTicketContainer.removeAllViews();

    // A fresh zeroed array for each render; totalPrice is not reset here.
    ticketCounts = new int[skus.size()];

    for (int i = 0; i < skus.size(); i++) {
      final Sku sku = skus.get(i);

      View ticketRow = LayoutInflater.from(this).inflate(R.layout.item_ticket, mTicketContainer, false);

      TextView ticket = (TextView) ticketRow.findViewById(R.id.ticket_name);
      ImageView minus = (ImageView) ticketRow.findViewById(R.id.btn_count_minus);
      ImageView plus = (ImageView) ticketRow.findViewById(R.id.btn_count_plus);
      final EditText count = (EditText) ticketRow.findViewById(R.id.ticket_count);
      // The label is the price followed by the name, so price "50" and name "成人票" give "¥50 成人票".
      ticket.setText(String.format("¥%s %s", sku.getSkuPrice(), sku.getSkuName()));

      final int index = i;
      // Setting "0" fires no watcher because this row's TextWatcher is added further down in the
      // loop.
      count.setText("0");
      ticketCounts[i] = 0;

      // Does nothing at zero, so this button never takes a count below zero. Otherwise it
      // subtracts one price and lowers the count before setText, so the watcher sees the typed
      // value equal to the stored one and adds nothing more.
      minus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ticketCounts[index] != 0) {
          if (ticketCounts[index] != 0) {
            totalPrice -= Double.parseDouble(sku.getSkuPrice());
          }

          mPrice.setText("¥" + totalPrice);

          ticketCounts[index] = ticketCounts[index] - 1;
          count.setText("" + ticketCounts[index]);
          }
        }
      });

      // Raises the count before setText so the watcher finds no difference; with price 30 and
      // count 1, the count becomes 2 and totalPrice rises by 30 once.
      plus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ticketCounts[index] = ticketCounts[index] + 1;
          count.setText("" + ticketCounts[index]);

          totalPrice += Double.parseDouble(sku.getSkuPrice());
          mPrice.setText("¥" + totalPrice);
        }
      });

      count.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Typed text overwrites the count that will be submitted and moves totalPrice by the
          // difference. setText from the plus and minus buttons also lands here with the value
          // already counted, so it changes nothing.
          if (!TextUtils.isEmpty(s)) {
            // With price 20, a stored count of 1 and a typed 3, totalPrice rises by (3 - 1) × 20 =
            // 40; clearing the field leaves both the count and the total unchanged.
            int typed = Integer.valueOf(s.toString());
            totalPrice += (typed - ticketCounts[index]) * Double.parseDouble(sku.getSkuPrice());
            ticketCounts[index] = typed;
            mPrice.setText("¥" + totalPrice);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      });

      mTicketContainer.addView(ticketRow);
    }
  }

  /**
   * Accepts a tap only on a day in enabledDays: it stores that day's millisecond timestamp, shows
   * the formatted date, hides the calendar, and decorates the enabled days and the chosen one. Any
   * other day gets UnselectedDayDecorator, and selectedDate keeps its earlier value.
   */
  @Override
  public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
    for (int i = 0; i < enabledDays.size(); i++) {
      if (date.equals(enabledDays.get(i))) {
        Date d = date.getDate();
        selectedDate = String.valueOf(d.getTime());
        mDateText.setText(DateUtils.formatDate(d));
        mDateIcon.setVisibility(View.GONE);
        mCalendar.setVisibility(View.GONE);
        mCalendar.addDecorators(new SelectedDaysDecorator(this, enabledDays), new RedSelectedDayDecorator(this, date));
        return;
      }
    }
    mCalendar.addDecorator(new UnselectedDayDecorator(this, date));
  }

  /**
   * Handles both bound clicks: the date row reopens the calendar, and the pay button checks the
   * input for the current mode and then submits.
   */
  @OnClick({R.id.btn_pay, R.id.date_container})
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.date_container:
        mCalendar.setVisibility(View.VISIBLE);
        break;

      case R.id.btn_pay:
        // Personal checks run in order: date picked, name present, phone present, phone format.
        if ("person".equals(activityType)) {
          if (TextUtils.isEmpty(selectedDate)) {
            Toast.makeText(this, "请先选择日期", Toast.LENGTH_SHORT).show();
            break;
          }
          if (TextUtils.isEmpty(mEditName.getText().toString())) {
            Toast.makeText(this, "请先填写姓名", Toast.LENGTH_SHORT).show();
            break;
          }
          if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            Toast.makeText(this, "请先填写手机号", Toast.LENGTH_SHORT).show();
            break;
          }

          if (!StringUtil.isPhoneNumber(mEditPhone.getText().toString())) {
            Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
            break;
          }

          // The dialog shown here is dismissed by either callback of the submit request.
          progressDialog.setMessage("正在提交……");
          progressDialog.show();
          submitPersonalOrder(mEditName.getText().toString(), mEditPhone.getText().toString());
        } else {
          // Official checks: at least one row must have a nonzero count and a date must be chosen;
          // when both are missing, only the date message appears.
          boolean hasBook = false;
          for (int i : ticketCounts) {
            if (i != 0) {
              hasBook = true;
            }
          }
          if (TextUtils.isEmpty(selectedDate)) {
            Toast.makeText(this, "请先选择日期", Toast.LENGTH_SHORT).show();
            break;
          }
          if (!hasBook) {
            Toast.makeText(this, "请先选择票种", Toast.LENGTH_SHORT).show();
            break;
          }

          progressDialog.setMessage("正在提交……");
          progressDialog.show();
          submitOfficialOrder();
        }
        break;
    }
  }

  /**
   * Posts activityId, date and one {skuId, number} entry for each row with a positive count;
   * counts [2, 0, 1] give two entries, for the first and third sku. On success it opens
   * ConfirmOrderActivity with the returned orderNum and finishes.
   */
  private void submitOfficialOrder() {
    ApiRequest request = new ApiRequest("/orders/add/for/official/activity");
    JSONObject jsonObject = new JSONObject();
    JSONArray array = new JSONArray();
    for (int i = 0; i < ticketCounts.length; i++) {
      if (ticketCounts[i] > 0) {
        JSONObject entity = new JSONObject();
        try {
          entity.put("skuId", skus.get(i).getSkuId());
          entity.put("number", ticketCounts[i]);
          array.put(entity);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    // A JSONException here is only printed, and the request is still sent with whatever fields
    // were put.
    try {
      jsonObject.put("activityId", activityId);
      jsonObject.put("date", selectedDate);
      jsonObject.put("orderSkuReqEntityList", array);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpClient.postString().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie)
        .content(jsonObject.toString()).mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
        .build().execute(new ResponseCallback() {
      @Override
      public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Toast.makeText(BookActivity.this, "提交失败，"+errorMessage, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onResponse(ApiResponse response, int id) {
        // Disabled on success so a later tap on this instance cannot submit a second order.
        mBtnPay.setEnabled(false);

        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        String orderNum = response.data.optString("orderNum");
        Intent intent = new Intent(BookActivity.this, ConfirmOrderActivity.class);
        intent.putExtra("id", orderNum);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Posts activityId, date, contactMobile and contactName as JSON. On success it opens
   * BookSuccessActivity with type "1" and the orderNum, returns RESULT_OK to the caller and
   * finishes.
   */
  private void submitPersonalOrder(String name, String phone) {
    ApiRequest request = new ApiRequest("/orders/add/for/personal/activity");
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("activityId", activityId);
      jsonObject.put("date", selectedDate);
      jsonObject.put("contactMobile", phone);
      jsonObject.put("contactName", name);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpClient.postString().url(request.getUrl()).addHeader("Cookie", Session.getInstance().cookie)
        .content(jsonObject.toString()).mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
        .build().execute(new ResponseCallback() {
      @Override
      public void onError(Call call, Exception e, int id, int errorCode, String errorMessage) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        Toast.makeText(BookActivity.this, "提交失败，"+errorMessage, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onResponse(ApiResponse response, int id) {
        // Disabled on success so a later tap on this instance cannot submit a second order.
        mBtnPay.setEnabled(false);

        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        String orderNum = response.data.optString("orderNum");
        Intent intent = new Intent(BookActivity.this, BookSuccessActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("id", orderNum);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
