/*
 * Holds the colours and fonts that the UI reads as mutable statics, and picks a platform-dependent
 * panel background once, when the class loads. The static initializer chooses between the XP
 * default, the Windows 2000 default and the system menu colour, using isWindowsXP and a light-gray
 * range test. initWindowsMenuColor repeats that test later, but only on XP with the theme switched
 * off. The setters and initWindowsMenuFont overwrite the statics directly, so an object read
 * before such a call keeps the old value.
 */
package welmefen.constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;

import welmefen.util.SystemInfo;

public class UIConstants 
{
    // general color settings
    public static Color MAIN_PANEL_BACKGROUND = SystemColor.menu;
    public static Color BUTTON_PANEL_BACKGROUND = SystemColor.menu;

    // default colors
    public static Color DEFAULT_WINDOWS2K_BACKGROUND = new Color( 212, 208, 200 );
    public static Color DEFAULT_WINDOWSXP_BACKGROUND = new Color( 236, 233, 216 );
  
    // general font settings
    public static Font FRAME_FONT = new Font( "Helvetica", Font.PLAIN, 12 );
    public static Font DIALOG_FONT = new Font( "Helvetica", Font.PLAIN, 10 );
    public static Font MENU_FONT = new Font( "Dialog", Font.PLAIN, 12 );

    static
    {
        // The XP check comes first, so on XP the menu colour is never tested here and the XP
        // default always wins.
        if ( isWindowsXP() )
        {
            MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWSXP_BACKGROUND;
        }
        else if ( !( ( ( SystemColor.menu.getRed() >= 170 ) && ( SystemColor.menu.getRed() <= 250 ) ) &&
                     ( ( SystemColor.menu.getGreen() >= 170 ) && ( SystemColor.menu.getGreen() <= 250 ) ) &&
                     ( ( SystemColor.menu.getBlue() >= 170 ) && ( SystemColor.menu.getBlue() <= 250 ) ) ) )
        {
            // menu color outside the light gray range: use the Windows 2000 default
            MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
        }

        // Copied after the branch so both panels share one colour whichever case applied; a later
        // setMainPanelBackground does not carry over to this field.
        BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
    }

    public static void setMainPanelBackground( Color c )
    {
        MAIN_PANEL_BACKGROUND = c;
    }

    public static void setButtonPanelBackground( Color c )
    {
        BUTTON_PANEL_BACKGROUND = c;
    }

    public static void setFrameFont( Font f )
    {
        FRAME_FONT = f;
    }

    public static void setDialogFont( Font f )
    {
        DIALOG_FONT = f;
    }

    public static void setMenuFont( Font f )
    {
        MENU_FONT = f;
    }

    public static void initWindowsMenuFont()
    {
        // MENU_FONT is replaced only when the desktop reports win.menu.font; when the property is
        // null, the Dialog font set above stays.
        if ( Toolkit.getDefaultToolkit().getDesktopProperty( "win.menu.font" ) != null )
          MENU_FONT = (Font) Toolkit.getDefaultToolkit().getDesktopProperty( "win.menu.font" );
    }

    public static void initWindowsMenuColor()
    {
        // for Windows XP user, we can check whether the XP theme is disabled ...
        if ( UIConstants.isWindowsXP() )
        {
            // Defaults to theme active, so a missing property or a failed read leaves both colours
            // unchanged.
            boolean isXPTheme = true;

            try
            {
              Object o = Toolkit.getDefaultToolkit().getDesktopProperty( "win.xpstyle.themeActive" );

              // A value that is not a Boolean throws ClassCastException, which the catch below
              // swallows, leaving isXPTheme true.
              if ( o != null )
                isXPTheme = ((Boolean) o).booleanValue();
            }
            catch ( Exception e )
            {
              // ignore exception
            }

            // XP theme disabled: take the menu color if it is light gray
            if ( !isXPTheme )
            {
              // This is the same light-gray test as the static initializer: each channel must lie
              // in 170..250 inclusive. For example, (200,200,200) passes, and (100,200,200) fails
              // on red and falls back to the Windows 2000 default.
              if ( ( ( SystemColor.menu.getRed() >= 170 ) && ( SystemColor.menu.getRed() <= 250 ) ) &&
                   ( ( SystemColor.menu.getGreen() >= 170 ) && ( SystemColor.menu.getGreen() <= 250 ) ) &&
                   ( ( SystemColor.menu.getBlue() >= 170 ) && ( SystemColor.menu.getBlue() <= 250 ) ) )
              {
                  MAIN_PANEL_BACKGROUND = SystemColor.menu;
              }
              else
              {
                  MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
              }

              BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
            }
        }
    }

    /**
     * Compares against lower-case names only. An NT or 2000 name counts as XP when its numeric
     * version is at least 5.1, so 5.1 gives true and 5.0 gives false.
     */
    private static boolean isWindowsXP()
    {
      if ( SystemInfo.OS_NAME.equals( "windows xp" ) )
        return true;
      else if ( ( SystemInfo.OS_NAME.equals( "windows nt" ) ) || ( SystemInfo.OS_NAME.equals( "windows 2000" ) ) )
      {
        if ( SystemInfo.OS_NUMERICAL_VERSION >= 5.1 )
          return true;
        else
          return false;
      }
      else
        return false;
    }
}
