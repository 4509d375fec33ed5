/*
 * Drives the diffraction view with keys and the mouse. F8 shows a 256-point image; key 6 with a
 * right drag selects a circle on it; T and F7 switch the filter and the mixed view. Plus and minus
 * under each modifier push the settings to their upper and lower limits.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

/** Job 8: the diffraction image, its filter selection, its settings and where it is shown. */
class FftTest {

	/**
	 * Starts from 0, so an empty or all-zero image gives 0, which the callers read as an image
	 * with nothing in it.
	 */
	static double max(double[][] data) {
		double max = 0;
		for (double[] row : data)
			for (double d : row)
				max = Math.max(max, d);
		return max;
	}

	@Test
	void diffractionSelectionAndFilteredImage() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		GraphicsData gD = p.gD;
		Gui.key(p, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, 0);
		assertTrue(gD.showFFT && !gD.mixFFT);
		assertEquals(256, gD.dataFFT.length);
		assertTrue(max(gD.dataFFT) > 0);
		// The image fills the panel's bottom-right 256 by 256 pixels, so selection coordinates are
		// relative to that corner. A drag from (100, 50) by 3 and 4 gives radius sqrt(9 + 16) = 5.
		int x = p.getWidth() - 256, y = p.getHeight() - 256;
		Gui.key(p, '6');
		Gui.drag(p, MouseEvent.BUTTON3, 0, x + 100, y + 50, x + 103, y + 54); // circle on the image
		assertEquals(100, gD.xSelectFFT);
		assertEquals(50, gD.ySelectFFT);
		assertEquals(5, gD.rSelectFFT);
		Gui.key(p, 'T');
		assertFalse(gD.toggleFFT);
		assertTrue(max(gD.dataFFT) > 0);
		Gui.key(p, KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED, 0);
		assertTrue(gD.mixFFT && !gD.showFFT);
		Gui.key(p, 'f');
		assertEquals(256, gD.dataFFT.length);
	}

	@Test
	void plusAndMinusKeepTheLimits() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		GraphicsData gD = p.gD;
		// Ten presses under each of the four masks go past every limit. The values checked
		// afterwards are therefore the clamps, not counts of presses.
		int[] masks = { 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CTRL_DOWN_MASK, KeyEvent.ALT_DOWN_MASK };
		for (int mask : masks)
			for (int i = 0; i < 10; i++)
				Gui.key(p, KeyEvent.VK_PLUS, '+', mask);
		assertEquals(1024, gD.sizeFFT);
		assertEquals(1024, gD.dataFFT.length);
		assertEquals(5, gD.scaleFFT);
		assertEquals(10, gD.intensityFFT);
		assertEquals(8.0, gD.appertureFFT);
		for (int mask : masks)
			for (int i = 0; i < 10; i++)
				Gui.key(p, KeyEvent.VK_MINUS, '-', mask);
		assertEquals(256, gD.sizeFFT);
		assertEquals(1, gD.scaleFFT);
		assertEquals(1, gD.intensityFFT);
		assertEquals(0.125, gD.appertureFFT);
	}
}
