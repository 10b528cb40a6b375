// Stand-in for toxiclibs' toxi.geom.Vec2D, written for this project with only the members the
// sketch calls. Equal, hashed and ordered by value; toString gives "(x,y)", safe in a URL.
package toxi.geom;

public class Vec2D implements ReadonlyVec2D, Comparable<Vec2D> {
	public float x, y;

	public Vec2D() {
	}

	public Vec2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vec2D(ReadonlyVec2D v) {
		this(v.getX(), v.getY());
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Vec2D copy() {
		return new Vec2D(x, y);
	}

	public Vec2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vec2D set(ReadonlyVec2D v) {
		return set(v.getX(), v.getY());
	}

	public Vec2D add(ReadonlyVec2D v) {
		return new Vec2D(x + v.getX(), y + v.getY());
	}

	public Vec2D addSelf(ReadonlyVec2D v) {
		return set(x + v.getX(), y + v.getY());
	}

	public Vec2D sub(ReadonlyVec2D v) {
		return new Vec2D(x - v.getX(), y - v.getY());
	}

	public Vec2D scale(float s) {
		return new Vec2D(x * s, y * s);
	}

	public Vec2D invert() {
		return set(-x, -y);
	}

	public Vec2D getInverted() {
		return new Vec2D(-x, -y);
	}

	public float magnitude() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public Vec2D normalizeTo(float len) {
		float m = magnitude();
		return m > 0 ? set(x * len / m, y * len / m) : this;
	}

	public Vec2D normalize() {
		return normalizeTo(1);
	}

	public float dot(ReadonlyVec2D v) {
		return x * v.getX() + y * v.getY();
	}

	/** Mirror image across the line through the origin perpendicular to the unit normal n. */
	public Vec2D getReflected(ReadonlyVec2D n) {
		float d = 2 * dot(n);
		return new Vec2D(x - d * n.getX(), y - d * n.getY());
	}

	/** Unsigned angle in radians. */
	public float angleBetween(ReadonlyVec2D v) {
		double c = dot(v) / (magnitude() * Math.hypot(v.getX(), v.getY()));
		return (float) Math.acos(Math.max(-1, Math.min(1, c)));
	}

	public float distanceTo(ReadonlyVec2D v) {
		return (float) Math.hypot(x - v.getX(), y - v.getY());
	}

	public boolean equals(Object o) {
		return o instanceof ReadonlyVec2D && x == ((ReadonlyVec2D) o).getX() && y == ((ReadonlyVec2D) o).getY();
	}

	public int hashCode() {
		// + 0f turns -0 into 0, as == does
		return 31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f);
	}

	public int compareTo(Vec2D v) {
		if (x != v.x)
			return x < v.x ? -1 : 1;
		return y == v.y ? 0 : y < v.y ? -1 : 1;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
