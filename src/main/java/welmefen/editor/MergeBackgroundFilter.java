package welmefen.editor;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import welmefen.constants.UIConstants;

// this class uses the default color and a range of 75 around it to find
// the colors to be merged with the MAIN_PANEL_BACKGROUND color
// if the color equals the default color, then it will be replaced
// else, it will be merged with the MAIN_PANEL_BACKGROUND color
// at last the filter will generate a new image with merged color

class MergeBackgroundFilter extends RGBImageFilter
{
  public MergeBackgroundFilter()
  {
    // filterRGB never uses x or y, so the filter may be applied to the color table of an indexed
    // image instead of to each pixel.
    canFilterIndexColorModel = true;
  }

  /**
   * If a pixel's color equals with the DEFAULT_COLOR, the pixel color will be
   *replaced by the MAIN_PANEL_BACKGROUND color.  Otherwise, it'll mix the pixel
   * color with the MAIN_PANEL_BACKGROUND color.
   * @param x int
   * @param y int
   * @param rgb int
   * @return int: the new RGB color value
   */
  public int filterRGB(int x, int y, int rgb)
  {
    // The DEFAULT_COLOR is the light-gray color (212, 208, 200)
    if (rgb == -2830136)
    {
      // An exact match with DEFAULT_COLOR is replaced by the background outright.
      return UIConstants.MAIN_PANEL_BACKGROUND.getRGB();
    }
    else
    {
      return mergeRGB(rgb);
    }
  }

  /**
   * Mix a given RGB value with the MAIN_PANEL_BACKGROUND color to generate
   *a new RGB value.  If the given RGB is close to the DEFAULT_COLOR, the new
   *RGB will be close to the MAIN_PANEL_BACKGROUND color value.  On the other
   *hand, if the given RGB is far from the DEFAULT_COLOR, the new RGB may keep
   *the same as the given one's
   * @param rgb int: the RGB to be mixed
   * @return int: the mixed RGB color value
   */
  public int mergeRGB(int rgb)
  {
    // Default Back color
    int r_def = 212;
    int g_def = 208;
    int b_def = 200;

    // Given RGB's color value
    Color col_in = new Color(rgb);
    int r_in = col_in.getRed();
    int g_in = col_in.getGreen();
    int b_in = col_in.getBlue();

    // MAIN_PANEL_BACKGROUND's color value
    Color col_sys = new Color(UIConstants.MAIN_PANEL_BACKGROUND.getRGB());
    int r_sys = col_sys.getRed();
    int g_sys = col_sys.getGreen();
    int b_sys = col_sys.getBlue();

    // Each channel is handled on its own, and the result is always opaque, because the Color
    // constructors used here ignore alpha.
    int r_out = 0;
    int g_out = 0;
    int b_out = 0;

    // The window is open at both ends. For red it covers 138 to 286, which in practice means 138
    // to 255, and values of 137 or below are kept unchanged.
    if (r_in > (r_def - 75) && r_in < (r_def + 75))
    {
      // This keeps the input's offset from the default. A red of 200 is 12 below 212, so the
      // output is the background red minus 12. Inputs above the default can push the result past
      // 255, hence the clamp.
      r_out = r_sys - (r_def - r_in);
      if (r_out > 255)
      {
        r_out = 255;
      }
    }
    else
    {
      r_out = r_in;
    }

    if (g_in > (g_def - 75) && g_in < (g_def + 75))
    {
      g_out = g_sys - (g_def - g_in);
      if (g_out > 255)
      {
        g_out = 255;
      }
    }
    else
    {
      g_out = g_in;
    }

    if (b_in > (b_def - 75) && b_in < (b_def + 75))
    {
      b_out = b_sys - (b_def - b_in);
      if (b_out > 255)
      {
        b_out = 255;
      }
    }
    else
    {
      b_out = b_in;
    }

    return (new Color(r_out, g_out, b_out)).getRGB();
  }
}
