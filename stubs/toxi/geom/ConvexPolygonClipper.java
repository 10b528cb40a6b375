// Stand-in for toxiclibs' toxi.geom.ConvexPolygonClipper, written for this project with only
// the members the sketch calls: clips polygons to a convex outline of either winding.
package toxi.geom;

import java.util.List;

public class ConvexPolygonClipper implements PolygonClipper2D {
	Polygon2D bound;

	public ConvexPolygonClipper(Polygon2D bound) {
		this.bound = bound;
	}

	/**
	 * Cuts the polygon by each side of the outline in turn. A crossing point is worked out from
	 * the crossing edge's ends taken in value order, so two polygons sharing that edge get the
	 * same point whichever way round they hold it.
	 */
	public Polygon2D clipPolygon(Polygon2D poly) {
		List<Vec2D> bv = bound.vertices;
		double sign = bound.isClockwise() ? 1 : -1;
		List<Vec2D> in = poly.vertices;
		for (int k = 0, m = bv.size(); k < m; k++) {
			Vec2D a = bv.get(k), b = bv.get((k + 1) % m);
			Polygon2D out = new Polygon2D();
			for (int i = 0, n = in.size(); i < n; i++) {
				Vec2D s = in.get((i + n - 1) % n), e = in.get(i);
				double ds = side(a, b, s, sign), de = side(a, b, e, sign);
				if ((ds > 0 && de < 0) || (ds < 0 && de > 0)) {
					boolean sFirst = s.compareTo(e) < 0;
					Vec2D p = sFirst ? s : e, q = sFirst ? e : s;
					double dp = sFirst ? ds : de, dq = sFirst ? de : ds, t = dp / (dp - dq);
					out.add(new Vec2D((float) (p.x + (q.x - p.x) * t), (float) (p.y + (q.y - p.y) * t)));
				}
				if (de >= 0)
					out.add(e);
			}
			in = out.vertices;
		}
		return new Polygon2D(in);
	}

	/** Positive on the inner side of the outline's edge a-b. */
	static double side(Vec2D a, Vec2D b, Vec2D p, double sign) {
		return sign * ((double) (b.x - a.x) * (p.y - a.y) - (double) (b.y - a.y) * (p.x - a.x));
	}
}
