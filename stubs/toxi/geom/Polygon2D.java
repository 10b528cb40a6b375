// Stand-in for toxiclibs' toxi.geom.Polygon2D, written for this project with only the members
// the sketch calls.
package toxi.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polygon2D {
	public List<Vec2D> vertices = new ArrayList<Vec2D>();

	public Polygon2D() {
	}

	/** Takes the given vectors themselves, not copies. */
	public Polygon2D(List<Vec2D> points) {
		vertices.addAll(points);
	}

	public Polygon2D(Vec2D[] points) {
		Collections.addAll(vertices, points);
	}

	public Polygon2D add(Vec2D p) {
		vertices.add(p);
		return this;
	}

	public Polygon2D copy() {
		Polygon2D p = new Polygon2D();
		for (Vec2D v : vertices)
			p.add(v.copy());
		return p;
	}

	/** Twice the signed area, positive when the vertices turn clockwise on screen (y down). */
	float area2() {
		float s = 0;
		for (int i = 0, n = vertices.size(); i < n; i++) {
			Vec2D p = vertices.get(i), q = vertices.get((i + 1) % n);
			s += p.x * q.y - q.x * p.y;
		}
		return s;
	}

	public boolean isClockwise() {
		return area2() > 0;
	}

	public Polygon2D flipVertexOrder() {
		Collections.reverse(vertices);
		return this;
	}

	public boolean containsPoint(ReadonlyVec2D p) {
		boolean in = false;
		float x = p.getX(), y = p.getY();
		for (int i = 0, n = vertices.size(), j = n - 1; i < n; j = i++) {
			Vec2D a = vertices.get(i), b = vertices.get(j);
			if ((a.y > y) != (b.y > y) && x < a.x + (y - a.y) * (b.x - a.x) / (b.y - a.y))
				in = !in;
		}
		return in;
	}

	/** Area centroid. */
	public Vec2D getCentroid() {
		float cx = 0, cy = 0;
		for (int i = 0, n = vertices.size(); i < n; i++) {
			Vec2D p = vertices.get(i), q = vertices.get((i + 1) % n);
			float c = p.x * q.y - q.x * p.y;
			cx += (p.x + q.x) * c;
			cy += (p.y + q.y) * c;
		}
		float a6 = 3 * area2();
		return new Vec2D(cx / a6, cy / a6);
	}

	public Rect getBounds() {
		float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
		for (Vec2D v : vertices) {
			x0 = Math.min(x0, v.x);
			y0 = Math.min(y0, v.y);
			x1 = Math.max(x1, v.x);
			y1 = Math.max(y1, v.y);
		}
		return new Rect(x0, y0, x1 - x0, y1 - y0);
	}

	/** Scales about the origin. */
	public Polygon2D scale(float f) {
		for (Vec2D v : vertices)
			v.set(v.x * f, v.y * f);
		return this;
	}

	/**
	 * Moves every edge outward by d (inward for negative d), whatever the winding; each vertex
	 * goes to where its two moved edges meet, so the vertex count stays the same.
	 */
	public Polygon2D offsetShape(float d) {
		int n = vertices.size();
		float s = isClockwise() ? -d : d;
		Vec2D[] moved = new Vec2D[n];
		for (int i = 0; i < n; i++) {
			Vec2D p = vertices.get((i + n - 1) % n), v = vertices.get(i), q = vertices.get((i + 1) % n);
			Vec2D n0 = new Line2D(p, v).getNormal().normalize();
			Vec2D n1 = new Line2D(v, q).getNormal().normalize();
			float k = s / (1 + n0.dot(n1));
			moved[i] = v.add(n0.add(n1).scale(k));
		}
		for (int i = 0; i < n; i++)
			vertices.get(i).set(moved[i]);
		return this;
	}
}
