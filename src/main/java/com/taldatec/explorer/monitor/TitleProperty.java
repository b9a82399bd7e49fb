package com.taldatec.explorer.monitor;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * This class represents a set of properties that configure a JLabel object.
 */

public class TitleProperty implements Serializable {

    /**
     * tag this class for serialization.
     */
    public static final long serialVersionUID = -5982327380068821205L;

    /**
     * With no explicit constructor, a new instance has null text, colors and font, and visible and
     * opaque false.
     */
    private String text;

    private Color foreground;

    private Color background;

    private Font font;

    /**
     * Defaults to false, so a label given an unfilled instance becomes hidden.
     */
    private boolean visible;

    /**
     * Passed to JLabel.setOpaque. A non-opaque label does not paint its background color.
     */
    private boolean opaque;

    /**
     * The <code>getText</code> method.
     *
     * @return  a <code>String</code> value
     */
    public String getText() {
        return this.text;
    }

    /**
     * The <code>setText</code> method.
     *
     * @param newText a <code>String</code> value
     */
    public void setText(String newText) {
        this.text = newText;
    }

    /**
     * The <code>setForeground</code> method.
     *
     * @param newForeground a <code>Color</code> value
     */
    public void setForeground(Color newForeground) {
        this.foreground = newForeground;
    }

    /**
     * The <code>getForeground</code> method.
     *
     * @return a <code>Color</code> value
     */
    public Color getForeground() {
        return this.foreground;
    }

    /**
     * The <code>setBackground</code> method.
     *
     * @param newBackground a <code>Color</code> value
     */
    public void setBackground(Color newBackground) {
        this.background = newBackground;
    }

    /**
     * The <code>getBackground</code> method.
     *
     * @return a <code>Color</code> value
     */
    public Color getBackground() {
        return this.background;
    }

    /**
     * The <code>setFont</code> method.
     *
     * @param newFont a <code>Font</code> value
     */
    public void setFont(Font newFont) {
        this.font = newFont;
    }

    /**
     * The <code>getFont</code> method.
     *
     * @return a <code>Font</code> value
     */
    public Font getFont() {
        return this.font;
    }

    /**
     * The <code>setVisible</code> method.
     *
     * @param newVisible a <code>boolean</code> value
     */
    public void setVisible(boolean newVisible) {
        this.visible = newVisible;
    }

    /**
     * The <code>isVisible</code> method.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The <code>setOpaque</code> method.
     *
     * @param newOpaque a <code>boolean</code> value
     */
    public void setOpaque(boolean newOpaque) {
        this.opaque = newOpaque;
    }

    /**
     * The <code>isOpaque</code> method.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isOpaque() {
        return this.opaque;
    }

}
