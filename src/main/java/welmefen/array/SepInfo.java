package welmefen.array;

/** A row or column separator of an ArrayDims: its line and the spacing beside it. */
class SepInfo
{ /** solid, dashed or none (ArrayConstants) */
  int sep_style = 0;
  /** line thickness */
  int sep_size = 0;
  /** spacing between the cell and the separator */
  int size = 0;
}
