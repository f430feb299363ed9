/*
 * Holds an image with its cue and metrics; descent is derived as height minus ascent, e.g. h=20,
 * a=14 gives 6.
 */
package welmefen.editor;

import java.awt.Image;

public class TemplateImage {
	public int width = 0;
	public int ascent = 0;
	public int descent = 0;
	public int height = 0;
	public Image image = null;
	public String cue = null;

	public TemplateImage(String c, int w, int a, int h, Image i) {
		cue = c;
		width = w;
		ascent = a;
		height = h;
		descent = h - a;
		image = i;
	}
}
