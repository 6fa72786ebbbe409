/*
 * Draws the map's scale bar: a label above a horizontal line with end ticks, placed from the map
 * view's scale-view point. The text and the length in pixels come in through setText and
 * setLength. Nothing is drawn when the scale control is off, the text is empty or the length is
 * zero. recycle nulls the paints and the text, so it should run only once the view no longer
 * draws.
 */
package com.amap.api.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.view.View;

class ScaleView extends View {
	private Paint linePaint;
	private Paint textPaint;
	private Rect textBounds;
	private MapViewDelegate mapView;
	private String text = "";
	private int length = 0;

	public ScaleView(Context context, MapViewDelegate mapView) {
		super(context);
		this.mapView = mapView;
		linePaint = new Paint();
		textBounds = new Rect();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.BLACK);
		// Line and text sizes scale with ScreenUtil.scale.
		linePaint.setStrokeWidth(ScreenUtil.scale * 2);
		linePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(20 * ScreenUtil.scale);
	}

	public void recycle() {
		linePaint = null;
		textPaint = null;
		textBounds = null;
		text = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if(!mapView.getUiSettings().isScaleControlsEnabled()){
				return;
			}
		} catch (RemoteException e) {
			// If the setting cannot be read, drawing continues.
			e.printStackTrace();
		}
		if (text.equals("") || length == 0) {
			return;
		}
		int len = length;
		try {
			// Caps the bar at one fifth of the map width; for example, a width of 1080 caps it at
			// 216 px.
			if (len > mapView.getWidth() / 5) {
				len = mapView.getWidth() / 5;
			}
		} catch (Exception e) {
			LogUtil.logException(e, "ScaleView", "onDraw");
		}
		Point point = mapView.getScaleViewPoint();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		int x;
		// When the bar would pass 10 px from the right edge, this x places the bar to end exactly
		// at width − 10, with the label centered over it.
		if (point.x + len > mapView.getWidth() - 10) {
			x = mapView.getWidth() - 10 - (len + textBounds.width()) / 2;
		} else {
			x = point.x + (len - textBounds.width()) / 2;
		}
		int y = point.y - textBounds.height() + 5;
		canvas.drawText(text, x, y, textPaint);

		// Recovers where the bar starts: point.x normally, or width − 10 − len near the edge.
		x = x - (len - textBounds.width()) / 2;
		// This brings y back to exactly point.y, so the bar sits on the scale-view point with the
		// label above it.
		y = y + (textBounds.height() - 5);

		// The end ticks reach 2 px above and below the bar.
		canvas.drawLine(x, y - 2, x, y + 2, linePaint);
		canvas.drawLine(x, y, x + len, y, linePaint);
		canvas.drawLine(x + len, y - 2, x + len, y + 2, linePaint);
	}

	/**
	 * 设置比例尺的显示文字
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 设置比例尺的显示长度
	 */
	public void setLength(int length) {
		this.length = length;
	}
}
