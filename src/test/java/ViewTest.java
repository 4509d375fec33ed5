/*
 * Tests view handling by simulated mouse drags and key presses, reading results from the panel's
 * GraphicsData fields and its status text. Drags turn pixel offsets into rotation angles, zoom, a
 * shift and the observer distance. Letter keys flip drawing flags, and F1 opens a help frame that
 * is looked up among all open windows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** Jobs 1, 4 and 10: the empty viewer, view control by mouse and keys, and the F1 help. */
class ViewTest {

	@Test
	void emptyViewerShowsStatusAndRdfPlot() throws Exception {
		Graphics3DPanel p = Gui.open(null);
		assertTrue(p.isShowing());
		assertTrue(Gui.status(p).contains("Number of objects: 0\nMode: Standard\n"));
		assertEquals(120, p.gD.objectList.size()); // the box alone
		assertTrue(p.gD.showStatus);
	}

	@Test
	void dragsRotateZoomMoveAndSetTheDistance() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		GraphicsData gD = p.gD;
		Gui.drag(p, MouseEvent.BUTTON1, 0, 500, 500, 510, 520); // left: 20 degrees about x, 10 about y
		assertEquals(Utils.cos(10), gD.rotate[0][0], 1e-9);
		assertEquals(0, gD.rotate[0][1], 1e-9);
		assertEquals(Utils.cos(20), gD.rotate[1][1], 1e-9);
		Gui.key(p, KeyEvent.VK_F11, KeyEvent.CHAR_UNDEFINED, 0);
		// F11 resets rotation to the identity and zoom to 1, so the next checks start from known
		// values.
		assertEquals(1, gD.rotate[0][0]);
		assertEquals(1, gD.zoom); // start values
		Gui.drag(p, MouseEvent.BUTTON1, KeyEvent.SHIFT_DOWN_MASK, 500, 500, 600, 500); // Shift: slow
		// With Shift, the 100-pixel horizontal drag turns only 1 degree about y, a hundredth of
		// the normal rate.
		assertEquals(Utils.cos(1), gD.rotate[0][0], 1e-9);
		Gui.drag(p, MouseEvent.BUTTON3, 0, 500, 500, 530, 550); // right: z rotation and zoom
		// The right drag's 50-pixel vertical part raises zoom from 1 to 1.5. Its 30-pixel
		// horizontal part turns 30 degrees about z.
		assertEquals(1.5, gD.zoom, 1e-9);
		// Entry (1,0) combines the 30 degree z turn with the 1 degree y turn left by the Shift
		// drag, giving sin(30)·cos(1).
		assertEquals(Utils.sin(30) * Utils.cos(1), gD.rotate[1][0], 1e-9);
		assertTrue(Gui.status(p).contains("Zoom: 150%"));
		Gui.drag(p, MouseEvent.BUTTON1, KeyEvent.CTRL_DOWN_MASK, 500, 500, 507, 497); // Ctrl+left: move
		// Ctrl+left moves the view by the raw pixel offset: 7 right and 3 up.
		assertEquals(7, gD.deltax);
		assertEquals(-3, gD.deltay);
		Gui.drag(p, MouseEvent.BUTTON3, KeyEvent.CTRL_DOWN_MASK, 500, 500, 500, 300); // Ctrl+right: distance
		assertEquals(0, gD.distance); // not below 0
		assertTrue(Gui.status(p).contains("Move: (7.0 , -3.0)\n"));
	}

	@Test
	void keysToggleTheFlags() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		GraphicsData gD = p.gD;
		for (char c : "ALFSPBOE".toCharArray())
			Gui.key(p, c);
		assertFalse(gD.drawAtoms || gD.lineType.show || gD.polygonType.show || gD.shading || gD.perspective
				|| gD.boxType.show || gD.edges);
		assertTrue(gD.observer);
		// F9 hides the status display.
		Gui.key(p, KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED, 0);
		assertFalse(gD.showStatus);
		// A second A turns drawAtoms back on, so these keys toggle rather than set.
		Gui.key(p, 'A');
		assertTrue(gD.drawAtoms);
	}

	@Test
	void helpWindowListsKeys() throws Exception {
		Graphics3DPanel p = Gui.open(null);
		Gui.key(p, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
		boolean found = false;
		// The help appears as a separate frame titled Info, not inside the panel, so every showing
		// window is searched.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Frame && ((Frame) w).getTitle().equals("Info"))
				found |= Gui.find(w, JTextArea.class).getText().contains(" F1 : This help page\n");
		assertTrue(found);
	}
}
