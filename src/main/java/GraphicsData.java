/*
 * Holds the shared scene state: the list of drawable objects, the cell helper, the view rotation,
 * zoom and offsets, and the display and diffraction switches. loadData resets the switches and
 * object types, then reads a stream through IOHandler into this object. After reading, it draws
 * the cell box, drops duplicate objects and, when showFFT is set, builds the Fourier image.
 * calculateFFT projects the atoms with the current rotation onto a square grid, transforms or
 * filters that grid, and writes grey pixels into intImage. The save methods write objects, a
 * rendered picture, radial distribution data or raw transform values, each only after
 * Utils.checkFile accepts the target file.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The main data holding class */
class GraphicsData {
  /** Run mode flags */
  static final int APPLICATION =1, APPLET=2, SIMULATION=4;
  /** Fourier transform data */
  double[][] dataFFT;
  /** Fourier transform constants */
  static final int MINSIZEFFT=256, MAXSIZEFFT=1024;
  /**
   * Aperture bounds, 0.125 and 8.0.
   */
  static final double MINAPPERTUREFFT = 2.0/16.0;
  static final double MAXAPPERTUREFFT = 16*0.5;
  static final int MAXSCALEFFT=5, MAXINTENSITYFFT=10;
  /** Current run mode */
  int runType;
  /** Absolute coordinates */
  double deltax, deltay;
  /** Rotation angles around x,y,z axes */
  double angle1, angle2, angle3;
  /** Zoom factor */
  double zoom;
  /** Distance from observer */
  double distance;
  /** Rotation matrix */
  double[][] rotate;  
  
  /** Constructor */
  GraphicsData (String input, int runType) {
    // The list must exist before Cells, which receives it.
    objectList = new GraphicsList(this);
    cells = new Cells(objectList, this);
    this.runType = runType;
    this.input = input;
    // Switches and the line, box and polygon types are only set in loadData, so loadData must run
    // before any add call.
    setStartValues();
  }
  void addPolygon(double[][] points, Color color) {
    // addAtom returns the new object, so this color replaces the polygon type's default color.
    addAtom(points, polygonType).color = color;
  }
  void addLine(double[][] points) {
    addAtom(points, lineType);
  }
  void addBox(double[][] points) {
    addAtom(points, boxType);
  }
  /** Used for updating atomic coordinates */
  void remove(double[][] points) {
    // addAtom sorts points the same way, so equals can compare the two objects point by point.
    Utils.sortPolygon(points);
    // The coords-only constructor is enough here, because equals reads nothing else.
    GraphicsObject thisObject = new GraphicsObject(points);
    for (int i=0; i<objectList.size(); ++i){
      if (thisObject.equals(objectList.get(i))) objectList.remove(i);
    }
    cells.resetBox(null);
  }
  Cells cells;
  
  /** Definitions of main data arrays */ 
  ArrayList<ObjectType> atomTypeList = new ArrayList<ObjectType>();
  double[][] basis;
  /**
   * Rows are always MAXSIZEFFT wide whatever sizeFFT is, so pixel (l, m) is at m*MAXSIZEFFT+l.
   */
  int[] intImage = new int[MAXSIZEFFT*MAXSIZEFFT];     // stores the image data
  int sizeFFT, scaleFFT, intensityFFT;     // switches for toggle Fft
  int xSelectFFT, ySelectFFT, rSelectFFT;  // switches for filter Fft
  double appertureFFT;                        // accuracy of Fft
  long timeFFT;
  double fftRadius;
  
  /**
   * Spreads each atom as a Gaussian spot on a sizeFFT square grid, transforms or filters the grid,
   * then maps it to grey levels in intImage.
   */
  void calculateFFT () {
    final int radiusPixel=15;
    double gLength, max;
    double ax, ay, sx, sy;
    int i, j, k, l, m, n, x, y, spread, level;
    int[] colors = new int[256];
    long time = System.currentTimeMillis();
    
    // (a) Make a 2D array to store the values
    dataFFT = new double[sizeFFT][sizeFFT];
    for (j=0; j<sizeFFT; ++j) { for (k=0; k<sizeFFT; ++k)
      dataFFT[j][k] = 0;
    }  
    
    // (b) Find the largest distance from origin
    fftRadius = 0;
    // fftRadius is the largest distance of any single-point object from the origin; it fixes the
    // grid scale.
    for (i=0; i<objectList.size(); ++i) {
      GraphicsObject atom  = objectList.get(i);
      if (atom.isAtom()) {
        gLength = Math.sqrt(Utils.product(atom.coords[0], atom.coords[0]));
        if (gLength>fftRadius) fftRadius = gLength;
      }
    }
    // (c) Loop over all atoms and fill array with histogram data
    for (i=objectList.size()-1; i>=0; --i) {
      GraphicsObject thisObject = objectList.get(i);
      if (thisObject.isAtom()) {
        ax = Utils.product(rotate[0], thisObject.coords[0]);
        ay = Utils.product(rotate[1], thisObject.coords[0]);   
        // Maps [-fftRadius*scaleFFT, fftRadius*scaleFFT] onto [0, sizeFFT]; with fftRadius 10,
        // scaleFFT 1 and sizeFFT 256, ax 0 gives 128 and ax 10 gives 256.
        sx = ((ax+fftRadius*scaleFFT)/2/fftRadius)/scaleFFT*sizeFFT;
        sy = ((ay+fftRadius*scaleFFT)/2/fftRadius)/scaleFFT*sizeFFT;
        x = (int) Math.round(sx);
        y = (int) Math.round(sy);
        // A value of exactly sizeFFT, such as the 256 above, wraps to column 0.
        if (x>=sizeFFT) x-=sizeFFT;
        if (y>=sizeFFT) y-=sizeFFT;
        // Window half-width: aperture 1.0 gives sqrt(15), cut to 3, so a 7 by 7 patch; aperture
        // 0.125 gives 10.
        spread = (int) Math.sqrt(radiusPixel/appertureFFT);
        for (j=x-spread; j<=x+spread; ++j) { for (k=y-spread; k<=y+spread; ++k) {
          // Spot parts outside the grid are dropped, not wrapped.
          if (j>=0 && k>=0 && j<sizeFFT && k<sizeFFT)
            dataFFT[j][k]+= Math.exp(-appertureFFT*((j-sx)*(j-sx)+(k-sy)*(k-sy)));
        } }
      }
    }

    // (d) Run FFT and filter as required
    if (toggleFFT) dataFFT = Fft.diffraction2D (dataFFT);
    else dataFFT = Fft.filter2D(dataFFT, xSelectFFT, ySelectFFT, rSelectFFT);
    
    // maximum outside the central region, used for normalization
    max = 0;
    // Values within 20 cells of the centre are ignored, so a strong central peak does not set the
    // scale.
    for (j=0; j<sizeFFT; ++j) { for (k=0; k<sizeFFT; ++k) {
      if (dataFFT[j][k] > max && 
      (j-sizeFFT/2)*(j-sizeFFT/2)+(k-sizeFFT/2)*(k-sizeFFT/2)>=20*20) 
        max = dataFFT[j][k];
    } }
    
    // Grey lookup table: in diffraction mode with intensityFFT 2, index 100 becomes 400 and is
    // clipped to 255; mixFFT inverts the scale.
    for (i=0; i<256; ++i) {
      level = i;
      if (toggleFFT) level*=intensityFFT*intensityFFT;
      if (level>255) level=255;
      if (mixFFT) level=255-level;
      colors[i] = new Color(level,level,level).getRGB();
    }  
    
    for (l=0; l<sizeFFT; ++l) { for (m=0; m<sizeFFT; ++m) {
      // max maps to 255; central values above max are clipped to 255.
      n = (int)(255 *   (dataFFT[l][m]/max));
      if (n>255) n=255;
      i = colors[n];
      intImage[m*MAXSIZEFFT+l] = i;
    } }
    timeFFT = System.currentTimeMillis() - time;
  }
  boolean drawAtoms, shading, perspective, showStatus,
    observer, edges, showFFT, toggleFFT, mixFFT;
  String title;
  double displayTime;
  
  /**
   * Identity rotation, zoom 1 and observer distance 100.
   */
  void setStartValues() {
    angle1=0; angle2=0; angle3=0; deltax =0; deltay=0;  
    zoom=1; distance=100;
    rotate= new double[][] {{1, 0, 0},{0, 1, 0},{0, 0, 1}};
  }
  void calculateAngle() {
    // The tiny offset keeps sin(angle2) nonzero when rotate[2][2] is 1, so the divisions below
    // stay finite.
    angle2 = Utils.acos(rotate[2][2])+0.000001;
    angle1 = Utils.acos(rotate[2][0]/Utils.sin(angle2));
    angle3 = Utils.acos(-rotate[0][2]/Utils.sin(angle2));
    // acos only yields one half of the range; these sign tests reflect to 360 minus the angle for
    // the other half.
    if (Utils.sin(angle1)*Utils.sin(angle2)*rotate[2][1]<0) angle1=360-angle1;
    if (Utils.sin(angle3)*Utils.sin(angle2)*rotate[1][2]<0) angle3=360-angle3;
  }
  GraphicsObject addAtom(double[][] coords, ObjectType type) {
    // Points pass through cells.adjust before sorting, so the stored coordinates are the adjusted
    // ones.
    for (int i=0; i<coords.length; ++i) {
      cells.adjust(coords[i]);
    }
    Utils.sortPolygon(coords);
    GraphicsObject thisObject = new GraphicsObject(coords, type);
    objectList.add(thisObject);
    // At the cap, duplicates are removed first; if the list is still full, an error is reported
    // but the new object stays.
    if (objectList.size()>=MAXGRAPHICSOBJECTS) {
      Utils.removeDuplicate(objectList);
    }
    if (objectList.size()>=MAXGRAPHICSOBJECTS) Utils.errorMsg("Too many graphic objects!");
    return thisObject;
  }
  void loadData(String s) {
    InputStream fis;
    // Every load starts from the same defaults, whatever the previous file set.
    drawAtoms = true; shading = true; edges = true;
    perspective = true; showStatus = true; observer = false;
    showFFT = false; mixFFT = false; 
    sizeFFT = MINSIZEFFT; appertureFFT = 1.0;
    scaleFFT = 1; intensityFFT = 2;
    xSelectFFT = 0; ySelectFFT = 0; rSelectFFT = 99999;
    toggleFFT = true;
    objectList.clear();
    // Fresh type objects are made on each load; GraphicsList matches these instances by identity.
    lineType = new ObjectType("line", Color.black, 0.05, true);
    boxType = new ObjectType("box", Color.black, 0.05, true);
    polygonType = new ObjectType("polygon", Color.black, 0, true);
    // Starts the cell box as a small cube around the origin.
    cells.resetBox(new double[][] {{-0.01, -0.01, -0.01}, {0.01, 0.01, 0.01}});
    // A read error is reported, and loading carries on with the objects read so far.
    try {
      fis = generateInput(s);
      new IOHandler().readGraphics (fis, this);
    }
    catch (Exception e)
      { Utils.errorMsg("Error loading file: "+e);  }
    cells.drawBox();
    Utils.removeDuplicate(objectList);
    if (showFFT) calculateFFT();
  }
  void saveData(String filename) {
    // "data" becomes "data.pos".
    if (!filename.endsWith(".pos")) filename += ".pos";
    // Returns without writing when checkFile rejects the file.
    if (!Utils.checkFile(new File(filename))) return;
    try {
      new IOHandler().saveGraphics(new File(filename), this);
    }
    catch (Exception e) { Utils.errorMsg("Error saving data: "+e); }
  }
  void savePS(String s, int w, int h) {
    if (!s.endsWith(".ps")) s += ".ps";
    if (!Utils.checkFile(new File(s))) return;
    
    try {
      // Passes hires as true, so lines are drawn as single strokes.
      Graphics g2 = new PostscriptWriter(new File(s), w, h);
      objectList.display(g2, w, h, true);
      // Disposing ends the PostScript output.
      g2.dispose();
    }
    catch (Exception e) { Utils.errorMsg("Error saving file: "+e); }
  }
  InputStream generateInput(String s) {
    // An empty stream is the default, so "", "." or a failed open reads as no data.
    InputStream fis = (new ByteArrayInputStream(new byte[0]));
    if (s.compareTo("")!=0 && s.compareTo(".")!=0) try {
      // If both flags are set, the URL stream opened afterwards replaces the file stream.
      if ((runType & APPLICATION) != 0) fis = new FileInputStream(s);
      if ((runType & APPLET)!=0) fis = (new URL(s)).openStream();
    }
    catch (Exception e) { Utils.errorMsg ("Error generating input: "+e); }
    return (fis);
  }
  void savePNG(String file, int w, int h) {
    if (!file.endsWith(".png")) file += ".png";
    if (!Utils.checkFile(new File(file))) return;
    try {
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      bi.createGraphics().setColor(Color.white);
      bi.createGraphics().fillRect(0,0,w,h);
      // Passes hires as false, so lines and boxes are drawn as filled strips with width.
      objectList.display(bi.createGraphics(), w, h, false);
      ImageIO.write(bi, "png", new File(file));
    }
    catch (Exception e) { Utils.errorMsg("Error loading file: "+e); }
  }
  void saveRDF (String filename) {
    if (!Utils.checkFile(new File(filename))) return;
    try {
      cells.writeRDFData (filename);
    }
    catch (Exception e) { Utils.errorMsg("Error saving rdf: "+e);}
  }
  void saveFFT (String filename) {
    FileWriter g;
    if (!Utils.checkFile(new File(filename))) return;
    try {
      g = new FileWriter (filename);
      // One tab-separated row per cell, with a blank line after each value of l; dataFFT must have
      // been computed first.
      for (int l=0; l<sizeFFT; ++l) { for (int m=0; m<sizeFFT; ++m) 
        g.write(l+"\t"+m+"\t"+dataFFT[l][m]+"\n");
      g.write("\n");
      }
      g.close();
    }
    catch (Exception e) { Utils.errorMsg("Error saving fft: "+e); }
  }
  
  String input;
  GraphicsList objectList;
  GraphicsObject[] originalList;
  ObjectType lineType, boxType, polygonType;
  /**
   * Upper bound on objects checked in addAtom.
   */
  private static final int MAXGRAPHICSOBJECTS=100000;
  /**
   * Only in SIMULATION mode; the array holds the same objects as the list, not copies.
   */
  void generateOriginalList() {
    if ((runType & SIMULATION)!=0) {
      originalList = new GraphicsObject[objectList.size()];
      for (int i=0; i<objectList.size(); ++i) {
        originalList[i] = objectList.get(i);
      }
    }
  }
}
