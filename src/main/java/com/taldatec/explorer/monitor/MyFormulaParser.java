/*
 * Turns a spreadsheet-style formula string into a tree of JClass formula Expression objects for a
 * JCTable. parse reads the function name before the first '(' and uses getOpSeparator to split the
 * argument text at the first comma outside nested parentheses. It then calls itself on each piece.
 * Text without a function name becomes a leaf through getLocation and isNumber. Cell references
 * are resolved relative to the row passed in, and when nullDataSource is set every reference
 * becomes the constant 0.0, so no data source is read.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.util.formulae.Abs;
import com.klg.jclass.util.formulae.Add;
import com.klg.jclass.util.formulae.Average;
import com.klg.jclass.util.formulae.Ceiling;
import com.klg.jclass.util.formulae.Count;
import com.klg.jclass.util.formulae.Divide;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.Floor;
import com.klg.jclass.util.formulae.GeometricMean;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.Max;
import com.klg.jclass.util.formulae.Median;
import com.klg.jclass.util.formulae.Min;
import com.klg.jclass.util.formulae.Multiply;
import com.klg.jclass.util.formulae.Power;
import com.klg.jclass.util.formulae.Product;
import com.klg.jclass.util.formulae.Remainder;
import com.klg.jclass.util.formulae.Root;
import com.klg.jclass.util.formulae.Round;
import com.klg.jclass.util.formulae.StdDeviation;
import com.klg.jclass.util.formulae.Subtract;
import com.klg.jclass.util.formulae.Sum;
import com.klg.jclass.util.formulae.TableExpressionList;
import com.klg.jclass.util.formulae.TableReference;
import com.klg.jclass.util.formulae.Trunc;

import java.awt.Point;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class MyFormulaParser {

    /**
     * Separators for the leaf tokenizer. Split argument text still carries trailing commas and
     * closing parentheses, for example "A1," or "B2)", and these characters are dropped when the
     * first token is taken.
     */
    public static final String DELIMETERS = ",()";
    /**
     * Function names as they appear in formulas, in upper case because parse upper-cases the
     * formula before comparing it with them.
     */
    public static final String ABS = "ABS";
    public static final String MULTIPLY = "MULTIPLY";
    public static final String ADD = "ADD";
    public static final String AVERAGE = "AVERAGE";
    public static final String CEILING = "CEILING";
    public static final String POWER = "POWER";
    public static final String COUNT = "COUNT";
    public static final String PRODUCT = "PRODUCT";
    public static final String DIVIDE = "DIVIDE";
    public static final String REMAINDER = "REMAINDER";
    public static final String ROOT = "ROOT";
    public static final String FLOOR = "FLOOR";
    public static final String ROUND = "ROUND";
    public static final String GEOMETRICMEAN = "GEOMETRICMEAN";
    public static final String SORT = "SORT";
    public static final String STDDEVIATION = "STDDEVIATION";
    public static final String SUBTRACT = "SUBTRACT";
    public static final String SUM = "SUM";
    public static final String MAX = "MAX";
    public static final String MEDIAN = "MEDIAN";
    public static final String TRUNC = "TRUNC";
    public static final String MIN = "MIN";

    protected Hashtable rows = new Hashtable();

    protected static Vector listeners = new Vector();

    public MyFormulaParser() {
    }

    /**
     * Builds the expression recursively. A known function name becomes the matching Expression,
     * whose arguments come from parsing the argument text again; text with no name becomes a
     * range, a cell reference or a number. currentRow anchors relative references, and
     * nullDataSource replaces every table reference with 0.0. Returns null for an unknown function
     * or when no token is left, and a malformed reference throws NumberFormatException out of
     * getLocation.
     */
    public static Expression parse(JCTable table, String formula, int currentRow, int currentColumn,
                                   boolean nullDataSource)
            throws ParseException {

        Expression expr = null;

        // expression function

        String function = null;
        // Trimming lets the name start at index 0, and upper-casing makes function names and
        // column letters match however the user typed them.
        formula = formula.trim();
        formula = formula.toUpperCase();
        // The text before the first '(' is the function name. "(A1)" gives an empty name and, like
        // text with no '(', is handled as a leaf below.
        int delim1 = formula.indexOf("(");
        if (delim1 >= 0) {
            function = formula.substring(0, delim1);
        }
        if (function != null && !function.equals("")) {
            if (function.equals(ABS)) {
                // Drops the name and its '('. The closing ')' stays on the argument text and is
                // removed later by the leaf tokenizer.
                formula = formula.substring(ABS.length() + 1, formula.length());
                expr = new Abs(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else if (function.equals(MULTIPLY)) {
                // delimiter is comma
                formula = formula.substring(MULTIPLY.length() + 1, formula.length());
                // sep is the index just after the first comma at nesting level 0. The left operand
                // text therefore ends with that comma, and the right one starts at the second
                // argument.
                int sep = getOpSeparator(formula);
                expr = new Multiply(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(ADD)) {
                formula = formula.substring(ADD.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                // Example: for ADD(MULTIPLY(A1,B2),3) the argument text is "MULTIPLY(A1,B2),3)".
                // The comma inside MULTIPLY is at level 1 and skipped, the one at index 15 is
                // taken, so sep is 16, giving "MULTIPLY(A1,B2)," and "3)".
                expr = new Add(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(AVERAGE)) {
                formula = formula.substring(AVERAGE.length() + 1, formula.length());
                // delimiter are commas
                int sep = getOpSeparator(formula);
                // only one arg passed in
                if (sep == 0) {
                    // A sep of 0 means there is no top-level comma, so the whole remaining text is
                    // the single argument.
                    expr = new Average(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    // With a comma present, the first argument and the text after that comma are
                    // parsed as two separate expressions passed to the constructor.
                    expr = new Average(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(CEILING)) {
                formula = formula.substring(CEILING.length() + 1, formula.length());
                getOpSeparator(formula);
                expr = new Ceiling(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else if (function.equals(COUNT)) {
                formula = formula.substring(COUNT.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                if (sep == 0) {
                    expr = new Count(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Count(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(DIVIDE)) {
                formula = formula.substring(DIVIDE.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                expr = new Divide(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(FLOOR)) {
                formula = formula.substring(FLOOR.length() + 1, formula.length());
                getOpSeparator(formula);
                expr = new Floor(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else if (function.equals(GEOMETRICMEAN)) {
                formula = formula.substring(GEOMETRICMEAN.length() + 1, formula.length());
                // delimiter is comma
                int sep = getOpSeparator(formula);
                // only one arg passed in
                if (sep == 0) {
                    expr = new GeometricMean(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new GeometricMean(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(MAX)) {
                formula = formula.substring(MAX.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                if (sep == 0) {
                    expr = new Max(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Max(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(MEDIAN)) {
                formula = formula.substring(MEDIAN.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                if (sep == 0) {
                    expr = new Median(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Median(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(MIN)) {
                formula = formula.substring(MIN.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                if (sep == 0) {
                    expr = new Min(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Min(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }

            } else if (function.equals(POWER)) {
                formula = formula.substring(POWER.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                expr = new Power(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(PRODUCT)) {
                formula = formula.substring(PRODUCT.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                if (sep == 0) {
                    expr = new Product(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Product(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(REMAINDER)) {
                formula = formula.substring(REMAINDER.length() + 1, formula.length());
                int sep = getOpSeparator(formula);
                expr = new Remainder(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(ROUND)) {
                formula = formula.substring(ROUND.length() + 1, formula.length());
                expr = new Round(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else if (function.equals(ROOT)) {
                formula = formula.substring(ROOT.length() + 1, formula.length());
                getOpSeparator(formula);
                expr = new Root(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else if (function.equals(STDDEVIATION)) {
                formula = formula.substring(STDDEVIATION.length() + 1, formula.length());
                // delimiter is comma
                int sep = getOpSeparator(formula);
                // only one arg passed in
                if (sep == 0) {
                    expr = new StdDeviation(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new StdDeviation(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(SUBTRACT)) {
                formula = formula.substring(SUBTRACT.length() + 1, formula.length());

                int sep = getOpSeparator(formula);
                expr = new Subtract(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                        parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
            } else if (function.equals(SUM)) {
                formula = formula.substring(SUM.length() + 1, formula.length());

                int sep = getOpSeparator(formula);
                // only one argument was passed in
                if (sep == 0) {
                    // For SUM(A1:A5) there is no top-level comma, so "A1:A5)" is parsed whole into
                    // a TableExpressionList that is handed to Sum.
                    expr = new Sum(parse(table, formula, currentRow, currentColumn, nullDataSource));
                } else {
                    expr = new Sum(parse(table, formula.substring(0, sep), currentRow, currentColumn, nullDataSource),
                            parse(table, formula.substring(sep, formula.length()), currentRow, currentColumn, nullDataSource));
                }
            } else if (function.equals(TRUNC)) {
                formula = formula.substring(TRUNC.length() + 1, formula.length());
                getOpSeparator(formula);
                expr = new Trunc(parse(table, formula, currentRow, currentColumn, nullDataSource));
            } else {
                // specify that the function does not exist
                Object[] myarray = {"OK"};
                // An unrecognised name shows a modal error dialog with a single OK button; no
                // exception is thrown.
                JOptionPane.showOptionDialog(null, "Unknown formula " + function,
                        "Error in formula",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        myarray,
                        myarray[0]);
                // Null tells the caller that no expression was built for this text.
                return null;
            }
        } else {
            // Only the first token is read, so "A1," and "B2)" both yield their reference. An
            // empty or all-delimiter string yields no token and leaves expr null.
            StringTokenizer st = new StringTokenizer(formula, DELIMETERS);

            if (st.hasMoreTokens()) {
                String token = (String) st.nextElement();
                // it is a location reference range
                if (token.indexOf(":") >= 0) {
                    int sep = token.indexOf(":");
                    // rows for start and end point
                    Point p1 = getLocation(currentRow, token.substring(0, sep));
                    Point p2 = getLocation(currentRow, token.substring(sep + 1, token.length()));
                    // Without a data source the range collapses to the constant 0.0, and the table
                    // is not consulted.
                    if (nullDataSource) {
                        expr = new MathScalar(Double.valueOf("0.0"));
                    } else {
                        // getLocation puts the column in x and the row in y. The start and end
                        // rows are therefore passed first, then the start and end columns.
                        expr = new TableExpressionList(table.getDataSource(), new MathScalar(p1.y),
                                new MathScalar(p2.y), new MathScalar(p1.x), new MathScalar(p2.x));
                    }
                } else if (!isNumber(token)) {
                    Point p = getLocation(currentRow, token);
                    if (nullDataSource) {
                        expr = new MathScalar(Double.valueOf("0.0"));
                    } else {
                        expr = new TableReference(table.getDataSource(), p);
                    }
                } else {
                    // Numeric literals become constants; for example "3" becomes 3.0.
                    expr = new MathScalar(Double.valueOf(token));
                }
            }
        }
        return expr;
    }

    //-----------------------------------------------------------

    public static Point getLocation(int row, String ref) {
        // The first character is the column letter, counted from 'A' as 0, so 'C' gives 2. Only
        // one letter is read, and an empty ref throws StringIndexOutOfBoundsException here.
        char chrCol = ref.charAt(0);
        int col = chrCol - 'A';

        int intRow;
        try {
            // The digits after the letter are an offset from the given row, not an absolute row
            // number.
            intRow = Integer.valueOf(ref.substring(1)).intValue();
        } catch (NumberFormatException nfe) {
            // The message is replaced so that it names the whole reference text.
            throw new NumberFormatException("Bad location " + ref);
        }
        // Example: with row 10, "B3" gives Point(1, 7), because column B is 1 and the row is 10 -
        // 3.
        return new Point(col, row - intRow);
    }

    /**
     * Returns one past the index of the first comma outside any parentheses, or 0 when there is
     * none. For "A1,B2)" the comma is at 2, so it returns 3.
     */
    public static int getOpSeparator(String str) {
        char charArray[] = str.toCharArray();
        int level = 0;
        int location = -1;
        // find location of the comma
        // while doing so incrememtn/decrement level
        for (int i = 0; i < charArray.length; i++) {
            // level rises on '(' and falls on ')', so commas inside nested calls are skipped.
            if (charArray[i] == '(')
                level++;
            else if (charArray[i] == ')')
                level--;
            // Only the first comma at level 0 counts; any later ones stay in the right-hand text.
            if (charArray[i] == ',' && level == 0) {
                location = i;
                break;
            }
        }
        // Adding 1 turns "not found" (-1) into 0, and turns a found index into the start of the
        // next argument.
        return location + 1;

    }

    /**
     * True when Double.valueOf accepts the token, which includes forms like "1.5" and "1E3". A
     * NumberFormatException leaves d null and gives false.
     */
    public static boolean isNumber(String token) {
        // return true if a number is parseable
        Double d = null;
        try {
            d = Double.valueOf(token);
        } catch (NumberFormatException e) {
        }
        if (d != null)
            return true;
        else
            return false;
    }

}
