/*
 * Keeps an axis-aligned bounding box of the atoms and builds three things on it: a grid of
 * CELLSIZE-wide buckets that gives each atom its nearby atoms, a radial distribution histogram
 * with a Gaussian-smoothed copy plotted on a Graphics, and geometry (box edges, bonds, neighbor
 * polyhedra, Voronoi faces) passed to GraphicsData. The box is set by resetBox or grown by adjust.
 * calculateCells must then run for the current box and atoms before calculateRDF, showConnections,
 * neighborPolyhedron or voronoiCell, which read the grid through findCell. marker holds a distance
 * window, chosen by clicks in selectMarker, that filters bonds and neighbors.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

class Cells {
	/**
	 * Static, so the grid and RDF settings are shared by every Cells instance and enhanceRDF
	 * changes them for all.
	 */
	private static double CELLSIZE = 10;
	/**
	 * Largest distance the histogram covers; with 200 bins each bin spans 0.05 units.
	 */
	private static int RDFRADIUS = 10;
	private static int RDFNUMBER = 200;
	/**
	 * Standard deviation of the smoothing kernel, counted in bins.
	 */
	private static double RDFSAMPLE = 1;
	static final int BOXOBJECTNUM = 10, RDFHEIGHT = 200;
	/**
	 * Screen rectangle that selectMarker assumes the plot occupies.
	 */
	static final int RDFX = 400, RDFY = 30, RDFW = 500, RDFH = 100;
	private GraphicsData gD;
	private GraphicsList objectList;
	/**
	 * rdfList is the raw per-atom histogram, rdfList2 its smoothed copy, marker the [low, high]
	 * distance window.
	 */
	private double[] rdfList, rdfList2, marker;
	/**
	 * Each bucket holds every atom whose rounded cell lies within one step on each axis, so one
	 * bucket is a whole 3x3x3 neighborhood.
	 */
	private ArrayList<GraphicsObject>[][][] list;
	/**
	 * box[0] holds the minimum and box[1] the maximum x, y, z.
	 */
	double[][] box;

	Cells(GraphicsList objectList, GraphicsData gD) {
		this.objectList = objectList;
		this.gD = gD;
	}

	void adjust(double[] coord) {
		for (int i = 0; i < 3; i++) {
			if (coord[i] > box[1][i]) {
				box[1][i] = coord[i];
			}
			if (coord[i] < box[0][i]) {
				box[0][i] = coord[i];
			}
		}
	}

	/**
	 * A null box keeps the current one; the cleared histograms make a following drawRDF show empty
	 * bars on a unit scale.
	 */
	void resetBox(double[][] box) {
		if (box != null) {
			this.box = box;
		}
		rdfList = new double[RDFNUMBER];
		rdfList2 = new double[RDFNUMBER];
		resetMarker();
	}

	void drawBox() {
		double delX, delY, delZ;
		delX = (box[1][0] - box[0][0]) / BOXOBJECTNUM;
		delY = (box[1][1] - box[0][1]) / BOXOBJECTNUM;
		delZ = (box[1][2] - box[0][2]) / BOXOBJECTNUM;
		// Each of the twelve box edges is cut into BOXOBJECTNUM segments; j and k choose which of
		// the four edges parallel to each axis is drawn.
		for (int i = 0; i < BOXOBJECTNUM; i++) {
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < 2; k++) {
					addLine(new double[] { box[0][0], box[j][1], box[k][2] }, 0, i, delX);
					addLine(new double[] { box[j][0], box[0][1], box[k][2] }, 1, i, delY);
					addLine(new double[] { box[j][0], box[k][1], box[0][2] }, 2, i, delZ);
				}
			}
		}
	}

	void writeRDFData(String file) throws IOException {
		FileWriter outputStream = new FileWriter(file);
		// First column is the bin's distance: bin 47 of 200 gives 47/200*10 = 2.35.
		for (int i = 0, size = rdfList.length; i < size; i++) {
			outputStream.write(
					(double) i / size * RDFRADIUS + "\t" + rdfList[i] + "\t" + rdfList2[i] + "\n");
		}
		outputStream.close();
	}

	/**
	 * Scales the bin count and the kernel width in bins up by the same factor, so the
	 * smoothing keeps the same width in distance units. With fac 2 there are 400 bins and
	 * RDFSAMPLE is 2.
	 */
	void enhanceRDF(double fac) {
		// Repeated calls compound, and rdfList keeps its old length until calculateRDF or resetBox
		// rebuilds it, which drawRDF needs because it loops to RDFNUMBER.
		RDFNUMBER = (int) (RDFNUMBER * fac);
		RDFSAMPLE *= fac;
	}

	void calculateRDF(ArrayList<GraphicsObject> objList) {
		rdfList = new double[RDFNUMBER];
		int atomNum = 0, bin;
		for (int i = 0; i < objList.size(); i++) {
			GraphicsObject atom1 = objList.get(i);
			if (atom1.isAtom()) {
				atomNum++;
				// An atom lies within 5 of its cell centre and the block reaches 15 from it, so
				// with CELLSIZE 10 every atom within 10 on each axis is found and no pair closer
				// than RDFRADIUS is missed.
				ArrayList<GraphicsObject> objList2 = findCell(atom1);
				for (int j = 0; j < objList2.size(); j++) {
					GraphicsObject atom2 = objList2.get(j);
					if ((atom1 != atom2) && (atom2.isAtom())) {
						// With 200 bins over 10 units, distance 2.34 gives 46.8, rounded to bin
						// 47; results of 200 or more are dropped.
						bin = (int) Math
								.round(Utils.distance(atom1.coords[0], atom2.coords[0]) * RDFNUMBER / RDFRADIUS);
						if (bin < RDFNUMBER) {
							rdfList[bin]++;
						}
					}
				}
			}
		}
		for (int i = 0; i < rdfList.length; i++) {
			// Each pair is counted once from each side, so dividing by the atom count gives the
			// average count per atom.
			rdfList[i] /= atomNum;
		}
		// Gaussian kernel used to smooth the histogram
		double[] g = new double[RDFNUMBER * 2 + 1];
		// Centred at index RDFNUMBER; its values sum to about one, so smoothing keeps the total
		// count.
		for (int i = 0; i < RDFNUMBER * 2 + 1; i++) {
			g[i] = 1 / RDFSAMPLE / Math.sqrt(2 * Math.PI)
					* Math.exp(-0.5 * ((i - RDFNUMBER) / RDFSAMPLE) * ((i - RDFNUMBER) / RDFSAMPLE));
		}
		rdfList2 = new double[RDFNUMBER];
		for (int i = 0; i < RDFNUMBER; i++) {
			for (int j = 0; j < RDFNUMBER; j++) {
				// i - j + RDFNUMBER stays within 1..2*RDFNUMBER-1, inside the kernel array for
				// every pair of bins.
				rdfList2[i] += g[i - j + RDFNUMBER] * rdfList[j];
			}
		}
	}

	void showConnections(ArrayList<GraphicsObject> objList) {
		for (int i = 0; i < objList.size(); i++) {
			GraphicsObject atom1 = objList.get(i);
			if (atom1.isAtom()) {
				ArrayList<GraphicsObject> objList2 = findCell(atom1);
				for (int j = 0; j < objList2.size(); j++) {
					GraphicsObject atom2 = objList2.get(j);
					if ((atom1 != atom2) && (atom2.isAtom())) {
						double dst = Utils.distance(atom1.coords[0], atom2.coords[0]);
						if ((dst >= marker[0]) && (dst <= marker[1])) {
							// Each pair in range is reached from both atoms, so addLine is called
							// twice for it.
							gD.addLine(new double[][] { atom1.coords[0].clone(), atom2.coords[0].clone() });
						}
					}
				}
			}
		}
	}

	/**
	 * Removes from objectList every other atom whose distance to atom1 lies outside the marker
	 * range. The list is walked backwards so removals do not shift entries that are still to be
	 * visited.
	 */
	void showNeighbors(GraphicsObject atom1) {
		for (int i = objectList.size() - 1; i >= 0; i--) {
			GraphicsObject atom2 = objectList.get(i);
			if ((atom1 != atom2) && (atom2.isAtom())) {
				double dst = Utils.distance(atom1.coords[0], atom2.coords[0]);
				if ((dst < marker[0]) || (dst > marker[1])) {
					objectList.remove(i);
				}
			}
		}
	}

	void neighborPolyhedron(GraphicsObject atom) {
		ArrayList<GraphicsObject> objList = findCell(atom);
		ArrayList<GraphicsObject> neighbors1 = findNeighbors(atom, objList);
		for (int i = 0; i < neighbors1.size(); i++) {
			GraphicsObject atom1 = neighbors1.get(i);
			ArrayList<GraphicsObject> neighbors2 = findNeighbors(atom1, objList);
			// Keeps atom1's neighbors that also neighbor atom, so atom, atom1 and atom2 are mutual
			// neighbors.
			neighbors2.retainAll(neighbors1);
			for (int j = 0; j < neighbors2.size(); j++) {
				GraphicsObject atom2 = neighbors2.get(j);
				ArrayList<GraphicsObject> neighbors3 = findNeighbors(atom2, objList);
				neighbors3.retainAll(neighbors2);
				for (int k = 0; k < neighbors3.size(); k++) {
					GraphicsObject atom3 = neighbors3.get(k);
					gD.addPolygon(new double[][] { atom1.coords[0], atom2.coords[0], atom3.coords[0] }, Color.GREEN);
				}
			}
		}
	}

	/**
	 * For each neighbor atom1, collects points equidistant from atom and three mutual neighbors
	 * including atom1, and draws them as one face in atom1's color.
	 */
	void voronoiCell(GraphicsObject atom) {
		ArrayList<GraphicsObject> objList = findCell(atom);
		ArrayList<GraphicsObject> neighbors1 = findNeighbors(atom, objList);
		for (int i = 0; i < neighbors1.size(); i++) {
			ArrayList<GraphicsObject> points = new ArrayList<GraphicsObject>();
			GraphicsObject atom1 = neighbors1.get(i);
			ArrayList<GraphicsObject> neighbors2 = findNeighbors(atom1, objList);
			neighbors2.retainAll(neighbors1);
			for (int j = 0; j < neighbors2.size(); j++) {
				GraphicsObject atom2 = neighbors2.get(j);
				ArrayList<GraphicsObject> neighbors3 = findNeighbors(atom2, objList);
				neighbors3.retainAll(neighbors2);
				for (int k = 0; k < neighbors3.size(); k++) {
					GraphicsObject atom3 = neighbors3.get(k);
					double[] del1 = Utils.subtraction(atom1.coords[0], atom.coords[0]);
					double[] del2 = Utils.subtraction(atom2.coords[0], atom.coords[0]);
					double[] del3 = Utils.subtraction(atom3.coords[0], atom.coords[0]);
					double[] temp = new double[] { Utils.product(del1, del1), Utils.product(del2, del2),
							Utils.product(del3, del3) };
					// Offsets that lie in one plane meet in no single vertex, so they are skipped.
					if (Math.abs(Utils.determinant(new double[][] { del1, del2, del3 })) < Utils.EPSILON)
						continue;
					// A point x equidistant from atom a and each ai satisfies 2(ai - a).(x - a) =
					// |ai - a|^2, so x - a is the inverted offset matrix times temp, halved. Atom
					// at origin, neighbors at (2,0,0), (0,2,0), (0,0,2): temp (4,4,4), product
					// (2,2,2), vertex (1,1,1).
					double[] cntr = Utils.product(Utils.invert(new double[][] { del1, del2, del3 }), temp);
					for (int l = 0; l < 3; l++) {
						cntr[l] = cntr[l] / 2 + atom.coords[0][l];
					}
					points.add(new GraphicsObject(new double[][] { cntr }));
				}
			}
			Utils.removeDuplicate(points);
			// Fewer than three points span no face, so nothing is drawn.
			if (points.size() >= 3) {
				double[][] edge = new double[points.size()][];
				for (int j = 0; j < points.size(); j++) {
					edge[j] = points.get(j).coords[0];
				}
				gD.addPolygon(edge, atom1.color);
			}
		}
	}

	private void addLine(double[] start, int axis, int i, double delta) {
		// end is copied before start is shifted, so segment i runs from min + i*delta to min +
		// (i+1)*delta.
		double[] end = start.clone();
		start[axis] += i * delta;
		end[axis] += (i + 1) * delta;
		gD.addBox(new double[][] { start, end });
	}

	private int rnd(double x) {
		// Coordinate 23 gives cell 2, 25 gives 3, -4 gives 0.
		return (int) Math.round(x / CELLSIZE);
	}

	private ArrayList<GraphicsObject> findCell(GraphicsObject atom) {
		// The +1 matches calculateCells' offsets and picks the centre of the atom's own spread; an
		// atom outside box leaves the array bounds.
		return list[rnd(atom.coords[0][0]) - rnd(box[0][0]) + 1][rnd(atom.coords[0][1]) - rnd(box[0][1]) + 1][rnd(
				atom.coords[0][2]) - rnd(box[0][2]) + 1];
	}

	private ArrayList<GraphicsObject> findNeighbors(GraphicsObject atom1, ArrayList<GraphicsObject> objList) {
		ArrayList<GraphicsObject> neighbors = new ArrayList<GraphicsObject>();
		for (int i = 0; i < objList.size(); i++) {
			GraphicsObject atom2 = objList.get(i);
			if (atom2 != atom1) {
				double[] cntr = new double[3];
				for (int j = 0; j < 3; j++) {
					cntr[j] = (atom1.coords[0][j] + atom2.coords[0][j]) / 2;
				}
				double dst = Utils.distance(cntr, atom2.coords[0]);
				// atom2 is a neighbor only if no other atom lies closer to the midpoint
				boolean exist = false;
				for (int j = 0; j < objList.size(); j++) {
					// The 1e-6 margin stops atom1, atom2 and points on the sphere with the pair as
					// diameter from counting, since their distance to cntr equals dst up to
					// rounding.
					if (dst - Utils.distance(cntr, objList.get(j).coords[0]) > 1e-6) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					neighbors.add(atom2);
				}
			}
		}
		return neighbors;
	}

	void calculateCells(ArrayList<GraphicsObject> objList) {
		int xm = rnd(box[1][0]), xn = rnd(box[0][0]), ym = rnd(box[1][1]), yn = rnd(box[0][1]), zm = rnd(box[1][2]),
				zn = rnd(box[0][2]);
		// Two extra layers per axis hold the spread below the lowest and above the highest cell; x
		// from 0 to 23 gives cells 0..2 and 5 slices.
		list = new ArrayList[xm - xn + 3][ym - yn + 3][zm - zn + 3];
		for (int i = 0; i < xm - xn + 3; i++) {
			for (int j = 0; j < ym - yn + 3; j++) {
				for (int k = 0; k < zm - zn + 3; k++) {
					list[i][j][k] = new ArrayList<GraphicsObject>();
				}
			}
		}
		for (int i = 0; i < objList.size(); i++) {
			GraphicsObject atom = objList.get(i);
			if (atom.isAtom()) {
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 3; k++) {
						for (int l = 0; l < 3; l++) {
							// Each atom lands in its own slot at offset +1 and the 26 around it;
							// only atoms are added, so findNeighbors needs no isAtom check.
							list[rnd(atom.coords[0][0]) - xn + j][rnd(atom.coords[0][1]) - yn + k][rnd(atom.coords[0][2])
									- zn + l].add(atom);
						}
					}
				}
			}
		}
	}

	void drawRDF(Graphics g, int rx, int ry, int rw, int rh) {
		// The scale comes from the raw histogram only, and the smoothed curve shares it; 1 avoids
		// dividing by zero for an empty histogram.
		int maxBar = (int) Math.ceil(Utils.max(rdfList));
		if (maxBar == 0) {
			maxBar = 1;
		}
		g.setColor(Color.BLACK);
		g.drawLine(rx, ry, rx, ry + rh);
		for (int i = 0; i <= maxBar; i++) {
			g.setColor(Color.BLACK);
			// Every tenth count gets a long tick, a label and a darker grid line.
			if (i % 10 == 0) {
				g.drawLine(rx - 10, ry + rh - rh * i / maxBar, rx, ry + rh - rh * i / maxBar);
				g.drawString("" + i, rx - 27, ry + rh - rh * i / maxBar + 5);
				g.setColor(new Color(0.5f, 0.5f, 0.5f));
			} else {
				g.drawLine(rx - 5, ry + rh - rh * i / maxBar, rx, ry + rh - rh * i / maxBar);
				g.setColor(new Color(0.8f, 0.8f, 0.8f));
			}
			g.drawLine(rx, ry + rh - rh * i / maxBar, rx + rw, ry + rh - rh * i / maxBar);
		}
		g.setColor(Color.BLUE);
		for (int i = 0; i < RDFNUMBER; i++) {
			int bar = (int) (rdfList[i] * rh / maxBar);
			// Bin i is centred at i*rw/RDFNUMBER; 200 bins in 500 pixels gives 2-pixel bars.
			g.drawRect((int) (rx + (i - 0.5) * rw / RDFNUMBER + 1), ry + rh - bar, rw / RDFNUMBER, bar);
		}
		g.setColor(Color.RED);
		for (int i = 0; i < RDFNUMBER - 1; i++) {
			int h0 = (int) (rdfList2[i] * rh / maxBar);
			int h1 = (int) (rdfList2[i + 1] * rh / maxBar);
			g.drawLine((int) (rx + (i - 0.5) * rw / RDFNUMBER + 1), ry + rh - h0,
					(int) (rx + (i + 0.5) * rw / RDFNUMBER + 1), ry + rh - h1);
		}
		g.setColor(Color.GREEN);
		for (int i = 0; i < 2; i++) {
			// Markers at 0 or past RDFRADIUS, such as the default 99999, are not drawn.
			if ((marker[i] > 0) && (marker[i] < RDFRADIUS)) {
				g.drawLine(rx + (int) (marker[i] * rw / RDFRADIUS), ry, rx + (int) (marker[i] * rw / RDFRADIUS),
						ry + rh);
			}
		}
		g.setColor(Color.BLACK);
		g.drawLine(rx, ry + rh, rx + rw, ry + rh);
		for (int i = 0; i <= RDFRADIUS; i++) {
			g.drawLine(rx + rw * i / RDFRADIUS, ry + rh, rx + rw * i / RDFRADIUS, ry + rh + 10);
			g.drawString("" + i, rx + rw * i / RDFRADIUS - 3, ry + rh + 22);
			if (i != RDFRADIUS) {
				for (int j = 0; j < 10; j++) {
					g.drawLine((int) (rx + rw * (i + j / 10.0) / RDFRADIUS), ry + rh,
							(int) (rx + rw * (i + j / 10.0) / RDFRADIUS), ry + rh + 5);
				}
			}
		}
	}

	void resetMarker() {
		// The window 0 to 99999 lets every distance through.
		marker = new double[] { 0, 99999 };
	}

	void selectMarker(int mx, int my, int sign) {
		if ((mx >= RDFX) && (mx <= (RDFX + RDFW)) && (my >= RDFY) && (my <= (RDFY + RDFH))) {
			// A click at x 650 sets 250/500*10 = 5; mapping uses RDFX and RDFW, so it matches only
			// a plot drawn at those constants.
			marker[sign] = (double) (mx - RDFX) / RDFW * RDFRADIUS;
			// The swap keeps marker[0] <= marker[1], which the range tests rely on.
			if (marker[1] < marker[0]) {
				double mt = marker[0];
				marker[0] = marker[1];
				marker[1] = mt;
			}
		}
	}
}
