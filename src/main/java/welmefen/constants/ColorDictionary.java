/*
 * Translates between color names, hex strings and AWT Color objects using two static tables that
 * map lowercase keywords to six-digit lowercase hex values. The tables are filled once by the
 * static initializer, and resolveColor and getKeyword then only read them, always searching
 * ColorTable before AdditionalColorTable. resolveColor goes from a "#rrggbb", "#rgb" or keyword
 * string to a Color. getKeyword goes back from a Color to a keyword, or to "#rrggbb" when no
 * keyword matches. All the tables are public, mutable Hashtables, so entries changed elsewhere
 * affect both methods.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

public class ColorDictionary {
    /**
     * ColorTable holds the sixteen basic keywords. Keys and values are lowercase Strings, and
     * values are six hex digits with no leading '#'. That format matters because resolveColor
     * parses values with radix 16 and getKeyword compares them with the lowercase output of
     * Integer.toHexString. The constructor argument is only an initial capacity.
     */
    public final static Hashtable ColorTable = new Hashtable(16);
    /**
     * Uses the same key and value format as ColorTable and is consulted only after ColorTable in
     * both methods. Where a value also appears in ColorTable, getKeyword returns the ColorTable
     * key.
     */
    public final static Hashtable AdditionalColorTable = new Hashtable(125);
    
    /**
     * Created empty; nothing in this class fills or reads it.
     */
    public final static Hashtable attribTable = new Hashtable(16);   
    
    static {
        // 16 colors
        ColorTable.put("black", "000000");
        ColorTable.put("green", "008000");
        ColorTable.put("silver", "c0c0c0");
        ColorTable.put("lime", "00ff00");
        ColorTable.put("gray", "808080");
        ColorTable.put("olive","808000");
        ColorTable.put("white", "ffffff");
        ColorTable.put("yellow", "ffff00");
        ColorTable.put("maroon", "800000");
        ColorTable.put("navy", "000080");
        ColorTable.put("red", "ff0000");
        ColorTable.put("blue", "0000ff");
        ColorTable.put("purple", "800080");
        ColorTable.put("teal", "008080");
        ColorTable.put("fuchsia", "ff00ff");
        ColorTable.put("aqua", "00ffff");

        // 125 colors
        AdditionalColorTable.put("aliceblue","f0f8ff");
        AdditionalColorTable.put("antiquewhite","faebd7");
        AdditionalColorTable.put("aquamarine","7fffd4");
        AdditionalColorTable.put("azure","f0ffff");
        AdditionalColorTable.put("beige","f5f5dc");
        AdditionalColorTable.put("bisque","ffe4c4");
        AdditionalColorTable.put("blanchedalmond","ffebcd");
        AdditionalColorTable.put("blueviolet","8a2be2");
        AdditionalColorTable.put("brown","a52a2a");
        AdditionalColorTable.put("burlywood","deb887");
        AdditionalColorTable.put("cadetblue","5f9ea0");
        AdditionalColorTable.put("chartreuse","7fff00");
        AdditionalColorTable.put("chocolate","d2691e");
        AdditionalColorTable.put("coral","ff7f50");
        AdditionalColorTable.put("cornflowerblue","6495ed");
        AdditionalColorTable.put("cornsilk","fff8dc");
        AdditionalColorTable.put("crimson","dc143c");
        // "cyan" has the same value as "aqua" in ColorTable, so getKeyword on that color returns
        // "aqua". resolveColor still accepts "cyan", since its keyword lookup is by name.
        AdditionalColorTable.put("cyan","00ffff");
        AdditionalColorTable.put("darkblue","00008b");
        AdditionalColorTable.put("darkcyan","008b8b");
        AdditionalColorTable.put("darkgoldenrod","b8860b");
        AdditionalColorTable.put("darkgray","a9a9a9");
        AdditionalColorTable.put("darkgreen","006400");
        AdditionalColorTable.put("darkkhaki","bdb76b");
        AdditionalColorTable.put("darkmagenta","8b008b");
        AdditionalColorTable.put("darkolivegreen","556b2f");
        AdditionalColorTable.put("darkorange","ff8c00");
        AdditionalColorTable.put("darkorchid","9932cc");
        AdditionalColorTable.put("darkred","8b0000");
        AdditionalColorTable.put("darksalmon","e9967a");
        AdditionalColorTable.put("darkseagreen","8fbc8f");
        AdditionalColorTable.put("darkslateblue","483d8b");
        AdditionalColorTable.put("darkslategray","2f4f4f");
        AdditionalColorTable.put("darkturquoise","00ced1");
        AdditionalColorTable.put("darkviolet","9400d3");
        AdditionalColorTable.put("deeppink","ff1493");
        AdditionalColorTable.put("deepskyblue","00bfff");
        AdditionalColorTable.put("dimgray","696969");
        AdditionalColorTable.put("dodgerblue","1e90ff");
        AdditionalColorTable.put("firebrick","b22222");
        AdditionalColorTable.put("floralwhite","fffaf0");
        AdditionalColorTable.put("forestgreen","228b22");
        AdditionalColorTable.put("gainsboro","dcdcdc");
        AdditionalColorTable.put("ghostwhite","f8f8ff");
        AdditionalColorTable.put("gold","ffd700");
        AdditionalColorTable.put("goldenrod","daa520");
        AdditionalColorTable.put("greenyellow","adff2f");
        AdditionalColorTable.put("honeydew","f0fff0");
        AdditionalColorTable.put("hotpink","ff69b4");
        AdditionalColorTable.put("indianred","cd5c5c");
        AdditionalColorTable.put("indigo","4b0082");
        AdditionalColorTable.put("ivory","fffff0");
        AdditionalColorTable.put("khaki","f0e68c");
        AdditionalColorTable.put("lavender","e6e6fa");
        AdditionalColorTable.put("lavenderblush","fff0f5");
        AdditionalColorTable.put("lawngreen","7cfc00");
        AdditionalColorTable.put("lemonchiffon","fffacd");
        AdditionalColorTable.put("lightblue","add8e6");
        AdditionalColorTable.put("lightcoral","f08080");
        AdditionalColorTable.put("lightcyan","e0ffff");
        AdditionalColorTable.put("lightgoldenrodyellow","fafad2");
        AdditionalColorTable.put("lightgreen","90ee90");
        AdditionalColorTable.put("lightgrey","d3d3d3");
        AdditionalColorTable.put("lightpink","ffb6c1");
        AdditionalColorTable.put("lightsalmon","ffa07a");
        AdditionalColorTable.put("lightseagreen","20b2aa");
        AdditionalColorTable.put("lightskyblue","87cefa");
        AdditionalColorTable.put("lightslategray","778899");
        AdditionalColorTable.put("lightsteelblue","b0c4de");
        AdditionalColorTable.put("lightyellow","ffffe0");
        AdditionalColorTable.put("limegreen","32cd32");
        AdditionalColorTable.put("linen","faf0e6");
        // "magenta" shares ff00ff with "fuchsia", so by the same rule getKeyword returns "fuchsia"
        // for that color.
        AdditionalColorTable.put("magenta","ff00ff");
        AdditionalColorTable.put("maroon","800000");
        AdditionalColorTable.put("mediumaquamarine","66cdaa");
        AdditionalColorTable.put("mediumblue","0000cd");
        AdditionalColorTable.put("mediumorchid","ba55d3");
        AdditionalColorTable.put("mediumpurple","9370db");
        AdditionalColorTable.put("mediumseagreen","3cb371");
        AdditionalColorTable.put("mediumslateblue","7b68ee");
        AdditionalColorTable.put("mediumspringgreen","00fa9a");
        AdditionalColorTable.put("mediumturquoise","48d1cc");
        AdditionalColorTable.put("mediumvioletred","c71585");
        AdditionalColorTable.put("midnightblue","191970");
        AdditionalColorTable.put("mintcream","f5fffa");
        AdditionalColorTable.put("mistyrose","ffe4e1");
        AdditionalColorTable.put("moccasin","ffe4b5");
        AdditionalColorTable.put("navajowhite","ffdead");
        AdditionalColorTable.put("oldlace","fdf5e6");
        AdditionalColorTable.put("olivedrab","6b8e23");
        AdditionalColorTable.put("orange","ffa500");
        AdditionalColorTable.put("orangered","ff4500");
        AdditionalColorTable.put("orchid","da70d6");
        AdditionalColorTable.put("palegoldenrod","eee8aa");
        AdditionalColorTable.put("palegreen","98fb98");
        AdditionalColorTable.put("paleturquoise","afeeee");
        AdditionalColorTable.put("palevioletred","db7093");
        AdditionalColorTable.put("papayawhip","ffefd5");
        AdditionalColorTable.put("peachpuff","ffdab9");
        AdditionalColorTable.put("peru","cd853f");
        AdditionalColorTable.put("pink","ffc0cb");
        AdditionalColorTable.put("plum","dda0dd");
        AdditionalColorTable.put("powderblue","b0e0e6");
        AdditionalColorTable.put("rosybrown","bc8f8f");
        AdditionalColorTable.put("royalblue","4169e1");
        AdditionalColorTable.put("saddlebrown","8b4513");
        AdditionalColorTable.put("salmon","fa8072");
        AdditionalColorTable.put("sandybrown","f4a460");
        AdditionalColorTable.put("seagreen","2e8b57");
        AdditionalColorTable.put("seashell","fff5ee");
        AdditionalColorTable.put("sienna","a0522d");
        AdditionalColorTable.put("skyblue","87ceeb");
        AdditionalColorTable.put("slateblue","6a5acd");
        AdditionalColorTable.put("slategray","708090");
        AdditionalColorTable.put("snow","fffafa");
        AdditionalColorTable.put("springgreen","00ff7f");
        AdditionalColorTable.put("steelblue","4682b4");
        AdditionalColorTable.put("tan","d2b48c");
        AdditionalColorTable.put("thistle","d8bfd8");
        AdditionalColorTable.put("tomato","ff6347");
        AdditionalColorTable.put("turquoise","40e0d0");
        AdditionalColorTable.put("violet","ee82ee");
        AdditionalColorTable.put("wheat","f5deb3");
        AdditionalColorTable.put("whitesmoke","f5f5f5");
        AdditionalColorTable.put("yellowgreen","9acd32");
    }
   
    
   /**
    * Tries, in order, long hex "#rrggbb", short hex "#rgb", a ColorTable keyword, then an
    * AdditionalColorTable keyword. It returns null for null input, an unknown keyword, or hex that
    * fails to parse, and prints a message in the last two cases. Keyword matching is
    * case-insensitive through toLowerCase, and parseInt accepts hex digits in either case, so
    * "Red" and "#FF0000" both give pure red.
    */
   public static Color resolveColor(String s){
       if (s == null){
           return null;
       }
       Color tmp_c =null;
       try {
       if (s.length()==7 && s.startsWith("#")){
           // The six digits fit in the low 24 bits, which the Color(int) constructor reads as red,
           // green and blue at full opacity; "#008000", for example, yields green 128.
           tmp_c =new Color(Integer.parseInt(s.substring(1),16));
       }
       // short form #rgb expands to #rrggbb
       else if (s.length()==4 && s.startsWith("#")){
           // Each of the three digits is appended twice, so "#f0c" becomes "ff00cc" before
           // parsing.
           String s_tmp="";
           for(int i=1;i<4;i++){
              s_tmp+=s.charAt(i);
              s_tmp+=s.charAt(i);
           }
           tmp_c = new Color(Integer.parseInt(s_tmp,16));
       }
       else if (ColorTable.containsKey(s.toLowerCase())){
           // The key is lowercased for both the lookup and the get, because all table keys are
           // stored lowercase.
           tmp_c =new Color(Integer.parseInt((String)ColorTable.get(s.toLowerCase()),16));
       }
       else if (AdditionalColorTable.containsKey(s.toLowerCase())){
           tmp_c =new Color(Integer.parseInt((String)AdditionalColorTable.get(s.toLowerCase()),16));
       } else {
           // Any other input, such as the six-character "#12345" or an unlisted name, leaves tmp_c
           // null.
           System.out.println("Color Format Error: unknown keyword");
       }
       } catch (Exception e){
           // Reached when parseInt rejects the digits in a hex branch, for example "#12g456" or
           // "#xyz"; tmp_c is still null at that point.
           System.out.println("Color Format Error: use color=#rrggbb or color=keyword");
       }
       return tmp_c;
    }
    
    // Given a Java Color c, extract the Hex -> Keyword
    public static String getKeyword(Color c){
        // Each channel is turned into lowercase hex and left-padded to two digits. Color(0,128,0)
        // thus gives "00", "80" and "00", joined as "008000", which matches the "green" entry.
        // Alpha is ignored, and a null argument throws NullPointerException at getRed.
        String red = Integer.toHexString(c.getRed());
        if (red.length()==1) red="0"+red;
        String green = Integer.toHexString(c.getGreen());
        if (green.length()==1) green = "0" + green;
        String blue = Integer.toHexString(c.getBlue());
        if (blue.length()==1) blue="0"+blue;
        String value = red+green+blue;
        // Hashtable.contains searches values, not keys, so this only tells whether some keyword
        // maps to the value; the loop then scans the keys to find one. If several keys in a table
        // share the value, the one returned depends on the Hashtable's enumeration order.
        if (ColorTable.contains(value)){
            for (Enumeration keys = ColorTable.keys(); keys.hasMoreElements(); ){
                String key = (String)keys.nextElement();
                if(((String)ColorTable.get(key)).equals(value)) return key;
            }
        } else if(AdditionalColorTable.contains(value)){
            for (Enumeration keys = AdditionalColorTable.keys(); keys.hasMoreElements(); ){
                String key = (String)keys.nextElement();
                if(((String)AdditionalColorTable.get(key)).equals(value)) return key;
            }
        }  else {
            // A color with no keyword comes back as hex, for example Color(1,2,3) as "#010203", a
            // form resolveColor accepts again.
            return "#"+value;
        }
        return null;
    }
}
