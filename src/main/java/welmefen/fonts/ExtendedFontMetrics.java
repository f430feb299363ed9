/*
 * Wraps a table from Character to CharInfo and hands out a copy of the entry for a char.
 */
package welmefen.fonts;

import java.util.Hashtable;

public class ExtendedFontMetrics{

  Hashtable info;

  public ExtendedFontMetrics(Hashtable in){

    info = in;

  }

  public CharInfo getInfo(ExtendedChar c){

    return ((CharInfo)(info.get(new Character(c.getChar())))).copy();

  }

} //end class
