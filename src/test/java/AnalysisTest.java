import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: connections, neighbour polyhedron, Voronoi cell, RDF and its markers; F5 saves the RDF. */
class AnalysisTest {
	@TempDir
	File dir;

	static double[] rdf(Graphics3DPanel p) throws Exception {
		// rdfList is private in Cells, so it is read by reflection.
		Field f = Cells.class.getDeclaredField("rdfList");
		f.setAccessible(true);
		return (double[]) f.get(p.gD.cells);
	}

	/** Clicks in the RDF plot at distance r, as marker 0 (key 4) or 1 (key 5). */
	static void marker(Graphics3DPanel p, char key, double r) throws Exception {
		Gui.key(p, key);
		// The plot's axis spans distances 0 to 10 over RDFW pixels, so r = 3 lies 0.3 RDFW to the
		// right of RDFX.
		int x = Cells.RDFX + (int) Math.round(r / 10 * Cells.RDFW);
		Gui.drag(p, MouseEvent.BUTTON1, 0, x, Cells.RDFY + 50, x, Cells.RDFY + 50);
	}

	/** examples/nacl.pos in 3x3x3 cells. */
	Graphics3DPanel rockSalt333() throws Exception {
		String nacl = Files.readString(new File("examples/nacl.pos").toPath());
		return Gui.open(Gui.write(dir, "big.pos", "range 0 2 0 2 0 2\n" + nacl));
	}

	@Test
	void connectionsBetweenTheMarkersAndRdf() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		Gui.key(p, 'r');
		// Plot bins are 0.05 wide, and 2.82 / 0.05 = 56.4 falls in bin 56.
		assertEquals(2.0, rdf(p)[56], 1e-9); // 2 nearest neighbours at 2.82 per atom in the one cell
		marker(p, '4', 3.0);
		marker(p, '5', 2.0); // the pair is kept ordered
		Gui.key(p, 'c');
		List<GraphicsObject> lines = Gui.objects(p, p.gD.lineType);
		// Within the cell, 2.82 is the only atom distance between 2 and 3, so every line is a
		// Na-Cl pair of that length.
		assertEquals(8, lines.size());
		for (GraphicsObject l : lines)
			assertEquals(2.82, Utils.distance(l.coords[0], l.coords[1]), 1e-9);
	}

	@Test
	void polyhedronAndVoronoiCellOfAClickedAtom() throws Exception {
		Graphics3DPanel p = rockSalt333();
		for (char mode : new char[] { 'n', 'v' }) {
			int faces = Gui.objects(p, p.gD.polygonType).size();
			Gui.key(p, mode);
			List<GraphicsObject> atoms = Gui.atoms(p);
			Gui.click(p, atoms.get(atoms.size() - 1), 0);
			assertTrue(Gui.objects(p, p.gD.polygonType).size() > faces);
		}
	}

	@Test
	void voronoiCellOfRockSaltIsACube() throws Exception {
		Graphics3DPanel p = rockSalt333();
		// 8.46 = 3 × 2.82 is the middle of three 5.64 cells, so this atom has neighbours on every
		// side.
		GraphicsObject centre = Gui.atoms(p).stream().filter(a -> Utils.distance(a.coords[0], new double[] { 8.46, 8.46, 8.46 }) < 1e-6).findFirst().get();
		int faces = Gui.objects(p, p.gD.polygonType).size();
		Gui.edt(() -> { // as mouseActionR does in mode v
			p.gD.cells.calculateCells(p.gD.objectList);
			p.gD.cells.voronoiCell(centre);
			return null;
		});
		List<GraphicsObject> cell = Gui.objects(p, p.gD.polygonType);
		// Neighbours on a simple cubic grid of spacing 2.82 make a cube with half edge 1.41. Its
		// corners lie sqrt(3) × 1.41 from the centre.
		assertEquals(faces + 6, cell.size());
		int squares = 0;
		for (GraphicsObject f : cell)
			if (f.coords.length == 4) {
				squares++;
				for (double[] v : f.coords)
					assertEquals(Math.sqrt(3) * 1.41, Utils.distance(v, centre.coords[0]), 1e-9);
			}
		assertEquals(6, squares);
	}

	@Test
	void saveRdfWithNothingMarkedUsesAllAtoms() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		File out = new File(dir, "rdf.txt");
		Gui.choose = out;
		Gui.key(p, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED, 0);
		String text = Files.readString(out.toPath());
		assertFalse(text.contains("NaN"));
		String[] lines = text.split("\n");
		// The file uses bins of 0.005 up to 10, which gives 10 / 0.005 = 2000 lines.
		assertEquals(2000, lines.length);
		assertTrue(text.contains("\n2.82\t2.0\t")); // 10 times finer bins in the file
		// and the smoothing keeps its width of one plot bin (0.05): 10 file bins off the peak
		// the curve is exp(-1/2) of its top
		assertEquals(Math.exp(-0.5), Double.parseDouble(lines[574].split("\t")[2]) / Double.parseDouble(lines[564].split("\t")[2]), 1e-3);
		assertEquals(2.0, rdf(p)[56], 1e-9); // and the plot is drawn again at its own resolution
	}
}
