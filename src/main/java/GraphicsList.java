/*
 * Holds every drawable object and paints them. display first calls animate, which rotates each
 * object's points with gD.rotate, scales and offsets them, optionally applies perspective, and
 * stores screen positions and sizes on the object. animate then sorts the list, placing larger
 * mean depth first. Painting in that order lets nearer polygons, lines and atoms cover farther
 * ones.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;

/** Holds together all the objects to be displayed. */
class GraphicsList extends ArrayList<GraphicsObject> {

  GraphicsList(GraphicsData gD) { this.gD= gD; }
  
  void display(Graphics g, int w, int h, boolean hires) {
    long time = System.currentTimeMillis();
    // Must run first: it fills the screen data and reorders the list.
    animate(w,h);
    for (int i=0; i<size(); ++i) {
      GraphicsObject thisObject = get(i);
      if (!thisObject.type.show) continue;
      double[][] list = thisObject.animatedCoords;
      if (thisObject.type==gD.polygonType) {
        int[] x = new int[list.length];
        int[] y = new int[list.length];
        for (int j=0; j<list.length; ++j) { 
          x[j] = (int) list[j][0];  y[j] = (int) list[j][1];
        }
        if (gD.shading) {
          // Shade from the z part of the unit normal of the first three points: a face-on normal
          // (0,0,1) gives 1.0, an edge-on one gives 0.2.
          double color = 0.2 + 0.8 * Math.abs(Utils.normalize(Utils.crossProduct(Utils.subtraction(list[1],list[0]), 
            Utils.subtraction(list[2],list[0])))[2]);
          g.setColor(Utils.fadeColor(thisObject.color, color));
        }
        else g.setColor(thisObject.color);
        g.fillPolygon(x,y,list.length);
        if (gD.edges) { 
          g.setColor(Color.black); 
          g.drawPolygon(x,y,list.length); 
        }
      }
      else if (thisObject.type==gD.lineType || thisObject.type==gD.boxType) {
        g.setColor(thisObject.color);
        double[] size = thisObject.animatedSize;
        // hires draws a thin line; otherwise a quad whose half-width at each end is that point's
        // animated size.
        if (hires) g.drawLine((int)list[0][0], (int)list[0][1], (int)list[1][0], (int)list[1][1]);
        else {
          // Unit perpendicular: from (0,0) to (10,0) it is (0,1), so the quad widens along y.
          double[] vector = Utils.normalize(
            new double[] { list[0][1]-list[1][1], list[1][0]-list[0][0] });
          g.fillPolygon(new int[] { (int) (list[0][0]-vector[0]*size[0]),
            (int) (list[0][0]+vector[0]*size[0]), (int) (list[1][0]+vector[0]*size[1]),
            (int) (list[1][0]-vector[0]*size[1]) }, new int[] { (int) (list[0][1]-vector[1]*size[0]),
            (int) (list[0][1]+vector[1]*size[0]), (int) (list[1][1]+vector[1]*size[1]),
            (int) (list[1][1]-vector[1]*size[1]) }, 4);
        }
      }
      else if (!gD.drawAtoms) continue;
      else {                            // draw atom
        int diameter = (int) (thisObject.animatedSize[0]);
        int x = (int) (list[0][0]-diameter/2.0), y = (int) (list[0][1]-diameter/2.0);
        g.setColor(Color.black);                        // black shadow
        // The shadow is one pixel wider than the atom on every side.
        g.fillOval(x-1, y-1, diameter+2, diameter+2);
        g.setColor(thisObject.color);                          // color
        g.fillOval(x, y, diameter, diameter);
        g.setColor(Color.white);                        // light
        g.fillOval(x+diameter*3/5, y+diameter/4, diameter/4, diameter/4);
        g.setColor(Color.black);
        // Set marks are labelled 1 to 3 at the atom corner, 10 pixels apart.
        for (int k=1; k<=3; ++k)
          if (thisObject.marks[k-1]) {
            g.drawString(""+k, x, y);
            x+=10;
          }
      }
    }
    gD.displayTime = System.currentTimeMillis()-time;
  }
  
  void animate(int w, int h) {
    for (int i=0; i<size(); ++i) {
      obj = get(i);
      for (int j=0; j<obj.coords.length; ++j) {
        // s is the drawn size, scaled by SCALE, zoom and the type size.
        double x = Utils.product(gD.rotate[0], obj.coords[j]), y = Utils.product(gD.rotate[1], obj.coords[j]), 
          z = Utils.product(gD.rotate[2], obj.coords[j]), s = SCALE*gD.zoom*obj.type.size;
        // animated keeps rotated but unscaled coordinates.
        obj.animated[j] = new double[] { x,y,z };
        x=x*SCALE+gD.deltax; y=y*SCALE+gD.deltay; z=z*SCALE+gD.deltax;
        if (gD.perspective) {
          double distance = gD.distance*SCALE;
          // With distance 100, the perspective distance is 1500: z 0 keeps factor 1, z 1500 halves
          // x, y and size.
          x*= distance/(z+distance); y*= distance/(z+distance);
          s*= distance/(z+distance);
        }
        obj.animatedCoords[j][0] = (x*gD.zoom+w/2.0);
        obj.animatedCoords[j][1] = (y*gD.zoom+h/2.0);
        obj.animatedCoords[j][2] = z*gD.zoom;
        obj.animatedSize[j] = s;
      }
      // Recomputes the mean that compareTo uses, so it must run before the sort.
      obj.updateAnimated();
    }
    Collections.sort(this);
  }
  /**
   * Maps a point to the screen with scale, offset and zoom but no rotation or perspective.
   */
  int[] animate(double[] point, int w, int h) {
    return new int[] { (int) ((point[0]*SCALE+gD.deltax)*gD.zoom+w/2.0),
      (int) ((point[1]*SCALE+gD.deltay)*gD.zoom+h/2.0)  };
  }
  private GraphicsData gD;
  /**
   * Scratch reference reused inside animate.
   */
  private GraphicsObject obj;
  static private final int SCALE=15;
}
