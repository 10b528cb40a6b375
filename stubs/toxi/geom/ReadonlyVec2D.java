// Stand-in for toxiclibs' toxi.geom.ReadonlyVec2D, written for this project with only the
// members the sketch calls: a read-only view of a Vec2D.
package toxi.geom;

public interface ReadonlyVec2D {
	float getX();

	float getY();

	Vec2D sub(ReadonlyVec2D v);

	Vec2D copy();
}
