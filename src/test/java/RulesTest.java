import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import toxi.geom.Line2D;
import toxi.geom.Polygon2D;
import toxi.geom.Rect;
import toxi.geom.Vec2D;

/** The rules the jobs rest on: seed rejection, panel and joint geometry, packing, dimensions. */
public class RulesTest extends Harness {

	// B's and C's bisector cuts the top side 40 px from the corner (800, 200)
	@Test
	public void updateDropsSeedMakingShortSideThenRebuilds() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		HashSet<Object> edges = new HashSet<Object>(s.graph.getEdges());
		click(s, 870, 450);
		assertEquals(2, s.pts.size());
		assertEquals("That creates too small a segement", s.msg);
		assertTrue(texts(s).contains(s.msg));
		assertTrue(s.update);// the graph was left half built
		s.handleDraw();
		assertFalse(s.update);
		assertEquals(edges, new HashSet<Object>(s.graph.getEdges()));
		assertEquals(8, s.faces.size());
	}

	// the bisector of (450, 450) and (360, 300) meets the top side at 31 degrees
	@Test
	public void updateDropsSeedMakingSteepAngle() {
		HeroDesignVoronoiGenerator s = design(450, 450, 360, 300);
		assertEquals(1, s.pts.size());
		assertEquals("That creates too steep an angle", s.msg);
		s.handleDraw();
		assertEquals(5, s.faces.size());
	}

	// sides under 5 thicknesses (1.02 inch, 73.44 px at 72 PPI) fail, the closing side too
	@Test
	public void checkPoly() {
		HeroDesignVoronoiGenerator s = start();
		assertTrue(s.checkPoly(poly(0, 0, 100, 0, 100, 74, 0, 74)));
		assertFalse(s.checkPoly(poly(0, 0, 100, 0, 100, 73, 0, 73)));
		assertFalse(s.checkPoly(poly(0, 0, 200, 0, 200, 200, 0, 200, -30, 60)));
	}

	static Polygon2D poly(float... xy) {
		Polygon2D p = new Polygon2D();
		for (int i = 0; i < xy.length; i += 2)
			p.add(new Vec2D(xy[i], xy[i + 1]));
		return p;
	}

	// Vert's comment: (7.344 + 3.672) / tan(60) = 6.36 px at 120 degrees, 23.6 px at 50; each
	// line takes the larger set-back of the angles on its two sides. The lines are long, as
	// addEdge rounds their ends down to whole pixels.
	@Test
	public void vertAnglesAndSetBacks() {
		HeroDesignVoronoiGenerator s = start();
		Vec2D v = new Vec2D(500, 500);
		for (float deg : new float[] { 0, 120, 170 })
			s.graph.addEdge(v, v.add(new Vec2D(10000 * cos(deg), 10000 * sin(deg))));
		HeroDesignVoronoiGenerator.Vert vert = s.new Vert(v);
		float[] angles = { 120, 50, 170 }, dist = { 6.36f, 23.62f, 0.96f }, setBack = { 6.36f, 23.62f,
				23.62f };
		Iterator<HeroDesignVoronoiGenerator.innerVertexEdge> it = vert.innerVertexEdges.iterator();
		for (int i = 0; i < 3; i++) {
			assertEquals(angles[i], Math.toDegrees(vert.innerThetas.get(i)), 0.01);
			assertEquals(dist[i], vert.distances.get(i), 0.01);
			HeroDesignVoronoiGenerator.innerVertexEdge e = it.next();
			assertEquals(setBack[i], e.dist, 0.01);
			assertEquals(14.69f, e.getLine().getLength(), 0.01);// one thickness wide
		}
	}

	static float cos(float deg) {
		return (float) Math.cos(Math.toRadians(deg));
	}

	static float sin(float deg) {
		return (float) Math.sin(Math.toRadians(deg));
	}

	// FlatFace's comment: notches 22.03 px wide and 14.69 px deep on a 72 px face (router: half
	// as deep); the outline is centred on the origin
	@Test
	public void flatFaceOutlineAndNotches() {
		HeroDesignVoronoiGenerator s = start();
		List<Vec2D> v = s.new FlatFace(200).flatFace.vertices;
		assertEquals(14, v.size());
		Rect b = new Polygon2D(v).getBounds();
		assertEquals(200, b.width, 0.02);
		assertEquals(72 + 2 * 14.69f, b.height, 0.02);
		assertEquals(0, b.x + b.width / 2, 0.01);
		assertEquals(0, b.y + b.height / 2, 0.01);
		assertEquals(22.03f, v.get(1).x - v.get(0).x, 0.02);
		assertEquals(14.69f, v.get(2).y - v.get(1).y, 0.02);
		assertEquals(22.03f, v.get(5).x - v.get(4).x, 0.02);
		s.laser = false;
		b = new Polygon2D(s.new FlatFace(200).flatFace.vertices).getBounds();
		assertEquals(72 + 14.69f, b.height, 0.01);
	}

	// the parts writePDF makes for a two-cell design, packed on the 24 x 18 inch sheet
	@Test
	public void packedRectsPlacesEveryPartOnTheSheetWithoutOverlap() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		List<HeroDesignVoronoiGenerator.MyRect> r = new ArrayList<HeroDesignVoronoiGenerator.MyRect>();
		float m = s.inchToPixel(s.marg), h = s.inchToPixel(s.depth + 2 * s.matThick) + m;
		int id = 0;
		for (HeroDesignVoronoiGenerator.Edge e : s.graph.getEdges())
			r.add(s.new MyRect(h, new Line2D(e.a, e.b).getLength() + m, id++));
		for (int copy = 0; copy < 2; copy++)
			for (HeroDesignVoronoiGenerator.VertexJoint vj : s.vertexJoints) {
				Rect b = vj.getOutter().getBounds();
				r.add(s.new MyRect(b.height + m, b.width + m, id++));
			}
		Collections.sort(r);
		HeroDesignVoronoiGenerator.PackedRects p = s.new PackedRects(r, s.new PackingOrder(
				r.size(), false));
		assertEquals(22, p.rects.size());
		for (HeroDesignVoronoiGenerator.MyRect q : p.rects) {
			Rect a = q.getRect();
			assertTrue(q.id + " off the sheet", a.x >= 0 && a.y >= 0 && a.x + a.width <= 1728
					&& a.y + a.height <= 1296);
			for (HeroDesignVoronoiGenerator.MyRect o : p.rects) {
				Rect c = o.getRect();
				assertTrue(q.id + " overlaps " + o.id, q == o || a.x >= c.x + c.width
						|| c.x >= a.x + a.width || a.y >= c.y + c.height || c.y >= a.y + a.height);
			}
		}
	}

	// drawDims' comment: 1000 px at 72 PPI is 1' 1.89"; under a foot only inches
	@Test
	public void drawDimsFeetAndInches() {
		HeroDesignVoronoiGenerator s = start();
		s.bound = poly(0, 0, 1000, 0, 1000, 500, 0, 500);
		assertEquals(Arrays.asList("1' 1.89\"", "6.94\""), dims(s));
	}

	@Test
	public void thicknessFieldClamps() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		type(s, "textMatThick", "0.05");
		assertEquals("The minimum thicknes is 0.1\"", s.msg);
		assertEquals(0.1f, s.matThick, 0);
		assertEquals("0.1", s.controlP5.controller("slidMatThick").stringValue());
		type(s, "textMatThick", "0.9");
		assertEquals("The maximum thicknes is 0.5\"", s.msg);
		assertEquals(0.5f, s.matThick, 0);
	}
}
