/*
 * Disk cache for the image loader whose files expire 86400 seconds, one day, after they were
 * saved.
 */
package com.garvolio.infrastructure.errors;

import java.io.File;

public final class ExpiringDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache {
	public ExpiringDiskCache(File cacheDir, File reserveCacheDir, com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator, 86400L);
	}
}
