package welmefen.array;

/** Dimensions and vertical alignment of one row of an ArrayDims. */
class RowInfo
{ int ascent = 0;
  int descent = 0;
  int height = 0;
  /** top, bottom, center, baseline or axis (ArrayConstants); 0 is not yet set */
  int align = 0;
}
