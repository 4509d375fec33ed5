/*
 * Static helpers used across the program: fatal exit and Swing dialogs, vector and matrix
 * arithmetic on plain double arrays, trigonometry in degrees, colour scaling and blending, list
 * de-duplication, ordering the points of a planar polygon, console line input and fixed-precision
 * formatting. Size mismatches go through exit, which ends the JVM, so a caller never gets a
 * partial result back. sortPolygon is built on sort, addition, subtraction, normalize,
 * crossProduct and the dot product; distance is built on subtraction and the dot product.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class Utils {

	/**
	 * Absolute per-element tolerance used only by equals.
	 */
	final static double EPSILON = 0.000001;

	/**
	 * Prints to stderr and ends the JVM with status 1, so calls placed after it never run.
	 */
	static void exit(String error_txt) {

		System.err.println(error_txt);
		System.exit(1);

	} // END exit

    /**
     * Opens a new, non-modal 500x600 window on each call, centred on the screen, with read-only
     * word-wrapped text. It returns at once.
     */
    static void message(String errorTxt) {

		JFrame errorFrame = new JFrame();
		JTextArea errorTextArea = new JTextArea();
		errorTextArea.setEditable(false);
        errorTextArea.append(errorTxt);
        // The caret is moved back to the start so the scroll pane shows the top of a long text
        // rather than its end.
        errorTextArea.setCaretPosition(0);
        errorTextArea.setLineWrap(true);
        errorTextArea.setWrapStyleWord(true);
		errorFrame.add(new JScrollPane(errorTextArea));
		Dimension DefaultWindowSize = new Dimension(500,600);
		Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centring example: a 1920x1080 screen gives x=(1920-500)/2=710 and y=(1080-600)/2=240. A
		// screen smaller than the window gives negative values.
		int y = (ScreenSize.height - DefaultWindowSize.height)/2;
		int x = (ScreenSize.width - DefaultWindowSize.width)/2;
        errorFrame.setSize(DefaultWindowSize);
		errorFrame.setLocation(x,y);
		errorFrame.setTitle("Info");
		errorFrame.setVisible(true);
        
    } // END message
    
    /**
     * Returns true if the file does not exist or the user picks Yes. No, or closing the dialog,
     * returns false.
     */
    static boolean checkFile(File filename) {

        if(filename.exists())
			return (JOptionPane.showConfirmDialog(
					null, 
					"A file named \""+filename.getPath()+"\" alread exists. Do you want to overwrite it?",
					"Confirmation", 
					JOptionPane.YES_NO_OPTION, 
                    JOptionPane.QUESTION_MESSAGE)
                    ==
                    JOptionPane.YES_OPTION);
        else
            return true;

    }

    /**
     * Shows a modal Yes/No error dialog. Only Yes ends the JVM with status 1; otherwise the method
     * returns and the caller goes on.
     */
    static void errorMsg(String txt) {

		if (JOptionPane.showConfirmDialog(
            null, 
			txt+"\n\nExit application? (No effect on applet)", 
            "Error", 
			JOptionPane.YES_NO_OPTION, 
            JOptionPane.ERROR_MESSAGE)
            ==
            JOptionPane.YES_OPTION)
            System.exit(1);
        
    }

	// Vector&matrix functions
	static double[][] product(double[][] m1,double[][] m2) {

		// The column counts are read from row 0 only, so every row is assumed to have the same
		// length. Example: a 2x3 matrix times a 3x4 matrix gives a 2x4 result.
		double product[][];
		int m1rows = m1.length;
		int m1cols = m1[0].length;
		int m2rows = m2.length;
		int m2cols = m2[0].length;

		if (m1cols != m2rows)
			exit("Error: Matrix product not possible");

		product = new double[m1rows][m2cols];
		for (int i = 0; i < m1rows; i++)
			for (int j = 0; j < m2cols; j++)
				for (int k = 0; k < m1cols; k++)
					product[i][j] += m1[i][k] * m2[k][j];

		return product;

	} // END product

	static double[] product(double[][] m,double[] v) {

		double product[];
		int rows = m.length;
		int cols = m[0].length;
		if (cols != v.length) 
			exit("Error: Matrix product not possible");

		product = new double[rows];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				product[i] += m[i][j] * v[j];

		return product;

	} // END product

	/**
	 * Same as the double-vector version, with the int entries widened to double.
	 */
	static double[] product(double[][] m,int[] v) {

		double product[];
		int rows = m.length;
		int cols = m[0].length;
		if (cols != v.length) 
			exit("Error: Matrix product not possible");

		product = new double[rows];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				product[i] += m[i][j] * v[j];

		return product;

	} // END product

	/**
	 * Dot product: (1,2,3)·(4,5,6) = 4+10+18 = 32.
	 */
	static double product(double[] v1, double[] v2) {

		int vec_length = v1.length;

		if (vec_length != v2.length) 
			exit("Error: Vector product not possible");

		double product = 0.;
		for (int i = 0; i < vec_length; i++)
			product += v1[i] * v2[i];

		return product;

	} // END product

	static double distance(double[] v1,double v2[]) {

		double[] diff = subtraction(v1, v2);
		// Euclidean length of the difference: (0,0) and (3,4) give a difference of (-3,-4), whose
		// dot product with itself is 25, so the result is 5.
		return Math.sqrt(product(diff,diff));

	} // END distance

	static double[] crossProduct(double[] v1, double[] v2) {

		// Reads only indices 0 to 2 of each input and always returns 3 components. Example:
		// (1,0,0)×(0,1,0) = (0,0,1).
		double[] crossProduct = new double[3];
		crossProduct[0] = v1[1]*v2[2] - v1[2]*v2[1];
		crossProduct[1] = v1[2]*v2[0] - v1[0]*v2[2];
		crossProduct[2] = v1[0]*v2[1] - v1[1]*v2[0];

		return crossProduct;

	} // END crossProduct

	/**
	 * Divides v in place and returns the same array, so the caller's vector changes. A zero-length
	 * vector is returned unchanged.
	 */
	static double[] normalize(double[] v) {

		int size = v.length;

		double length = Math.sqrt(product(v,v));
		if(length != 0)
			for(int i=0; i<size; i++) 
				v[i] /= length;

		return v;

	} // END normalize

	static double[][] transpose(double[][] m) {

		int rows = m.length;
		int cols = m[0].length;
		double[][] matrix = new double[cols][rows];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				matrix[j][i] = m[i][j];

		return matrix;

	} // END transpose

	/**
	 * Bubble-sorts the rows of p in place into descending lexicographic order, swapping row
	 * references, and returns p.
	 */
	static double[][] sort(double[][] p) {

		double[] tmp;
		for (int i = 1; i < p.length; i++)
			for (int j = p.length - 1; j >= i; j--)
				for (int k = 0; k < p[0].length; k++)
					if (p[j][k] > p[j - 1][k]) {
						tmp = p[j];
						p[j] = p[j - 1];
						p[j - 1] = tmp;
						break;
					} // END if
					else if (p[j][k] < p[j - 1][k])
						break;

		return p;

	} // END sort

	/**
	 * Matrices of different shapes are unequal. Otherwise each pair of entries may differ by at
	 * most EPSILON.
	 */
	static boolean equals(double[][] m1,double[][] m2) {

		int m1rows = m1.length;
		int m1cols = m1[0].length;
		int m2rows = m2.length;
		int m2cols = m2[0].length;
		if ((m1cols != m2cols) || (m1rows != m2rows)) 
			return false;
		for (int i = 0; i < m1rows; i++)
			for (int j = 0; j < m1cols; j++)
				if (Math.abs(m1[i][j] - m2[i][j]) > EPSILON)
					return false;

		return true;

	} // END equals

	static double[][] unit(int dim) {

		double[][] unit = new double[dim][dim];
		for (int i = 0; i < dim; i++)
			unit[i][i] = 1.;

		return unit;

	} // END unit

	static double[] addition(double[] v1, double[] v2) {

		int v1size = v1.length;
		if (v1size != v2.length)
			exit("Error: Matrix addition not possible");

		double[] sum = new double[v1size];
		for (int i = 0; i < v1size; i++)
			sum[i] = v1[i] + v2[i];

		return sum;

	} // END addition

	static double[] subtraction(double[] v1, double[] v2) {

		int v1size = v1.length;
		if (v1size != v2.length)
			exit("Error: Matrix subtraction not possible");

		double[] difference = new double[v1size];
		for (int i = 0; i < v1size; i++)
			difference[i] = v1[i] - v2[i];

		return difference;

	} // END subtraction

	static double[][] addition(double[][] m1, double[][] m2) {

		int m1rows = m1.length;
		int m1cols = m1[0].length;
		int m2rows = m2.length;
		int m2cols = m2[0].length;
		if ((m1cols != m2cols) || (m1rows != m2rows)) 
			exit("Error: Matrix addition not possible");

		double[][] sum = new double[m1rows][m1cols];
		for (int i = 0; i < m1rows; i++)
			for (int j = 0; j < m1cols; j++)
				sum[i][j] = m1[i][j] + m2[i][j];

		return sum;

	} // END addition

	/**
	 * Gauss-Jordan inversion with partial pivoting. The same row operations are applied to m and
	 * to an identity matrix, so m is overwritten on the way to the identity and the former
	 * identity becomes the inverse. Example: {{0,2},{1,0}} swaps rows to {{1,0},{0,2}}, then row 1
	 * is divided by 2, giving the result {{0,1},{0.5,0}}.
	 */
	static double[][] invert(double[][] m) {

		int size = m.length;
		double[][] unit = unit(size);
		double store, pivot = 0.;
		int pivot_row = 0;

		for (int i = 0; i < size; i++) {
			pivot = 0.;
			// Picks the entry in column i, from row i down, with the largest absolute value, so
			// the rows already reduced stay in place.
			for (int k = i; k < size; k++)
				if (Math.abs(m[k][i]) > Math.abs(pivot)) {
					pivot = m[k][i];
					pivot_row = k;
				} // END if
			// The check is for exactly zero; a tiny nonzero pivot is still used.
			if (pivot == 0.)
				exit("Error: Matrix inversion: Singular matrix");
			// Swap;
			for (int j = 0; j < size; j++) {
				store = m[pivot_row][j];
				m[pivot_row][j] = m[i][j];
				m[i][j] = store;

				store = unit[pivot_row][j];
				unit[pivot_row][j] = unit[i][j];
				unit[i][j] = store;
			}
			// divide by pivot;
			for (int j = 0; j < size; j++) {
				m[i][j] /= pivot;
				unit[i][j] /= pivot;
			}
			// Gauss-Jordan-Elimination;
			for (int j = 0; j < size; j++)
				if (j != i) {
					// pivot is reused here to hold the elimination factor for row j, which clears
					// column i in every other row.
					pivot = m[j][i];
					for (int k = 0; k < size; k++) {
						m[j][k] -= pivot * m[i][k];
						unit[j][k] -= pivot * unit[i][k];
					} // END for
				} // END if
		} // END for

		return unit;

	} // END invert

	/**
	 * Laplace expansion along row 0, one recursive call per column, so the cost grows factorially
	 * with size. For {{a,b},{c,d}} it gives a*d - b*c.
	 */
	static double determinant(double[][] m) {

		double determinant = 0.;
		int size = m.length, size_2 = m[0].length;
		if (size != size_2)
			exit("Error: Matrix determinant not defined");
		if (size == 1)
			return m[0][0];

		for (int i = 0; i < size_2; i++) {
			// Sub-determinants:
			double[][] sub_matrix = new double[size - 1][size_2 - 1];
			// Builds the minor by dropping row 0 and column i; k packs the remaining columns to
			// the left.
			for (int j = 1; j < size_2; j++) {
				int k = 0;
				for (int l = 0; l < size; l++) {
					if (l != i)
						sub_matrix[j - 1][k++] = m[j][l];
				} // END for
			} // END for
			// Sign of sub-matrix:
			if (i % 2 == 0)
				determinant += m[0][i] * determinant(sub_matrix);
			else
				determinant -= m[0][i] * determinant(sub_matrix);
		} // END for

		return determinant;

	} // END determinant

	/**
	 * Takes degrees: sin(30) is about 0.5.
	 */
	static double sin(double angle) {

		return Math.sin((angle / 180.) * Math.PI);

	} // END sin

	static double cos(double angle) {

		return Math.cos((angle / 180.) * Math.PI);

	} // END cos

	static double tan(double angle) {

		return Math.tan((angle / 180.) * Math.PI);

	} // END tan

	/**
	 * Takes a ratio and returns degrees: asin(0.5) is about 30.
	 */
	static double asin(double angle) {

		return Math.asin(angle) * 180. / Math.PI;

	} // END asin

	static double acos(double angle) {

		return Math.acos(angle) * 180. / Math.PI;

	} // END acos

	static double atan(double angle) {

		return Math.atan(angle) * 180. / Math.PI;

	} // END atan

	// Others
	static int min(int[] array) {

		// An empty array throws here. Index 0 is compared with itself first, which changes
		// nothing.
		int min = array[0];
		for (int i=0; i<array.length; i++)
			min = array[i]<min ? array[i] : min; 

		return min;

	} // END min

	static int max(int[] array) {

		int max = array[0];
		for (int i=0; i<array.length; i++)
			max = array[i]>max ? array[i] : max; 

		return max;

	} // END max

	static double min(double[] array) {

		double min = array[0];
		for (int i=0; i<array.length; i++)
			min = array[i]<min ? array[i] : min; 

		return min;

	} // END min

	static double max(double[] array) {

		double max = array[0];
		for (int i=0; i<array.length; i++)
			max = array[i]>max ? array[i] : max;

		return max;

	} // END max

	static Color fadeColor(Color color, double attenuation) {

		float r,g,b;
		// Color's float constructor needs each channel in 0..1, so attenuation must keep
		// channel*attenuation/256 in that range. Example: red 200 at 0.5 gives 0.3906, which
		// becomes 100.
		r = (float)(color.getRed()*attenuation/256.);
		g = (float)(color.getGreen()*attenuation/256.);
		b = (float)(color.getBlue()*attenuation/256.);

		return new Color(r,g,b);

	} // END fadeColor
	
	static Color fadeColor(Color color, Color backgroundColor, double attenuation) {

		float r,g,b;
		// Linear blend: attenuation 0 keeps the colour and 1 gives the background. Example: red
		// 255 over a background of 0 at 0.25 gives 191.25/256, about 0.747, which becomes 191.
		r = (float)((backgroundColor.getRed()*attenuation + color.getRed()*(1-attenuation))/256.);
		g = (float)((backgroundColor.getGreen()*attenuation + color.getGreen()*(1-attenuation))/256.);
		b = (float)((backgroundColor.getBlue()*attenuation + color.getBlue()*(1-attenuation))/256.);

		return new Color(r,g,b);

	} // END fadeColor

    static Color invertColor(Color color) {

		float r,g,b;
		// Channel 0 maps to 1.0 (255) and channel 255 maps to 1/256, which becomes 1.
		r = (float)(1-color.getRed()/256.0);
		g = (float)(1-color.getGreen()/256.0);
		b = (float)(1-color.getBlue()/256.0);

		return new Color(r,g,b);

	} // END invertColor

    /**
     * Sorts the list and then removes adjacent equal elements in place. i is the index of the last
     * element kept; it stays valid because removals happen only after it. Example: [3,1,3,1] sorts
     * to [1,1,3,3] and ends as [1,3].
     */
    static void removeDuplicate(ArrayList<? extends Comparable> a) {
        
		if(a.size()==0) return;
		Collections.sort(a);
        int i=0;
        Iterator it;
        it=a.iterator();
        // The first element is always kept.
        it.next();
        while(it.hasNext())
			if(it.next().equals(a.get(i)))
				it.remove();
			else
                i++;
        
    } // END removeDuplicate

    /**
     * Reorders 3-component points in place by angle around their centroid, so consecutive entries
     * go round the outline.
     */
    static void sortPolygon(double[][] sh) {
		
        // Sorting first makes the lexicographically largest point the start, sh[0]. Lists of fewer
        // than 3 points are still sorted this way before the early return.
        sort(sh);
		double[] centre=new double[3];
        if(sh.length<3) return;
		for(int i=0; i<sh.length; i++)
			centre=addition(centre,sh[i]);
		for(int d=0; d<3; d++)
			centre[d]=centre[d]/sh.length;
        double[] x=normalize(subtraction(sh[0],centre));
        // Double cross product of (sh[1]-centre) with x. If it is nonzero, it is perpendicular to
        // x and lies in the polygon's plane, so its sign tells the two sides of x apart.
        double[] y=normalize(crossProduct(crossProduct(subtraction(sh[1],centre),x),x));
		// Monotonic pseudo-angle around the centre: cosine on one side of x, shifted below -1 on the other
		double[] angle=new double[sh.length];
		for(int i=0; i<sh.length; i++) {
			double[] ab=normalize(subtraction(sh[i],centre));
			angle[i]=product(ab,x);
			if(product(ab,y)<0)
                angle[i]=-angle[i]-2;
            
        }
		// Ascending bubble sort on the pseudo-angle, swapping points together with their keys.
		// Example with x at 0° and y at 90°: -90° gives -2, 180° gives -1, 90° gives 0 and 0°
		// gives 1, so sh[0] comes last.
		for(int i=0; i<sh.length-1; i++)
			for(int j=0; j<sh.length-i-1; j++)
				if(angle[j]>angle[j+1]) {
                    double tmp=angle[j];
                    angle[j]=angle[j+1];
					angle[j+1]=tmp;
					double[] tmp2=sh[j];
					sh[j]=sh[j+1];
					sh[j+1]=tmp2;
				}
        
    } // END sortPolygon

	/**
	 * Shared by every readln call, so input that has been read ahead but not yet used is kept
	 * between calls.
	 */
	private final static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	static String readln() {

		try {
			// One reader serves every call, so lines it has buffered are not lost; end of input
			// gives null, which lands in the catch and exits
			return in.readLine().trim();
		} catch (Exception e) {
			exit("Error: couldn't read string from keyboard");
			return null;
		}

	} // END readln

	/**
	 * Fixed number of decimals, no grouping, at least one integer digit, using the default
	 * locale's separator. Example: format(0.5,2) gives "0.50".
	 */
	static String format(double num, int precision) {

		DecimalFormat formatter = new DecimalFormat();
		formatter.setMaximumFractionDigits(precision);
		formatter.setMinimumFractionDigits(precision);
		formatter.setGroupingUsed(false);
		formatter.setMinimumIntegerDigits(1);

		return formatter.format(num);

    }

}
