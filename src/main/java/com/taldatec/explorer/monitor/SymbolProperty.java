package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.JCSymbolStyle;

import java.awt.Color;
import java.io.Serializable;

/**
 * This class represents a set of properties that configure a JCSymbolStyle object.
 */

public class SymbolProperty implements Serializable {

    /**
     * tag this class for serialization.
     */
    public static final long serialVersionUID = 5308993051133126427L;

    private int size;

    /**
     * For 3D symbol styles this is an index into JCSymbolStyle.getDefaultShapes().
     */
    private int shape;

    private Color color;

    /**
     * Leaves size and shape at 0 and color null.
     */
    public SymbolProperty() {
    }

    public SymbolProperty(JCSymbolStyle st) {
        this.size = st.getSize();
        this.shape = st.getShape();
        this.color = st.getColor();
    }

    /**
     * Maps a 3D shape name to its position in the default shapes array. Unknown names map to 0,
     * and a null name throws NullPointerException.
     */
    private static int getShape3d(String shape) {
        String[] shapes = com.klg.jclass.chart3d.JCSymbolStyle.getDefaultShapes();
        for (int i = 0; i < shapes.length; i++) {
            if (shape.equals(shapes[i])) {
                return i;
            }
        }
        return 0;
    }

    public SymbolProperty(com.klg.jclass.chart3d.JCSymbolStyle st) {
        this.size = st.getSize();
        this.shape = getShape3d(st.getShape());
        this.color = st.getColor();
    }

    /**
     * Sharing the Color is enough, because java.awt.Color is immutable.
     */
    public SymbolProperty(SymbolProperty p) {
        this.size = p.getSize();
        this.shape = p.getShape();
        this.color = p.getColor();
    }

    public void set(JCSymbolStyle st) {
        st.setShape(shape);
        st.setColor(color);
        st.setSize(size);
    }

    public void set(com.klg.jclass.chart3d.JCSymbolStyle st) {
        // shape must be a valid index into the default shapes array, or this throws
        // ArrayIndexOutOfBoundsException.
        st.setShape(com.klg.jclass.chart3d.JCSymbolStyle.getDefaultShapes()[shape]);
        st.setColor(color);
        st.setSize(size);
    }

    /**
     * The <code>getSize</code> method.
     *
     * @return an <code>int</code> value
     */
    public int getSize() {
        return size;
    }

    /**
     * The <code>setSize</code> method.
     *
     * @param size an <code>int</code> value
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The <code>setShape</code> method.
     *
     * @param shape an <code>int</code> value
     */
    public void setShape(int shape) {
        this.shape = shape;
    }

    /**
     * The <code>getShape</code> method.
     *
     * @return an <code>int</code> value
     */
    public int getShape() {
        return shape;
    }

    /**
     * The <code>setColor</code> method.
     *
     * @param color a <code>Color</code> value
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * The <code>getColor</code> method.
     *
     * @return a <code>Color</code> value
     */
    public Color getColor() {
        return color;
    }

}
