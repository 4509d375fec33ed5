import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Interactive molecular dynamics through an external MD program: the program chosen with F4 is
 * started as a child process, gets the structure on its standard input (IOHandler.sendGraphics)
 * and answers each "step" line with one frame (IOHandler.updateGraphics).
 */
class Simulation {

	boolean loaded;
	/** Steps still to run: -1 runs until stopped, 0 is stopped. */
	volatile int running;
	int mdSteps;
	String message = "";

	private GraphicsData gD;
	private Graphics3DPanel panel;
	private Process process;
	private DataOutputStream out;
	private InputStream in;
	private IOHandler io = new IOHandler();
	/** Held for each exchange on the pipe, so a step and a message never interleave. */
	private final Object pipe = new Object();
	private Thread thread;

	Simulation(GraphicsData gD, Graphics3DPanel panel) {
		this.gD = gD;
		this.panel = panel;
	}

	void load(String filename) {
		try {
			process = new ProcessBuilder(filename).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		} catch (Exception e) {
			Utils.errorMsg("Error loading MD simulation: " + e);
			return;
		}
		out = new DataOutputStream(new BufferedOutputStream(process.getOutputStream()));
		in = process.getInputStream();
		mdSteps = 0;
		message = "";
		loaded = true;
		// loaded has to be true first, or sendMessage returns early. Null sends the structure as
		// the first exchange on the pipe.
		sendMessage(null);
	}

	/** Sends msg as one line; null sends the current structure again. */
	void sendMessage(String msg) {
		if (!loaded)
			return;
		synchronized (pipe) {
			try {
				if (msg == null) {
					gD.generateOriginalList();
					io.sendGraphics(out, gD);
				} else {
					out.writeBytes(msg + "\n");
					out.flush();
				}
			} catch (Exception e) {
				Utils.errorMsg("Error sending to MD simulation: " + e);
			}
		}
	}

	void sstart(int steps) {
		// Only one stepping thread runs at a time, so a start while steps remain is ignored.
		if (!loaded || running != 0)
			return;
		running = steps;
		thread = new Thread() {
			public void run() {
				while (running != 0) {
					synchronized (pipe) {
						// Checked again under the lock. kill() or sstop() may have run while this
						// thread waited, and a later sstart replaces this thread, so only the
						// newest one steps.
						if (!loaded || running == 0 || thread != this)
							break;
						try {
							out.writeBytes("step\n");
							out.flush();
							message = io.updateGraphics(in, gD);
						} catch (Exception e) {
							running = 0;
							Utils.errorMsg("Error in MD simulation: " + e);
							break;
						}
					}
					mdSteps++;
					// -1 is never counted down, so it runs until sstop sets 0.
					if (running > 0)
						running--;
					panel.repaint();
				}
			}
		};
		thread.start();
	}

	void sstop() {
		running = 0;
	}

	void kill() {
		sstop();
		// Taking the lock waits for an exchange in progress to finish before the process is
		// destroyed.
		synchronized (pipe) {
			if (process != null)
				process.destroy();
			process = null;
			loaded = false;
		}
	}
}
