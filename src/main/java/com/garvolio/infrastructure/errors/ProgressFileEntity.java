/*
 * Uploads a file in 4096-byte reads and, when a listener is set, reports each chunk as it is
 * written. The listener gets the size of that chunk rather than a running total, plus the file's
 * length: a 10000-byte file typically reports 4096, 4096 and 1808, each with 10000.
 */
package com.garvolio.infrastructure.errors;

import cz.msebera.android.httpclient.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProgressFileEntity extends FileEntity {
	private PictureUploader.UploadHandler progressListener;

	public ProgressFileEntity(File file, String contentType) {
		super(file, contentType);
	}

	@Override
	public final void writeTo(final OutputStream outstream) throws IOException {
		InputStream instream = new FileInputStream(file);
		try {
			byte[] tmp = new byte[4096];
			long total = this.file.length();
			int l = 0;
			while ((l = instream.read(tmp)) != -1) {
				outstream.write(tmp, 0, l);
				if (progressListener != null) {
					progressListener.updateProgress(l, total);
				}
			}
			outstream.flush();
		} finally {
			instream.close();
		}
	}

	public final void setProgressListener(PictureUploader.UploadHandler progressListener) {
		this.progressListener = progressListener;
	}
}
