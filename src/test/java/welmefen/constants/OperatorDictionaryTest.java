/*
 * Checks OperatorDictionary: keys for prefix and postfix forms, relative precedence, the
 * per-string form table, fallback of lookUp to another form, and that lookUp hands out copies.
 */
package welmefen.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperatorDictionaryTest {
    @Test
    public void formsAndPrecedence() {
        assertTrue(OperatorDictionary.isMultiForm("+"));
        // Prefix and postfix forms are keyed with _pre_ or _post_ before the operator; bare "!"
        // has no entry, only its postfix form.
        assertNotNull(OperatorDictionary.simpleLookUp("_pre_-"));
        assertNotNull(OperatorDictionary.simpleLookUp("_post_!"));
        assertNull(OperatorDictionary.simpleLookUp("!"));
        // Invisible times binds tighter than plus, and plus tighter than equals.
        assertTrue(OperatorDictionary.simpleLookUp('\u2062').precedence
                   > OperatorDictionary.simpleLookUp("+").precedence);
        assertTrue(OperatorDictionary.simpleLookUp("+").precedence
                   > OperatorDictionary.simpleLookUp("=").precedence);

        // lim has a single form, reported as form 2, and moves its scripts.
        OperatorFormInfo lim = OperatorDictionary.formLookUp("lim");
        assertEquals(1, lim.nforms);
        assertEquals(2, lim.form);
        assertTrue(lim.op.movescripts);
        OperatorFormInfo paren = OperatorDictionary.formLookUp("(");
        // Matching parentheses share a fencetype, the bar is both a left and a right fence, and a
        // plain letter has no form entry.
        assertTrue(paren.op.isLFence() && !paren.op.isRFence());
        assertEquals(paren.op.fencetype, OperatorDictionary.formLookUp(")").op.fencetype);
        assertTrue(OperatorDictionary.formLookUp("|").op.isLFence()
                   && OperatorDictionary.formLookUp("|").op.isRFence());
        assertNull(OperatorDictionary.formLookUp("x"));
    }

    @Test
    public void lookUpFallsBackAndReturnsCopies() {
        // "=" has only an infix form, which a prefix request falls back to
        assertEquals(OperatorDictionary.simpleLookUp("=").lspace,
                     OperatorDictionary.lookUp("_pre_=").lspace);
        OperatorProperty sum = OperatorDictionary.lookUp("\u2211");
        assertTrue(sum.large && sum.movescripts);
        // Changing the returned property leaves the dictionary entry unchanged, so each lookUp
        // returns its own copy.
        sum.large = false;
        assertTrue(OperatorDictionary.lookUp("\u2211").large);

        // An unknown character still yields default properties, neither stretchy nor an accent,
        // although isOperator reports false.
        OperatorProperty unknown = OperatorDictionary.lookUp("\u263A");
        assertFalse(unknown.stretchy || unknown.accent);
        assertFalse(OperatorDictionary.isOperator("\u263A"));
    }
}
