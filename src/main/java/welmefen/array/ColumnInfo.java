package welmefen.array;

/** Width and horizontal alignment of one column of an ArrayDims. */
class ColumnInfo
{ int width = 0;
  /** left, center or right (ArrayConstants); 0 is not yet set */
  int layout = 0;
}
