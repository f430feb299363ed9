package welmefen.editor;

import welmefen.schema.Box;

/**
 * The editor that toolbar buttons and palettes act on: they insert template boxes, send command
 * ids and show their cue in the prompt line.
 */
public interface ConfigCallback {
    public void insertBoxFromToolbar(Box b);

    /** @param wrap whether the selection goes into the new box's first slot */
    public void insertBoxFromToolbar(Box b, boolean wrap);

    public void processCommandID(int id, String c);

    public void setPromptString(String cue);
}
