package welmefen.constants;

/**
 * The forms an operator has in the dictionary: their number, the form when there is only one
 * (1 infix, 2 prefix, 3 postfix; 0 when there are several) and that form's properties.
 */
public class OperatorFormInfo {
    public int nforms;
    public int form;
    public OperatorProperty op;

    public OperatorFormInfo(int nforms, int form, OperatorProperty op) {
        this.nforms = nforms;
        this.form = form;
        this.op = op;
    }
}
