/*
 * Owner of text overlays, asked to redraw or to drop a given TextDelegate.
 */
package com.amap.api.delegate;

/**
 * 文字覆盖物的持有者。
 */
public interface Invalidator {

	void invalidate();

	void removeText(TextDelegate text);
}
