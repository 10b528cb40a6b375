// Stand-in for toxiclibs' toxi.geom.Ray2D, written for this project with only the members the
// sketch calls: an origin and a unit direction.
package toxi.geom;

public class Ray2D {
	public final Vec2D origin, dir;

	public Ray2D(ReadonlyVec2D origin, ReadonlyVec2D dir) {
		this.origin = origin.copy();
		this.dir = dir.copy().normalize();
	}
}
