package videoencoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a native video encoder (re-encoding to a frame size and trimming to a span of
 * seconds), which no served package provides here. It honours none of that: it copies the source
 * file to the output file as it is, reporting progress by the bytes copied, and can be cancelled.
 */
public class VideoEncoder {

	/** Receives the progress of an encode, 0 to 100. */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	private volatile boolean cancelled = false;

	/**
	 * Encodes srcPath to outPath at size ("640x360") from startSec to endSec. Returns false when
	 * cancelled before the end (the output is then incomplete).
	 */
	public boolean encode(String srcPath, String outPath, String size, int startSec, int endSec, ProgressListener listener) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		OutputStream out = new FileOutputStream(outPath);
		try {
			long total = new java.io.File(srcPath).length();
			long done = 0;
			int last = -1;
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (cancelled) {
					return false;
				}
				out.write(buffer, 0, n);
				done += n;
				int p = (int) (done * 100 / total);
				if (p != last) {
					last = p;
					listener.onProgress(p);
				}
			}
			if (last != 100) {
				listener.onProgress(100);
			}
			return !cancelled;
		} finally {
			in.close();
			out.close();
		}
	}

	/** Stops a running encode at its next step. */
	public void cancel() {
		cancelled = true;
	}
}
