/*
 * Text overlay contract: content, size, font and background colour, typeface, rotation, alpha,
 * visibility, z-order and user data, placed at a LatLng and drawn onto a Canvas.
 */
package com.amap.api.delegate;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.amap.api.maps2d.model.LatLng;

/**
 * 文字覆盖物。
 * 水平对齐：1 左，2 右，3 居中；垂直对齐：4 上，5 下，6 居中。
 */
public interface TextDelegate {

	void remove();

	void setAlpha(float alpha);

	float getAlpha();

	void setVisible(boolean visible);

	boolean isVisible();

	void draw(Canvas canvas);

	void setText(String text);

	String getText();

	void setTextSize(int size);

	int getTextSize();

	void setFontColor(int color);

	int getFontColor();

	void setPosition(LatLng position);

	LatLng getPosition();

	void setRotateAngle(float rotate);

	float getRotateAngle();

	void setBackgroundColor(int color);

	int getBackgroundColor();

	void setTypeface(Typeface typeface);

	Typeface getTypeface();

	/**
	 * The z-order is an int here, unlike OverlayDelegate's float; TextDelegate does not extend
	 * that interface, and none of its methods declares RemoteException.
	 */
	void setZIndex(int zIndex);

	int getZIndex();

	int getHorizontalAlign();

	int getVerticalAlign();

	void setAlign(int horizontalAlign, int verticalAlign);

	void setUserData(Object userData);

	Object getUserData();
}
