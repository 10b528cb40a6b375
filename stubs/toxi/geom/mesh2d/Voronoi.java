// Stand-in for toxiclibs' toxi.geom.mesh2d.Voronoi, written for this project with only the
// members the sketch calls. The diagram itself is computed by JTS.
package toxi.geom.mesh2d;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.VoronoiDiagramBuilder;

import toxi.geom.Polygon2D;
import toxi.geom.Vec2D;

public class Voronoi {
	List<Coordinate> sites = new ArrayList<Coordinate>();

	public void addPoints(List<Vec2D> points) {
		for (Vec2D p : points)
			sites.add(new Coordinate(p.x, p.y));
	}

	/**
	 * One unclipped cell per seed, reaching at least 2000 px past every seed (the clip envelope
	 * widens JTS's frame, which alone is empty for a single seed). JTS works out each cell
	 * corner once, so corners that neighbouring cells share are equal values.
	 */
	public List<Polygon2D> getRegions() {
		List<Polygon2D> regions = new ArrayList<Polygon2D>();
		if (sites.isEmpty())
			return regions;
		Envelope env = new Envelope();
		for (Coordinate c : sites)
			env.expandToInclude(c);
		env.expandBy(2000);
		VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
		builder.setSites(sites);
		builder.setClipEnvelope(env);
		for (Object o : builder.getSubdivision().getVoronoiCellPolygons(new GeometryFactory())) {
			Coordinate[] c = ((Geometry) o).getCoordinates();
			Polygon2D poly = new Polygon2D();
			for (int i = 0; i < c.length - 1; i++)
				poly.add(new Vec2D((float) c[i].x, (float) c[i].y));
			regions.add(poly);
		}
		return regions;
	}
}
