package com.tordatro.calvevan.photselector.util;

import com.tordatro.calvevan.photselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoUtils {

    /**
     * One PhotoModel per path, in the same order; null gives an empty list.
     */
    public static ArrayList<PhotoModel> toPhotoModels(List<String> paths) {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                photos.add(new PhotoModel(path));
            }
        }
        return photos;
    }
}
