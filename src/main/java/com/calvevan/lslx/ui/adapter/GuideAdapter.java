/*
 * Circular pager adapter that inflates the guide page layout for each requested position, while
 * getRealCount reports zero pages.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.CircularPagerAdapter;

public class GuideAdapter extends CircularPagerAdapter{

    Context context;
    public GuideAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getRealCount() {
        return 0;
    }

    @Override
    public Object instantiateRealItem(ViewGroup container, int position) {
        return LayoutInflater.from(context).inflate(R.layout.item_guide, container, false);
    }
}
