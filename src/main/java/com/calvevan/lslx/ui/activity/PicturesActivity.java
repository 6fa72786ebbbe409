/*
 * A full-screen pager over the image paths passed in the intent, with a page counter in a custom
 * overlay action bar. onCreate reads the extras and finishes at once when no images were given.
 * Otherwise it sets up the action bar, the counter and the delete control, then attaches
 * ImagePageAdapter and moves to the requested start index. onPageSelected keeps the counter in
 * step with swipes. deletePicture removes a page only if its index is at or past lockedCount.
 * onClick, handed to the adapter as a listener, toggles the action bar in editable mode and closes
 * the viewer otherwise.
 */
package com.calvevan.lslx.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.ImagePageAdapter;

import java.util.ArrayList;

public class PicturesActivity extends BaseActionBarActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {
  public static final String EXTRA_PICS = "extra_pics";
  public static final String EXTRA_PIC_INDEX = "pic_index";
  public static final String EXTRA_POI_ID = "poi_id";

  @BindView(R.id.img_pager) ViewPager viewPager;

  public static final String EXTRA_EDITABLE = "editable";
  public static final String EXTRA_LOCK = "lock";
  public static final String EXTRA_FORM_CERTIFICATION = "form_certification";
  public static final String EXTRA_POSITION = "position";

  ImagePageAdapter adapter;
  TextView pageNumberView;
  int initialIndex;
  ArrayList<String> pictures;
  boolean editable;
  /**
   * The number of leading pictures that cannot be deleted. Index i is locked while i <
   * lockedCount.
   */
  int lockedCount;
  int position = 0;
  View actionBarView;
  boolean formCertification;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before super.onCreate and setContentView, or Android
    // throws.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
    pictures = getIntent().getStringArrayListExtra(EXTRA_PICS);
    initialIndex = getIntent().getIntExtra(EXTRA_PIC_INDEX, 0);
    lockedCount = getIntent().getIntExtra(EXTRA_LOCK, 0);
    formCertification = getIntent().getBooleanExtra(EXTRA_FORM_CERTIFICATION, false);
    position = getIntent().getIntExtra(EXTRA_POSITION, 0);

    // finish does not end onCreate, so the return is what keeps the setup below from running with
    // no pictures.
    if (pictures == null || pictures.isEmpty()) {
      Toast.makeText(this, "No Images Found!", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    setContentView(R.layout.activity_picture);
    ButterKnife.bind(this);
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setBackgroundDrawable(new ColorDrawable(0xE61E1E1E));
      actionBar.setCustomView(R.layout.actionbar_pictures);
    }

    actionBarView = getSupportActionBar().getCustomView();
    pageNumberView = (TextView) actionBarView.findViewById(R.id.pic_number);
    if (pageNumberView != null) {
      pageNumberView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onBackPressed();
        }
      });
      // In certification mode the counter is blank. Otherwise it shows, for example, 1/3 for
      // initialIndex 0 of 3 pictures.
      if (!formCertification) {
        pageNumberView.setText((initialIndex + 1) + "/" + pictures.size());
      } else {
        pageNumberView.setText("");
      }
    }
    if (editable) {
      actionBarView.findViewById(R.id.bar_delete).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          AlertDialog.Builder builder = new AlertDialog.Builder(PicturesActivity.this);
          builder.setTitle("确定删除这张图片?");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              // Uses the page that is current when the dialog is confirmed, not when the delete
              // tap happened.
              deletePicture(viewPager.getCurrentItem(), position);
            }
          });
          builder.setNegativeButton("取消", null);
          builder.show();
        }
      });
    } else {
      actionBarView.findViewById(R.id.bar_delete).setVisibility(View.GONE);
    }

    actionBarView.findViewById(R.id.bar_delete).setVisibility(View.GONE);

    adapter = new ImagePageAdapter(pictures, this, this);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);
    viewPager.setCurrentItem(initialIndex);
  }

  private void deletePicture(int index, int position) {
    // With lockedCount 2, indices 0 and 1 only show the toast, and index 2 or higher is removed.
    if (lockedCount > index) {
      Toast.makeText(this, "这张图已经上传了,无法删除哟!~", Toast.LENGTH_SHORT).show();
    } else {
      adapter.removeItem(index);
      // Finishing when no pictures remain avoids leaving an empty pager. In certification mode,
      // any successful deletion closes the viewer.
      if (adapter.getCount() > 0 && !formCertification) {
        pageNumberView.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
      } else {
        finish();
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the menu key so the default key handling never sees it.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onClick(View v) {
    if (editable) {
      if (actionBar.isShowing()) {
        actionBar.hide();
      } else {
        actionBar.show();
      }
    } else {
      finish();
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    if (pageNumberView != null) {
      // Reads the total from the adapter, so the counter stays correct after deletions.
      pageNumberView.setText((position + 1) + "/" + adapter.getCount());
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }
}
