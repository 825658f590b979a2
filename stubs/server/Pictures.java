/*
 * Part of the stand-in for the app's API server (see ApiServer): draws the pictures it serves
 * (captcha images, plain one-colour covers, avatars, banners and device pictures) and packs the
 * firmware packages it offers. Nothing here is real art or real firmware.
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Pictures {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** A w x h picture of one colour, as "png" or "jpg". */
	static byte[] solid(int w, int h, int rgb, String format) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return encode(image, format);
	}

	/** The captcha picture: the text in dark letters on a light ground, crossed by a few lines. */
	static byte[] captcha(String text, Random random) {
		int w = 100, h = 40;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xEEF2F6));
		g.fillRect(0, 0, w, h);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < text.length(); i++) {
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 30 + random.nextInt(6) - 3);
		}
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		g.dispose();
		return encode(image, "png");
	}

	/** A firmware package: a zip holding one file of size bytes, the same bytes for the same name. */
	static byte[] firmwareZip(String name, int size) {
		byte[] content = new byte[size];
		new Random(name.hashCode()).nextBytes(content);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			ZipEntry entry = new ZipEntry(name + ".bin");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(content);
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A colour of its own for a name that has none in the seed. */
	static int colourOf(String name) {
		return Color.HSBtoRGB((Math.abs(name.hashCode()) % 360) / 360f, 0.45f, 0.8f) & 0xFFFFFF;
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
