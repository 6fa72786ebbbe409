/*
 * Holds a map text label whose state is copied from TextOptions at construction, and draws it.
 * draw projects the position to a pixel, rotates the canvas around that pixel, places a box by the
 * alignment codes, fills the background and then draws the text. Most setters redraw through
 * mapView.postInvalidate, while setAlpha and remove go through the Invalidator. The MapContext
 * passed in must be a MapViewDelegate, because the constructor casts it.
 */
package com.amap.api.delegate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Text;
import com.amap.api.maps2d.model.TextOptions;

public class TextDelegateImp implements TextDelegate {

	private String text;
	private int textSize;
	private int fontColor;
	private int zIndex;
	private LatLng position;
	private float rotateAngle;
	private int backgroundColor;
	private Typeface typeface;
	private boolean visible;
	private float alpha;
	private int horizontalAlign;
	private int verticalAlign;
	private MapViewDelegate mapView;
	/**
	 * Receives removeText and invalidate calls; remove allows it to be null, but setAlpha calls it
	 * directly.
	 */
	private Invalidator listener;
	private Object userData;

	public TextDelegateImp(MapContext mapContext, TextOptions options,
	        Invalidator listener) {
		this.listener = listener;
		this.text = options.getText();
		this.textSize = options.getFontSize();
		this.fontColor = options.getFontColor();
		this.position = options.getPosition();
		this.rotateAngle = options.getRotate();
		this.backgroundColor = options.getBackgroundColor();
		this.typeface = options.getTypeface();
		this.visible = options.isVisible();
		// TextOptions (map2d 6.0.0) has no alpha: a new text is opaque.
		this.alpha = 1f;
		this.horizontalAlign = options.getAlignX();
		this.verticalAlign = options.getAlignY();
		this.userData = options.getObject();
		// Throws ClassCastException unless the context is a MapViewDelegate.
		this.mapView = (MapViewDelegate) mapContext;

	}

	@Override
	public void remove() {
		if (listener != null) {
			listener.removeText(this);
		}
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		listener.invalidate();

	}

	@Override
	public float getAlpha() {
		return this.alpha;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		mapView.postInvalidate();
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn for null or empty text, or when there is no position.
		if (TextUtils.isEmpty(text) || position == null) {
			return;
		}
		TextPaint paint = new TextPaint();

		if (typeface == null) {
			// The default typeface is stored in the field, so getTypeface returns it after the
			// first draw.
			typeface = Typeface.DEFAULT;
		}
		paint.setTypeface(typeface);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		float widthF = paint.measureText(text);
		// The box height is the font size, not a measured ascent and descent.
		float textHeight = textSize;
		paint.setColor(backgroundColor);

		// Degrees are multiplied by 1e6 and truncated to int; for example, 39.9 becomes 39900000.
		GeoPointE6 geoPoint = new GeoPointE6((int) (position.latitude * 1e6),
		        (int) (position.longitude * 1e6));
		Point p = new Point();
		mapView.getMapProjection().toPixels(geoPoint, p);

		canvas.save();
		float degrees = rotateAngle % 360;
		// Android rotates clockwise for positive degrees, so the angle is negated. % keeps the
		// sign, so −450 becomes −90.
		canvas.rotate(-degrees, p.x, p.y);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// horizontal: 1 left, 2 right, 3 center; vertical: 4 top, 5 bottom, 6 center
		if(horizontalAlign < Text.ALIGN_LEFT || horizontalAlign > Text.ALIGN_CENTER_HORIZONTAL) {
			horizontalAlign = Text.ALIGN_CENTER_HORIZONTAL;
		}
		if(verticalAlign < Text.ALIGN_TOP || verticalAlign > Text.ALIGN_CENTER_VERTICAL) {
			verticalAlign = Text.ALIGN_CENTER_VERTICAL;
		}
		// For a width of 60 at p.x 100: left gives 100, right gives 40, center gives 70.
		int xFrame = 0;
		switch (horizontalAlign) {
		case Text.ALIGN_LEFT:
			xFrame = p.x;
			break;
		case Text.ALIGN_RIGHT:
			xFrame = (int) (p.x - widthF);
			break;
		case Text.ALIGN_CENTER_HORIZONTAL:
			xFrame = (int) (p.x - widthF / 2);
			break;
		}
		// yFrame is the top of the box. For size 20 at p.y 200: top gives 200 (the box hangs below
		// the point), bottom gives 180, center gives 190.
		int yFrame = 0;
		switch (verticalAlign) {
		case Text.ALIGN_TOP:
			yFrame = p.y;
			break;
		case Text.ALIGN_BOTTOM:
			yFrame = (int) (p.y - textHeight);
			break;
		case Text.ALIGN_CENTER_VERTICAL:
			yFrame = (int) (p.y - textHeight / 2);
			break;
		}
		// The background is padded by 1 px on the left and top and by 2 px on the right and
		// bottom.
		canvas.drawRect(xFrame - 1, yFrame - 1, xFrame + widthF + 2, yFrame + textHeight + 2, paint);
		paint.setColor(fontColor);
		// The baseline is set so that the lowest glyph extent, fm.bottom, lands on the padded
		// bottom edge of the box.
		canvas.drawText(text, xFrame, yFrame + textHeight + 2 - fm.bottom, paint);
		// Restoring the canvas undoes the rotation before other overlays draw.
		canvas.restore();
	}

	@Override
	public void setText(String text) {
		this.text = text;
		mapView.postInvalidate();

	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public void setTextSize(int size) {
		this.textSize = size;
		mapView.postInvalidate();
	}

	@Override
	public int getTextSize() {
		return this.textSize;
	}

	@Override
	public void setFontColor(int color) {
		this.fontColor = color;
		mapView.postInvalidate();
	}

	@Override
	public int getFontColor() {
		return this.fontColor;
	}

	@Override
	public void setPosition(LatLng position) {
		this.position = position;
		mapView.postInvalidate();

	}

	@Override
	public LatLng getPosition() {
		return this.position;
	}

	@Override
	public void setRotateAngle(float rotate) {
		this.rotateAngle = rotate;
		mapView.postInvalidate();
	}

	@Override
	public float getRotateAngle() {
		return this.rotateAngle;
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		mapView.postInvalidate();
	}

	@Override
	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	@Override
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		mapView.postInvalidate();
	}

	@Override
	public Typeface getTypeface() {
		return this.typeface;
	}

	@Override
	public void setZIndex(int zIndex) {
		// Stores the value without a redraw.
		this.zIndex = zIndex;
	}

	@Override
	public int getZIndex() {
		return this.zIndex;
	}

	@Override
	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	@Override
	public int getVerticalAlign() {
		return verticalAlign;
	}

	@Override
	public void setAlign(int horizontalAlign, int verticalAlign) {
		// The codes are not checked here; draw clamps them.
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
		mapView.postInvalidate();
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	@Override
	public Object getUserData() {
		return userData;
	}
}
