package com.garvolio.infrastructure.errors;

import java.io.File;

/**
 * A disk cache whose fourth parent argument is fixed at 86400. Callers choose only the directories
 * and the name generator.
 */
public final class ExpiringDiskCache extends com.e.a.a.a.a.b_2 {
	public ExpiringDiskCache(File cacheDir, File reserveCacheDir, com.e.a.a.a.b.a_2 fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator, 86400L);
	}
}
