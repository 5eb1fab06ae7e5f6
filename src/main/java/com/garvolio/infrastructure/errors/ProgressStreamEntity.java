/*
 * Uploads from an input stream in chunks of up to 4096 bytes, reporting each chunk's size and the
 * declared length to an optional listener. A negative length means the length is unknown, and the
 * stream is copied until it ends. Otherwise at most that many bytes are sent, stopping early if
 * the stream ends first. The stream is closed either way.
 */
package com.garvolio.infrastructure.errors;

import cz.msebera.android.httpclient.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProgressStreamEntity extends InputStreamEntity {

	private PictureUploader.UploadHandler progressListener;
	private long bytesWritten = 0;

	public ProgressStreamEntity(final InputStream in, long length) {
		super(in, length);
	}

	@Override
	public final void writeTo(OutputStream outstream) throws IOException {
		bytesWritten = 0;
		InputStream inputStream = getContent();
		try {
			byte[] buffer = new byte[4096];
			if (getContentLength() < 0) {
				for (int l; (l = inputStream.read(buffer)) != -1;) {
					outstream.write(buffer, 0, l);
					notifyProgress(l, getContentLength());
				}
			} else {
				long remaining = getContentLength();
				while (remaining > 0) {
					// Reads never go past the declared length: with 5000 bytes, the first read
					// asks for 4096 and the second for 904.
					int l = inputStream.read(buffer, 0, (int) Math.min(4096,
							remaining));
					if (l == -1) {
						break;
					}
					outstream.write(buffer, 0, l);
					notifyProgress(l, getContentLength());
					remaining -= l;
				}
			}
		} finally {
			inputStream.close();
		}
	}

	private void notifyProgress(long l, long totalBytes) {
		if (progressListener != null) {
			// bytesWritten grows only while a listener is set, and it is reset to zero at the
			// start of each writeTo.
			bytesWritten += l;
			progressListener.updateProgress(l, totalBytes);
		}
	}

	public final void setProgressListener(PictureUploader.UploadHandler progressListener) {
		this.progressListener = progressListener;
	}
}
