/*
 * Shows the applet as a browser would and checks it loads its model and refuses file actions. A
 * stub supplies examples/dddviz.html as document and code base and model=nacl.pos as the only
 * parameter. init() then runs on the event thread, the applet is put in a visible frame, and its
 * first component is taken as the viewer panel. The test checks the eight atoms and the title,
 * then presses F3.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** Job 12: the host's part (an AppletStub with parameter model and the document base), then init(). */
class AppletTest {

	@Test
	void showsTheModelAndRefusesFileActions() throws Exception {
		URL page = new File("examples/dddviz.html").toURI().toURL();
		dddvizApplet applet = new dddvizApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return page; }
			public URL getCodeBase() { return page; }
			// Every other parameter name gets null, so model is the only setting the applet can
			// read.
			public String getParameter(String name) { return name.equals("model") ? "nacl.pos" : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		Graphics3DPanel p = Gui.edt(() -> {
			applet.init();
			JFrame frame = new JFrame();
			frame.add(applet);
			frame.setSize(800, 600);
			frame.setVisible(true);
			return (Graphics3DPanel) applet.getComponent(0);
		});
		assertEquals(8, Gui.atoms(p).size());
		assertEquals("NaCl", p.gD.title);
		// Counting before F3 proves that the key opens exactly one dialog, answered by the watcher
		// in Gui, and that its text is the refusal.
		int before = Gui.messages.size();
		Gui.key(p, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED, 0);
		assertEquals(before + 1, Gui.messages.size());
		assertTrue(Gui.lastMessage().startsWith("Local file access not allowed for applets"));
	}
}
