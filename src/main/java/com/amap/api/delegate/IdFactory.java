/*
 * Builds ids as the prefix plus a shared counter starting at 1, e.g. "p1"; AtomicInteger keeps ids
 * distinct across threads.
 */
package com.amap.api.delegate;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成进程内唯一的覆盖物 id。
 */
class IdFactory {
	private static final AtomicInteger counter = new AtomicInteger(0);

	static String createId(String prefix) {
		return prefix + counter.incrementAndGet();
	}
}
