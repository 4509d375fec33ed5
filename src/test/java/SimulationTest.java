import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 11: F4 loads the MD program (stubs/md), M starts and stops it, I sends the structure again. */
class SimulationTest {

	/**
	 * Polls the status every 50 ms, up to 500 times (about 25 seconds), until the reported step
	 * count reaches steps. It returns {count, step} or fails with the last status.
	 */
	static int[] waitForSteps(Graphics3DPanel p, int steps) throws Exception {
		Pattern status = Pattern.compile("MD steps: (\\d+) \\(step=(\\d+), Ekin=");
		for (int i = 0; i < 500; i++) {
			Matcher m = status.matcher(Gui.status(p));
			if (m.find() && Integer.parseInt(m.group(1)) >= steps)
				return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
			Thread.sleep(50);
		}
		return fail(Gui.status(p));
	}

	@Test
	void atomsMoveStepByStep() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		GraphicsObject atom = Gui.atoms(p).get(0);
		double[] start = atom.coords[0].clone();
		Gui.choose = new File("stubs/md");
		Gui.key(p, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED, 0);
		Gui.key(p, 'M');
		waitForSteps(p, 20);
		Gui.key(p, 'M');
		Thread.sleep(300); // a step under way ends
		int[] stopped = waitForSteps(p, 20);
		Thread.sleep(300);
		// Once stopped, the count must stay the same across a further pause.
		assertEquals(stopped[0], waitForSteps(p, 20)[0]);
		assertTrue(Utils.distance(start, atom.coords[0]) > 1e-4);
		assertEquals(stopped[0], stopped[1]);

		// a deleted atom reaches the MD code with I; the new structure starts at step 1 again
		Gui.key(p, '1');
		Gui.click(p, Gui.atoms(p).get(0), 0);
		Gui.key(p, 'd');
		assertEquals(7, Gui.atoms(p).size());
		Gui.key(p, 'I');
		Gui.key(p, 'M');
		// Waits for five steps past the first run, because the total count keeps growing across
		// structures while step restarts.
		int[] after = waitForSteps(p, stopped[0] + 5);
		Gui.key(p, 'M');
		assertTrue(after[1] < after[0]);
		Gui.key(p, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED, 0);
		assertFalse(Gui.status(p).contains("MD steps"));
	}

	@Test
	void fileThatCannotStartIsReported() throws Exception {
		Graphics3DPanel p = Gui.open(new File("examples/nacl.pos"));
		Gui.choose = new File("examples/nacl.pos");
		Gui.key(p, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED, 0);
		// A .pos file is no runnable program, so starting it raises an IOException that is shown
		// as a message.
		assertTrue(Gui.lastMessage().startsWith("Error loading MD simulation: java.io.IOException"));
		Gui.key(p, 'M');
		Gui.key(p, 'I');
		assertFalse(Gui.status(p).contains("MD steps"));
	}
}
