import static java.lang.Thread.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PGraphics;

/**
 * Jobs 13 to 16: save, load and download through the design server stand-in on a free port of
 * 127.0.0.1, which the JVM's HTTP proxy setting points the sketch at; the nine saved lines.
 */
public class SaveLoadTest extends Harness {
	static File shop;

	@BeforeClass
	public static void startServer() throws IOException {
		shop = Files.createTempDirectory("shop").toFile();
		ServerSocket free = new ServerSocket(0);
		String port = "" + free.getLocalPort();
		free.close();
		webserver.DesignServer.main(new String[] { port, shop.getPath() });
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(shop, "Voronoi/" + path).toPath()),
				StandardCharsets.ISO_8859_1);
	}

	/** The two-cell design, with all nine saved values other than at start. */
	static HeroDesignVoronoiGenerator designWithSettings() {
		HeroDesignVoronoiGenerator s = start();
		boundary(s);
		press(s, "butGrow");// PPI 72 / 1.25, boundScale 1 + 1.25
		slide(s, "slidScale", 40);// 5.5
		slide(s, "slidMatThick", 40);// 0.3
		slide(s, "slidDepth", 16);// 4.9
		slide(s, "slidCpLenA", 40);// 3
		slide(s, "slidCpLenB", 0);// 1
		click(s, 450, 450);
		click(s, 650, 450);
		return s;
	}

	static void assertLoaded(HeroDesignVoronoiGenerator s) {
		assertFalse(s.needBound);
		assertEquals("[(450.0,450.0), (650.0,450.0)]", s.pts.toString());
		assertEquals("[(300.0,200.0), (800.0,200.0), (900.0,450.0), (800.0,700.0), (300.0,700.0)]",
				s.boundPts.toString());
		assertEquals(0.3f, s.matThick, 1e-6);
		assertEquals(4.9f, s.depth, 1e-5);
		assertEquals(3, s.cpLenModA, 0);
		assertEquals(1, s.cpLenModB, 0);
		assertEquals(2.25f, s.boundScale, 0);
		assertEquals(5.5f, s.scaleFactor, 0);
		assertEquals(57.6f, s.PPI, 1e-4);
		assertEquals(8, s.faces.size());
		assertEquals(7, s.vertexJoints.size());
	}

	/** A PDF sheet that keeps the outlines and the labels drawn on it, in order. */
	public static class Sheet extends InMemoryPGraphicsPDF {
		List<float[]> rects = new ArrayList<float[]>();
		List<String> labels = new ArrayList<String>();
		List<float[]> at = new ArrayList<float[]>();

		public void rect(float x, float y, float w, float h) {
			rects.add(new float[] { x, y, x + w, y + h });
			super.rect(x, y, w, h);
		}

		public void text(String s, float x, float y) {
			labels.add(s);
			at.add(new float[] { x, y });
			super.text(s, x, y);
		}
	}

	@Test
	public void job13Save() throws IOException {
		final List<Sheet> sheets = new ArrayList<Sheet>();
		HeroDesignVoronoiGenerator s = start(new HeroDesignVoronoiGenerator() {
			public PGraphics createGraphics(int w, int h, String renderer) {
				if (!renderer.equals("InMemoryPGraphicsPDF"))
					return super.createGraphics(w, h, renderer);
				Sheet pdf = new Sheet();
				pdf.setParent(this);
				pdf.setPrimary(false);
				pdf.setSize(w, h);
				sheets.add(pdf);
				return pdf;
			}
		});
		boundary(s);
		for (int[] p : new int[][] { { 450, 450 }, { 650, 450 }, { 450, 300 }, { 650, 600 } })
			click(s, p[0], p[1]);
		assertEquals(4, s.pts.size());
		press(s, "butSave");
		assertEquals("We need a file name before we can save it ...", s.msg);
		type(s, "textFile", "j13");
		press(s, "butSave");// the server's answer shows, then the PDFs are written
		assertTrue(texts(s).contains("I saved you!"));
		assertEquals("Done.", s.msg);
		for (String part : new String[] { "Cut", "Map", "Layout" })
			assertTrue(part, read("j13/j13_" + part + ".pdf").startsWith("%PDF-"));
		// the cut sheet is the laser's 24 x 18 inches
		assertTrue(read("j13/j13_Cut.pdf").contains("/MediaBox[0 0 1728 1296]"));
		// the layout: each part's label sits in the outline drawn before it and names an edge (L)
		// or a joint (V), numbered after the edges; a widest-first order mixes the two
		Sheet layout = sheets.get(2);
		int edges = s.graph.getEdges().size();
		assertEquals(edges + 2 * s.vertexJoints.size(), layout.labels.size());
		for (int i = 0; i < layout.labels.size(); i++) {
			float[] r = layout.rects.get(i), p = layout.at.get(i);
			assertTrue(r[0] < p[0] && p[0] < r[2] && r[1] < p[1] && p[1] < r[3]);
			String[] label = layout.labels.get(i).split(" ");
			assertEquals(Integer.parseInt(label[1]) < edges ? "L" : "V", label[0]);
		}
	}

	@Test
	public void job14Load() {
		HeroDesignVoronoiGenerator s = designWithSettings();
		press(s, "butLoad");
		assertEquals("Ummm, what file did you want to load ...", s.msg);
		type(s, "textFile", "j14");
		press(s, "butSave");
		s = start();// another session
		type(s, "textFile", "nosuch");
		press(s, "butLoad");
		assertEquals("Oops something is wrong with your file, check you spelling ...", s.msg);
		type(s, "textFile", "j14");
		press(s, "butLoad");
		assertEquals("Sweet, we loaded you file named j14", s.msg);
		assertLoaded(s);
		// a design with no seeds saves, with empty sheets, and its boundary comes back
		s = start();
		boundary(s);
		type(s, "textFile", "j14e");
		press(s, "butSave");
		assertEquals("Done.", s.msg);
		s = start();
		type(s, "textFile", "j14e");
		press(s, "butLoad");
		assertTrue(s.pts.isEmpty());
		assertEquals(5, s.boundPts.size());
	}

	@Test
	public void job15Download() throws Exception {
		HeroDesignVoronoiGenerator s = design(450, 450, 650, 450);
		press(s, "butDownload");
		assertEquals("Ummmm, you need to save save before you can download.", s.msg);
		type(s, "textFile", "j15");
		press(s, "butSave");
		// link() runs the desktop's opener: here one that notes the address it is given
		File opened = new File(shop, "opened");
		File opener = new File(shop, "opener");
		Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + ".tmp && mv " + opened
				+ ".tmp " + opened + "\n").getBytes());
		opener.setExecutable(true);
		set(null, "openLauncher", opener.getPath());
		press(s, "butDownload");
		assertEquals("Ding! Pick up your files in the next windows..", s.msg);
		for (int i = 0; i < 100 && !opened.exists(); i++)
			sleep(50);
		assertEquals("http://www.voronoi-shop.example/Voronoi/j15/j15.zip", new String(Files
				.readAllBytes(opened.toPath())).trim());
		ZipFile zip = new ZipFile(new File(shop, "Voronoi/j15/j15.zip"));
		Set<String> names = new HashSet<String>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
			names.add(e.nextElement().getName());
		zip.close();
		assertEquals(new HashSet<String>(Arrays.asList("j15_Cut.pdf", "j15_Map.pdf",
				"j15_Layout.pdf")), names);
	}

	// saveApp's nine lines, in the order loadApp reads them back
	@Test
	public void job16LocalSaveAndLoad() throws IOException {
		File f = new File(shop, "local.txt");
		HeroDesignVoronoiGenerator s = designWithSettings();
		s.applet = false;
		type(s, "textFile", f.getPath());
		press(s, "butSave");
		assertArrayEquals(new String[] { "(450.0,450.0);(650.0,450.0)",
				"(300.0,200.0);(800.0,200.0);(900.0,450.0);(800.0,700.0);(300.0,700.0)", "0.3",
				"4.9", "3", "1", "2.25", "5.5", "57.6" }, Files.readAllLines(f.toPath()).toArray());
		s = start();
		s.applet = false;
		type(s, "textFile", f.getPath());
		press(s, "butLoad");
		assertLoaded(s);
		// with no seeds the first line is empty
		s = start();
		s.applet = false;
		boundary(s);
		type(s, "textFile", f.getPath());
		press(s, "butSave");
		s = start();
		s.applet = false;
		type(s, "textFile", f.getPath());
		press(s, "butLoad");
		assertTrue(s.pts.isEmpty());
		assertEquals(5, s.boundPts.size());
	}
}
