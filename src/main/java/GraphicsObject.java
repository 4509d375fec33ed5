/*
 * Represents one drawable item as points plus a style; one point is an atom, and more points form
 * lines, boxes or polygons. coords keep model positions. GraphicsList.animate fills
 * animatedCoords, animated and animatedSize, then updateAnimated caches the mean point used for
 * depth order. equals compares coordinates within 1e-6, while compareTo orders by descending mean
 * z, y, x, then by point count and coordinates.
 */
import java.awt.Color;

/** Internal graphics object representation. */
class GraphicsObject implements Comparable<GraphicsObject> {
  // simple (unchanged) coordinates 
  double[][] coords, animatedCoords, animated;
  double[]   animatedSize;
  // object style
  ObjectType type;
  Color      color;
  GraphicsObject(double[][] points, ObjectType type) {
    coords=points;
    // Starts as copies of coords, so the mean exists before the first animate.
    animatedCoords = new double[coords.length][];
    animated = new double[coords.length][];
    for (int i=0; i<coords.length; ++i)
      animatedCoords[i] = coords[i].clone();
    updateAnimated();
    animatedSize = new double[coords.length];
    this.type = type;
    color = this.type.color;
  }
  /**
   * Builds a comparison key with only coords set, as remove does for equals.
   */
  GraphicsObject(double[][] coords) { this.coords = coords; }
  boolean isAtom() { return (coords.length == 1); }
  void updateAnimated() {
    for (int k=0; k<3; ++k) {
      mean[k] = 0;
      for (int i=0; i<animatedCoords.length; ++i) mean[k] += animatedCoords[i][k];
      mean[k]/=animatedCoords.length;
    }
  }
  boolean[] marks = {false,false,false};
  private double[] mean = new double[3];
  /**
   * Compares point count and each coordinate within 1e-6; type and color are ignored, and o is
   * cast without a check.
   */
  @Override public boolean equals(Object o) {
    GraphicsObject other = (GraphicsObject) o;
    if (coords.length!=other.coords.length) return false;
    for (int k=2; k>=0; --k) {
      for (int i=0; i<coords.length; ++i) {
        if (Math.abs(coords[i][k]-other.coords[i][k])>1E-6) return false;
      }
    }
    return true;
  }
  public int compareTo(GraphicsObject other) {
    for (int k=2; k>=0; --k) {
      double t = mean[k]-other.mean[k];
      // Larger mean first: z means 5 and 3 give t = 2, so this object sorts earlier.
      if (t> 1E-6) return -1;
      if (t<-1E-6) return +1;
    }
    // At equal means, objects with more points sort first, so a polygon comes before an atom at
    // the same centre.
    if (coords.length>other.coords.length) return -1;
    if (coords.length<other.coords.length) return +1;
    for (int k=2; k>=0; --k) {
      for (int i=0; i<coords.length; ++i) {
        double t = coords[i][k]-other.coords[i][k];
        if (t> 1E-6) return -1;
        if (t<-1E-6) return +1;
      }
    }
    return 0;
  }
}
