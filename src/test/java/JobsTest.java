/*
 * Drives a fresh sketch per test through Harness's simulated clicks, drags and keystrokes, then
 * checks the outcome in the sketch's fields, in the texts the recording screen kept for the last
 * frame, and in its pixels. No state passes between tests; most build the same five-click
 * boundary, then add seeds with click() or design(). Before each pixel snapshot the mouse is
 * parked at a fixed spot, so the marker drawn under the cursor is the same in both images.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** One test a job of shared/JOBS.md (1 to 12), driven through the panel and the canvas. */
public class JobsTest extends Harness {
	/**
	 * Compared with pixel(), which masks off alpha, so both hold only the 24 RGB bits.
	 */
	static final int BLUE = 0x0092ff, GREY = 0x868282;

	@Test
	public void job1Start() {
		HeroDesignVoronoiGenerator s = start();
		assertEquals(1000, s.width);
		assertEquals(800, s.height);
		assertTrue(texts(s).containsAll(Arrays.asList("display / view", "boundry", "points",
				"Dimensions", "Vertex", "Material / Build", "Save / Load", "Extrude", "Joints",
				"faces", "Lines", "dimensions", "Reset View", "New Boundry", "Grow", "Shirnk",
				"Boundry Scale", "Clear All Points", "Remove Last Point", "Thickness", "Depth",
				"Inner", "Outtter", "Laser / WaterJet", "Router", "Width", "Height", "Laser Kerf",
				"Bit Diamater", "Margin", "File Name", "Save", "Load", "Download")));
		assertNotEquals(0xffffff, pixel(s, 25, 10));// the first group's title bar, top left
		move(s, 600, 400);
		// The marker under the cursor is blue; after the move, its old spot is white again.
		assertEquals(BLUE, pixel(s, 600, 400));
		move(s, 650, 450);
		assertEquals(BLUE, pixel(s, 650, 450));
		assertEquals(0xffffff, pixel(s, 600, 400));
	}

	@Test
	public void job2DrawBoundary() {
		HeroDesignVoronoiGenerator s = start();
		for (int i = 0; i < 3; i++)
			click(s, BOUND[i][0], BOUND[i][1]);
		assertTrue(s.needBound);
		assertNotEquals(0xffffff, pixel(s, 700, 260));// inside the three points: filled
		// Three corners span 600 px across and 250 px down; at 72 PPI that is 600 / 72 = 8.33 and
		// 250 / 72 = 3.47.
		assertTrue(texts(s).containsAll(Arrays.asList("8.33\"", "3.47\"")));// 600 x 250 px
		click(s, BOUND[3][0], BOUND[3][1]);
		click(s, BOUND[4][0], BOUND[4][1]);
		assertFalse(s.needBound);
		assertEquals(s.boundPts, s.bound.vertices);
		assertEquals(5, s.orginalBound.vertices.size());
	}

	@Test
	public void job3NewBoundry() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		press(s, "butGrow");
		slide(s, "slidScale", 40);
		click(s, 450, 450);
		press(s, "butClearBound");
		assertTrue(s.needBound);
		assertTrue(s.pts.isEmpty() && s.boundPts.isEmpty() && s.faces.isEmpty());
		// Clearing the boundary resets the scale to 1.25 and PPI to 72, even though the slider was
		// moved to 5.5.
		assertEquals(1.25f, s.scaleFactor, 0);
		assertEquals("1.25", s.controlP5.controller("slidScale").stringValue());
		assertEquals(72, s.PPI, 0);
		click(s, 400, 300);
		assertEquals(1, s.boundPts.size());
	}

	@Test
	public void job4GrowShrinkScale() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		assertEquals(Arrays.asList("8.33\"", "6.94\""), dims(s));// 600 x 500 px at 72 PPI
		press(s, "butGrow");
		// Grow divides PPI by scaleFactor: 72 / 1.25 = 57.6, so 600 / 57.6 = 10.42 and 500 / 57.6
		// = 8.68.
		assertEquals(57.6f, s.PPI, 1e-4);
		assertEquals(Arrays.asList("10.42\"", "8.68\""), dims(s));
		press(s, "butShrink");
		assertEquals(72, s.PPI, 1e-4);
		slide(s, "slidScale", 40);// 1 + 9 * 40 / 80
		assertEquals(5.5f, s.scaleFactor, 1e-6);
		press(s, "butGrow");
		// PPI is now 72 / 5.5 = 13.09, so 600 px is 45.83 in (3' 9.83") and 500 px is 38.19 in (3'
		// 2.19").
		assertEquals(Arrays.asList("3' 9.83\"", "3' 2.19\""), dims(s));
		click(s, 450, 450);
		// Once a seed exists, Grow (top at 185) and Shrink (top at 210) are grey, and Grow leaves
		// PPI unchanged.
		assertEquals(GREY, pixel(s, 27, 187));
		assertEquals(GREY, pixel(s, 27, 212));
		float ppi = s.PPI;
		press(s, "butGrow");
		assertEquals(ppi, s.PPI, 0);
		press(s, "butClearBound");
		assertEquals(BLUE, pixel(s, 27, 187));
		assertEquals(BLUE, pixel(s, 27, 212));
	}

	@Test
	public void job5Seeds() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		assertEquals(2, s.pts.size());
		// two cells of the pentagon: 8 sides, 7 corners
		assertEquals(8, s.graph.getEdges().size());
		assertEquals(8, s.faces.size());
		assertEquals(8, s.extrudedFaces.size());
		assertEquals(7, s.vertexJoints.size());
		assertEquals(14, s.extrudedJoints.size());
		// Every edge starts inside the boundary's bounding box, x 300 to 900 and y 200 to 700.
		for (HeroDesignVoronoiGenerator.Edge e : s.graph.getEdges())
			assertTrue(e.a.getX() >= 300 && e.a.getX() <= 900 && e.a.getY() >= 200 && e.a.getY() <= 700);
		// Parks the cursor in a far corner so its marker cannot cover the pixels checked next.
		move(s, 960, 760);
		int c = pixel(s, 550, 450);// the panel between the two cells
		// Red near full, green between 150 and 180, blue near zero; the hex string is shown if the
		// check fails.
		assertTrue(Integer.toHexString(c), c >> 16 > 240 && (c >> 8 & 255) > 150
				&& (c >> 8 & 255) < 180 && (c & 255) < 20);
		assertEquals(BLUE, pixel(s, 550, 200));// its joint on the top side
		// The boundary ends at x 900, so a click at 950 adds no seed and sets no message.
		click(s, 950, 450);
		assertEquals(2, s.pts.size());
		assertEquals("", s.msg);
	}

	@Test
	public void job6RemoveAndClear() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450, 400, 300);
		assertEquals(3, s.pts.size());
		press(s, "butUndo");
		assertEquals(2, s.pts.size());
		assertEquals(8, s.faces.size());
		press(s, "butUndo");
		press(s, "butUndo");// the last point stays
		assertEquals(1, s.pts.size());
		// With one seed the single cell is the whole pentagon, so there are 5 faces.
		assertEquals(5, s.faces.size());
		press(s, "butClear");
		assertTrue(s.pts.isEmpty() && s.faces.isEmpty() && s.vertexJoints.isEmpty());
	}

	@Test
	public void job7DisplayToggles() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		for (String t : new String[] { "togExtude", "togJoints", "togFace", "togLines",
				"togPoints", "togDim" }) {
			// Hovering over the toggle first puts the same hover drawing into both snapshots, so
			// any difference comes from the toggle alone.
			move(s, 30, Y.get(t) + 5);
			int[] before = canvas(s);
			press(s, t);
			assertFalse(t, Arrays.equals(before, canvas(s)));
		}
		// Each press flips its flag: the first four end off, so faces and lines must have started
		// off.
		assertFalse(s.showExtrude || s.showJoint || s.showPoints || s.showDims);
		assertTrue(s.showFace && s.showLines);
	}

	@Test
	public void job8TurnAndResetView() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		move(s, 950, 650);
		int[] before = canvas(s);
		// A drag that starts on the panel (x under 200) must not turn the view.
		drag(s, 100, 700, 150, 600);// on the panel
		move(s, 950, 650);
		assertArrayEquals(before, canvas(s));
		drag(s, 950, 650, 850, 550);
		move(s, 950, 650);
		assertFalse(Arrays.equals(before, canvas(s)));
		press(s, "butResetcam");
		move(s, 950, 650);
		assertArrayEquals(before, canvas(s));
	}

	@Test
	public void job9Dimensions() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		slide(s, "slidMatThick", 40);// .1 + .4 * 40 / 80
		assertEquals(0.3f, s.matThick, 1e-6);
		assertEquals("0.30", s.matThickTextField.stringValue());
		type(s, "textMatThick", "0.25");
		assertEquals(0.25f, s.matThick, 1e-6);
		assertEquals("0.25", s.controlP5.controller("slidMatThick").stringValue());
		slide(s, "slidDepth", 16);// .125 + 23.875 * 16 / 80
		assertEquals(4.9f, s.depth, 1e-5);
		// extrudeH is the depth in pixels at 72 PPI: 4.9 * 72 = 352.8.
		for (HeroDesignVoronoiGenerator.ExtrudedPolygon p : s.extrudedFaces)
			assertEquals(4.9f * 72, p.extrudeH, 1e-3);
	}

	@Test
	public void job10VertexCurves() {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		Set<String> before = outlines(s);
		slide(s, "slidCpLenA", 40);
		// Halfway along the slider gives 3, its left end 1; each change must alter some joint
		// outline.
		assertEquals(3, s.cpLenModA, 1e-6);
		Set<String> inner = outlines(s);
		assertNotEquals(before, inner);
		slide(s, "slidCpLenB", 0);
		assertEquals(1, s.cpLenModB, 1e-6);
		assertNotEquals(inner, outlines(s));
	}

	/**
	 * String forms of each joint's outer outline, in a set, so that the order of the joints does
	 * not matter.
	 */
	static Set<String> outlines(HeroDesignVoronoiGenerator s) {
		Set<String> o = new HashSet<String>();
		for (HeroDesignVoronoiGenerator.VertexJoint vj : s.vertexJoints)
			o.add(vj.outter.vertices.toString());
		return o;
	}

	@Test
	public void job11Material() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		// Router is the second radio item, 17 px below the top; it switches the sheet to 96 x 48
		// inches.
		click(s, 30, Y.get("fabMethod") + 17);// Router
		assertEquals(96, s.rawMatWidth, 0);
		assertEquals(48, s.rawMatHeight, 0);
		assertEquals("96", s.controlP5.controller("slidRawMatWidth").stringValue());
		type(s, "textKerf", "0.01");// locked
		type(s, "textBitD", "0.5");
		// With the router chosen the kerf field is locked, so 0.01 is ignored and the kerf stays
		// 0.005.
		assertEquals(0.005f, s.laserKerf, 0);
		assertEquals(0.5f, s.bitD, 0);
		// 1 + 119 * 40 / 80 gives 60.5 inches wide; the slider's left end gives a height of 1.
		slide(s, "slidRawMatWidth", 40);// 1 + 119 * 40 / 80
		slide(s, "slidRawMatHeight", 0);
		type(s, "textMarg", "0.5");
		assertEquals(60.5f, s.rawMatWidth, 1e-4);
		assertEquals(1, s.rawMatHeight, 0);
		assertEquals(0.5f, s.marg, 0);
		click(s, 30, Y.get("fabMethod") + 5);// Laser / WaterJet
		// Going back to the laser resets the sheet to 24 x 18 and locks the bit field, so 0.75 is
		// ignored.
		assertEquals(24, s.rawMatWidth, 0);
		assertEquals("18", s.controlP5.controller("slidRawMatHeight").stringValue());
		type(s, "textBitD", "0.75");// locked
		type(s, "textKerf", "0.01");
		assertEquals(0.5f, s.bitD, 0);
		assertEquals(0.01f, s.laserKerf, 0);
	}

	@Test
	public void job12FileName() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		type(s, "textFile", "garden");
		assertEquals("garden", s.fileName);
		List<String> shown = texts(s);
		// The confirmation is among the texts drawn in the last frame.
		assertTrue(shown.contains("Setting the file name to garden"));
	}
}
