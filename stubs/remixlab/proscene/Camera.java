// Stand-in for proscene's remixlab.proscene.Camera, written for this project: an eye position,
// a point looked at, an up vector and the scene centre the eye orbits about.
package remixlab.proscene;

import processing.core.PApplet;
import processing.core.PGraphics3D;
import processing.core.PVector;

public class Camera {

	PVector position = new PVector(0, 0, 1000);
	PVector target = new PVector();
	PVector center = new PVector();
	PVector up = new PVector(0, 1, 0);

	public void setPosition(PVector p) {
		position = p.get();
	}

	public void setSceneCenter(PVector c) {
		center = c.get();
	}

	public void lookAt(PVector t) {
		target = t.get();
	}

	public void setUpVector(PVector u) {
		up = u.get();
	}

	// The field of view spans the canvas height at the target's distance, so with the eye straight
	// above the canvas centre a point (x, y, 0) lands on pixel (x, y).
	void apply(PGraphics3D pg) {
		float d = PVector.dist(position, target);
		pg.camera(position.x, position.y, position.z, target.x, target.y, target.z, up.x, up.y, up.z);
		pg.perspective(2 * PApplet.atan(pg.height / 2f / d), pg.width / (float) pg.height, d / 10, d * 10);
	}

	// turns eye, target and up about the scene centre: ax about the up vector, ay about the
	// screen's right vector
	void orbit(float ax, float ay) {
		PVector back = PVector.sub(position, target);
		PVector right = up.cross(back);
		right.normalize();
		PVector u = up.get();
		u.normalize();
		position = turn(turn(position, u, -ax, center), right, ay, center);
		target = turn(turn(target, u, -ax, center), right, ay, center);
		up = turn(turn(up, u, -ax, null), right, ay, null);
	}

	// Rodrigues' rotation of p by angle a about unit axis k through point o (or about the origin)
	static PVector turn(PVector p, PVector k, float a, PVector o) {
		PVector v = o == null ? p.get() : PVector.sub(p, o);
		PVector r = PVector.mult(v, PApplet.cos(a));
		r.add(PVector.mult(k.cross(v), PApplet.sin(a)));
		r.add(PVector.mult(k, k.dot(v) * (1 - PApplet.cos(a))));
		if (o != null)
			r.add(o);
		return r;
	}
}
