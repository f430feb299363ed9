package welmefen.app;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

/**
 * An equation editor that a larger GUI embeds: it attaches to the host window, is told when it is
 * shown and hidden, and hands its equation in and out.
 */
public interface EditorComponent {
    public Component getContentPane(Frame frame);
    public Component getContentPane(Window window);
    public void notifyComponentShown();
    public void notifyComponentHidden();
    public EquationProvider getCurrentEquation();
    public void setCurrentEquation(EquationProvider equation);
    public void clearCurrentEquation();
}
