/*
 * Loads TeX-style macro definitions of the form \define{\name}[n]{body} from a reader into a table
 * keyed by name. It then rewrites strings by replacing each \name and its n braced arguments with
 * the body, with #1..#n filled in. The constructor calls parseMacroDefs, which hands each
 * definition to parseDefine, parseLHS and parseRHS in that order; all three share the one
 * tokenizer field and its current token. expandString runs passes over the text, each with its own
 * tokenizer, until a pass changes nothing, so macros whose bodies use other macros are expanded
 * fully. Both public methods are synchronized, so calls on one instance never overlap while they
 * use the shared table and result field.
 */
package welmefen.parser.webtex;

import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * A standalone parser for constructing a macro table, and an expander for given
 * strings.
 */
public class WebtexMacroParser {
    /**
     * max recursion limit
     */
    final static int MAX_RECURSE = 100;
    /**
     * holds the result of the last expansion
     */
    public String expanded;
    /**
     * map of Macro instances. This is the name of the macro as the key.
     */
    private Hashtable macrotable = new Hashtable();
    /**
     * brace depth while reading a macro replacement
     */
    private int recursedepth = 0;
    /**
     * tokenizer reads input
     */
    MacroTokenizer tokenizer;
    /**
     * our output stream
     */
    private static PrintStream out = System.out;
    private boolean debug = false;

    /**
     * Errors are printed to standard output instead of thrown. After a bad definition the parser
     * keeps only the macros stored before it, and later definitions in the stream are not read.
     */
    public WebtexMacroParser(Reader macrodefstream) {
        try {
            parseMacroDefs(macrodefstream);
        } catch (Exception e) {
            System.out.println("**********  Error Parsing Macros ***********");
            out.println(e.getMessage());
            System.out.println("********************************************\n");
        }
    }

    /**
     * Each pass copies the text through a three-state machine: state 0 copies tokens, state 1
     * follows a backslash and checks for a known macro name, and state 2 collects braced arguments
     * and emits the filled-in body. Example with \define{\sq}[1]{#1^2}: pass one turns "\sq{x}+1"
     * into "x^2+1", pass two leaves it unchanged, and that string is returned. Throws if an
     * argument is unbraced or unterminated, or if a 101st pass still changes the text.
     */
    synchronized public String expandString(String toexpand) throws Exception {

        String newcurrent = "";
        // Works on a new copy of the input; a null argument throws NullPointerException here.
        String current = String.valueOf(toexpand.toCharArray());
        int passes = 0;

        // loop while the expansion differs
        while (true) {

            // Each pass gets a fresh tokenizer over the previous pass's output.
            MacroTokenizer tokenizer =
                new MacroTokenizer(new StringReader(current));

            int state = 0;  // is the state machine
            Macro currentmacro = null;

            // The loop expects a current token when it starts and advances at its bottom, so one
            // token is read ahead here.
            tokenizer.nextToken(); // prime the pump

            while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
                switch (state) {
                case 0:  // gathering text, passing immediately to next level

                    if (tokenizer.ttype == '\\')  // \ starts macro
                        state = 1;
                    else if (tokenizer.ttype == StreamTokenizer.TT_WORD)
                        newcurrent += tokenizer.sval;
                    else
                        newcurrent += (char) tokenizer.ttype;
                    break;

                case 1:   // found \, looking for macro name

                    // Escapes that are not macros pass through with their backslash restored, so
                    // "\alpha" survives expansion unchanged. The lookup key includes the backslash
                    // because parseLHS stores names that way.
                    if (tokenizer.ttype == StreamTokenizer.TT_WORD &&
                        !macrotable.containsKey("\\" + tokenizer.sval)) {
                        // found word but not a macro, pass it on
                        newcurrent += "\\" + tokenizer.sval;
                        state = 0;

                    } else if (tokenizer.ttype != StreamTokenizer.TT_WORD) {
                        // not a word, pass it on
                        newcurrent += "\\" + (char) tokenizer.ttype;
                        state = 0;

                    } else {   // found a macro
                        currentmacro =
                            (Macro) macrotable.get("\\" + tokenizer.sval);

                        // For a macro with arguments, the outer loop's nextToken moves past the
                        // name, and state 2 then runs on the following token, which must be the
                        // first '{'.
                        if (currentmacro.numargs > 0)  // we have args to gather
                            state = 2;
                        else {
                            newcurrent += currentmacro.replacement;
                            state = 0;
                        }
                    }
                    break;

                case 2:   // reading and tokenizing args
                    {

                    String args[] = new String[currentmacro.numargs];
                    // One counter serves all arguments of this call; balanced inner braces bring
                    // it back to 0 before each argument ends.
                    int depth = 0;

                    for (int i = 0; i < currentmacro.numargs; i++)
                        args[i] = new String("");  // clear out old args

                    // Arguments must follow one another directly. After each closing brace the
                    // next token is read, and for every argument but the last it must be '{'.
                    // Inner braces are kept, so "{a{b}}" yields "a{b}".
                    for (int i = 0; i < currentmacro.numargs; i++) {

                        if (tokenizer.ttype != '{')
                            throw new Exception("no beginning '{'" +
                                                " while expanding" +
                                                " macro '" + currentmacro.name +
                                                "'");

                        for (tokenizer.nextToken(); true;
                             tokenizer.nextToken()) {

                            if (tokenizer.ttype == StreamTokenizer.TT_WORD)
                                args[i] += tokenizer.sval;
                            else if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                                throw new Exception("unexpected EOF in rhs" +
                                                    " of macro '" +
                                                    currentmacro.name + "'");
                            else if (tokenizer.ttype == '{') {
                                args[i] += (char) tokenizer.ttype;
                                depth++;
                            } else if (tokenizer.ttype == '}') {
                                if (depth == 0) {
                                    tokenizer.nextToken();  // move out of args
                                    break;
                                } else {
                                    args[i] += (char) tokenizer.ttype;
                                    depth--;
                                }
                            } else {
                                args[i] += (char) tokenizer.ttype;
                            }
                        }
                    }
                    // The last argument's loop has already read one token past its '}'. Pushing it
                    // back stops the nextToken at the bottom of the outer loop from skipping it.
                    tokenizer.pushBack();

                    // now loop thru the replacement, looking for '#'s
                    // and subbing in the strings

                    String replaced = currentmacro.replacement;
                    int idx = 0;

                    for (int i = 0; i < currentmacro.numargs; i++) {

                        // Placeholders are taken as two characters long, and the search resumes
                        // just after the inserted text, so a "#1" inside the argument is not
                        // replaced again for #1. Example: body "#1+#1" with argument "a" becomes
                        // "a+#1" at index 0; the search from 1 then finds index 2 and gives "a+a".
                        idx = replaced.indexOf("#" + (i + 1));
                        while (idx >= 0) {

                            String pre = replaced.substring(0, idx);
                            String post = replaced.substring(idx + 2);
                            replaced = pre + args[i] + post;
                            idx = replaced.indexOf("#" + (i + 1), idx + args[i].length());
                        }
                    }

                    newcurrent += replaced;
                    state = 0;

                    }
                    break;

                }  // case

                tokenizer.nextToken();

            } // while

            // Equal strings mean no macro expanded in this pass, so the text is stable; only then
            // is the expanded field updated.
            if (newcurrent.equals(current)) {
                expanded = current;
                return expanded;

            } else {
                // passes counts the passes that changed the text, and a 101st such pass throws, so
                // macros that expand into each other cannot loop forever.
                if (++passes > MAX_RECURSE)
                    throw new Exception("recursion limit reached in macro expansion");

                current = newcurrent;
                newcurrent = "";
            }
        }
    }

    /**
     * Each definition is stored in macrotable as soon as it is parsed, so a later definition with
     * the same name replaces the earlier one. Between definitions, tokens whose ttype is at most
     * 32 are skipped, which covers whitespace. StreamTokenizer gives word and number tokens
     * negative ttype values, so they are skipped too; any other character throws.
     */
    synchronized public void parseMacroDefs(Reader in) throws Exception {

        tokenizer = new MacroTokenizer(in);
        tokenizer.nextToken(); // prime the pump

        while (tokenizer.ttype != StreamTokenizer.TT_EOF) {

            switch (tokenizer.ttype) {

            case '\\':
                parseDefine();
                break;

            default:
                if (tokenizer.ttype > 32)
                    throw new Exception("macro definition must start with a '\\'");
            }

            tokenizer.nextToken();
        }
    }

    /**
     * Reads the define keyword and the '{' that opens the name. parseLHS then consumes up to the
     * optional [n], and parseRHS consumes the body through its closing '}'. That '}' stays the
     * current token, so the caller's nextToken moves past it.
     */
    private void parseDefine() throws Exception {

        // \define{\name}[n]{...}

        tokenizer.nextToken();  // go past the backslash
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after '\\'");

        if (tokenizer.ttype != StreamTokenizer.TT_WORD || !tokenizer.sval.equals("define"))
            throw new Exception("no define keyword after '\\'");

        tokenizer.nextToken();
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after define keyword");

        if (tokenizer.ttype != '{')
            throw new Exception("no '{' after define keyword");

        Macro macro = new Macro();
        parseLHS(macro); // parse from '{' up to and including '}'
        parseRHS(macro); // parse from '{' up to but excluding '}'
        // add macro to table
        macrotable.put(macro.name, macro);
    }

    /**
     * For example, "{\half}[1]" sets name "\half" and numargs 1; without "[n]", numargs keeps
     * whatever value Macro starts with. The name must be one word token directly after the
     * backslash.
     */
    private void parseLHS(Macro macro) throws Exception {

        tokenizer.nextToken();  // go past the '{'

        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after '{'");

        if (tokenizer.ttype != '\\')
            throw new Exception("macro name must start with a '\\'");

        tokenizer.nextToken();

        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after ''");

        if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
            macro.name = "\\" + tokenizer.sval;
        } else
            throw new Exception("invalid macro name");

        tokenizer.nextToken();
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after arg" + " count in macro name '" +
                                macro.name + "'");

        if (tokenizer.ttype != '}')
            throw new Exception("no closing '}' macro name '" + macro.name + "'");

        tokenizer.nextToken();  // check for post-macro-name arg count
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after macro name '" +
                                macro.name + "'");

        // The token after the name is pushed back so that parseRHS's first nextToken sees it again
        // as the '{' that opens the body. pushBack leaves ttype unchanged, so the '[' test below
        // stays false.
        if (tokenizer.ttype != '[') {
            tokenizer.pushBack();  // no [#] given
        }

        if (tokenizer.ttype == '[') {  // ...pick out the number
            tokenizer.nextToken();
            if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                throw new Exception("unexpected EOF after arg" +
                                    " count in macro name '" + macro.name + "'");

            String num_st = "";
            // Collects the count one single-character token at a time until ']', so the digits
            // must arrive as ordinary character tokens. A word token stops the loop and then fails
            // the ']' check.
            while (true) {
                if (tokenizer.ttype == ']' ||
                    tokenizer.ttype == StreamTokenizer.TT_WORD ||
                    tokenizer.ttype == StreamTokenizer.TT_EOF)
                    break;

                num_st += (char) tokenizer.ttype;
                tokenizer.nextToken();
            }

            if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                throw new Exception("unexpected EOF after arg" +
                                    " count in macro name '" + macro.name + "'");

            if (tokenizer.ttype != ']')
                throw new Exception("no closing ']' after arg " + "count in macro name '" +
                                    macro.name + "'");

            // ...and convert to a valid number
            try {
                // An empty "[]" or non-numeric text lands in the catch and is rethrown with the
                // macro name in the message.
                macro.numargs = Integer.parseInt(num_st);
            } catch (NumberFormatException e) {
                throw new Exception("invalid arg count given in macro" + " name '" +
                                    macro.name + "'");
            }
        }
    }

    /**
     * recursedepth counts inner braces that are still open in the body. A '}' at depth 0 ends the
     * body and is not appended, so "{\frac{1}{#1}}" stores "\frac{1}{#1}". Words and single
     * characters are appended in the order they are read.
     */
    private void parseRHS(Macro macro) throws Exception {

        tokenizer.nextToken();
        if (tokenizer.ttype == StreamTokenizer.TT_EOF)
            throw new Exception("unexpected EOF after macro name '" +
                                macro.name + "'");

        if (tokenizer.ttype != '{')
            throw new Exception("no beginning '{' in rhs" + " of macro name '" +
                                macro.name + "'");

        for (tokenizer.nextToken(); true; tokenizer.nextToken()) {

            if (tokenizer.ttype == StreamTokenizer.TT_WORD)
                macro.replacement += tokenizer.sval;
            else if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                throw new Exception("unexpected EOF in rhs" + " of macro '" + macro.name + "'");
            else if (tokenizer.ttype == '{') {
                macro.replacement += (char) tokenizer.ttype;
                recursedepth++;
            } else if (tokenizer.ttype == '}') {
                if (recursedepth == 0) {
                    break;
                } else {
                    macro.replacement += (char) tokenizer.ttype;
                    recursedepth--;
                }
            } else {
                macro.replacement += (char) tokenizer.ttype;
            }
        }
    }

}
