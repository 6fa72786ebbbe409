package com.tordatro.calvevan.photselector.model;

import java.io.Serializable;

/**
 * 一张照片：本地文件路径
 */
public class PhotoModel implements Serializable {

    private String path;

    public PhotoModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
