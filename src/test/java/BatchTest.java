/*
 * Runs dddviz in a separate JVM on the test's own class path and checks both its exit status and
 * what it writes. With an input, an output and both sizes, it writes PostScript whose bounding box
 * has those sizes. With a width but no height, it prints the usage, exits with 1 and creates no
 * file.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: dddviz in.pos out.ps [width height] writes PostScript and exits. */
class BatchTest {
	@TempDir
	File dir;

	/**
	 * The output, with standard error merged into it, is read to its end before waitFor. This way
	 * the child never blocks on a full pipe, and the usage text is caught whichever stream carries
	 * it.
	 */
	static String run(int status, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "dddviz";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(status, p.waitFor());
		return out;
	}

	@Test
	void writesPostScriptOfTheDrawing() throws Exception {
		File ps = new File(dir, "out.ps");
		run(0, "examples/nacl.pos", ps.getPath(), "400", "300");
		String text = Files.readString(ps.toPath());
		assertTrue(text.startsWith("%!PS"));
		assertTrue(text.contains("%%BoundingBox: 0 0 400 300"));
		// each of the 4 Na atoms is a filled circle in its colour
		assertEquals(4, text.split("0.6 0.6 1.0 setrgbcolor\nnewpath\n[^a-z]*moveto\n([^a-z]*curveto\n){4}closepath\nfill").length - 1);
	}

	@Test
	void widthWithoutHeightPrintsTheUsage() throws Exception {
		File ps = new File(dir, "out.ps");
		assertTrue(run(1, "examples/nacl.pos", ps.getPath(), "400").contains("dddviz <input file> <output file <width height>>"));
		assertFalse(ps.exists());
	}
}
