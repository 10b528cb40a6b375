// Stand-in for toxiclibs' toxi.processing.ToxiclibsSupport, written for this project with only
// the members the sketch calls. Draws on the applet's g until setGraphics is called.
package toxi.processing;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import toxi.geom.Line2D;
import toxi.geom.Polygon2D;
import toxi.geom.ReadonlyVec2D;
import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.geom.Vec3D;
import toxi.geom.mesh.TriangleMesh;

public class ToxiclibsSupport {
	PGraphics g;

	public ToxiclibsSupport(PApplet app) {
		g = app.g;
	}

	public void setGraphics(PGraphics g) {
		this.g = g;
	}

	public void circle(ReadonlyVec2D p, float diameter) {
		g.ellipse(p.getX(), p.getY(), diameter, diameter);
	}

	public void line(ReadonlyVec2D a, ReadonlyVec2D b) {
		g.line(a.getX(), a.getY(), b.getX(), b.getY());
	}

	public void line(Line2D l) {
		line(l.a, l.b);
	}

	public void polygon2D(Polygon2D poly) {
		g.beginShape();
		for (Vec2D v : poly.vertices)
			g.vertex(v.x, v.y);
		g.endShape(PConstants.CLOSE);
	}

	public void rect(Rect r) {
		g.rect(r.x, r.y, r.width, r.height);
	}

	public void translate(ReadonlyVec2D v) {
		g.translate(v.getX(), v.getY());
	}

	/** Triangles with their vertex normals, so lights shade them. */
	public void mesh(TriangleMesh mesh) {
		g.beginShape(PConstants.TRIANGLES);
		for (Vec3D[] f : mesh.faces) {
			for (Vec3D v : f) {
				Vec3D n = mesh.vertexNormals.get(v);
				g.normal(n.x, n.y, n.z);
				g.vertex(v.x, v.y, v.z);
			}
		}
		g.endShape();
	}
}
