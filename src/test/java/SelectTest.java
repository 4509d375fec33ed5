/*
 * Places four atoms of two types at the corners of a 3 by 4 rectangle, with perspective off. Tests
 * cover marking by click, by rectangle drag, by right-drag circle and by type. They also cover the
 * measurements in the status strip and the keys that invert, add, delete and remove neighbours.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 and 6: marking by click, rectangle, circle and type; measuring; editing. */
class SelectTest {
	@TempDir
	File dir;
	Graphics3DPanel p;
	GraphicsObject a1, a2, b1, b2;

	@BeforeEach
	void open() throws Exception {
		p = Gui.open(Gui.write(dir, "sel.pos", "perspective false\natom A 1 1 0 0\natom B 1 0 0 1\n"
				+ "A 0 0 0\nA 3 0 0\nB 0 4 0\nB 3 4 0\n"));
		a1 = at(0, 0);
		a2 = at(3, 0);
		b1 = at(0, 4);
		b2 = at(3, 4);
	}

	/**
	 * Compares coordinates exactly, as written in the file; findFirst().get() throws if no atom
	 * sits at (x, y).
	 */
	GraphicsObject at(double x, double y) throws Exception {
		return Gui.atoms(p).stream().filter(a -> a.coords[0][0] == x && a.coords[0][1] == y).findFirst().get();
	}

	List<GraphicsObject> marked(int n) throws Exception {
		List<GraphicsObject> list = new ArrayList<GraphicsObject>();
		for (GraphicsObject a : Gui.atoms(p))
			if (a.marks[n - 1])
				list.add(a);
		return list;
	}

	void mark(char key, GraphicsObject atom) throws Exception {
		Gui.key(p, key);
		Gui.click(p, atom, 0);
	}

	@Test
	void measuresPositionLengthAndAngle() throws Exception {
		mark('1', a1);
		mark('2', a2);
		mark('3', b1);
		// With marks 1, 2 and 3 on (0,0), (3,0) and (0,4), the strip shows the position of mark 1
		// and length 3. It also shows 90 degrees, which is the angle at mark 1 between the
		// directions (3,0) and (0,4).
		String status = Gui.status(p);
		assertTrue(status.contains("Position: (0.000 , 0.000 , 0.000)\nLength: 3.000\nAngle: 90.00\u00ba\n"), status);
		assertTrue(status.contains("Mode: mark 3 (1)\n"));
	}

	@Test
	void rectangleAndCircleTakeExactlyTheAtomsTheyTouch() throws Exception {
		// r is half of a2's drawn size, and edge is the first pixel column at which the rectangle
		// reaches a2's disc. Ending one pixel short marks a1 alone.
		int r = (int) (a2.animatedSize[0] / 2), x = Gui.screen(a1)[0], y = Gui.screen(a1)[1];
		int edge = (int) Math.ceil(a2.animatedCoords[0][0]) - r; // the rectangle's right side touches a2 here
		Gui.key(p, '1');
		Gui.drag(p, MouseEvent.BUTTON1, 0, x - 5, y - 5, edge - 1, y + 5);
		assertEquals(List.of(a1), marked(1));
		Gui.key(p, '1');
		Gui.drag(p, MouseEvent.BUTTON1, 0, x - 5, y - 5, edge, y + 5);
		assertEquals(2, marked(1).size());
		// The circle, centred on a1, first reaches a2's rim at this radius in pixels; one pixel
		// less leaves a2 out.
		int distance = (int) Math.ceil(a2.animatedCoords[0][0] - a1.animatedCoords[0][0]) - r;
		Gui.key(p, '2');
		Gui.drag(p, MouseEvent.BUTTON3, 0, x, y, x + distance - 1, y);
		assertEquals(List.of(a1), marked(2));
		Gui.key(p, '2');
		Gui.drag(p, MouseEvent.BUTTON3, 0, x, y, x + distance, y);
		assertEquals(2, marked(2).size());
	}

	@Test
	void ctrlMarksATypeAndShiftUnmarks() throws Exception {
		Gui.key(p, '1');
		// Ctrl with a click marks every atom of b1's type. Shift with a click unmarks only the
		// clicked atom, and the status then counts one.
		Gui.click(p, b1, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(2, marked(1).size());
		assertTrue(b1.marks[0] && b2.marks[0]);
		Gui.click(p, b2, KeyEvent.SHIFT_DOWN_MASK);
		assertEquals(List.of(b1), marked(1));
		assertTrue(Gui.status(p).contains("Mode: mark 1 (1)\n"));
	}

	@Test
	void invertAddAndDelete() throws Exception {
		// The test expects the clicked atom's red to be replaced by its inverse.
		mark('i', a1);
		assertEquals(Utils.invertColor(Color.red), a1.color);
		mark('1', a1);
		mark('2', a2);
		// Key a joins marks 1 and 2 with a line; once mark 3 is also set, it adds a face instead.
		Gui.key(p, 'a');
		assertEquals(1, Gui.objects(p, p.gD.lineType).size());
		mark('3', b1);
		Gui.key(p, 'a');
		assertEquals(1, Gui.objects(p, p.gD.polygonType).size());
		Gui.key(p, 'd'); // the face through marks 1, 2 and 3
		assertEquals(0, Gui.objects(p, p.gD.polygonType).size());
		mark('1', a1);
		mark('2', a2);
		Gui.key(p, 'd'); // the line through marks 1 and 2
		assertEquals(0, Gui.objects(p, p.gD.lineType).size());
		mark('1', a1);
		Gui.key(p, '2');
		Gui.key(p, 'd'); // the atoms marked 1
		assertEquals(3, Gui.atoms(p).size());
		assertFalse(Gui.atoms(p).contains(a1));
		// a1 is already gone, so deleting both B atoms by type leaves only a2.
		mark('1', b1);
		Gui.key(p, 'D'); // every atom of its type
		assertEquals(List.of(a2), Gui.atoms(p));
	}

	@Test
	void neighboursOutsideTheMarkersAreRemoved() throws Exception {
		// The first N removes nothing. With markers at 2 and 3.5, N keeps a1 and a2, which lies at
		// distance 3, and removes b1 at 4 and b2 at 5.
		mark('1', a1);
		Gui.key(p, 'N');
		assertEquals(4, Gui.atoms(p).size());
		AnalysisTest.marker(p, '4', 2);
		AnalysisTest.marker(p, '5', 3.5);
		mark('1', a1);
		Gui.key(p, 'N');
		assertEquals(2, Gui.atoms(p).size());
		assertTrue(Gui.atoms(p).contains(a2));
	}
}
