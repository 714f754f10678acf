package de.ixreno.winplausi.ui.util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Laedt Bilder aus dem Klassenpfad.
 */
public final class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * @param path Pfad im Klassenpfad, z.B. "/images/bml.png"
	 */
	public static Image getResourceAsImage(String path) {
		// ImageIcon loads the image completely before returning, so the Image already has its
		// final width and height.
		return new ImageIcon(ImageUtil.class.getResource(path)).getImage();
	}

	/**
	 * @param path Pfad im Klassenpfad, z.B. "/images/Open.gif"
	 * @return das auf width x height skalierte Bild
	 * @throws IOException wenn das Bild fehlt oder nicht gelesen werden kann
	 */
	public static Icon getResizedImageIcon(String path, int width, int height) throws IOException {
		// The lookup comes first so that a missing resource raises a FileNotFoundException with
		// the path. Otherwise ImageIO.read would get no URL at all.
		URL url = ImageUtil.class.getResource(path);
		if (url == null) {
			throw new FileNotFoundException(path);
		}
		return new ImageIcon(ImageIO.read(url).getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

}
