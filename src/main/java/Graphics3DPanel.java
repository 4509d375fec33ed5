/*
 * Shows one structure held in GraphicsData and turns mouse and key input into view changes, atom
 * marks, edits, analysis calls and file actions. The inherited input fields (mouse positions,
 * buttons, key, keyCode and modifier flags) are read by mouseActionD, mouseActionR and keyAction,
 * which write their results into gD and into this panel's own state. Three pieces of state link
 * the handlers: mode decides what a mouse release does, markedAtoms holds three selections that
 * the measuring and editing keys read, and dragMode is set while dragging, drawn by paintComponent
 * and cleared by mouseActionR. Every action that touches local files or the simulation first
 * passes checkApplet.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * Interactive 3D view of one structure held in GraphicsData: mouse drags rotate, move and zoom,
 * clicks mark or edit atoms, keys switch modes, toggle flags and load or save files. The mode
 * field holds the key char of the active mode, ' ' for the standard mode.
 */
class Graphics3DPanel extends InteractivePanel {
	/**
	 * Holds the objects, view parameters and display flags. Every handler and the paint code read
	 * and write it directly.
	 */
	GraphicsData gD;

	/**
	 * The APPLET bit of runType means local file access is not allowed (see checkApplet). With that
	 * bit set no Simulation is created, so every use of sim must first check that bit.
	 */
	Graphics3DPanel(String inputFile, Object parent, int runType) {
		// Each time the panel gains focus it drops back to standard mode. A mode key therefore
		// only takes effect once the panel already has focus.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				mode = ' ';
				modeText = "Standard";
				repaint();
			}

			public void focusLost(FocusEvent e) {
			}
		});
		this.parent = parent;
		// A bare file name has a null parent, so it is resolved against ".". For example, "a.pos"
		// becomes "./a.pos" and dialogDir becomes ".".
		if ((runType & GraphicsData.APPLET) == 0) {
			File f = new File(inputFile);
			dialogDir = f.getParent();
			if (dialogDir == null) {
				f = new File(".", inputFile);
				dialogDir = ".";
			}
			gD = new GraphicsData(f.getPath(), runType);
			sim = new Simulation(gD, this);
		} else
			gD = new GraphicsData(inputFile, runType);
		// Creates the three mark lists, so it must run before any paint or input touches
		// markedAtoms. When the APPLET bit is clear it also casts parent to JFrame to set the
		// title.
		loadData(gD.input);
	}

	/**
	 * Key char of the active mode: ' ' standard, '1' to '3' marking, '4' and '5' RDF markers, '6'
	 * FFT selection, 'i' invert, 'n' neighbours, 'v' voronoi.
	 */
	private char mode;
	private String modeText;
	/**
	 * Index k holds the objects whose marks[k] flag is set. markAtom and clearMarks keep the flags
	 * and the lists in step.
	 */
	private ArrayList<GraphicsObject>[] markedAtoms = new ArrayList[3];
	private Object parent;
	private Simulation sim;
	/**
	 * 0 means click or no drag, 1 a rectangle (left button) and 2 a circle (right button). It is
	 * set in mouseActionD, drawn in paintComponent, and used then reset in mouseActionR.
	 */
	private int dragMode = 0;
	/**
	 * Start folder for the file choosers. It moves to the folder of each file that is chosen.
	 */
	private String dialogDir;

	/**
	 * Holding shift scales every change by 0.01 instead of 1, giving fine control.
	 */
	private void standardDragMode() {
		double inc = 1;
		if (shiftPressed)
			inc = 0.01;

		if (ctrlPressed) {
			if (button1) {
				// Ctrl with the left button pans, and ctrl with the right button changes the
				// viewing distance, which is clamped at 0.
				gD.deltax += inc * deltaX;
				gD.deltay += inc * deltaY;
			} else if (button2) {
				gD.distance += inc * deltaY;
				if (gD.distance < 0)
					gD.distance = 0;
			}
		} else {
			if (button1 && !button2) {
				// A vertical drag rotates about x and a horizontal drag about y. The new matrix is
				// multiplied on the left of gD.rotate, so it acts in screen axes whatever the
				// current orientation.
				double sx = Utils.sin(inc * deltaY);
				double cx = Utils.cos(inc * deltaY);
				double[][] xrot = { { 1, 0, 0 }, { 0, cx, -sx }, { 0, sx, cx } };

				double sy = Utils.sin(inc * deltaX);
				double cy = Utils.cos(inc * deltaX);
				double[][] yrot = { { cy, 0, -sy }, { 0, 1, 0 }, { sy, 0, cy } };

				gD.rotate = Utils.product(Utils.product(xrot, yrot), gD.rotate);
			} else if (!button1 && button2) {
				double sz = Utils.sin(inc * deltaX);
				double cz = Utils.cos(inc * deltaX);
				double[][] zrot = { { cz, -sz, 0 }, { sz, cz, 0 }, { 0, 0, 1 } };
				gD.rotate = Utils.product(zrot, gD.rotate);

				// Example: deltaY = 50 without shift adds 0.5 (shown as 50% in the status), and
				// with shift adds 0.005. The zoom never goes below 0.
				gD.zoom = gD.zoom + deltaY / 100.0 * inc;
				if (gD.zoom < 0)
					gD.zoom = 0;
			}
		}
		gD.calculateAngle();
	}

	/**
	 * n is 1-based here. Without shift an unmarked atom is added. With shift a marked atom is
	 * removed. Checking the flag first keeps duplicates out of the list.
	 */
	private void markAtom(GraphicsObject g, int n) {

		if (!shiftPressed && !g.marks[n - 1]) {
			g.marks[n - 1] = true;
			markedAtoms[n - 1].add(g);
		}
		if (shiftPressed && g.marks[n - 1]) {
			g.marks[n - 1] = false;
			// Scans backwards so that removing an entry does not skip the next one. Entries are
			// matched by identity.
			for (int i = markedAtoms[n - 1].size() - 1; i >= 0; i--) {
				if (markedAtoms[n - 1].get(i) == g)
					markedAtoms[n - 1].remove(i);
			}
		}
		// Shows the selection size, for example "mark 2 (3)".
		modeText = "mark " + n + " (" + markedAtoms[n - 1].size() + ")";
	}

	/**
	 * n is zero-based here, unlike markAtom. The flags are reset before the list is emptied, so no
	 * object stays flagged without being listed.
	 */
	private void clearMarks(int n) {
		for (int i = 0; i < markedAtoms[n].size(); i++)
			markedAtoms[n].get(i).marks[n] = false;
		markedAtoms[n].clear();
	}

	/** Selection n (zero-based), or all objects when it is empty. */
	private ArrayList<GraphicsObject> selection(int n) {
		// Returns the live list, not a copy.
		return markedAtoms[n].size() > 0 ? markedAtoms[n] : gD.objectList;
	}

	/**
	 * Resets the mode to standard and replaces all three mark lists with empty ones after gD has
	 * loaded the file.
	 */
	private void loadData(String filename) {

		gD.loadData(filename);
		if ((gD.runType & GraphicsData.APPLET) == 0)
			((JFrame) parent).setTitle(filename);
		modeText = "Standard";
		mode = ' ';

		for (int i = 0; i < 3; i++)
			markedAtoms[i] = new ArrayList<GraphicsObject>();
	}

	private void remove(double[][] coords) {

		// Objects may be gone after this call, so every selection is cleared.
		gD.remove(coords);

		for (int i = 0; i < 3; i++)
			clearMarks(i);
	}

	/**
	 * Draws the text of the status band into the top 200 pixels. Each flag label is black when its
	 * flag is on and gray when it is off.
	 */
	public void drawStatus(Graphics g) {
		DecimalFormat form1 = new DecimalFormat("##0.00\u00ba");
		DecimalFormat form2 = new DecimalFormat("#%");
		DecimalFormat form3 = new DecimalFormat("#0.0");
		DecimalFormat form4 = new DecimalFormat("#0");
		DecimalFormat form5 = new DecimalFormat("#0.000");

		g.setColor(Color.black);
		g.drawString("Structure: " + gD.title, 15, 15);
		g.drawString("Move: (" + gD.deltax + " , " + gD.deltay + ")", 15, 30);
		g.drawString("Rotate: (" + form1.format(gD.angle1) + " , " + form1.format(gD.angle2) + " , "
				+ form1.format(gD.angle3) + ")", 15, 45);
		g.drawString("Zoom: " + form2.format(gD.zoom), 15, 60);
		g.drawString("Distance: " + form3.format(gD.distance), 15, 75);

		int numberOfObjects = gD.objectList.size();

		// The count shown leaves out Cells.BOXOBJECTNUM * 12 entries of the object list.
		int numberOfGraphicsObjects = numberOfObjects - Cells.BOXOBJECTNUM * 12;
		g.drawString("Display time: " + form4.format(gD.displayTime) + " ms", 15, 90);
		g.drawString("Number of objects: " + numberOfGraphicsObjects, 15, 105);
		g.drawString("Mode: " + modeText, 15, 120);

		g.setColor(gD.drawAtoms ? Color.black : Color.gray);
		g.drawString("(A)toms", 400, 190);
		g.setColor(gD.lineType.show ? Color.black : Color.gray);
		g.drawString("(L)ines", 400 + 60, 190);
		g.setColor(gD.polygonType.show ? Color.black : Color.gray);
		g.drawString("(F)aces", 400 + 60 * 2, 190);
		g.setColor(gD.shading ? Color.black : Color.gray);
		g.drawString("(S)hading", 400 + 60 * 3, 190);
		g.setColor(gD.boxType.show ? Color.black : Color.gray);
		g.drawString("(B)ox", 400 + 60 * 4 + 10, 190);
		g.setColor(gD.observer ? Color.black : Color.gray);
		g.drawString("(O)bserver", 400 + 60 * 5, 190);
		g.setColor(gD.perspective ? Color.black : Color.gray);
		g.drawString("(P)erspective", 400 + 60 * 5 + 80, 190);
		g.setColor(gD.edges ? Color.black : Color.gray);
		g.drawString("(E)dges", 400 + 60 * 6 + 110, 190);
		g.setColor(Color.black);

		// One atom in mark 1 gives its position. Adding one in mark 2 gives the length between
		// them. Adding one in mark 3 gives the angle at atom 1 between atoms 2 and 3. In observer
		// mode the animated coordinates are used with z set to 0.
		if (markedAtoms[0].size() == 1) {
			GraphicsObject g1 = markedAtoms[0].get(0);
			double[] r1 = g1.coords[0];
			if (gD.observer)
				r1 = g1.animated[0];
			g.drawString("Position: (" + form5.format(r1[0]) + " , " + form5.format(r1[1]) + " , "
					+ form5.format(r1[2]) + ")", 15, 145);

			if (markedAtoms[1].size() == 1) {
				GraphicsObject g2 = markedAtoms[1].get(0);
				double[] r2 = Utils.subtraction(r1, g2.coords[0]);
				if (gD.observer) {
					r2 = Utils.subtraction(r1, g2.animated[0]);
					r1[2] = 0;
					r2[2] = 0;
				}
				// Example: r2 = (3, 4, 0) gives sqrt(25) = 5.000.
				double length = Math.sqrt(Utils.product(r2, r2));
				g.drawString("Length: " + form5.format(length), 15, 160);

				if (markedAtoms[2].size() == 1) {
					GraphicsObject g3 = markedAtoms[2].get(0);
					double[] r3 = Utils.subtraction(r1, g3.coords[0]);
					if (gD.observer) {
						r3 = Utils.subtraction(r1, g3.animated[0]);
						r3[2] = 0;
					}
					// With both vectors normalized, the dot product is the cosine of the angle.
					// Example: (1,0,0) and (0,1,0) give 0, which is a right angle.
					r2 = Utils.normalize(r2);
					r3 = Utils.normalize(r3);
					double angle = Utils.acos(Utils.product(r2, r3));
					g.drawString("Angle: " + form1.format(angle), 15, 175);
				}
			}
		}
		// sim exists only when the APPLET bit of runType is clear, so the test order matters.
		if (((gD.runType & GraphicsData.APPLET) == 0) && sim.loaded)
			g.drawString("MD steps: " + sim.mdSteps + " (" + sim.message + ")", 15, 190);
	}

	private boolean checkApplet() {
		if ((gD.runType & GraphicsData.APPLET) != 0) {
			Utils.errorMsg("Local file access not allowed for applets");
			return true;
		}
		return false;
	}

	/**
	 * Draws in layers: a white background, the optional FFT underlay, the objects, the status band
	 * over the top, the FFT image at the bottom right, and finally the selection shape so it stays
	 * on top.
	 */
	public void paintComponent(Graphics g) {
		int width = getSize().width;
		int height = getSize().height;

		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);

		// The height handed to the projection grows by 200, while the status band covers the top
		// 205 pixels.
		if (gD.showStatus)
			height += 200;

		if (gD.mixFFT) {
			int w = gD.sizeFFT;
			int h = gD.sizeFFT;
			// The scan width is MAXSIZEFFT, so intImage rows are MAXSIZEFFT wide and only the
			// first sizeFFT columns and rows are shown.
			Image img = createImage(new MemoryImageSource(w, h, gD.intImage, 0, GraphicsData.MAXSIZEFFT));

			// The corners at plus and minus fftRadius are projected to the screen, and the image
			// is stretched by ReplicateScaleFilter to fill the span between them.
			int[] topLeft = gD.objectList.animate(new double[] { -gD.fftRadius, -gD.fftRadius }, width, height);
			int[] bottomRight = gD.objectList.animate(new double[] { gD.fftRadius, gD.fftRadius }, width, height);
			ReplicateScaleFilter imgfilter = new ReplicateScaleFilter(bottomRight[0] - topLeft[0], bottomRight[1] - topLeft[1]);
			Image img2 = createImage(new FilteredImageSource(img.getSource(), imgfilter));
			g.drawImage(img2, topLeft[0], topLeft[1], null);
		}
		gD.objectList.display(g, width, height, false);

		if (gD.showStatus) {
			g.setColor(Color.white);
			g.fillRect(0, 0, getSize().width, 205);
			g.setColor(Color.black);
			g.fillRect(0, 200, getSize().width, 3);
			drawStatus(g);
			gD.cells.drawRDF(g, Cells.RDFX, Cells.RDFY, Cells.RDFW, Cells.RDFH);
		}

		if (gD.showFFT) {
			Image img = createImage(
					new MemoryImageSource(gD.sizeFFT, gD.sizeFFT, gD.intImage, 0, GraphicsData.MAXSIZEFFT));

			// Anchored to the real panel size, not the enlarged height.
			int x1 = getSize().width - gD.sizeFFT;
			int y1 = getSize().height - gD.sizeFFT;

			g.drawImage(img, x1, y1, null);

			DecimalFormat form1 = new DecimalFormat("#0");
			g.setColor(Color.white);
			g.drawString("Size: " + gD.sizeFFT, x1 + 5, y1 + 15);
			g.drawString("Scale: " + gD.scaleFFT, x1 + 5, y1 + 30);
			g.drawString("Intensity: " + gD.intensityFFT, x1 + 5, y1 + 45);
			g.drawString("Apperture: " + gD.appertureFFT, x1 + 5, y1 + 60);
			g.drawString("FFT time: " + form1.format(gD.timeFFT) + " ms", x1 + 5, y1 + 75);
		}
		int x1 = mouseX1;
		int y1 = mouseY1;
		int x2 = mouseX - mouseX1;
		int y2 = mouseY - mouseY1;

		g.setColor(new Color(180, 180, 180));
		// fillRect needs a positive width and height, so a drag up or left swaps the corner.
		// Example: press at (100,80) and mouse at (60,120) give x1 = 60, width 40, y1 = 80, height
		// 40.
		if (dragMode == 1) {
			if (mouseX1 > mouseX) {
				x1 = mouseX;
				x2 = -x2;
			}
			if (mouseY1 > mouseY) {
				y1 = mouseY;
				y2 = -y2;
			}
			g.fillRect(x1, y1, x2, y2);
		}
		if (dragMode == 2) {
			// The circle is centred on the press point with the drag length as its radius.
			// Example: a drag of (30,40) gives r = 50.
			int r = (int) Math.sqrt((x2 * x2 + y2 * y2));
			g.fillOval(x1 - r, y1 - r, 2 * r, 2 * r);
		}
	}

	/**
	 * Takes focus for key input. In modes 4 and 5, a press inside the status band places the left
	 * or right RDF marker.
	 */
	public void mouseActionP() {
		requestFocus();

		if (gD.showStatus && (mouseY < 200)) {
			switch (mode) {
			case '4':
				gD.cells.selectMarker(mouseX, mouseY, 0);
				break;
			case '5':
				gD.cells.selectMarker(mouseX, mouseY, 1);
				break;
			}
			return;
		}
	}

	public void mouseActionD() {
		// Only standard mode changes the view. Every other mode only records which shape is being
		// dragged.
		switch (mode) {
		// In every mode but the standard one, a drag draws a selection shape: rectangle for the
		// left button, circle for the right.
		case ' ':
			standardDragMode();
			break;
		default:
			if (button1 && !button2)
				dragMode = 1;
			if (!button1 && button2)
				dragMode = 2;
		}
	}

	/**
	 * Collects the atoms hit by the click or the drag shape, using screen coordinates, then
	 * applies the current mode to each of them.
	 */
	public void mouseActionR() {
		if (mode == ' ')
			return;

		ArrayList<GraphicsObject> list = new ArrayList<GraphicsObject>();
		for (int i = gD.objectList.size() - 1; i >= 0; i--) {
			GraphicsObject obj = gD.objectList.get(i);
			if (obj.isAtom()) {
				double x2 = obj.animatedCoords[0][0];
				double y2 = obj.animatedCoords[0][1];
				int x1 = mouseX1;
				int y1 = mouseY1;
				int x = mouseX;
				int y = mouseY;
				// Screen radius of the atom, which widens every hit test.
				int r = (int) (obj.animatedSize[0] / 2.0);

				// A click hits when the press point lies within r of the atom centre. The first
				// hit found from the end of the list ends the scan. With ctrl held, all objects of
				// the same type are added instead.
				if ((dragMode == 0)
						&& ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) <= r * r)) {
					if (ctrlPressed) {
						for (int j = gD.objectList.size() - 1; j >= 0; j--) {
							if (gD.objectList.get(j).type == obj.type)
								list.add(gD.objectList.get(j));
						}
						break;
					}
					list.add(obj);
					break;
				}

				// Rounded-rectangle test: the centre counts if it lies in the rectangle widened by
				// r horizontally or vertically, or within r of a corner. This way atoms that only
				// touch the rectangle are included.
				if (dragMode == 1) {
					if (mouseX1 > mouseX) {
						x1 = mouseX;
						x = mouseX1;
					}
					if (mouseY1 > mouseY) {
						y1 = mouseY;
						y = mouseY1;
					}

					if ((((x2 >= x1 - r) && (x2 <= x + r) && (y2 >= y1) && (y2 <= y)) || ((x2 >= x1) && (x2 <= x)
							&& (y2 >= y1 - r) && (y2 <= y + r)))
							|| ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) <= r * r)
							|| ((x2 - x1) * (x2 - x1) + (y2 - y) * (y2 - y) <= r * r)
							|| ((x2 - x) * (x2 - x) + (y2 - y1) * (y2 - y1) <= r * r)
							|| ((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y) <= r * r))
						list.add(obj);
				}

				// The centre must lie within the drag radius plus r of the press point. Example: a
				// radius of 50 with r = 5 selects a centre 54 away, because 55 >= 54.
				if ((dragMode == 2)
						&& (Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y)) + r >= Math.sqrt((x1
								- x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)))) {
					list.add(obj);
				}
			}
		}

		// In FFT selection mode with toggleFFT set, a click or circle stores its centre relative
		// to the bottom-right FFT image, together with its radius. This happens even when no atom
		// was hit.
		if ((mode == '6') && (dragMode != 1) && gD.toggleFFT) {
			gD.xSelectFFT = (mouseX1 - getSize().width + gD.sizeFFT);
			gD.ySelectFFT = (mouseY1 - getSize().height + gD.sizeFFT);
			gD.rSelectFFT = ((int) Math.sqrt((mouseX - mouseX1) * (mouseX - mouseX1) + (mouseY
					- mouseY1)
					* (mouseY - mouseY1)));
		}
		// Cleared before the early return, so the next paint draws no shape.
		dragMode = 0;

		if (list.size() == 0)
			return;

		// Modes 4, 5 and 6 do nothing here. Modes 'n' and 'v' recalculate the cells from all
		// objects once for each selected atom.
		for (int i = list.size() - 1; i >= 0; i--) {
			GraphicsObject obj = list.get(i);
			switch (mode) {
			case 'i':
				obj.color = Utils.invertColor(obj.color);
				break;
			case '1':
				markAtom(obj, 1);
				break;
			case '2':
				markAtom(obj, 2);
				break;
			case '3':
				markAtom(obj, 3);
				break;
			case 'n':
				gD.cells.calculateCells(gD.objectList);
				gD.cells.neighborPolyhedron(obj);
				break;
			case 'v':
				gD.cells.calculateCells(gD.objectList);
				gD.cells.voronoiCell(obj);
				break;
			}
		}
		// Re-projects after colours or new objects change, then runs Utils.removeDuplicate on the
		// list.
		gD.objectList.animate(getSize().width, getSize().height);
		Utils.removeDuplicate(gD.objectList);
	}

	/**
	 * Accepts names ending in the suffix, plus directories so the chooser can still navigate. The
	 * F3 case tells formats apart by comparing these instances by identity.
	 */
	class FFilter extends FileFilter {
		private String filter;

		FFilter(String filter) {
			this.filter = filter;
		}

		public boolean accept(File f) {
			return f.getName().endsWith(filter) || f.isDirectory();
		}

		public String getDescription() {
			return filter;
		}
	}

	/**
	 * Handles a key in three stages: a char switch for modes, flags and edits; a keyCode switch
	 * for stepping through .pos files; and unmodified function keys, which finish by
	 * re-projecting.
	 */
	public void keyAction() {
		FFilter pngFilter = new FFilter(".png");
		FFilter psFilter = new FFilter(".ps");
		FFilter posFilter = new FFilter(".pos");

		switch (key) {
		case ' ':
			mode = ' ';
			modeText = "Standard";
			break;
		case '1':
			// Entering a mark mode empties that selection, so marking starts fresh. Shift-clicks
			// then remove marks.
			clearMarks(0);
			mode = key;
			modeText = "mark 1";
			break;
		case '2':
			clearMarks(1);
			mode = key;
			modeText = "mark 2";
			break;
		case '3':
			clearMarks(2);
			mode = key;
			modeText = "mark 3";
			break;
		case '4':
			mode = '4';
			modeText = "left marker (RDF)";
			break;
		case '5':
			mode = '5';
			modeText = "right marker (RDF)";
			break;
		case '6':
			mode = '6';
			modeText = "FFT selection";
			break;
		case 'i':
			mode = key;
			modeText = "invert color";
			break;
		case 'n':
			mode = key;
			modeText = "next neighbors";
			break;
		case 'v':
			mode = key;
			modeText = "voronoi cell";
			break;
		case 'A':
			gD.drawAtoms = !gD.drawAtoms;
			break;
		case 'F':
			gD.polygonType.show = !gD.polygonType.show;
			break;
		case 'L':
			gD.lineType.show = !gD.lineType.show;
			break;
		case 'S':
			gD.shading = !gD.shading;
			break;
		case 'P':
			gD.perspective = !gD.perspective;
			break;
		case 'O':
			gD.observer = !gD.observer;
			break;
		case 'B':
			gD.boxType.show = !gD.boxType.show;
			break;
		case 'E':
			gD.edges = !gD.edges;
			break;
		// Needs exactly one atom in mark 1.
		case 'N':
			if (markedAtoms[0].size() == 1)
				gD.cells.showNeighbors(markedAtoms[0].get(0));
			break;
		// With one atom in mark 2 (and optionally one in mark 3), the line or face through the
		// marked positions is removed by coordinates. Otherwise every atom flagged in mark 1 is
		// deleted.
		case 'd':
			if (markedAtoms[0].size() > 0)
				if (markedAtoms[1].size() == 1) {
					if (markedAtoms[2].size() == 1) {
						double[][] coords = { markedAtoms[0].get(0).coords[0],
								markedAtoms[1].get(0).coords[0], markedAtoms[2].get(0).coords[0] };
						remove(coords);
					} else {
						double[][] coords = { markedAtoms[0].get(0).coords[0],
								markedAtoms[1].get(0).coords[0] };
						remove(coords);
					}
				} else {
					// Runs backwards so removals do not shift entries that are still to be
					// checked. All selections and the box are then reset.
					for (int i = gD.objectList.size() - 1; i >= 0; i--) {
						if (gD.objectList.get(i).marks[0])
							gD.objectList.remove(i);
					}
					for (int i = 0; i < 3; i++)
						clearMarks(i);
					gD.cells.resetBox(null);
				}
			break;
		case 'D':
			// With one atom each in marks 1, 2 and 3 all faces are deleted. With marks 1 and 2 all
			// lines are deleted. With mark 1 alone every object of that atom's type is deleted.
			if (markedAtoms[0].size() == 1) {
				if (markedAtoms[1].size() == 1) {
					if (markedAtoms[2].size() == 1) {
						for (int i = gD.objectList.size() - 1; i >= 0; i--) {
							if (gD.objectList.get(i).type == gD.polygonType)
								gD.objectList.remove(i);
						}
						for (int i = 0; i < 3; i++)
							clearMarks(i);
						gD.cells.resetBox(null);
					} else {
						for (int i = gD.objectList.size() - 1; i >= 0; i--) {
							if (gD.objectList.get(i).type == gD.lineType)
								gD.objectList.remove(i);
						}
						for (int i = 0; i < 3; i++)
							clearMarks(i);
						gD.cells.resetBox(null);
					}
				} else {
					for (int i = gD.objectList.size() - 1; i >= 0; i--) {
						GraphicsObject obj = gD.objectList.get(i);
						if (markedAtoms[0].get(0).type == obj.type) {
							gD.objectList.remove(i);
						}
					}
					for (int i = 0; i < 3; i++)
						clearMarks(i);
					gD.cells.resetBox(null);
				}
			}
			break;
		case 'a':
			// Needs one atom each in marks 1 and 2. A third atom in mark 3 makes a green face
			// instead of a line.
			if ((markedAtoms[0].size() != 1) || (markedAtoms[1].size() != 1))
				break;
			if (markedAtoms[2].size() == 1) {
				double[][] coords = { markedAtoms[0].get(0).coords[0],
						markedAtoms[1].get(0).coords[0], markedAtoms[2].get(0).coords[0] };
				gD.addPolygon(coords, Color.green);
			} else {
				double[][] coords = { markedAtoms[0].get(0).coords[0],
						markedAtoms[1].get(0).coords[0] };
				gD.addLine(coords);
			}
			break;
		case 'c':
			// Mark 2 picks the atoms used for the cells and mark 1 the atoms whose connections are
			// shown. An empty selection means all objects.
			if (markedAtoms[1].size() > 0)
				gD.cells.calculateCells(markedAtoms[1]);
			else
				gD.cells.calculateCells(gD.objectList);
			if (markedAtoms[0].size() > 0)
				gD.cells.showConnections(markedAtoms[0]);
			else
				gD.cells.showConnections(gD.objectList);
			break;
		case 'r':
			// Same choice of selections as 'c', but it calculates the RDF.
			if (markedAtoms[1].size() > 0)
				gD.cells.calculateCells(markedAtoms[1]);
			else
				gD.cells.calculateCells(gD.objectList);
			if (markedAtoms[0].size() > 0)
				gD.cells.calculateRDF(markedAtoms[0]);
			else
				gD.cells.calculateRDF(gD.objectList);
			break;
		case 'f':
			gD.calculateFFT();
			break;
		case 'T':
			gD.toggleFFT = !gD.toggleFFT;
			gD.calculateFFT();
			break;
		case 'M':
			// After checkApplet, sim is known to exist. A value of 0 for running means idle, so
			// the key starts the run (with -1) or stops it.
			if (checkApplet())
				break;

			if (sim.running == 0)
				sim.sstart(-1);
			else
				sim.sstop();
			break;
		case 'I':
			if (checkApplet())
				break;

			sim.sendMessage(null);
			break;
		case '+':
			// The modifier picks the parameter: none doubles the size up to MAXSIZEFFT, shift adds
			// 1 to the scale, ctrl adds 1 to the intensity, and alt doubles the aperture. Example:
			// a size of 128 becomes 256. A parameter at its maximum is left unchanged.
			if (!(shiftPressed || ctrlPressed || altPressed)
					&& (gD.sizeFFT < GraphicsData.MAXSIZEFFT)) {
				gD.sizeFFT *= 2;
				gD.calculateFFT();
			} else if ((shiftPressed) && (!ctrlPressed) && (!altPressed)
					&& (gD.scaleFFT < GraphicsData.MAXSCALEFFT)) {
				gD.scaleFFT += 1;
				gD.calculateFFT();
			} else if ((!shiftPressed) && (ctrlPressed) && (!altPressed)
					&& (gD.intensityFFT < GraphicsData.MAXINTENSITYFFT)) {
				gD.intensityFFT += 1;
				gD.calculateFFT();
			} else if ((!shiftPressed) && (!ctrlPressed) && (altPressed)
					&& (gD.appertureFFT < GraphicsData.MAXAPPERTUREFFT)) {
				gD.appertureFFT *= 2.0;
				gD.calculateFFT();
			}
			break;
		case '-':
			// Mirrors '+'. The lower bounds are MINSIZEFFT, 1, 1 and MINAPPERTUREFFT. Example: a
			// size of 256 becomes 128.
			if (!(shiftPressed || ctrlPressed || altPressed)
					&& (gD.sizeFFT > GraphicsData.MINSIZEFFT)) {
				gD.sizeFFT /= 2;
				gD.calculateFFT();
			} else if ((shiftPressed) && (!ctrlPressed) && (!altPressed) && (gD.scaleFFT > 1)) {
				gD.scaleFFT -= 1;
				gD.calculateFFT();
			} else if ((!shiftPressed) && (ctrlPressed) && (!altPressed) && (gD.intensityFFT > 1)) {
				gD.intensityFFT -= 1;
				gD.calculateFFT();
			} else if ((!shiftPressed) && (!ctrlPressed) && (altPressed)
					&& (gD.appertureFFT > GraphicsData.MINAPPERTUREFFT)) {
				gD.appertureFFT /= 2.0;
				gD.calculateFFT();
			}
			gD.calculateFFT();
			break;
		}

		// End, Home, Page Up and Page Down step through the .pos files in the current file's folder,
		// in name order.
		switch (keyCode) {
		// Loads the last name in sorted order. Every file switch resets the view values and kills
		// the simulation before loading.
		case KeyEvent.VK_END:
			if (checkApplet())
				break;

			FilenameFilter posFileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".pos");
				}
			};
			String directory = new File(gD.input).getParent();
			String fileName;
			String[] fileList = new File(directory).list(posFileFilter);
			Arrays.sort(fileList);
			if (fileList.length > 0) {
				gD.input = new File(directory, fileList[(fileList.length - 1)]).getPath();
				gD.setStartValues();
				sim.kill();
				loadData(gD.input);
			}
			break;
		// Loads the first name in sorted order.
		case KeyEvent.VK_HOME:
			if (checkApplet())
				break;
			posFileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".pos");
				}
			};
			directory = new File(gD.input).getParent();
			fileList = new File(directory).list(posFileFilter);
			Arrays.sort(fileList);
			if (fileList.length > 0) {
				gD.input = new File(directory, fileList[0]).getPath();
				gD.setStartValues();
				sim.kill();
				loadData(gD.input);
			}
			break;
		case KeyEvent.VK_PAGE_UP:
			if (checkApplet())
				break;
			posFileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".pos");
				}
			};
			File dialogFile = new File(gD.input);
			directory = dialogFile.getParent();
			fileName = dialogFile.getName();
			fileList = new File(directory).list(posFileFilter);
			Arrays.sort(fileList);
			// Stays -1 if the current file is not listed, so Page Up then loads nothing while Page
			// Down loads the first file. Ctrl moves 40 files, and a target outside the list is
			// ignored rather than clamped. Example: from index 10, ctrl + Page Up gives -30 and
			// nothing loads.
			int pointer = -1;
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].equals(fileName)) {
					pointer = i;
				}
			}
			if (ctrlPressed)
				pointer -= 40;
			else
				pointer--;
			if ((pointer >= 0) && (pointer < fileList.length)) {
				gD.input = new File(directory, fileList[pointer]).getPath();
				gD.setStartValues();
				sim.kill();
				loadData(gD.input);
			}
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (checkApplet())
				break;
			posFileFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".pos");
				}
			};
			dialogFile = new File(gD.input);
			directory = dialogFile.getParent();
			fileName = dialogFile.getName();
			fileList = new File(directory).list(posFileFilter);
			Arrays.sort(fileList);
			pointer = -1;
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].equals(fileName)) {
					pointer = i;
				}
			}
			if (ctrlPressed)
				pointer += 40;
			else
				pointer++;
			if ((pointer >= 0) && (pointer < fileList.length)) {
				gD.input = new File(directory, fileList[pointer]).getPath();
				gD.setStartValues();
				sim.kill();
				loadData(gD.input);
			}
			break;
		}
		// In standard mode any leftover selection shape is dropped.
		if (mode == ' ')
			dragMode = 0;

		// The function keys act only when no modifier is held.
		if (!altPressed && !ctrlPressed && !shiftPressed) {
			switch (keyCode) {
			// Help text with the key and mouse bindings. It must be updated when a binding
			// changes.
			case KeyEvent.VK_F1:
				Utils.message(" 3D Visualisation by Alex Sample\n" + " a.sample@mail.example\n"
						+ " 22.09.2006\n \n" + " An interactive java program written to visualize and"
						+ " manipulate three-dimensional crystal structures.\n \n"
						+ " List of features:\n"
						+ " * Load and save POS-file, crystallographic symmetry operations allowed.\n"
						+ " * Save screen in the vector format PS or the bitmap format PNG.\n"
						+ " * Select and remove atoms, measure distances and angles.\n"
						+ " * Insert atomic connections and triangular faces.\n"
						+ " * Show next neighbor polyhedrons and voronoi cells.\n"
						+ " * Calculate radial distribution function (RDF) and atomic connections.\n"
						+ " * Calculate static neutron diffraction image (FFT).\n"
						+ " * Interactive molecular dynamics simulation using external code.\n \n"
						+ " Mouse control:\n" + "    Left button  : rotate (x, y)  |  square selection\n"
						+ "    Right button : zoom, rotate (z)  |  circle selection\n \n"
						+ "    Left button + <CTRL> : move\n" + "    Right button + <CTRL> : distance\n \n"
						+ "    . . . + <SHIFT> : toggle speed\n \n"
						+ " 1, 2, 3 and <SHIFT>, <CTRL> : Mark atoms\n"
						+ " i : Invert color of atom\n" + " n : Show neighbor polyhedron\n"
						+ " v : Show voronoi cell\n" + " <SPACE> : Standard mode\n \n"
						+ " a : Add line / face\n" + " d : Delete atom / line / face\n"
						+ " D : Delete all objects of one type\n" + " c : Show connections\n"
						+ " N : Show neighbors of atom\n"
						+ " A, L, F, S, P, B, O, E: Toggle flags\n" + " \n" + " r : Calculate RDF\n"
						+ " f : Calculate FFT (diffraction)\n" + " 4, 5 : Mark positions in RDF\n"
						+ " 6 : FFT Selection\n"
						+ " +, - and <SHIFT>, <CTRL>, <ALT>: Change FFT\n" + " T : Toggle FFT\n"
						+ " M : Start MD-simulation\n" + " I : Send input to MD-simulation\n \n"
						+ " PAGE UP/DOWN + <CTRL>, HOME, END : Scroll configurations\n"
						+ " F1 : This help page\n" + " F2 : Load configuration\n"
						+ " F3 : Save configuration\n" + " F4 : Load MD-simulation\n"
						+ " F5 : Save RDF\n" + " F6 : Save FFT\n" + " F7 : Show FFT centered\n"
						+ " F8 : Show FFT bottom right\n" + " F9 : Show status\n"
						+ " F10 : Reload file without reset\n" + " F11 : Set start values\n"
						+ " F12 : Reload file and reset\n");
				break;
			// If the chosen name has no ".pos" suffix, one is added. runType is reset to
			// APPLICATION before the view is reset and the file is loaded.
			case KeyEvent.VK_F2:
				if (checkApplet())
					break;
				try {
					JFileChooser chooser = new JFileChooser(dialogDir);
					chooser.setDialogTitle("Load configuration");
					chooser.addChoosableFileFilter(posFilter);
					int returnVal = chooser.showOpenDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						dialogDir = chooser.getSelectedFile().getParent();
						gD.runType = GraphicsData.APPLICATION;
						gD.input = chooser.getSelectedFile().getPath();
						if (!gD.input.endsWith(".pos")) {
							gD.input = (gD.input + ".pos");
						}
						gD.setStartValues();
						sim.kill();
						loadData(gD.input);
					}
				} catch (Exception e) {
					Utils.errorMsg("File error (load): " + e);
				}
				break;
			// The format follows the active filter. With any other filter selected, such as the
			// chooser's all-files entry, nothing is written. No suffix is added to the name.
			case KeyEvent.VK_F3:
				if (checkApplet())
					break;
				try {
					JFileChooser chooser = new JFileChooser(new File(dialogDir).getCanonicalPath());
					chooser.setDialogTitle("Save configuration");
					chooser.addChoosableFileFilter(pngFilter);
					chooser.addChoosableFileFilter(psFilter);
					chooser.addChoosableFileFilter(posFilter);
					int returnVal = chooser.showSaveDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						dialogDir = chooser.getSelectedFile().getParent();
						String filename = chooser.getSelectedFile().toString();
						if (chooser.getFileFilter() == posFilter)
							gD.saveData(filename);
						if (chooser.getFileFilter() == pngFilter)
							gD.savePNG(filename, getSize().width, getSize().height);
						if (chooser.getFileFilter() == psFilter)
							gD.savePS(filename, getSize().width, getSize().height);
					}
				} catch (Exception e) {
					Utils.errorMsg("File error (save): " + e);
				}
				break;
			case KeyEvent.VK_F4:
				if (checkApplet())
					break;
				// Loads the simulation file in place of any running one.
				try {
					JFileChooser chooser = new JFileChooser(new File(dialogDir).getCanonicalPath());
					chooser.setDialogTitle("Load MD simulation");
					int returnVal = chooser.showOpenDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						dialogDir = chooser.getSelectedFile().getParent();
						String filename = chooser.getSelectedFile().toString();
						// The APPLET bit stays clear, so local file actions stay enabled.
						gD.runType = GraphicsData.APPLICATION | GraphicsData.SIMULATION;
						sim.kill();
						sim.load(filename);
					}
				} catch (Exception e) {
					Utils.errorMsg("File error (load MD): " + e);
				}
				break;
			case KeyEvent.VK_F12:
				if (checkApplet())
					break;
				// F12 reloads from scratch. F10 reads the input again into the current data
				// without a reset.
				sim.kill();
				loadData(gD.input);
				break;
			// Needs no file access, so it is not gated.
			case KeyEvent.VK_F11:
				gD.setStartValues();
				break;
			case KeyEvent.VK_F10:
				if (checkApplet())
					break;
				try {
					// A read error is reported, but the duplicate removal below still runs.
					new IOHandler().readGraphics(gD.generateInput(gD.input), gD);
				} catch (Exception e) {
					Utils.errorMsg("File Error (reload): " + e);
				}
				Utils.removeDuplicate(gD.objectList);
				break;
			case KeyEvent.VK_F9:
				gD.showStatus = !gD.showStatus;
				break;
			case KeyEvent.VK_F8:
				// F7 and F8 exclude each other: switching one on switches the other off and
				// recomputes the FFT.
				gD.showFFT = !gD.showFFT;
				if (gD.showFFT) {
					gD.mixFFT = false;
					gD.calculateFFT();
				}
				break;
			case KeyEvent.VK_F7:
				gD.mixFFT = !gD.mixFFT;
				if (gD.mixFFT) {
					gD.showFFT = false;
					gD.calculateFFT();
				}
				break;
			case KeyEvent.VK_F6:
				if (checkApplet())
					break;
				try {
					JFileChooser chooser = new JFileChooser(new File(dialogDir).getCanonicalPath());
					chooser.setDialogTitle("Save FFT");
					int returnVal = chooser.showSaveDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						dialogDir = chooser.getSelectedFile().getParent();
						String filename = chooser.getSelectedFile().toString();
						gD.calculateFFT();
						gD.saveFFT(filename);
					}
				} catch (Exception e) {
					Utils.errorMsg("Error saving file: " + e);
				}
				break;
			// Mark 2 picks the atoms for the cells and mark 1 the atoms for the RDF, with all
			// objects used when a selection is empty. The saved RDF is calculated after
			// enhanceRDF(10), then calculated again after enhanceRDF(0.1) for display.
			case KeyEvent.VK_F5:
				if (checkApplet())
					break;
				try {
					JFileChooser chooser = new JFileChooser(new File(dialogDir).getCanonicalPath());
					chooser.setDialogTitle("Save RDF");
					int returnVal = chooser.showSaveDialog(this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						dialogDir = chooser.getSelectedFile().getParent();
						String filename = chooser.getSelectedFile().toString();
						gD.cells.calculateCells(selection(1));
						gD.cells.enhanceRDF(10);
						gD.cells.calculateRDF(selection(0));
						gD.saveRDF(filename);
						gD.cells.enhanceRDF(0.1);
						gD.cells.calculateRDF(selection(0));
					}
				} catch (Exception e) {
					Utils.errorMsg("Error saving file: " + e);
				}
				break;
			}

			// Runs after every key handled without modifiers, so screen coordinates follow the
			// changes made above.
			gD.objectList.animate(getSize().width, getSize().height);
			Utils.removeDuplicate(gD.objectList);
		}
	}
}
