// Stand-in for toxiclibs' toxi.geom.Line2D, written for this project with only the members the
// sketch calls. Equal and hashed regardless of direction.
package toxi.geom;

import java.util.List;

public class Line2D {
	public Vec2D a, b;

	public Line2D(ReadonlyVec2D a, ReadonlyVec2D b) {
		this.a = a.copy();
		this.b = b.copy();
	}

	public Line2D copy() {
		return new Line2D(a, b);
	}

	public Line2D set(Vec2D a, Vec2D b) {
		this.a = a;
		this.b = b;
		return this;
	}

	public float getLength() {
		return a.distanceTo(b);
	}

	public Vec2D getMidPoint() {
		return a.add(b).scale(0.5f);
	}

	public Vec2D getDirection() {
		return b.sub(a).normalize();
	}

	/** (-dy, dx) of b - a, not normalized. */
	public Vec2D getNormal() {
		return new Vec2D(a.y - b.y, b.x - a.x);
	}

	/**
	 * Moves this line by offset along its normal, to the side away from the point ref, and
	 * lengthens it by growBy at each end. Returns this line.
	 */
	public Line2D offsetAndGrowBy(float offset, float growBy, Vec2D ref) {
		Vec2D n = getNormal().normalize();
		if (n.dot(ref.sub(a)) > 0)
			n.invert();
		Vec2D grow = getDirection().scale(growBy);
		n = n.scale(offset);
		return set(a.add(n).sub(grow), b.add(n).add(grow));
	}

	public LineIntersection intersectLine(Line2D l) {
		Vec2D d = b.sub(a), e = l.b.sub(l.a), f = l.a.sub(a);
		float den = d.x * e.y - d.y * e.x;
		float nu = f.x * e.y - f.y * e.x;
		float nv = f.x * d.y - f.y * d.x;
		if (den == 0)
			return new LineIntersection(nu == 0 ? LineIntersection.Type.COINCIDENT
					: LineIntersection.Type.PARALLEL);
		float u = nu / den, v = nv / den;
		return new LineIntersection(u >= 0 && u <= 1 && v >= 0 && v <= 1 ? LineIntersection.Type.INTERSECTING
				: LineIntersection.Type.NON_INTERSECTING);
	}

	/** Adds points every step from a towards b, then b; a itself only when addFirst. */
	public static List<Vec2D> splitIntoSegments(Vec2D a, Vec2D b, float step, List<Vec2D> list,
			boolean addFirst) {
		Vec2D dir = b.sub(a).normalize();
		float len = a.distanceTo(b);
		if (addFirst)
			list.add(a.copy());
		for (int i = 1; i * step < len; i++)
			list.add(a.add(dir.scale(i * step)));
		list.add(b.copy());
		return list;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Line2D))
			return false;
		Line2D l = (Line2D) o;
		return (a.equals(l.a) && b.equals(l.b)) || (a.equals(l.b) && b.equals(l.a));
	}

	public int hashCode() {
		return a.hashCode() + b.hashCode();
	}

	public static class LineIntersection {
		public enum Type {
			COINCIDENT, INTERSECTING, NON_INTERSECTING, PARALLEL
		}

		private final Type type;

		public LineIntersection(Type type) {
			this.type = type;
		}

		public Type getType() {
			return type;
		}
	}
}
