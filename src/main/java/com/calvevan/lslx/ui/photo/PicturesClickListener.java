/*
 * Click listener that opens PicturesActivity on a list of picture paths. It passes the paths, the
 * index to show first, whether editing is allowed and the locked count as intent extras. The
 * constructors only store these values, and a click does nothing when the path list is null or
 * empty.
 */
package com.calvevan.lslx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.calvevan.lslx.ui.activity.PicturesActivity;
import com.tordatro.calvevan.photselector.model.PhotoModel;
import com.tordatro.calvevan.photselector.util.PhotoUtils;

import java.util.ArrayList;

public class PicturesClickListener implements View.OnClickListener {

    private Context context;
    private ArrayList<String> picPaths;
    private ArrayList<PhotoModel> selectedItems;
    /**
     * Sent as EXTRA_LOCK; the four-argument constructor sets it to 0.
     */
    int lockedCount;
    private int picIndex;
    private boolean editable = false;
    private int layoutGravity;

    public PicturesClickListener(Context context, ArrayList<String> picPaths, int picIndex, boolean editable, int lockedCount) {
        this.context = context;
        this.picIndex = picIndex;
        selectedItems = PhotoUtils.toPhotoModels(picPaths);
        // Editable mode uses top, horizontally centred gravity; otherwise the gravity is fully
        // centred.
        this.layoutGravity = editable ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                : Gravity.CENTER;
        this.picPaths = picPaths;
        this.editable = editable;
        this.lockedCount = lockedCount;
    }

    public PicturesClickListener(Context context, ArrayList<String> picPaths, int picIndex, boolean editable) {
        this(context, picPaths, picIndex, editable, 0);
    }

    @Override
    public void onClick(View view) {
        if (picPaths == null || picPaths.isEmpty()) {
            return;
        }
        // The stored list reference is put into the intent, so PicturesActivity gets the paths as
        // they are at click time, including changes made to the list after construction.
        Intent picIntent = new Intent(context, PicturesActivity.class);
        picIntent.putStringArrayListExtra(PicturesActivity.EXTRA_PICS, picPaths);
        picIntent.putExtra(PicturesActivity.EXTRA_EDITABLE, editable);
        picIntent.putExtra(PicturesActivity.EXTRA_PIC_INDEX, picIndex);
        picIntent.putExtra(PicturesActivity.EXTRA_LOCK, lockedCount);
        context.startActivity(picIntent);
    }

}
