package welmefen.array;

/** Dimensions, position, spans and alignment overrides of one cell of an ArrayDims. */
public class CellInfo
{ public int ascent = 0;
  public int descent = 0;
  public int height = 0;
  public int width = 0;
  public int top = 0;
  public int left = 0;
  public int rspan = 1;
  public int cspan = 1;
  /** row and column alignment overrides; 0 is none */
  public int ra = 0;
  public int ca = 0;
  public boolean occupied = false;
  public boolean draw_rSep = true;
  public boolean draw_cSep = true;
}
