// Stand-in for toxiclibs' toxi.geom.PolygonClipper2D, written for this project with only the
// members the sketch calls.
package toxi.geom;

public interface PolygonClipper2D {
	Polygon2D clipPolygon(Polygon2D poly);
}
