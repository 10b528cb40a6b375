// Stand-in for toxiclibs' toxi.geom.Rect, written for this project with only the members the
// sketch calls.
package toxi.geom;

public class Rect {
	public float x, y, width, height;

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** From two opposite corners, in any order. */
	public Rect(ReadonlyVec2D p, ReadonlyVec2D q) {
		this(Math.min(p.getX(), q.getX()), Math.min(p.getY(), q.getY()), Math.abs(q.getX() - p.getX()),
				Math.abs(q.getY() - p.getY()));
	}

	public Vec2D getCentroid() {
		return new Vec2D(x + width / 2, y + height / 2);
	}

	/** 0 top (left to right), 1 right (downwards), 2 bottom (left to right), 3 left (downwards). */
	public Line2D getEdge(int id) {
		float r = x + width, b = y + height;
		switch (id) {
		case 0:
			return new Line2D(new Vec2D(x, y), new Vec2D(r, y));
		case 1:
			return new Line2D(new Vec2D(r, y), new Vec2D(r, b));
		case 2:
			return new Line2D(new Vec2D(x, b), new Vec2D(r, b));
		case 3:
			return new Line2D(new Vec2D(x, y), new Vec2D(x, b));
		}
		throw new IllegalArgumentException("edge id needs to be 0...3");
	}

	public Polygon2D toPolygon2D() {
		return new Polygon2D(new Vec2D[] { new Vec2D(x, y), new Vec2D(x + width, y),
				new Vec2D(x + width, y + height), new Vec2D(x, y + height) });
	}

	/** Corners rounded with the given radius, res points on each quarter circle. */
	public Polygon2D toPolygon2D(float radius, int res) {
		Polygon2D p = new Polygon2D();
		float[] cx = { x + width - radius, x + width - radius, x + radius, x + radius };
		float[] cy = { y + radius, y + height - radius, y + height - radius, y + radius };
		for (int c = 0; c < 4; c++) {
			for (int i = 0; i < res; i++) {
				double t = Math.PI / 2 * (c - 1 + i / (res - 1.0));
				p.add(new Vec2D(cx[c] + radius * (float) Math.cos(t), cy[c] + radius * (float) Math.sin(t)));
			}
		}
		return p;
	}

	/** Nearest point of the outline the ray meets between distances min and max, or null. */
	public Vec2D intersectsRay(Ray2D ray, float min, float max) {
		float[] o = { ray.origin.x, ray.origin.y }, d = { ray.dir.x, ray.dir.y };
		float[] lo = { x, y }, hi = { x + width, y + height };
		float tIn = -Float.MAX_VALUE, tOut = Float.MAX_VALUE;
		for (int i = 0; i < 2; i++) {
			if (d[i] == 0) {
				if (o[i] < lo[i] || o[i] > hi[i])
					return null;
			} else {
				float t0 = (lo[i] - o[i]) / d[i], t1 = (hi[i] - o[i]) / d[i];
				tIn = Math.max(tIn, Math.min(t0, t1));
				tOut = Math.min(tOut, Math.max(t0, t1));
			}
		}
		float t = tIn >= min ? tIn : tOut;
		if (tIn > tOut || t < min || t > max)
			return null;
		return ray.origin.add(ray.dir.scale(t));
	}

	/** True when the two rects overlap or touch. */
	public boolean intersectsRect(Rect r) {
		return x <= r.x + r.width && r.x <= x + width && y <= r.y + r.height && r.y <= y + height;
	}
}
