/*
 * Holds the rendering options for one equation as plain mutable fields with defaults, read and
 * written through paired getters and setters. The foreground and background colors each have two
 * accessor pairs that share one field, so setFGColor and setForegroundColor overwrite each other.
 * The full-size flag is never stored.
 */
package welmefen.app;

import java.awt.Color;

/**
 * EquationOptions
 */
public class EquationOptions {

  private int padding = 0;
  private int pointsize = 18;
  private int breakwidth = 0;
  private int leftmargin = 0;
  private int preferredwidth = 0;
  private int preferredheight = 0;
  private boolean overflow = false;
  private boolean allowcut = false;
  /**
   * Alignment values are plain strings that are not checked, so any value, null included, is kept
   * as given.
   */
  private String align = "center";
  private String valign = "middle";
  /**
   * Colors are held by reference, and the defaults are the shared java.awt.Color constants.
   */
  private Color fgcolor = Color.black;
  private Color bgcolor = Color.white;

  /** default constructor */
  public EquationOptions() {
  }

  /** sets every option; the full size flag is ignored */
  public EquationOptions(int pad, int poi, int bre, int lef, int prew, int preh, boolean ful, boolean ove, boolean all, String ali, String val, Color fgc, Color bgc) {
    // Every argument is stored without range or null checks. The ful argument is dropped, so
    // getFullSize still returns false.
    padding = pad;
    pointsize = poi;
    breakwidth = bre;
    leftmargin = lef;
    preferredwidth = prew;
    preferredheight = preh;
    overflow = ove;
    allowcut = all;
    align = ali;
    valign = val;
    fgcolor = fgc;
    bgcolor = bgc;
  }

  public int getPadding() {
    return padding;
  }

  public void setPadding(int pad) {
    padding = pad;
  }

  public int getPointsize() {
    return pointsize;
  }

  public void setPointsize(int poi) {
    pointsize = poi;
  }

  public int getBreakWidth() {
    return breakwidth;
  }

  public void setBreakWidth(int bre) {
    breakwidth = bre;
  }

  public int getLeftMargin() {
    return leftmargin;
  }

  public void setLeftMargin(int lef) {
    leftmargin = lef;
  }

  /**
   * Width and height are the preferred size, and 0 is the default.
   */
  public int getWidth() {
    return preferredwidth;
  }

  public void setWidth(int prew) {
    preferredwidth = prew;
  }

  public int getHeight() {
    return preferredheight;
  }

  public void setHeight(int preh) {
    preferredheight = preh;
  }

  // full size is not supported; always false
  public boolean getFullSize() {
    return false;
  }

  // full size is not supported; ignored
  public void setFullSize(boolean ful) {
  }

  public boolean getOverflow() {
    return overflow;
  }

  public void setOverflow(boolean ove) {
    overflow = ove;
  }

  public boolean getAllowCut() {
    return allowcut;
  }

  public void setAllowCut(boolean all) {
    allowcut = all;
  }

  public String getAlign() {
    return align;
  }

  public void setAlign(String ali) {
    align = ali;
  }

  public String getVAlign() {
    return valign;
  }

  public void setVAlign(String val) {
    valign = val;
  }

  public Color getForegroundColor() {
    return fgcolor;
  }

  public void setForegroundColor(Color fgc) {
    fgcolor = fgc;
  }

  /**
   * Alias of getForegroundColor, since both read fgcolor.
   */
  public Color getFGColor() {
    return fgcolor;
  }

  public void setFGColor(Color fgc) {
    fgcolor = fgc;
  }

  public Color getBackgroundColor() {
    return bgcolor;
  }

  public void setBackgroundColor(Color bgc) {
    bgcolor = bgc;
  }

  /**
   * Alias of getBackgroundColor, since both read bgcolor.
   */
  public Color getBGColor() {
    return bgcolor;
  }

  public void setBGColor(Color bgc) {
    bgcolor = bgc;
  }

}
