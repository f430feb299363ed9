/*
 * Checks one option given to an array, row or cell and keeps its table index and its value. The
 * constructor looks the name up in the table chosen by type, then validates the value in one of
 * two ways: a character check for integers, decimals or a pair of decimals, or matching every
 * whitespace-separated word against a list of allowed keywords. Any unknown name or bad value
 * throws a plain Exception, so an ArrayOpt that exists has passed both checks.
 */
package welmefen.parser.webtex;

import java.util.StringTokenizer;

import welmefen.constants.AttributeConstants;

class ArrayOpt implements AttributeConstants {
  short index = 0;
  String value = null;

  // array options
  static final int NUM_ARRAY_OPTS = 11;
  /**
   * Each row pairs an option name, backslash included, with the Short stored in index; the row and
   * cell tables reuse the same numbers for the shared align options, so the switch below needs one
   * case per number.
   */
  static Object[][] array_opts = {
    {"\\align", new Short((short) 29)},
    {"\\rowalign", new Short((short) 30)},
    {"\\colalign", new Short((short) 31)},
    {"\\rowlines", new Short((short) 34)},
    {"\\collines", new Short((short) 35)},
    {"\\frame", new Short((short) 36)},
    {"\\equalrows", new Short((short) 38)},
    {"\\equalcols", new Short((short) 39)},
    {"\\rowspacing", new Short((short) 32)},
    {"\\columnspacing", new Short((short) 33)},
    {"\\framespacing", new Short((short) 37)}
  };
  // row options
  static final int NUM_ROW_OPTS = 2;
  static Object[][] row_opts = {
    {"\\rowalign", new Short((short) 30)},
    {"\\colalign", new Short((short) 31)}
  };

  // cell options
  static final int NUM_CELL_OPTS = 4;
  static Object[][] cell_opts = {
    {"\\rowspan", new Short((short) 40)},
    {"\\colspan", new Short((short) 41)},
    {"\\rowalign", new Short((short) 30)},
    {"\\colalign", new Short((short) 31)}
  };

  static String[] array_align_opts = {"top", "bottom", "center", "baseline", "axis"};
  static String[] col_align_opts = {"left", "right", "center"};
  static String[] true_false_opts = {"true", "false"};
  static String[] line_opts = {"solid", "dashed", "none"};

  /**
   * Type 0 searches array_opts, 1 row_opts and 2 cell_opts; any other type finds nothing and
   * throws. A name valid for arrays but not for cells, such as \frame with type 2, also throws.
   */
  ArrayOpt(String name, String val, int type) throws Exception {
    boolean check = false;
    // find the index; type 0 is array, 1 is row, 2 is cell
    if (type == 0) {
      for (int i=0; i<NUM_ARRAY_OPTS; i++) {
        if (name.equals((String)array_opts[i][0])) {
          index = ((Short)array_opts[i][1]).shortValue();
          check = true;
        }
      }
    }
    else if (type == 1) {
      for (int i=0; i<NUM_ROW_OPTS; i++) {
        if (name.equals((String)row_opts[i][0])) {
          index = ((Short)row_opts[i][1]).shortValue();
          check = true;
        }
      }
    }
    if (type == 2) {
      for (int i=0; i<NUM_CELL_OPTS; i++) {
        if (name.equals((String)cell_opts[i][0])) {
          index = ((Short)cell_opts[i][1]).shortValue();
          check = true;
        }
      }
    }
    // invalid value passed in
    if (!check) {
      throw new Exception();
    }

    // check that the value is a valid value

    value = val;
    // test stays null for the numeric options; those cases set val to empty, so the keyword loop
    // below never reads test.
    String[] test = null;
    String opt = null;
    check = true;
    switch (index) {

      case 29: // \align
      // Example: name \align with val "r2" passes integer_check("2"), value becomes "baseline 2"
      // and val is emptied, so no keyword match follows; val "Top" instead goes to the keyword
      // check.
      if (val.charAt(0) == 'r') {
        val = "";
        check = integer_check(value.substring(1));
        value = "baseline "+value.substring(1);
      }
      else {
        test = array_align_opts;
      }
      break;

      case 30: // \rowalign
      test = array_align_opts;
      break;

      case 31: // \colalign
      test = col_align_opts;
      break;

      case 32: // \rowspacing
      case 33: // \columnspacing
      val = "";
      check = float_check(value);
      break;

      case 34: // \rowlines
      case 35: // \collines
      case 36: // \frame
      test = line_opts;
      break;

      case 37: // \framespacing
      val = "";
      check = two_float_check(value);
      break;

      case 38: // \equalrows
      case 39: // \equalcols
      test = true_false_opts;
      break;

      case 40: // \rowspan
      case 41: // \colspan
      val = "";
      check = integer_check(value);
      break;
    }

    // compare against test if neccessary
    StringTokenizer st = new StringTokenizer(val);
    // Every word must match some entry, compared lowercase. Example: \rowlines "solid Dashed"
    // gives "solid" and "dashed", both in line_opts, so check stays true; "solid thick" fails.
    while (st.hasMoreTokens()){
      opt = st.nextToken();
      boolean entry_check = false;
      for (int i=0; i<test.length; i++) {
        // all values are lowercase, but data may not be
        if (opt.toLowerCase().equals(test[i])) {
          entry_check = true;
        }
      }
      check = check && entry_check;
    }

    // invalid value passed in
    if (!check) {
      throw new Exception();
    }
  }

  /**
   * Only digits and '-' are accepted, in any position, so "-3" and "1-2" pass, "3.5" fails and an
   * empty string passes.
   */
  private boolean integer_check(String s) throws Exception {
    boolean check = true;
    for (int i=0; i<s.length(); i++) {
      check = check && ((s.charAt(i)>='0' && s.charAt(i)<='9') ||
                        s.charAt(i) == '-');
    }
    return check;
  }

  private boolean float_check(String s) throws Exception {
    boolean check = true;
    for (int i=0; i<s.length(); i++) {
      check = check && ((s.charAt(i)>='0' && s.charAt(i)<='9') ||
                        s.charAt(i)=='-' || s.charAt(i)=='.');
    }
    return check;
  }

  /**
   * Needs exactly two whitespace-separated words, each passing float_check; "1.5 2" passes, "1.5"
   * alone fails.
   */
  private boolean two_float_check(String s) throws Exception {
    StringTokenizer stok = new StringTokenizer(s);
    return ((stok.countTokens()==2) &&
            float_check(stok.nextToken()) &&
            float_check(stok.nextToken()));
  }


}
