/*
 * Opens .pos files in the viewer and checks which objects are read. Cases are the example's
 * rock-salt positions, every command of the format, symmetry closure for a fourfold rotation and
 * for a screw axis, and syntax errors, which are reported with their line while reading goes on.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: reading a .pos file with IOHandler.readGraphics, symmetry and range copies. */
class ModelTest {
	@TempDir
	File dir;

	/**
	 * Counts the atoms whose type name matches exactly.
	 */
	static long count(List<GraphicsObject> atoms, String name) {
		return atoms.stream().filter(a -> a.type.name.equals(name)).count();
	}

	/**
	 * Each coordinate matches within 1e-6, since positions are computed through basis, symmetry
	 * and range.
	 */
	static boolean has(List<GraphicsObject> atoms, String name, double x, double y, double z) {
		return atoms.stream().anyMatch(a -> a.type.name.equals(name) && Math.abs(a.coords[0][0] - x) < 1e-6
				&& Math.abs(a.coords[0][1] - y) < 1e-6 && Math.abs(a.coords[0][2] - z) < 1e-6);
	}

	@Test
	void exampleShowsRockSaltAtCartesianPositions() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		List<GraphicsObject> atoms = Gui.atoms(p);
		assertEquals(4, count(atoms, "Na"));
		assertEquals(4, count(atoms, "Cl"));
		// Each Cl site is its Na site shifted by h along x.
		double h = 2.82;
		for (double[] r : new double[][] { { 0, 0, 0 }, { h, h, 0 }, { h, 0, h }, { 0, h, h } }) {
			assertTrue(has(atoms, "Na", r[0], r[1], r[2]));
			assertTrue(has(atoms, "Cl", r[0] + h, r[1], r[2]));
		}
		assertEquals(4, Gui.objects(p, p.gD.lineType).size());
		assertEquals(4, Gui.objects(p, p.gD.polygonType).size());
		assertEquals("NaCl", p.gD.title);
	}

	@Test
	void everyCommandIsRead() throws Exception {
		// Three X atoms each get one range copy along x, giving six atoms, two lines and two
		// faces. For example, X 0.25 0 0 times basis 2 gives 0.5, and its copy sits at 2.5. Size 0
		// 0 0 9 9 9 extends the box to 9.
		File f = Gui.write(dir, "all.pos", "title \"All\"\nmove 3 4\nrotate 0 1 0 -1 0 0 0 0 1\nzoom 2\n"
				+ "distance 50\nstatus false\nfft false\nedges false\natoms false\nlines false\nfaces false\n"
				+ "shading false\nbox false\nobserver true\nperspective false\n"
				+ "size 0 0 0 9 9 9\nbasis 2 0 0 0 2 0 0 0 2\nrange 0 1 0 0 0 0\n"
				+ "atom X 1 1 0 0\nX 0.25 0 0\nline 0 0 0 0.5 0 0\npolygon 3 0 1 0 0 0 0 1 0 0 0 1 0\n"
				+ "cartesian true\nX 0 0 1\ndimension 2\nX 0 0.5\n");
		Graphics3DPanel p = Gui.open(f);
		GraphicsData gD = p.gD;
		assertEquals("All", gD.title);
		assertEquals(3, gD.deltax);
		assertEquals(4, gD.deltay);
		assertEquals(-1, gD.rotate[0][1]); // the file lists the transposed matrix
		assertEquals(2, gD.zoom);
		assertEquals(50, gD.distance);
		assertFalse(gD.showStatus || gD.showFFT || gD.edges || gD.drawAtoms || gD.lineType.show
				|| gD.polygonType.show || gD.shading || gD.boxType.show || gD.perspective);
		assertTrue(gD.observer);
		List<GraphicsObject> atoms = Gui.atoms(p);
		// range 0 1 in x doubles each object; basis 2 scales fractional coordinates
		assertTrue(has(atoms, "X", 0.5, 0, 0) && has(atoms, "X", 2.5, 0, 0));
		assertTrue(has(atoms, "X", 0, 0, 1) && has(atoms, "X", 1, 0, 1)); // cartesian: no basis
		assertTrue(has(atoms, "X", 0, 0.5, 0) && has(atoms, "X", 1, 0.5, 0)); // 2D: z stays 0
		assertEquals(6, atoms.size());
		assertEquals(2, Gui.objects(p, gD.lineType).size());
		assertEquals(2, Gui.objects(p, gD.polygonType).size());
		assertEquals(9.0, gD.cells.box[1][2], 1e-9); // size grows the box
	}

	@Test
	void rotationOfOrderFourMakesFourCopies() throws Exception {
		// A fourfold turn about z maps (x, y) to (-y, x): (0.3, 0.1) goes to (-0.1, 0.3), then
		// (-0.3, -0.1), then (0.1, -0.3), with z kept. Together with the original, that makes four
		// atoms.
		File f = Gui.write(dir, "rot.pos", "atom X 1 1 0 0\nrotation 4 0 0 1 0 0 0\nX 0.3 0.1 0.2\n");
		List<GraphicsObject> atoms = Gui.atoms(Gui.open(f));
		assertEquals(4, atoms.size());
		assertTrue(has(atoms, "X", -0.1, 0.3, 0.2) && has(atoms, "X", -0.3, -0.1, 0.2) && has(atoms, "X", 0.1, -0.3, 0.2));
	}

	@Test
	void screwAxisClosesWithTwoOperations() throws Exception {
		// A twofold turn about z with half a cell along z maps (0.1, 0.2, 0.3) to (-0.1, -0.2,
		// 0.8). Composed with itself it gives translation 1, which is reduced modulo 1 to 0, so no
		// third atom appears.
		File f = Gui.write(dir, "screw.pos", "atom X 1 1 0 0\nsymmetry -1 0 0 0 -1 0 0 0 1 0 0 0.5\nX 0.1 0.2 0.3\n");
		List<GraphicsObject> atoms = Gui.atoms(Gui.open(f));
		assertEquals(2, atoms.size());
		assertTrue(has(atoms, "X", -0.1, -0.2, 0.8));
	}

	@Test
	void syntaxErrorIsReportedWithItsLineAndReadingGoesOn() throws Exception {
		File f = Gui.write(dir, "bad.pos", "atom X 1 1 0 0\nX 0 0 0\nfoo 1\nzoom yes\nedges 1\nX 0.5 0 0\n");
		List<GraphicsObject> atoms = Gui.atoms(Gui.open(f));
		assertTrue(Gui.messages.stream().anyMatch(m -> m.startsWith("Line 3: File Syntax Error: Command label not known: foo")));
		assertTrue(Gui.messages.stream().anyMatch(m -> m.startsWith("Line 4: File Syntax Error: Number expected")));
		assertTrue(Gui.messages.stream().anyMatch(m -> m.startsWith("Line 5: File Syntax Error: Boolean expected")));
		assertEquals(2, atoms.size());
	}
}
