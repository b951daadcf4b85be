/*
 * Robolectric shadow of the hidden PdfProcessor class, hence isInAndroidSdk = false. create reads
 * the whole descriptor into a string, rejects anything without a PDF header, and records a width
 * and height for each page dictionary that has a MediaBox. The page count and size getters answer
 * from that per-instance list, so create must run before them. The render, retain, release and
 * destroy calls do nothing, which leaves page bitmaps blank. pdf builds small uncompressed files
 * in exactly the form this parser reads.
 */
package com.sap.mobi.viewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the PDF engine under PdfRenderer, which has no native part under Robolectric:
 * it reads the page objects of an uncompressed PDF (their count and MediaBox) and draws nothing.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {

	/**
	 * "(?![a-zA-Z])" skips "/Pages", and the lazy "[^>]*?" keeps the match inside one dictionary.
	 * Given "/Type /Page /Parent 2 0 R /MediaBox [0 0 200 300]", the four groups are 0, 0, 200 and
	 * 300.
	 */
	private static final Pattern PAGE = Pattern.compile(
			"/Type\\s*/Page(?![a-zA-Z])[^>]*?/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");
	/**
	 * Each entry is {width, height} in points, in the order the pages appear in the file.
	 */
	private final List<int[]> pages = new ArrayList<int[]>();

	@Implementation
	protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
		// not closed: the descriptor belongs to the caller
		FileInputStream in = new FileInputStream(input.getFileDescriptor());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		// ISO-8859-1 maps every byte to exactly one char, so binary bytes survive the conversion
		// and the regex sees the file byte for byte.
		String text = bytes.toString("ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new IOException("not a PDF");
		}
		Matcher m = PAGE.matcher(text);
		while (m.find()) {
			// Width is x2 minus x1 and height is y2 minus y1, truncated to int; [0 0 300 200]
			// gives {300, 200}.
			pages.add(new int[] { (int) (Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
					(int) (Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))) });
		}
	}

	@Implementation
	protected int getNumPages() {
		return pages.size();
	}

	@Implementation
	protected int getPageWidth(int page) {
		// A page index outside 0 to getNumPages() - 1 throws IndexOutOfBoundsException from the
		// list.
		return pages.get(page)[0];
	}

	@Implementation
	protected int getPageHeight(int page) {
		return pages.get(page)[1];
	}

	@Implementation
	protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
			boolean renderFormFields) {
	}

	@Implementation
	protected void retainPage(int page) {
	}

	@Implementation
	protected void releasePage(int page) {
	}

	@Implementation
	protected void ensurePdfDestroyed() {
	}

	/**
	 * A PDF with one empty page per size given (width, height in points).
	 */
	static byte[] pdf(int[]... sizes) throws IOException {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < sizes.length; i++) {
			// Object 1 is the catalog and object 2 the page tree, so page objects start at 3; two
			// sizes give "3 0 R 4 0 R ".
			kids.append(3 + i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + sizes.length + " >>");
		for (int[] size : sizes) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + size[0] + " " + size[1] + "] >>");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			// Because every character is one ISO-8859-1 byte, the builder's length at this point
			// is the object's byte offset in the output.
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		// The cross-reference table covers objects 0 to n, where entry 0 is the free head with
		// generation 65535.
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Each entry is a 10-digit offset, a 5-digit generation and "n", padded so that every
			// entry is 20 bytes long.
			out.append(String.format("%010d 00000 n \n", offset));
		}
		// startxref gives the byte offset of the "xref" keyword, recorded before the table was
		// appended.
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return out.toString().getBytes("ISO-8859-1");
	}
}
