/*
 * Shows a form for the applet export settings (point size, codebase URL, background and foreground
 * colour) that belong to the EditAppletExporter opening it. initUI builds a field panel and a
 * button panel, and wires each button's click and Enter key to the same four handlers. It loads
 * the current values through getters called with false; Restore Defaults calls the same getters
 * with true. OK writes the fields back through setAppletOptions, while Cancel and closing the
 * window reload the current values and hide the dialog.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.UIConstants;
import welmefen.util.AlertBox;
import welmefen.util.HelpFrame;

public class AppletOptionDialog extends Dialog implements ActionListener 
{
    private Panel choices = new Panel();
    private Label pt_size_label = new Label("Default point size:          ");
    private TextField pt_size_field = new TextField(2);
    private Label webeq_loc_label = new Label("Codebase URL:              ");
    private TextField webeq_loc_field = new TextField(20);
    private Label backcolor_label = new Label("Background color:      ");
    private TextField backcolor_field = new TextField( 7 );
    private Label forecolor_label = new Label("Foreground color:      ");
    private TextField forecolor_field = new TextField( 7 );
    private Panel button_panel = new Panel();

    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button defaults = new Button("Restore Defaults");
    private Button help = new Button("Help");
    
    /**
     * Both constructors cast the owner to this type, so an owner of any other type throws
     * ClassCastException before initUI runs.
     */
    private EditAppletExporter parent = null;

    public AppletOptionDialog (Frame f) 
    {
    	super( f, "Applet Export Preferences" );
    	parent = (EditAppletExporter) f;
    	initUI();
    }

    public AppletOptionDialog(Dialog f) 
    {
    	super( f, "Applet Export Preferences" );
    	parent = (EditAppletExporter) f;
    	initUI();
    }

    private void initUI() 
    {
        setFont( UIConstants.DIALOG_FONT );
        // The colours come from parent, so parent must be assigned before initUI, as both
        // constructors do.
        setBackground( parent.getSchemeColor() );
    
        choices.setLayout(new GridBagLayout());
        choices.setBackground(parent.getSchemeColor());
    
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        // RELATIVE makes the label second-to-last in its row and REMAINDER ends the row with the
        // field, giving one label/field pair per row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(pt_size_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(pt_size_field, c);
    
        // Only the first row carries weight, so it takes any spare space.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(webeq_loc_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(webeq_loc_field, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add( backcolor_label, c );
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add( backcolor_field, c );

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choices.add( forecolor_label, c );
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add( forecolor_field, c );

        button_panel.setBackground( parent.getSchemeColorDark() );
        button_panel.setLayout(new GridBagLayout());
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, c);
        button_panel.add(cancel, c);
        button_panel.add(defaults, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        button_panel.add(help, c);
        
        // Pressing Enter on a focused button runs the same handler as clicking it.
        ok.addKeyListener(
    				new KeyAdapter() 
            {
    				    public void keyPressed( KeyEvent event) 
                {
                    if( event.getKeyCode() == KeyEvent.VK_ENTER )
    				        okButtonClicked();
    				    }
    				}
    			);
        cancel.addKeyListener(
    				new KeyAdapter() 
            {
    				    public void keyPressed( KeyEvent event ) 
                {
                    if( event.getKeyCode() == KeyEvent.VK_ENTER )
    				        cancelButtonClicked();
    				    }
    				}
    			);
        defaults.addKeyListener(
    				new KeyAdapter() 
            {
    				    public void keyPressed(KeyEvent event) 
                {
                    if( event.getKeyCode() == KeyEvent.VK_ENTER )
    				        defaultsButtonClicked();
    				    }
    				}
    			);
        help.addKeyListener(
    				new KeyAdapter() 
            {
    				    public void keyPressed( KeyEvent event ) 
                {
                    if( event.getKeyCode() == KeyEvent.VK_ENTER )
    				        helpButtonClicked();
    				    }
    				}
    			);
	
        ok.addActionListener( this );
        cancel.addActionListener( this );
        defaults.addActionListener( this );
        help.addActionListener( this );

        // gridwidth is still REMAINDER from the Help button, so choices and button_panel each end
        // a row and stack vertically; HORIZONTAL fill stretches both to the dialog's width.
        setLayout(new GridBagLayout());
        c.insets = new Insets( 0, 0, 0, 0 );
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add( choices, c );
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        add( button_panel, c );

        pack();
	
        setResizable( false );
	
        addWindowListener(new WindowAdapter() 
        {
            // Closing the window behaves like Cancel, discarding edits.
            public void windowClosing( WindowEvent event ) 
            {
            	  cancelButtonClicked();
            }
        });
	
        // Runs after pack, so the size does not depend on the loaded text.
        setValues( parent.getAppletPtSize( false ), 
                   parent.getCodebaseURL( false ), 
                   parent.getBackgroundColor( false ),
                   parent.getForegroundColor( false ) );
    }
	

    public void actionPerformed( ActionEvent evt ) 
    {
        // Dispatches by identity of the source button.
        if ( evt.getSource() == ok )
          okButtonClicked();
        else if ( evt.getSource() == cancel )
          cancelButtonClicked();
        else if ( evt.getSource() == help )
          helpButtonClicked();
        else if ( evt.getSource() == defaults )
          defaultsButtonClicked();
    }


    private void setValues( int ps, String wl, String bc, String fc ) 
    {
        pt_size_field.setText("" + ps);
        webeq_loc_field.setText( wl );
        backcolor_field.setText( bc );
        forecolor_field.setText( fc );
    }
	
    final void okButtonClicked() 
    {
        boolean wrong_format = false;
        int pt_size = parent.getAppletPtSize( false );
        try 
        { 
            // Parsing rejects anything other than a plain integer. For example, "12pt", "" and "
            // 12" all fail, and pt_size keeps the current value.
            pt_size = ( new Integer( pt_size_field.getText() ) ).intValue(); 
        } 
        catch ( NumberFormatException ex ) 
        { 
            wrong_format = true;
            AlertBox warning = new AlertBox( this, "Error", "For default point size, you can only input numbers without unit");
            warning.show();
        }
        String webeq_url = webeq_loc_field.getText();
        String backcolor = backcolor_field.getText();
        String forecolor = forecolor_field.getText();
	
        // Runs even after a parse error, so the URL and colours are saved while the point size
        // stays unchanged.
        parent.setAppletOptions( pt_size, webeq_url, backcolor, forecolor );
     
        // After a parse error the dialog stays open so the user can correct the field.
        if ( wrong_format == false )
          hide();
    }

    final void cancelButtonClicked() 
    {
        // Edits are discarded by reloading the stored values into the fields before hiding.
        setValues( parent.getAppletPtSize( false ), 
                   parent.getCodebaseURL( false ), 
                   parent.getBackgroundColor( false ),
                   parent.getForegroundColor( false ) );
        hide();
    }

    final void defaultsButtonClicked() 
    {
        // Only fills the fields; nothing is stored until OK.
        setValues( parent.getAppletPtSize( true ), 
                   parent.getCodebaseURL( true ),
                   parent.getBackgroundColor( true ),
                   parent.getForegroundColor( true ) );
    }

    final void helpButtonClicked() 
    {
        // Opens help under the key "AppletOption"; the cast holds because the owner is a Frame or
        // a Dialog, and both are Windows.
        new HelpFrame( (Window) parent, this, "AppletOption" );
    }
}
