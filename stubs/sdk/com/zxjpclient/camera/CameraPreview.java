/*
 * Stand-in for the phone's camera (a device; no camera on the JVM host). Instead of live preview
 * frames it hands out one frame made from the image file that the system property "camera.image"
 * names: the picture's luminance plane, as the Y plane of a camera preview frame.
 */
package com.zxjpclient.camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraPreview {
	public static final String IMAGE_PROPERTY = "camera.image";
	private int width;
	private int height;

	/**
	 * @return the frame's luminance bytes (width * height, row by row), or null when no picture is
	 *         set or it cannot be read
	 */
	public byte[] takeFrame() {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null || path.length() == 0) {
			return null;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e) {
			return null;
		}
		if (image == null) {
			return null;
		}
		width = image.getWidth();
		height = image.getHeight();
		byte[] frame = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				frame[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
			}
		}
		return frame;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
