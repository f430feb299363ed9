package welmefen;

/**
 * A page script object told when a ViewerControl has laid out its equation (the control's
 * FiresScriptEvents parameter).
 */
public interface MainListener {
    /** @param id the control's "id" parameter */
    public void webeqResize(String id);
}
