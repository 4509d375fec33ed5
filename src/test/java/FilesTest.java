/*
 * Checks file actions run from the function keys. File choosers are answered with Gui.choose under
 * the filter Gui.filter, and confirmation dialogs with Gui.answer. Covered are saving a .pos file
 * and reading it back, writing PNG, PostScript and the FFT table, the overwrite prompt, reloading
 * with F10 and F12, and paging through a folder's .pos files.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: loading, saving and reloading files, and stepping through a folder's models. */
class FilesTest {
	@TempDir
	File dir;

	/**
	 * Both fields are static and the watcher thread reads them for every later dialog. Resetting
	 * them makes each test start with No as the answer and no filter chosen.
	 */
	@AfterEach
	void reset() {
		Gui.answer = JOptionPane.NO_OPTION;
		Gui.filter = null;
	}

	static void fKey(Graphics3DPanel p, int keyCode, File choose, String filter) throws Exception {
		Gui.choose = choose;
		Gui.filter = filter;
		Gui.key(p, keyCode, KeyEvent.CHAR_UNDEFINED, 0);
	}

	Graphics3DPanel nacl() throws Exception {
		return Gui.open(Gui.write(dir, "nacl.pos", Files.readString(new File("examples/nacl.pos").toPath())));
	}

	@Test
	void posRoundTripKeepsObjectsAndFlags() throws Exception {
		Graphics3DPanel p = nacl();
		Gui.key(p, 'E');
		Gui.key(p, 'B');
		File saved = new File(dir, "saved");
		// E and B change the edge and box flags before saving; after the file is read back, both
		// are off, so the flags are stored in the file. The chosen name has no extension, yet F2
		// opens saved.pos, so the .pos filter supplies it.
		fKey(p, KeyEvent.VK_F3, saved, ".pos");
		List<String> before = describe(p);
		fKey(p, KeyEvent.VK_F2, new File(dir, "saved.pos"), null);
		assertEquals(new File(dir, "saved.pos").getPath(), p.gD.input);
		assertEquals(before, describe(p));
		assertFalse(p.gD.edges || p.gD.boxType.show);
		assertEquals("NaCl", p.gD.title);
	}

	/** Atoms, lines and faces with their type names and coordinates, in a fixed order. */
	static List<String> describe(Graphics3DPanel p) throws Exception {
		return Gui.edt(() -> p.gD.objectList.stream().filter(o -> o.type != p.gD.boxType)
				.map(o -> o.type.name + java.util.Arrays.deepToString(o.coords)).sorted().toList());
	}

	@Test
	void pngPostScriptRdfAndFftFiles() throws Exception {
		Graphics3DPanel p = nacl();
		fKey(p, KeyEvent.VK_F3, new File(dir, "shot"), ".png");
		assertEquals(p.getWidth(), ImageIO.read(new File(dir, "shot.png")).getWidth());
		fKey(p, KeyEvent.VK_F3, new File(dir, "shot"), ".ps");
		assertTrue(Files.readString(new File(dir, "shot.ps").toPath()).startsWith("%!PS"));
		File fft = new File(dir, "fft.txt");
		fKey(p, KeyEvent.VK_F6, fft, null);
		// The line count follows the default 256-point size of the diffraction image.
		assertEquals(256 * 256 + 256, Files.readAllLines(fft.toPath()).size());
	}

	@Test
	void postScriptIsClosedOnceEvenWhenCollected() throws Exception {
		Graphics3DPanel p = nacl();
		int before = Gui.messages.size();
		fKey(p, KeyEvent.VK_F3, new File(dir, "gc"), ".ps");
		for (int i = 0; i < 5; i++) { // the finalizer thread may show its dialog after runFinalization returns
			System.gc();
			System.runFinalization();
			Thread.sleep(200);
		}
		// The list is locked because the watcher thread appends to it. No new message means that
		// the dispose calls made during collection did nothing after the first one.
		synchronized (Gui.messages) {
			assertEquals(List.of(), Gui.messages.subList(before, Gui.messages.size()));
		}
	}

	@Test
	void existingFileIsOverwrittenOnlyAfterYes() throws Exception {
		Graphics3DPanel p = nacl();
		File f = Gui.write(dir, "old.pos", "old");
		fKey(p, KeyEvent.VK_F3, f, ".pos");
		// Gui.answer is still No here, so the prompt is declined and the old text stays.
		assertTrue(Gui.lastMessage().contains("old.pos\" alread exists"));
		assertEquals("old", Files.readString(f.toPath()));
		Gui.answer = JOptionPane.YES_OPTION;
		fKey(p, KeyEvent.VK_F3, f, ".pos");
		assertTrue(Files.readString(f.toPath()).startsWith("//header"));
	}

	@Test
	void reloadWithAndWithoutReset() throws Exception {
		Graphics3DPanel p = nacl();
		Gui.key(p, '1');
		Gui.click(p, Gui.atoms(p).get(0), 0);
		Gui.key(p, 'd');
		Gui.key(p, KeyEvent.VK_F10, KeyEvent.CHAR_UNDEFINED, 0);
		assertEquals(8, Gui.atoms(p).size());
		assertEquals(4, Gui.objects(p, p.gD.lineType).size()); // read again without duplicates
		// E changes the edge flag, which the round-trip test sees as off. After F12 it is on
		// again, and all eight atoms are still there.
		Gui.key(p, 'E');
		Gui.key(p, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED, 0);
		assertTrue(p.gD.edges);
		assertEquals(8, Gui.atoms(p).size());
	}

	@Test
	void pageKeysStepThroughTheFolderInNameOrder() throws Exception {
		// Three .pos files are written out of name order, each titled with its own name, together
		// with a .txt file that paging skips.
		for (String name : new String[] { "c", "a", "b" })
			Gui.write(dir, name + ".pos", "title \"" + name + "\"\n");
		Gui.write(dir, "d.txt", "");
		Graphics3DPanel p = Gui.open(new File(dir, "b.pos"));
		// Traced from b: down to c, down again stays at c, up to b, Home to a, up stays at a, End
		// to c. The ends do not wrap.
		int[] keys = { KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP, KeyEvent.VK_HOME, KeyEvent.VK_PAGE_UP, KeyEvent.VK_END };
		StringBuilder titles = new StringBuilder();
		for (int key : keys) {
			Gui.key(p, key, KeyEvent.CHAR_UNDEFINED, 0);
			titles.append(p.gD.title);
		}
		assertEquals("ccbaac", titles.toString());
		Gui.key(p, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_DOWN_MASK); // 40 back: past the start
		assertEquals("c", p.gD.title);
	}
}
