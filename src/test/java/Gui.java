import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DebugGraphics;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Test helper: opens the viewer as dddviz does (a JFrame parent, runType APPLICATION), sends it
 * real key and mouse events on the event thread, and answers every modal dialog from a watcher
 * thread: an option pane with {@link #answer} (its text goes to {@link #messages}), a file chooser
 * with {@link #choose} under the filter named {@link #filter}.
 */
class Gui {
	/**
	 * Guarded by synchronizing on the list. The watcher adds to it and tests read it.
	 */
	static final List<String> messages = new ArrayList<String>();
	static volatile int answer = JOptionPane.NO_OPTION;
	static volatile File choose;
	static volatile String filter;

	static {
		// A modal dialog blocks the event that opened it, so a separate thread answers it.
		// closeDialogs still runs on the event thread, which the modal dialog keeps pumping.
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(30);
					SwingUtilities.invokeAndWait(Gui::closeDialogs);
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so this endless loop does not keep the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void closeDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing())
				continue;
			JOptionPane pane = find(w, JOptionPane.class);
			JFileChooser chooser = find(w, JFileChooser.class);
			// Once a value is set, the pane is skipped, so a pane still showing at the next pass
			// is not answered or recorded twice.
			if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				synchronized (messages) {
					messages.add(String.valueOf(pane.getMessage()));
				}
				pane.setValue(answer);
			} else if (chooser != null) {
				// If no description matches, the chooser keeps its current filter.
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (f.getDescription().equals(filter))
						chooser.setFileFilter(f);
				// Null choose cancels, as a user closing the chooser would.
				if (choose == null)
					chooser.cancelSelection();
				else {
					chooser.setSelectedFile(choose);
					chooser.approveSelection();
				}
			}
		}
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static String lastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		// An exception thrown by c is caught on the event thread and thrown again on the caller's
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null)
			throw e[0];
		// Unchecked cast, so T is whatever the caller expects.
		return (T) r[0];
	}

	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** The viewer on file f (null: empty), laid out and painted once. */
	static Graphics3DPanel open(File f) throws Exception {
		Graphics3DPanel p = edt(() -> {
			// Windows from an earlier test are closed, so only this viewer can take focus and open
			// dialogs.
			for (Window w : Window.getWindows())
				w.dispose();
			JFrame frame = new JFrame();
			Graphics3DPanel panel = new Graphics3DPanel(f == null ? "" : f.getPath(), frame,
					GraphicsData.APPLICATION);
			frame.setContentPane(panel);
			frame.setSize(1000, 800);
			frame.setVisible(true);
			panel.requestFocusInWindow();
			return panel;
		});
		// A user's keys reach a focused panel; gaining focus later would reset the mode.
		for (int i = 0; i < 250 && !edt(p::isFocusOwner); i++)
			Thread.sleep(20);
		// Painted once, so animatedCoords holds screen positions before a test clicks.
		edt(() -> {
			p.paintImmediately(0, 0, p.getWidth(), p.getHeight());
			return null;
		});
		return p;
	}

	static void key(Graphics3DPanel p, int keyCode, char c, int modifiers) throws Exception {
		edt(() -> {
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, c));
			// Painting after every event leaves the state current for the next step and for
			// screen().
			p.paintImmediately(0, 0, p.getWidth(), p.getHeight());
			return null;
		});
	}

	static void key(Graphics3DPanel p, char c) throws Exception {
		// An uppercase letter is sent with Shift, so 'E' and 'e' reach the panel as different
		// keys.
		key(p, KeyEvent.getExtendedKeyCodeForChar(c), c, Character.isUpperCase(c) ? KeyEvent.SHIFT_DOWN_MASK : 0);
	}

	/** Presses at (x1, y1), drags to (x2, y2) when it differs, and releases there. */
	static void drag(Graphics3DPanel p, int button, int modifiers, int x1, int y1, int x2, int y2) throws Exception {
		edt(() -> {
			long t = System.currentTimeMillis();
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, t, modifiers, x1, y1, 1, false, button));
			// Equal points make a plain click with no drag event.
			if (x1 != x2 || y1 != y2)
				p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, t, modifiers, x2, y2, 1, false, button));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, t, modifiers, x2, y2, 1, false, button));
			p.paintImmediately(0, 0, p.getWidth(), p.getHeight());
			return null;
		});
	}

	static void click(Graphics3DPanel p, GraphicsObject atom, int modifiers) throws Exception {
		int[] xy = edt(() -> screen(atom));
		drag(p, MouseEvent.BUTTON1, modifiers, xy[0], xy[1], xy[0], xy[1]);
	}

	static int[] screen(GraphicsObject atom) {
		// Truncated to whole pixels.
		return new int[] { (int) atom.animatedCoords[0][0], (int) atom.animatedCoords[0][1] };
	}

	/** The text the status strip draws. */
	static String status(Graphics3DPanel p) throws Exception {
		StringBuilder sb = new StringBuilder();
		// drawString is caught, so the status text is collected instead of drawn.
		Graphics g = new DebugGraphics(new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB).getGraphics()) {
			public void drawString(String s, int x, int y) {
				sb.append(s).append('\n');
			}
		};
		edt(() -> {
			p.drawStatus(g);
			return null;
		});
		return sb.toString();
	}

	/** Read on the event thread, where painting may reorder the list. */
	static List<GraphicsObject> objects(Graphics3DPanel p, ObjectType type) throws Exception {
		return edt(() -> {
			List<GraphicsObject> list = new ArrayList<GraphicsObject>();
			for (GraphicsObject o : p.gD.objectList)
				if (type == null ? o.isAtom() : o.type == type)
					list.add(o);
			return list;
		});
	}

	static List<GraphicsObject> atoms(Graphics3DPanel p) throws Exception {
		return objects(p, null);
	}
}
