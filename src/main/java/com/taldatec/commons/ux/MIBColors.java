/*
 * Names the configurable colour settings by string key and gives each one a default through the
 * TreeColors constants. A constant holds either a fixed Color or a LafColor choice, and
 * getColor(Component) resolves that choice against a component's foreground or background. Static
 * helpers rate colours by weighted brightness, compute a contrast ratio between two colours, and
 * move a colour one step lighter or darker when it is too close to a background.
 */
package com.taldatec.commons.ux;

import java.awt.Color;
import java.awt.Component;

public class MIBColors
{

  public static final String C_SMI_IMPORTS          = "smi.imports";
  public static final String C_SMI_READONLY         = "smi.readonly";
  public static final String C_SMI_READWRITE        = "smi.readwrite";
  public static final String C_SMI_READCREATE       = "smi.readcreate";
  public static final String C_SMI_NOTIFICAION      = "smi.notification";
  public static final String C_SMI_DEPRECATED       = "smi.deprecated";
  public static final String C_PIB_INSTALL          = "pib.install";
  public static final String C_PIB_INSTALL_NOTIFY   = "pib.install.notify";
  public static final String C_PIB_NOTIFY           = "pib.notify";
  public static final String C_DIFF_INSERT          = "diff.insert";
  public static final String C_DIFF_DELETE          = "diff.delete";
  public static final String C_DIFF_CHANGE          = "diff.change";
  public static final String C_DIFF_NEW             = "diff.new";
  public static final String C_DIFF_TYPE_CHANGE     = "diff.typeChange";
  public static final String C_SYNTAX_CLAUSE        = "syntax.clause";
  public static final String C_SYNTAX_COMMENTS      = "syntax.comments";
  public static final String C_SYNTAX_IDENTIFIER    = "syntax.identifier";
  public static final String C_SYNTAX_KEYWORD       = "syntax.keyword";
  public static final String C_SYNTAX_TEXT          = "syntax.text";
  public static final String C_SYNTAX_TYPES         = "syntax.types";
  public static final String C_SYNTAX_VALUES        = "syntax.values";
  /**
   * Whether a colour comes from a component's own foreground or background instead of a fixed
   * value; none means the fixed colour applies.
   */
  public static enum LafColor {none, foreground, background};

  public static enum TreeColors
  {
    /**
     * Colours built with four numbers carry an alpha value; those built from a single hex value
     * are opaque.
     */
    smiImports(C_SMI_IMPORTS,         new Color( 100, 160, 160, 178 )),
    smiReadOnly(C_SMI_READONLY,       new Color( 100, 200, 100, 200 )),
    smiReadWrite(C_SMI_READWRITE,     new Color( 0xAA99EE )),
    smiReadCreate(C_SMI_READCREATE,   new Color( 255, 0, 0, 128 )),
    smiNotification(C_SMI_NOTIFICAION,new Color( 245, 180, 0, 200 )),
    smiDeprecated(C_SMI_DEPRECATED,   Color.lightGray),
    pibInstall(C_PIB_INSTALL,         new Color( 0xAA99EE )),
    pibInstallNotify(C_PIB_INSTALL_NOTIFY,new Color(255, 200, 0, 220 )),
    pibNotify(C_PIB_NOTIFY,           new Color( 255, 0, 0, 128 )),
    diffInsert(C_DIFF_INSERT,         new Color( 170, 200, 0, 128 )),
    diffChange(C_DIFF_CHANGE,         new Color( 255, 221, 153, 128 )),
    diffTypeChange(C_DIFF_TYPE_CHANGE,new Color( 255, 0, 255, 128)),
    diffDelete(C_DIFF_DELETE,         new Color( 255, 153, 153, 128 )),
    diffNew(C_DIFF_NEW,               new Color(  170, 238, 0, 128 )),
    syntaxClause(C_SYNTAX_CLAUSE,     new Color(  153,  51,  51, 128)),
    syntaxComments(C_SYNTAX_COMMENTS, new Color(   83, 163, 163, 128)),
    syntaxIdentifier(C_SYNTAX_IDENTIFIER, new Color( 153, 68, 68, 187)),
    /**
     * This is the only entry without a fixed colour. getColor() returns null for it, so callers
     * need getColor(Component).
     */
    syntaxKeyword(C_SYNTAX_KEYWORD,   LafColor.foreground),
    syntaxText(C_SYNTAX_TEXT,         new Color( 102,  102,  153, 128)),
    syntaxTypes(C_SYNTAX_TYPES,       new Color( 210,  147,   28, 128)),
    syntaxValues(C_SYNTAX_VALUES,     new Color(  0,  180, 153, 128));

    private final String key;
    private final Color  color;
    private final LafColor   lafColor;

    /**
     * Fixed-colour constants get LafColor.none, so getColor(Component) falls through to the fixed
     * value.
     */
    TreeColors(String key, Color defaultColor) {
      this.key   = key;
      this.color = defaultColor;
      this.lafColor = LafColor.none;
    }

    TreeColors(String key, LafColor lafColor) {
      this.key      = key;
      this.color    = null;
      this.lafColor = lafColor;
    }

    public String getKey()
    {
      return key;
    }

    public Color getColor()
    {
      return color;
    }

    public LafColor getLafColor() {
      return lafColor;
    }

    /**
     * c is read only for foreground or background entries; for all others the fixed colour is
     * returned without touching c.
     */
    public Color getColor(Component c) {
      switch (lafColor) {
        case foreground: return c.getForeground();
        case background: return c.getBackground();
        default:         return getColor();
      }
    }

  }; // end TreeColors
  
  /**
   * Returns c unchanged when background is null, and null when c is null. When the ratio is below
   * 2.5, c gets one brighter() or darker() step, and the result is not checked again. The ratio of
   * black to the background is below 2000 only when the background brightness is under 99.95. A
   * background of (40,40,40) has brightness 40 and ratio 40.05 / 0.05 = 801, so c is lightened;
   * white has brightness 255 and ratio 5101, so c is darkened.
   */
  public static Color increaseContrast(Color c, Color background) {
    if (background == null)
      return c;
    if (c == null)
      return null;
    // Get brightness and contrast
    int i = 0;
    double contrast =  contrast(c,background);
    if (contrast < 2.5) {
      boolean lighten = contrast(Color.black,background) < 2000.0;
      c = lighten ? c.brighter() : c.darker();
    }
    return c;
  }
  
  /**
   * The weights sum to 1, so the result runs from 0 for black to 255 for white; alpha is ignored.
   */
  private static double brightness(Color c) {
    return c.getRed() * 0.2126 + c.getGreen() * 0.7152 + c.getBlue() * 0.0722;
  }
  
  /**
   * The 0.05 offset keeps black from causing a division by zero and caps the ratio at 255.05 /
   * 0.05 = 5101. The ratio is never below 1 and does not depend on argument order; for example,
   * brightness 100 against 80 gives 100.05 / 80.05, about 1.25.
   */
  private static double contrast(Color a, Color b) {
    double brightnessA = brightness(a);
    double brightnessB = brightness(b);
    double brightest = Math.max(brightnessA, brightnessB);
    double darkest   = Math.min(brightnessA, brightnessB);
    return (brightest + 0.05) / (darkest + 0.05);
  }
  
  public static boolean isDarkModeForeground(Color foregroundColor) {
    // Brightness is on a 0 to 255 scale, so only colors above the midpoint give true. Color(1,0,0)
    // gives 0.2126, and Color(0,1,0) gives 0.7152.
    return brightness(foregroundColor) > 255 * 0.5;
  }
  
}
