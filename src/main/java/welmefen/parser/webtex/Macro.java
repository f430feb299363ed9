package welmefen.parser.webtex;

/** A \define'd macro: its name with the backslash, its argument count and its replacement. */
class Macro {
    String name;
    int numargs = 0;
    String replacement = "";
}
