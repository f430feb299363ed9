/*
 * Parses a MathML string into two linked trees: ContentBox nodes under the given root, and a
 * parallel tree of presentation peers reached through each box's ppeer field, with each peer
 * pointing back through cpeer. parse wraps the input in a Tokenizer, and parseSequence collects
 * character data and hands each start tag to parseTag. parseTag looks up the tag's keyword and
 * calls process_pr, process_ct, process_empty_ct or process_sep, which read attributes with
 * parseParam and recurse into parseSequence for the element's content. start_tag_stack is shared
 * by these methods: parseTag pushes each tag name, and a matching end tag or a "/>" pops it. When
 * the tree is complete, the root's display and style attributes set values on the root peer's
 * attribute environment.
 */
package welmefen.parser.mathml;

import java.io.StringReader;
import java.util.Stack;

import org.w3c.dom.Document;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.EntityNames;
import welmefen.editor.Template;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.util.ErrorHandler;

/**
 * Keeps its parsing state in the st and start_tag_stack fields, so one instance can parse only one
 * string at a time.
 */
public class mathml extends Parser implements MathMLConstants, AttributeConstants {

  /**
   * Token source shared by every helper method; each call to parse replaces it.
   */
  Tokenizer st = null;

  final static String copyright = "MathML parser: Copyright (c) 1997 " +
    "Sample Foundation";

  /** Stack used to keep track of unclosed start tags. */
  private Stack start_tag_stack = new Stack();

  /**
   * Main parsing function for mathml.
   *
   * @param in          String containing mathml content
   * @param macrostream unused by this parser
   * @param root        Box into which parsed tree will be deposited
   * @param out         ErrorHandler for reporting errors and warnings
   */

  public void parse(String in,
                    String macrostream,
                    Box root,
                    ErrorHandler out)
    throws ParseException {

    // Every helper reads from this field, so it must be set before parseSequence starts.
    st = new Tokenizer(new StringReader(in));

    try {
      parseSequence(root);
      // The root's explicit attribute with key 88 is read first, and key 89 is used only when 88
      // is absent. A value of "block" or "display" sets key 21 to "true" on the root peer.
      String ds = root.getExplicitAttribute((short)88);
      if (ds == null) {
        ds = root.getExplicitAttribute((short)89);
      }
      if (ds != null && (ds.equals("block") || ds.equals("display"))) {
        root.ppeer.attributeEnvironment.setAttribute((short)21,
                                                            "true");
      }
      // Runs after the display check, so a style rule such as "display: inline" overrides it by
      // setting key 21 to "false".
      processCSS(root);
    } catch (ParseException e) {
      e.printError(out);
      // Clears the stack so a later parse on this instance does not begin with leftover names,
      // which would make its end-of-input check fail.
      start_tag_stack.removeAllElements();
      throw e;
    } catch (Exception e) {
      out.println("Unknown parsing problem...");
      start_tag_stack.removeAllElements();
      throw new ParseException("Unknown parsing problem...", st);
    }
  }

  /**
   * Helper function for parsing tag parmeters.
   * Parses start tag parameters and stores them as attributes in the tree
   * box corresponding to the tag.
   * @param b   Box for the tag being parsed (parameters will become
   *            attributes of this box)
   * @param tagname name of the tag being parsed, used in error messages
   * @param empty_flag whether syntax dictates this element should be
   *        empty
   * @return true if element had explicit void end, false otherwise
   */

  private boolean parseParam(Box b, String tagname, boolean empty_flag)
    throws ParseException {

    // Reads name=value pairs until the tag ends. A plain '>' leaves the tag on start_tag_stack so
    // its end tag can match it later. A "/>" pops the name that parseTag pushed, because no end
    // tag will follow, and makes the method return true.
    boolean foundEmptyTag = false;
    while (true) {
      boolean param_check = true;
      Token t = null;
      boolean atEnd = false;

      String param = "";

      // read until we get to the first '=' in the parameter statement

      while ((t = st.nextToken()).ttype != '=') {
        // Tokens up to the '=' are joined into the name, so a prefixed name keeps its separator
        // for the namespace check below. Only the first token must be a word token.
        if (t.ttype == -1) throw
          new ParseException("unexpected EOF: malformed tag?", st);
        // With empty_flag set, a plain '>' is an error, because the element must be closed with
        // "/>". A '>' that comes after part of a name means the '=' is missing.
        if (t.ttype == '>') {
          if (empty_flag) {
            throw new ParseException("malformed empty element", st);
          }
          if (param.length() > 0) {
            throw new ParseException("missing '=' in parameter in " +
                                     tagname, st);
          }
          atEnd = true;
          break;
        }
        // A '/' must be followed at once by '>'; anything else is reported as a malformed empty
        // element.
        if (t.ttype == '/') {
          t = st.nextToken();
          if (t.ttype == '>') {
            start_tag_stack.pop();
            atEnd = true;
            foundEmptyTag = true;
            break;
          }
          else throw new ParseException("malformed empty element", st);
        }
        if (param.length() == 0) {
          // -3: word token
          if (t.ttype != -3) {
            throw new ParseException
              ("parameters to tags must start with words", st);
          }
        }
        param += t.sval;
      }
      if (atEnd) break;
      if (param.length() <= 0) {
        throw new ParseException("missing parameter name in " + tagname, st);
      }
      // The name is lowercased before the dictionary lookup, so "MathColor" and "mathcolor" find
      // the same entry.
      param = param.toLowerCase();

      // now get the parameter value

      String value = "";
      t = st.nextToken();
      // A quoted value is read with nextTokenOrSep, so spaces inside the quotes are kept. Reading
      // stops only at the same kind of quote, so title='a "b"' keeps its inner double quotes.
      if (t.ttype == '\'' || t.ttype == '"') {
        int matching = t.ttype;
        t = st.nextTokenOrSep();
        while (t.ttype != -1 && t.ttype != matching) {
          value += t.sval;
          t = st.nextTokenOrSep();
        }
      } else {
        // An unquoted value ends at a type -2 token or at end of input. A '>' or '/' also ends it
        // and is pushed back, so the outer loop still sees the end of the tag.
        while (t.ttype != -1 && t.ttype != -2) {
          if (t.ttype == '>' || t.ttype == '/') {
            if ("".equals(value)) {
              throw new ParseException("missing parameter value", st);
            }
            st.pushBack();
            break;
          }
          value += t.sval;
          t = st.nextTokenOrSep();
        }
      }
      // End of input inside a value, such as a quote that is never closed, is an error.
      if (t.ttype == -1) {
        throw new ParseException("run away parameter value?", st);
      }
      // Namespaced parameters are not checked, except (erroneous)
      // dsi: parameters.
      if (param.startsWith("xml")) {
        param_check=false;
      }
      if (param.startsWith("xlink")) {
        param_check=false;
      }
      if (param.indexOf(":") != -1) {
        String nmsp = param.substring(0,param.indexOf(":"));
        if (nmsp.equals("dsi")) {
          param_check=true;
        }
        else {
          param_check=false;
        }
      }
      if (param_check) {
        // A name not found in the dictionary aborts the parse. A known name is stored by its
        // numeric key, with entity references in the value resolved by toUnicode.
        if (!MathMLDictionary.AttributeTypes.containsKey(param)) {
          throw new ParseException(param + " is an invalid parameter name",
                                   st);
        }
        short attKey = MathMLDictionary.getAttribute(param);
        b.setAttributeByKey(attKey, toUnicode(value));

      }
    }
    return foundEmptyTag;
  }

  /**
   * Main parsing helper function: takes a node and fill in all of
   * content until the end of that element's content appears. Contents
   * are object subboxes and PCDATA
   */

  private void parseSequence(Box b)
    throws ParseException {

    // Reads tokens together with separators, so whitespace inside text is kept in raw_data until a
    // tag or an end tag flushes it.
    boolean done = false;
    String raw_data = "";
    String tmp = null;

    while (!done) {

      Token t = st.nextTokenOrSep();

      switch(t.ttype) {

      case -3:
      case -2:
        raw_data += t.sval;
        break;
      case -1:
        // End of input is accepted only when every start tag has been closed.
        if (!start_tag_stack.empty()) {
          throw new ParseException("unexpected EOF: missing end tag ?"
                                   , st);
        }
        done = true;
        break;
      case '<':
        t = st.nextToken();

        // A "<!" comment or doctype is skipped through the next '>'; no box or data is created.
        if (t.ttype == '!') {
          boolean runaway = true;
          while (t.ttype != -1) {
            t = st.nextToken();
            if (t.ttype == '>') {
              runaway=false;
              break;
            }
          }
          if (runaway) throw
            new ParseException("unexpected EOF: runaway comment or doctype?",
                               st);
          break;
        } else if (t.ttype == '?') {
          // A processing instruction ends at a '>' whose preceding token, held in t2, has text
          // ending in '?'.
          Token t2=null;
          boolean runaway = true;
          while (t.ttype != -1) {
            t2 = t;
            t = st.nextToken();
            if (t.ttype == '>') {
              String ctmp = t2.sval;
              if (ctmp.length() > 1) ctmp = ctmp.substring(ctmp.length()-1);
              if (ctmp.equals("?")) {
                runaway=false;
                break;
              }
            }
          }
          if (runaway) throw new ParseException
            ("unexpected EOF: runaway processing instruction?",
             st);
          break;
        } else if (t.ttype == '/') {
          String st_name;

          // read the tag name, skipping a possible namespace prefix

          t = st.nextToken();
          Token nmsc = st.nextToken();
          if (nmsc.ttype == ':') {
            t = st.nextToken();
          } else {
            st.pushBack();
          }

          if (t.ttype != -3) {
            throw new ParseException("malformed end tag", st);
          }

          // Pops the innermost open tag. A stray end tag with nothing open throws
          // EmptyStackException, which parse reports as an unknown problem.
          st_name = (String)start_tag_stack.pop();
          if (!st_name.equals(t.sval.toLowerCase())) {
            throw new ParseException("unexpected EOF: missing end tag for <" +
                                     st_name+">", st);
          }
          t = st.nextToken();
          if (t.ttype != '>') {
            throw new ParseException("missing '>'",st);
          }

          // Trims one leading and one trailing space when the text is longer than one character.
          // For example " x " becomes "x", while a lone " " is kept. The data is added even when
          // empty.
          if (raw_data.length() != 0) {
            // allow for pretty printing...
            if (raw_data.length() > 1 && raw_data.charAt(0) == ' ') {
              raw_data = raw_data.substring(1);
            }
            if (raw_data.length() > 1 &&
                raw_data.charAt(raw_data.length()-1) == ' ') {
              raw_data = raw_data.substring(0,raw_data.length()-1);
            }
          }
          b.addData(raw_data);
          done = true;
          break;
        }
        else {

          // Pending text is flushed before the child is parsed, so text and children are added in
          // document order. raw_data is then reset for the next segment.
          if (raw_data.length() != 0) {
            // allow for pretty printing...
            if (raw_data.length() > 1 && raw_data.charAt(0) == ' ') {
              raw_data = raw_data.substring(1);
            }
            if (raw_data.length() > 1 &&
                raw_data.charAt(raw_data.length()-1) == ' ') {
              raw_data = raw_data.substring(0,raw_data.length()-1);
            }
            b.addData(raw_data);
            raw_data = "";
          }
          // Pushes back the tag-name token so that parseTag reads it as the first token.
          st.pushBack();
          parseTag(b);
          break;
        }
      // Any other token, such as punctuation, is kept as text through its sval.
      default:
        raw_data += t.sval;
      }
    }

    // Make sure that fixed-arity elements have the right number of subboxes

    String tagname = ((ContentBox)b).name;

    // Fixed-arity elements are checked once their content is complete; for example, an mfrac with
    // three children is rejected. The name is null for a box created without a tag, so that box is
    // not checked.
    if (tagname != null) {
      if ((tagname.equals("mfrac") || tagname.equals("mroot") ||
           tagname.equals("msub") || tagname.equals("msup") ||
           tagname.equals("munder") || tagname.equals("mover")) &&
          (b.getNumChildren() != 2)) {
        throw new ParseException(
          "The <"+tagname+"> element requires exactly two children", st);
        }

      if ((tagname.equals("msubsup") || tagname.equals("munderover")) &&
          (b.getNumChildren() != 3)) {
        throw new ParseException(
          "The <"+tagname+"> element requires exactly three children", st);
        }

    }
  }

  /**
   * Main parsing helper function: takes a node find out what kind of
   * element it is and where to dump it.
   */

  private void parseTag(Box parent)
    throws ParseException {

    short type;
    ContentBox me = null;

    // The name is pushed lowercased before dispatch, so every branch must either read through the
    // end of the tag or throw.
    Token t = st.nextToken();       // tag name or namespace prefix

    // get rid of namespace token

    Token nmsc = st.nextToken();
    if (nmsc.ttype == ':') {
      t = st.nextToken();
    } else {
      st.pushBack();
    }

    if (t.ttype != -3) {
      throw new ParseException("missing tag name", st);
    }

    String tagname = t.sval.toLowerCase();
    start_tag_stack.push(tagname);

    type = MathMLDictionary.getKeyword(tagname);
    switch (type) {

    // This element gets no box of its own. Its attributes go onto the parent and are copied to the
    // parent's peer. Its content then continues in the enclosing parseSequence call, and its end
    // tag ends that call.
    case 1:

      parseParam(parent,tagname, false);
      if (parent.ppeer != null) {
        parent.ppeer.setAttributeList(parent.getAttributeList());
      }
      break;

    /************** PRESENTATION MARKUP ******************/

    case 2:
    case 3:
    case 4:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 72:
    case 73:
    case 343:
      process_pr(parent, new ContentBox(parent, type, -1), tagname);
      break;

    // Once a table is built, each peer child that is not an MTr is wrapped in a row.
    case 23:
      me = new ContentBox(parent, type, -1);
      process_pr(parent, me, tagname);
      wrapMatrixRows(me.ppeer);
      break;

    // Once a row is built, each peer child that is not an MTd is wrapped in a cell.
    case 24:
      me = new ContentBox(parent, type, -1);
      process_pr(parent, me, tagname);
      wrapMatrixCells(me.ppeer);
      break;

    case 70:

      // The parent's name must be exactly "mmultiscripts"; the branch for 71 relies on the same
      // check.
      if (!"mmultiscripts".equals(((ContentBox)parent).name)) {
        throw new ParseException("<none/> encountered outside of "+
                                 " mmultiscripts environment", st);
      }

      process_pr(parent, new ContentBox(parent, type, -1), tagname);
      break;

    case 71:

      if (!"mmultiscripts".equals(((ContentBox)parent).name)) {
        throw new ParseException("<mprescripts/> encountered outside of "+
                                 "mmultiscripts environment", st);
      }

      process_pr(parent, new ContentBox(parent, type, -1), tagname);
      break;

    /**************** EMPTY ELEMENTS *******************/

    case 101:
    case 102:
    case 103:
    case 104:
    case 105:
    case 109:
    case 110:
    case 111:
      // These groups differ only in the third ContentBox argument (201 to 208, or 0); each group
      // goes through process_empty_ct.
      process_empty_ct(parent,new ContentBox(parent,type,201),tagname);
      break;

    case 106:
    case 107:
    case 108:
    case 112:
    case 162:
    case 198:
      process_empty_ct(parent,new ContentBox(parent,type,200),tagname);
      break;

    case 113:
    case 115:
    case 116:
    case 128:
    case 137:
    case 138:
    case 139:
    case 140:
    case 141:
    case 142:
    case 143:
    case 144:
    case 145:
    case 146:
    case 147:
    case 148:
    case 149:
    case 150:
    case 151:
    case 159:
    case 160:
    case 161:
    case 192:
    case 193:
    case 195:
    case 196:
    case 197:
    case 268:
    case 269:
    case 270:
    case 271:
    case 272:
    case 275:
    case 276:
    case 290:
    case 291:
    case 292:
    case 293:
    case 294:
    case 295:
    case 296:
    case 297:
    case 298:
    case 299:
    case 300:
    case 333:
    case 334:
    case 335:
      process_empty_ct(parent, new ContentBox(parent, type, 203),tagname);
      break;

    /**************** SEPARATORS *********************/

    case 114:
      // A separator adds no box: parseParam requires "/>", and the parent only receives the text
      // marker "<sep/>".
      process_sep(parent, new ContentBox(parent, type, 202), tagname);
      break;

    case 117:
    case 118:
    case 119:
    case 120:
    case 121:
    case 166:
    case 190:
    case 267:
    case 277:
    case 278:
    case 279:
    case 338:
      process_empty_ct(parent, new ContentBox(parent, type, 204),tagname);
      break;

    case 122:
    case 123:
    case 124:
    case 125:
    case 126:
    case 153:
    case 154:
    case 155:
    case 156:
    case 157:
    case 158:
    case 163:
    case 164:
    case 165:
    case 167:
    case 168:
    case 191:
    case 266:
    case 273:
    case 274:
    case 339:
      process_empty_ct(parent, new ContentBox(parent, type, 205),tagname);
      break;

    case 127:
    case 129:
    case 136:
    case 152:
      process_empty_ct(parent, new ContentBox(parent, type, 208),tagname);
      break;

    case 130:
    case 134:
    case 135:
      process_empty_ct(parent, new ContentBox(parent, type, 207),tagname);
      break;

    case 131:
    case 132:
    case 133:
      process_empty_ct(parent, new ContentBox(parent, type, 206),tagname);
      break;

    /**************** REQUIRING ENDTAG ********************/

    case 169:
    case 170:
    case 171:
    case 172:
    case 173:
    case 174:
    case 175:
    case 176:
    case 177:
    case 178:
    case 179:
    case 180:
    case 181:
    case 182:
    case 183:
    case 184:
    case 185:
    case 186:
    case 187:
    case 188:
    case 189:
    case 194:
    case 250:
    case 336:
    case 337:
    case 340:
    case 341:
    case 342:
      process_ct(parent,new ContentBox(parent, type, 0), tagname);
      break;

    /************* NOT REQUIRING ENDTAG ***************/

    case 251:
    case 252:
    case 253:
    case 254:
    case 255:
    case 256:
    case 257:
    case 258:
    case 259:
    case 260:
    case 261:
    case 262:
    case 263:
    case 264:
    case 265:
      process_empty_ct(parent,new ContentBox(parent, type, 0), tagname);
      break;


    /************* CATCH-ALL ***************/

    default:
      // An unknown keyword aborts the parse; the name pushed above is cleared by parse's handler.
      throw new ParseException(tagname +
        " is not a valid MathML element", st);
    }
  }

  /* ================= PROCESS EMPTY_TAG BOXES =======================*/

  private void process_ct(Box parent, ContentBox me, String tagname,
                          boolean emptyTag) throws ParseException {
    // The box is attached and its attributes are read before its peer is copied, and the peer is
    // attached under the parent's peer with links in both directions. Content is parsed only when
    // parseParam found no "/>". PeerConverter then runs on the finished peer, and a PeerException
    // becomes a ParseException.
    me.name = tagname;
    parent.addChild(me);
    emptyTag = parseParam(me, tagname, false);
    me.empty = emptyTag;
    Box ppp = parent.ppeer;
    ContentBox ppeer =(ContentBox) me.getCopy();
    ppp.addChild(ppeer);
    me.ppeer=ppeer;
    ppeer.cpeer=me;
    if (!emptyTag) {
      parseSequence(me);
      // The data collected for the box during parseSequence is passed on to its peer.
      ppeer.addData(me.adata);
    }
    try {
      PeerConverter.makeEquiv(ppeer);
    } catch (PeerException e) {
      throw new ParseException(e.getMessage(), st);
    }
  }

  private void process_ct(Box parent, ContentBox me, String tagname)
    throws ParseException {
    process_ct(parent, me, tagname, false);
  }

  private void process_empty_ct(Box parent, ContentBox me, String tagname)
    throws ParseException {
    process_ct(parent, me, tagname, true);
  }

  private void process_pr(Box parent, ContentBox me, String tagname)
    throws ParseException {
    // The box is attached and its attributes are read before the peer class is chosen from
    // me.type. Types 7, 30 and 70 to 73 are marked empty, and their peers are flagged with
    // setEmptyElement.
    parent.addChild(me);
    boolean emptyTag = parseParam(me, tagname, false);
    me.name=tagname;
    Box ppp = parent.ppeer;
    Box ppeer=null;
    me.empty = false;
    switch (me.type) {
    case 2:
      ppeer = new MI( ppp);
      break;
    case 3:
      ppeer = new MN(  ppp);
      break;
    case 4:
      ppeer = new MO(  ppp);
      break;
    case 6:
      ppeer = new MText(  ppp);
      break;
    case 7:
      me.empty=true;
      ppeer = new MSpace(  ppp);
      break;
    case 8:
      ppeer = new MS(  ppp);
      break;
    case 9:
      ppeer = new MStyle(  ppp);
      break;
    case 10:
      ppeer = new MError(  ppp);
      break;
    case 11:
      ppeer = new MPhantom(  ppp);
      break;
    case 12:
      ppeer = new MRow(  ppp);
      break;
    case 13:
      ppeer = new MFrac(  ppp);
      break;
    case 14:
      ppeer = new MSqrt(  ppp);
      break;
    case 15:
      ppeer = new MRoot(  ppp);
      break;
    case 16:
      ppeer = new MSub(  ppp);
      break;
    case 17:
      ppeer = new MSup(  ppp);
      break;
    case 18:
      ppeer = new MSubsup(  ppp);
      break;
    case 19:
      ppeer = new MUnder(  ppp);
      break;
    case 20:
      ppeer = new MOver(  ppp);
      break;
    case 21:
      ppeer = new MUnderover(  ppp);
      break;
    case 22:
      ppeer = new MMultiscripts(  ppp);
      break;
    case 31:
      ppeer = new MLabeledTr(ppp);
      break;
    case 23:
      ppeer = new MTable(  ppp);
      break;
    case 24:
      ppeer = new MTr(  ppp);
      break;
    case 25:
      ppeer = new MTd(  ppp);
      break;
    case 30:
      me.empty=true;
      ppeer = new MSpace(  ppp);
      break;
    case 26:
      ppeer = new MAction(  ppp);
      break;
    case 27:
      ppeer = new MFenced(  ppp);
      break;
    case 28:
      ppeer = new MPadded(  ppp);
      break;
    case 29:
      ppeer = new MEnclose(  ppp);
      break;
    case 70:
      me.empty=true;
      ppeer = new Box(  ppp);
      break;
    case 71:
      me.empty=true;
      ppeer = new Box(  ppp);
      break;
    case 72:
    case 73:
      me.empty=true;
      ppeer = new MRow(  ppp);
      break;
    case 343:
      ppeer = new Template(ppp);
      // A Template peer is also registered with its owning document when that document is an
      // EEquation.
      Document equation = ppp.getOwnerDocument();
      if (equation instanceof EEquation) {
        ((EEquation) equation).addTemplate((Template) ppeer);
      }
      break;
    }
    // For 71 (mprescripts) the peer is not attached. The parent's peer, which is an MMultiscripts
    // because parseTag checked the parent's name, is told that the postscripts are done.
    if (me.type != 71) {
      ppp.addChild(ppeer);
      me.ppeer=ppeer;
      ppeer.cpeer=me;
    }
    else {
      ((MMultiscripts) ppp).postscripts_done();
      me.ppeer = null;
    }
    // Attributes are copied before any content is parsed, so the peer has them while its children
    // are built.
    ppeer.setAttributeList(me.getAttributeList());
    if (me.empty) ppeer.setEmptyElement(true);
    // MAction.init runs once the attributes are on the peer and before its children are parsed.
    if (me.type == 26) {
      ((MAction) ppeer).init();
    }
    if (!emptyTag) {
      parseSequence(me);
      ppeer.addData(me.adata);
    }
  }
  private void process_sep(Box parent, ContentBox me, String tagname)
    throws ParseException {
    // empty_flag is true, so "<sep>" without the slash is rejected. The "/>" pops the name that
    // parseTag pushed.
    parseParam(me, tagname, true);
    parent.addData("<sep/>");
  }

  /**
   * Changes only the peer tree. Each non-MTr child at index i is removed, wrapped in a new MTr
   * along with its cells, and put back at i, so order is kept and the index stays valid. For
   * example [MTr, MI] becomes [MTr, MTr(MTd(MI))].
   */
  private void wrapMatrixRows(Box table) {

    Box tmp = null;

    for (int i=0;i<table.getNumChildren();i++) {
      tmp = table.getChild(i);
      if (!(tmp instanceof MTr)) {
        tmp = table.removeChildAt(i);
        MTr row = new MTr(table);

        tmp.setParent(row);
        row.addChild(tmp);
        wrapMatrixCells(row);
        table.insertChildAt(row,i);
      }
    }
  }

  /**
   * Replaces each "&name;" with EntityNames.get(name), searching from the '&' to the first
   * following ';'. For example "a&x;b" yields "a", the lookup for "x", then "b". An '&' with no
   * later ';' is copied as is.
   */
  private String toUnicode(String s) {

    StringBuffer chars = new StringBuffer();

    for (int i=0;i<s.length();i++) {
      char c = s.charAt(i);
      if (c == '&') {
        int j = s.indexOf(';',i);
        if (j > 0) {
          chars.append(EntityNames.get(s.substring(i+1,j)));
          i = j;
        }
        else {
          chars.append(c);
        }
      }
      else {
        chars.append(c);
      }
    }
    return(chars.toString());
  }

  /**
   * Wraps each non-MTd child of the row in a new MTd at the same index, keeping the order.
   */
  private void wrapMatrixCells(Box row) {

    Box tmp = null;

    for (int i=0;i<row.getNumChildren();i++) {
      tmp = row.getChild(i);
      if (!(tmp instanceof MTd)) {
        tmp = row.removeChildAt(i);
        MTd cell = new MTd(row);

        tmp.setParent(cell);
        cell.addChild(tmp);
        row.insertChildAt(cell,i);
      }
    }
  }

  /** Applies simple CSS rules given on the root element. */
  private void processCSS(Box root) {
    // The style string under key 65 is copied to the root peer whatever its form. It is applied
    // only when nothing but whitespace comes before the first '{'. So "{color:red}" and
    // "color:red" are applied, but "p {color:red}" is not.
    String css = root.getExplicitAttribute((short)65);
    if (css == null || (css.length() == 0)) {
      return;
    }
    root.ppeer.setAttributeByKey((short)65,css);
    int braceIdx = css.indexOf("{");
    for (int i=0;i<braceIdx;i++) {
      if (!Character.isWhitespace(css.charAt(i))) return;
    }
    // Splits on ';' and applies each piece, then the text after the last ';'. For example
    // "font-weight: 300; color: red" gives font-weight "normal" and color "red".
    int lastidx = 0;
    int idx = css.indexOf(";");
    while (idx > 0) {
      String rule = css.substring(lastidx,idx);
      lastidx = idx+1;
      idx = css.indexOf(";",idx+1);
      processCSSRule(root,rule);
    }
    processCSSRule(root,css.substring(lastidx));
  }

  private void processCSSRule(Box root,String rule) {
    // normalizeRule returns "key:value" or "". An empty result leaves key empty, so no branch
    // matches and nothing is set. Unknown keys are ignored as well.
    rule = normalizeRule(rule);
    String key = "";
    String value = "";
    if (rule.length() > 0) {
      int idx = rule.indexOf(":");
      key = rule.substring(0,idx);
      value = rule.substring(idx+1);
    }
    if (key.equals("font-family")) {
      root.ppeer.attributeEnvironment.setAttribute((short)3,value);
    }
    else if (key.equals("font-style")) {
      // "oblique" is stored as "italic", and "lighter" or weights 100 to 400 are stored as
      // "normal". Other values pass through unchanged.
      if ("oblique".equals(value)) value = "italic";
      root.ppeer.attributeEnvironment.setAttribute((short)2,value);
    }
    else if (key.equals("font-weight")) {
      if ("lighter".equals(value) ||
          "100".equals(value) ||
          "200".equals(value) ||
          "300".equals(value) ||
          "400".equals(value))  value = "normal";
      root.ppeer.attributeEnvironment.setAttribute((short)1,value);
    }
    else if (key.equals("font-size")) {
      root.ppeer.attributeEnvironment.setAttribute((short)0,value);
    }
    else if (key.equals("color")) {
      root.ppeer.attributeEnvironment.setAttribute((short)4,value);
    }
    else if (key.equals("background")) {
      root.ppeer.attributeEnvironment.setAttribute((short)17,value);
    }
    else if (key.equals("display")) {
      // Any display value other than "inline" sets key 21 to "true".
      String val = ("inline".equals(value)) ? "false" : "true";
      root.ppeer.attributeEnvironment.setAttribute((short)21,val);
    }
  }

  /**
   * Strips a rule down to "key:value". For example "{ font-size : 12pt }" gives "font-size:12pt".
   * It returns "" when there is no colon, no key before it, or no value after it.
   */
  private String normalizeRule(String rule) {
    if (rule == null) return "";
    int colonIdx = rule.indexOf(":");
    if (colonIdx == -1) return "";
    int ptr = colonIdx-1;
    boolean done = false;
    boolean startToken = false;
    StringBuffer kb = new StringBuffer();
    // Walks left from the colon, skipping whitespace, then collecting characters until whitespace
    // or '{'. This keeps only the last word before the colon as the key.
    while (ptr > -1 && !done) {
      char c = rule.charAt(ptr);
      if (!Character.isWhitespace(c) && !startToken) startToken = true;
      if ((Character.isWhitespace(c) || (c == '{') ) && startToken) done = true;
      if (startToken && !done) kb.insert(0,c);
      ptr--;
    }
    // Only whitespace before the colon means there is no key.
    if (ptr == -1 && !startToken) return "";
    kb.append(':');
    ptr = colonIdx+1;
    while (ptr < rule.length() && Character.isWhitespace(rule.charAt(ptr))) ptr++;
    if (ptr == rule.length()) return "";
    colonIdx = ptr;
    ptr = rule.length() - 1;
    // Trims trailing '}' and whitespace but stops at the colon. A value made only of braces and
    // spaces, such as "a: }", reaches the colon and is rejected.
    while ((rule.charAt(ptr) == '}' ||
            Character.isWhitespace(rule.charAt(ptr)))
           && rule.charAt(ptr) != ':')
      ptr--;
    if (rule.charAt(ptr) == ':') return "";
    kb.append(rule.substring(colonIdx,ptr+1));
    return kb.toString();
  }
}
