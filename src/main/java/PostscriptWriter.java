import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

/**
 * A Graphics that writes what is drawn on it to a file as PostScript of w x h; dispose() finishes
 * and closes the file once; a later call, such as the one from Graphics.finalize, does nothing.
 */
class PostscriptWriter extends EpsGraphics {

	PostscriptWriter(File file, int w, int h) throws IOException {
		super(file.getName(), new FileOutputStream(file), 0, 0, w, h, ColorMode.COLOR_RGB);
	}

	private volatile boolean closed;

	public void dispose() {
		if (closed)
			return;
		// Set before close(), so a later call does not close again, even when close() threw.
		closed = true;
		try {
			close();
		} catch (IOException e) {
			Utils.errorMsg("Error saving file: " + e);
		}
	}
}
