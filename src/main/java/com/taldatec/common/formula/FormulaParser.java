package com.taldatec.common.formula;

import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.util.Regex;
import com.klg.jclass.table.TableDataModel;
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
import com.klg.jclass.util.formulae.Sort;
import com.klg.jclass.util.formulae.StdDeviation;
import com.klg.jclass.util.formulae.Subtract;
import com.klg.jclass.util.formulae.Sum;
import com.klg.jclass.util.formulae.Trunc;

import java.awt.Point;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An instance keeps one token chain, one cursor and one set of error bookkeeping in its fields and
 * resets them on every ReInit, so a parser serves one parse at a time and is reused by calling
 * parseStream again.
 */
public class FormulaParser implements FormulaParserConstants, IFormulaParser {

    /**
     * Function names from a FUNCTION_ID token are compared with these using equalsIgnoreCase, so
     * sum, Sum and SUM select the same node; whether a name is accepted also depends on whether
     * the call has two arguments, one or none.
     */
    public static final String ABS = "ABS";
    public static final String MULTIPLY = "MULTIPLY";
    public static final String AVERAGE = "AVERAGE";
    public static final String CEILING = "CEILING";
    public static final String DELTA = "DELTA";
    public static final String DELTA32 = "DELTA32";
    public static final String DELTA64 = "DELTA64";
    /**
     * INTERVAL is the only name accepted with an empty argument list, and it becomes a constant
     * holding the interval field.
     */
    public static final String INTERVAL = "INTERVAL";
    public static final String POWER = "POWER";
    public static final String COUNT = "COUNT";
    public static final String PRODUCT = "PRODUCT";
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

    /**
     * Mode values for parseStream; any other int, for example 7, is handled like
     * MODE_ARITHMETIC_EXPRESSION by the default branch.
     */
    public final static int MODE_ARITHMETIC_EXPRESSION = 0;
    public final static int MODE_OID_EXPRESSION = 1;
    public final static int MODE_FORMATTED_ARITHMETIC_EXPRESSION = 2;
    public final static int MODE_BOOLEAN_EXPRESSION = 3;

    /**
     *  the data model needed for scripts and formulas
     */
    public TableDataModel tableModel = null;

    /**
     *  the current row
     */
    public int currentRow = 0;

    /**
     *  the current col
     */
    public int currentCol = 0;

    /**
     * target information
     */
    public TargetInformation targetInformation;


    /**
     *  The MIB repository used by OID and value expressions.
     */
    public MIBRepository rep;

    /**
     * Read only when an INTERVAL() call is parsed; the int is copied into a MathScalar then, so
     * changing it afterwards does not alter an expression already built. Defaults to 1.
     */
    public int interval = 1;

    /**
     * Starts on an empty reader so that jj_input_stream and token_source exist; parseStream later
     * points them at real input through ReInit(Reader).
     */
    public FormulaParser() {
        this(new StringReader(""));
    }

    @Override
    public Expression parseStream(Reader in, int mode) throws ParseException {
        // Clears the token chain, consumed-token count, errorTokens stamps and lookahead records
        // left by any earlier parse, so leftover tokens or stale expectations cannot leak into
        // this one.
        ReInit(in);
        switch (mode) {
            case MODE_OID_EXPRESSION:
                return parseOIDStringExpression();
            case MODE_FORMATTED_ARITHMETIC_EXPRESSION:
                return parseFormattedArithmeticExpression();
            case MODE_BOOLEAN_EXPRESSION:
                return parseBooleanExpression();
            case MODE_ARITHMETIC_EXPRESSION:
            default:
                return parseArithmeticExpression();
        }

    }

    /**
     *  Returns the location in the table model that corresponds to
     *  the specified s.
     *@param  row     the current row
     *@param  s       String that describes the cell (e.g. A1)
     *@return         The location value
     */
    public Point getLocation(int row, String s) {

        // Subtracting 65, the code of A, maps the upper-cased first letter to a zero-based column:
        // A gives 0 and C gives 2. Only the first character is upper-cased; the rest of s is read
        // as it is.
        int c = s.toUpperCase().charAt(0) - 65;
        // Z (A plus 25) stands for the current column, so the same formula follows whichever
        // column currentCol names; a bare Z is the current cell.
        if (c == 25) {
            c = currentCol;
            if (s.length() < 2) {
                return new Point(c, row);
            }
        }
        else if (c == 19) {
            // T (A plus 19) maps to column -1, and a bare T gives Point(-1, row).
            c = -1;
            if (s.length() < 2) {
                return new Point(-1, row);
            }
        }
        else {
            // A letter with nothing after it refers to that column in the given row, for example B
            // with row 4 gives Point(1, 4).
            if (s.length() < 2) {
                return new Point(c, row);
            }
        }
        int r;
        char c1 = s.charAt(1);
        // A ? after the letter fixes the row at 0 instead of applying an offset, for example C?
        // gives Point(2, 0).
        if (c1 == '?') {
            return new Point(c, 0);
        }
        try {
            // Everything after the letter is an integer row offset; Integer.valueOf also accepts a
            // sign, so with row 10, A-2 gives row 12.
            r = Integer.valueOf(s.substring(1)).intValue();
        }
        catch (NumberFormatException n) {
            // Re-throws with the whole cell text so that the message names the bad reference, for
            // example A1x gives "Bad location A1x".
            throw new NumberFormatException("Bad location " + s);
        }

        // x is the column and y is the row minus the offset: with row 10, A3 gives Point(0, 7) and
        // Z0 gives Point(currentCol, 10).
        return new Point(c, row - r);
    }

    /**
     * Ends with consumeToken(EOF), so anything left after a complete expression fails the parse. A
     * kind 0 as the very first token is reported as "No expression entered".
     */
    final public Expression parseArithmeticExpression() throws ParseException {
        Expression e;
        // The case list holds every token kind an arithmetic expression can start with; any other
        // kind, or input that is only EOF, fails before any node is built.
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case LPAREN:
            case PLUS:
            case MINUS: {
                e = arithmeticExpression();
                consumeToken(EOF);
                return e;
            }
            case EOF: {
                consumeToken(EOF);
                throw new ParseException(token, "No expression entered");
            }
            default: {
                // Stamps decision 0 with the current consumed count so that generateParseException
                // adds that decision's expected kinds; consumeToken(-1) then reaches
                // generateParseException whenever the next token's kind differs from -1, and -1
                // itself adds no kind because only a jj_kind of 0 or more is recorded.
                errorTokens[0] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Same as parseArithmeticExpression except that a leading FORMAT token selects
     * formatExpression, so FORMAT can only wrap the whole formula and is not accepted inside it.
     */
    final public Expression parseFormattedArithmeticExpression() throws ParseException {
        Expression e;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case LPAREN:
            case PLUS:
            case MINUS: {
                e = arithmeticExpression();
                consumeToken(EOF);
                return e;
            }
            case FORMAT: {
                e = formatExpression();
                consumeToken(EOF);
                return e;
            }
            case EOF: {
                consumeToken(EOF);
                throw new ParseException(token, "No expression entered");
            }
            default: {
                errorTokens[1] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Adds NOT to the start tokens; a formula with no comparison, such as 1 + 2, still parses here
     * and comes back as a plain arithmetic node.
     */
    final public Expression parseBooleanExpression() throws ParseException {
        Expression e;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case NOT:
            case LPAREN:
            case PLUS:
            case MINUS: {
                e = booleanExpression();
                consumeToken(EOF);
                return e;
            }
            case EOF: {
                consumeToken(EOF);
                throw new ParseException(token, "No expression entered");
            }
            default: {
                errorTokens[2] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * OID mode accepts only an OID literal, VALUEOF or INDEXOF at the start, and the whole input
     * must be one concatenation of those parts joined by PLUS.
     */
    final public Expression parseOIDStringExpression() throws ParseException {
        Expression e;
        switch (diagnoseNextToken()) {
            case NUMERIC_OID:
            case NAMED_OID:
            case VALUEOF:
            case INDEXOF: {
                e = oidStringConcatExpression();
                consumeToken(EOF);
                return e;
            }
            case EOF: {
                consumeToken(EOF);
                throw new ParseException(token, "No expression entered");
            }
            default: {
                errorTokens[3] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Arithmetic entry used by the entry methods, IF, FORMAT, function arguments and parentheses;
     * it adds no node of its own over additiveExpression.
     */
    final public Expression arithmeticExpression() throws ParseException {
        Expression e;
        e = additiveExpression();
        return e;
    }

    /**
     * Kinds 19 and 20 chain left to right at equal precedence, building BooleanExpression AND and
     * OR respectively.
     */
    final public Expression booleanExpression() throws ParseException {
        Expression e1, e2;
        e1 = notExpression();
        label_1:
        while (true) {
            // The first switch only peeks to decide whether another operator follows; stamping
            // errorTokens[4] on exit lets a later failure at the same position include this
            // decision's expected kinds. Example: x AND y OR z builds OR(AND(x, y), z).
            switch (diagnoseNextToken()) {
                case AND:
                case OR: {
                    break;
                }
                default: {
                    errorTokens[4] = errorRepeatCounter;
                    break label_1;
                }
            }
            switch (diagnoseNextToken()) {
                case AND: {
                    consumeToken(AND);
                    e2 = notExpression();
                    e1 = new BooleanExpression(BooleanExpression.AND, e1, e2);
                    break;
                }
                case OR: {
                    consumeToken(OR);
                    e2 = notExpression();
                    e1 = new BooleanExpression(BooleanExpression.OR, e1, e2);
                    break;
                }
                default: {
                    errorTokens[5] = errorRepeatCounter;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
        }
        return e1;
    }

    /**
     * NOT applies to one relationalExpression and is accepted once: in NOT NOT x the operand path
     * reaches EqualExpression, whose start-token switch has no NOT case, so the parse fails there.
     */
    final public Expression notExpression() throws ParseException {
        Expression e = null;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case LPAREN:
            case PLUS:
            case MINUS: {
                e = relationalExpression();
                break;
            }
            case NOT: {
                consumeToken(NOT);
                Expression n = relationalExpression();
                // A one-operand BooleanExpression; the negation covers the whole comparison that
                // follows, so in NOT a LT b it is a LT b that is negated, not a.
                e = new BooleanExpression(BooleanExpression.NOT, n);
                break;
            }
            default: {
                errorTokens[6] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        return e;
    }

    final public Expression relationalExpression() throws ParseException {
        Expression e1, e2;
        // At most one LT or GT is consumed at this level, so in a LT b LT c the second operator is
        // left unconsumed and the parse fails at it.
        e1 = OrEqualExpression();
        switch (diagnoseNextToken()) {
            case LT:
            case GT: {
                break;
            }
            default: {
                errorTokens[8] = errorRepeatCounter;
                // No comparison follows: the operand is returned unchanged, so arithmetic passes
                // through the boolean levels without gaining a node.
                return e1;
            }
        }
        switch (diagnoseNextToken()) {
            case LT: {
                consumeToken(LT);
                e2 = OrEqualExpression();
                return new BooleanExpression(BooleanExpression.LESS_THAN, e1, e2);
            }
            case GT: {
                consumeToken(GT);
                e2 = OrEqualExpression();
                return new BooleanExpression(BooleanExpression.GREATER_THAN, e1, e2);
            }
            default: {
                errorTokens[7] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    /**
     * Kinds 24 and 25 each build two comparisons over the same e1 and e2 objects and join them
     * with OR. The right operand is an additive expression, not an equality.
     */
    final public Expression OrEqualExpression() throws ParseException {
        Expression e1, e2;
        // Equality binds tighter than LE and GE because EqualExpression is parsed first: a EQ b LE
        // c compares the EQUALS node with c.
        e1 = EqualExpression();
        switch (diagnoseNextToken()) {
            case LE:
            case GE: {
                break;
            }
            default: {
                errorTokens[10] = errorRepeatCounter;
                return e1;
            }
        }
        switch (diagnoseNextToken()) {
            case LE: {
                consumeToken(LE);
                e2 = additiveExpression();
                BooleanExpression lt = new BooleanExpression(BooleanExpression.LESS_THAN, e1, e2);
                BooleanExpression eq = new BooleanExpression(BooleanExpression.EQUALS, e1, e2);
                return new BooleanExpression(BooleanExpression.OR, lt, eq);
            }
            case GE: {
                consumeToken(GE);
                e2 = additiveExpression();
                BooleanExpression gt = new BooleanExpression(BooleanExpression.GREATER_THAN, e1, e2);
                BooleanExpression eq = new BooleanExpression(BooleanExpression.EQUALS, e1, e2);
                return new BooleanExpression(BooleanExpression.OR, gt, eq);
            }
            default : {
                errorTokens[9] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    final public Expression EqualExpression() throws ParseException {
        boolean lookahead;
        // Scan ahead with a budget of three tokens: scanParenthesized walks from the current token
        // without consuming, and lastPos marks the furthest token read so far. A scan that runs
        // out of budget counts as a match.
        lookaheadDepth = 3;
        lastPos = scanPos = token;
        lookahead = !scanParenthesized();
        // Records where this scan started and how far it read (slot 0), so that
        // generateParseException can replay it and list what a parenthesized group expected.
        pushLookahead(0, 3);
        if (lookahead) {
            // The scan accepted a parenthesized group, so it is parsed as a full boolean
            // expression; the parentheses themselves leave no node.
            consumeToken(LPAREN);
            Expression n = booleanExpression();
            consumeToken(RPAREN);
            return n;
        }
        Expression e1, e2;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case LPAREN:
            case PLUS:
            case MINUS: {
                // Without a group the left side is arithmetic; LPAREN stays in the case list
                // because a parenthesis that failed the scan is parsed through additiveExpression
                // instead.
                e1 = additiveExpression();
                break;
            }
            default: {
                errorTokens[13] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        switch (diagnoseNextToken()) {
            case NE:
            case EQ: {
                break;
            }
            default: {
                errorTokens[12] = errorRepeatCounter;
                // No NE or EQ follows: the arithmetic operand goes back to OrEqualExpression
                // unchanged.
                return e1;
            }
        }
        // Kind 28 wraps the equality in a one-operand NOT expression, while kind 29 returns the
        // equality itself.
        switch (diagnoseNextToken()) {
            case NE: {
                consumeToken(NE);
                e2 = additiveExpression();
                BooleanExpression eq = new BooleanExpression(BooleanExpression.EQUALS, e1, e2);
                return new BooleanExpression(BooleanExpression.NOT, eq);
            }
            case EQ: {
                consumeToken(EQ);
                e2 = additiveExpression();
                return new BooleanExpression(BooleanExpression.EQUALS, e1, e2);
            }
            default: {
                errorTokens[11] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    final public Expression oidStringConcatExpression() throws ParseException {
        Expression e;
        // Each PLUS joins the next part with a "." between them, nesting to the left: x + y + z
        // becomes Concatenation(Concatenation(x, Concatenation(".", y)), Concatenation(".", z)).
        e = oidStringExpression();
        Expression e2, e3;
        label_2:
        while (true) {
            switch (diagnoseNextToken()) {
                case PLUS: {
                    break;
                }
                default: {
                    errorTokens[14] = errorRepeatCounter;
                    break label_2;
                }
            }
            consumeToken(PLUS);
            e2 = oidStringExpression();
            e3 = new Concatenation(e,
                                   new Concatenation(new StringConstant("."), e2));
            e = e3;
        }
        return e;
    }

    final public Expression additiveExpression() throws ParseException {
        Expression e1;
        Expression e2, e3;
        // Left-associative: 1 - 2 + 3 builds Add(Subtract(1, 2), 3). The first switch only peeks;
        // the second consumes the operator and picks the node.
        e2 = multiplicativeExpression();
        label_3:
        while (true) {
            switch (diagnoseNextToken()) {
                case PLUS:
                case MINUS: {
                    break;
                }
                default: {
                    errorTokens[15] = errorRepeatCounter;
                    break label_3;
                }
            }
            switch (diagnoseNextToken()) {
                case PLUS: {
                    consumeToken(PLUS);
                    e3 = multiplicativeExpression();
                    e1 = new Add(e2, e3);
                    break;
                }
                case MINUS: {
                    consumeToken(MINUS);
                    e3 = multiplicativeExpression();
                    e1 = new Subtract(e2, e3);
                    break;
                }
                default: {
                    errorTokens[16] = errorRepeatCounter;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
            e2 = e1;
        }
        return e2;
    }

    final public Expression multiplicativeExpression() throws ParseException {
        Expression e2, e3;
        // Multiplication sits above division, so each factor is a whole division chain: a * b / c
        // builds Multiply(a, Divide(b, c)) and a / b * c builds Multiply(Divide(a, b), c).
        e2 = divisionExpression();
        label_4:
        while (true) {
            switch (diagnoseNextToken()) {
                case STAR: {
                    break;
                }
                default: {
                    errorTokens[17] = errorRepeatCounter;
                    break label_4;
                }
            }
            consumeToken(STAR);
            e3 = divisionExpression();
            e2 = new Multiply(e2, e3);
        }
        return e2;
    }

    final public Expression divisionExpression() throws ParseException {
        Expression e2, e3;
        // Left-associative over modulus terms: a / b / c builds Divide(Divide(a, b), c), while a /
        // b % c builds Divide(a, Remainder(b, c)) because PERCENT binds tighter.
        e2 = modulusExpression();
        label_5:
        while (true) {
            switch (diagnoseNextToken()) {
                case SLASH: {
                    break;
                }
                default: {
                    errorTokens[18] = errorRepeatCounter;
                    break label_5;
                }
            }
            consumeToken(SLASH);
            e3 = modulusExpression();
            e2 = new Divide(e2, e3);
        }
        return e2;
    }

    final public Expression modulusExpression() throws ParseException {
        Expression e2, e3;
        // Remainder chains left to right over unary terms: a % b % c builds Remainder(Remainder(a,
        // b), c).
        e2 = unaryExpression();
        label_6:
        while (true) {
            switch (diagnoseNextToken()) {
                case PERCENT: {
                    break;
                }
                default: {
                    errorTokens[19] = errorRepeatCounter;
                    break label_6;
                }
            }
            consumeToken(PERCENT);
            e3 = unaryExpression();
            e2 = new Remainder(e2, e3);
        }
        return e2;
    }

    final public Expression unaryExpression() throws ParseException {
        Expression e;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL:
            case IF:
            case SUMWHEN:
            case COUNTWHEN:
            case FUNCTION_ID:
            case REFERENCE:
            case LPAREN: {
                // No sign: the term goes to powerExpression, which handles an optional CARET.
                e = powerExpression();
                return e;
            }
            case PLUS: {
                consumeToken(PLUS);
                e = unaryExpression();
                // A leading PLUS is dropped, so +x yields the same node as x.
                return e;
            }
            case MINUS: {
                consumeToken(MINUS);
                e = unaryExpression();
                // Negation is multiplication by -1: -x builds Multiply(-1, x) and --x nests two of
                // them. Because the operand is a whole unaryExpression, -2^2 builds Multiply(-1,
                // Power(2, 2)).
                return new Multiply(Integer.valueOf(-1), e);
            }
            default: {
                errorTokens[20] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    final public Expression powerExpression() throws ParseException {
        Expression e1, e2;
        // The exponent is parsed by unaryExpression, which itself reaches powerExpression, so
        // CARET is right-associative and its exponent may carry a sign: 2^3^2 builds Power(2,
        // Power(3, 2)), and 2^-1 is accepted.
        e1 = unaryExpressionNotPlusMinus();
        switch (diagnoseNextToken()) {
            case CARET: {
                break;
            }
            default: {
                errorTokens[21] = errorRepeatCounter;
                return e1;
            }
        }
        consumeToken(CARET);
        e2 = unaryExpression();
        return new Power(e1, e2);
    }

    final public Expression unaryExpressionNotPlusMinus() throws ParseException {
        Expression e;
        String col = null;
        String regex = null;
        String displayHint = null;
        Expression e1, e2, e3;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL:
            case FLOATING_POINT_LITERAL: {
                // Both literal kinds become a MathScalar of a Double, so 5 and 5.0 give equal
                // constants.
                e = anyConstant();
                break;
            }
            case IF: {
                // IF(condition, then, else): the condition is a full boolean expression and the
                // two branches are arithmetic, separated by COMMA tokens.
                consumeToken(IF);
                consumeToken(LPAREN);
                e1 = booleanExpression();
                consumeToken(COMMA);
                e2 = arithmeticExpression();
                consumeToken(COMMA);
                e3 = arithmeticExpression();
                consumeToken(RPAREN);
                // The condition must come back as a BooleanExpression for this cast to succeed; a
                // comparison, NOT, AND or OR produces one.
                return new ConditionalExpression((BooleanExpression)e1, e2, e3);
            }
            // Accepts either a single OID, or an OID plus a column OID and a regular expression,
            // with an optional display hint after them. The regex is checked before use, and
            // omitted parts stay null. Cases SUMWHEN and COUNTWHEN differ only in the boolean
            // passed to SumWhen.
            case SUMWHEN: {
                consumeToken(SUMWHEN);
                consumeToken(LPAREN);
                String sumOID = oidConstant();
                switch (diagnoseNextToken()) {
                    case COMMA: {
                        consumeToken(COMMA);
                        col = oidConstant();
                        consumeToken(COMMA);
                        regex = stringConstant();
                        if (!Regex.isRegex(regex)) {
                            throw new ParseException(token,
                                                     "Illegal regular expression: " +
                                                     regex);
                        }
                        switch (diagnoseNextToken()) {
                            case COMMA: {
                                consumeToken(COMMA);
                                displayHint = stringConstant();
                                break;
                            }
                            default: {
                                errorTokens[22] = errorRepeatCounter;
                            }
                        }
                        break;
                    }
                    default: {
                        errorTokens[23] = errorRepeatCounter;
                    }
                }
                consumeToken(RPAREN);
                // Any exception from the SumWhen constructor is reported as a ParseException with
                // the illegal regular expression message.
                try {
                    return new SumWhen(rep, targetInformation, sumOID, false, col,
                                       regex, displayHint);
                }
                catch (Exception pse) {
                    throw new ParseException(token,
                                             "Illegal regular expression: " +
                                             regex);
                }
            }
            case COUNTWHEN: {
                consumeToken(COUNTWHEN);
                consumeToken(LPAREN);
                String sumOID = oidConstant();
                switch (diagnoseNextToken()) {
                    case COMMA: {
                        consumeToken(COMMA);
                        col = oidConstant();
                        consumeToken(COMMA);
                        regex = stringConstant();
                        if (!Regex.isRegex(regex)) {
                            throw new ParseException(token,
                                                     "Illegal regular expression: " +
                                                     regex);
                        }
                        switch (diagnoseNextToken()) {
                            case COMMA: {
                                consumeToken(COMMA);
                                displayHint = stringConstant();
                                break;
                            }
                            default: {
                                errorTokens[24] = errorRepeatCounter;
                            }
                        }
                        break;
                    }
                    default: {
                        errorTokens[25] = errorRepeatCounter;
                    }
                }
                consumeToken(RPAREN);
                try {
                    return new SumWhen(rep, targetInformation, sumOID, true, col,
                                       regex, displayHint);
                }
                catch (Exception pse) {
                    throw new ParseException(token,
                                             "Illegal regular expression: " +
                                             regex);
                }
            }
            case FUNCTION_ID: {
                // A function call takes one of three shapes: two comma-separated arithmetic
                // arguments, one argument, or none. The name is checked only after RPAREN is
                // consumed, so an unknown name is reported at that token.
                String function = functionID();
                consumeToken(LPAREN);
                switch (diagnoseNextToken()) {
                    case INTEGER_LITERAL:
                    case FLOATING_POINT_LITERAL:
                    case IF:
                    case SUMWHEN:
                    case COUNTWHEN:
                    case FUNCTION_ID:
                    case REFERENCE:
                    case LPAREN:
                    case PLUS:
                    case MINUS: {
                        e1 = arithmeticExpression();
                        switch (diagnoseNextToken()) {
                            case COMMA: {
                                consumeToken(COMMA);
                                e2 = arithmeticExpression();
                                consumeToken(RPAREN);
                                // Two-argument names. POWER, REMAINDER and DELTA are accepted only
                                // in this form, and the second argument is itself any arithmetic
                                // expression, as in SUM(A1, B2).
                                if (function.equalsIgnoreCase(SUM)) {
                                    e = new Sum(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(AVERAGE)) {
                                    e = new Average(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(COUNT)) {
                                    e = new Count(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(
                                        GEOMETRICMEAN)) {
                                    e = new GeometricMean(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(MEDIAN)) {
                                    e = new Median(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(MAX)) {
                                    e = new Max(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(MIN)) {
                                    e = new Min(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(POWER)) {
                                    e = new Power(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(PRODUCT)) {
                                    e = new Product(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(REMAINDER)) {
                                    e = new Remainder(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(SORT)) {
                                    e = new Sort(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(
                                        STDDEVIATION)) {
                                    e = new StdDeviation(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(SUM)) {
                                    e = new Sum(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(DELTA)) {
                                    // Delta built from the two arguments alone, with no rollover
                                    // MathScalar.
                                    e = new Delta(e1, e2);
                                }
                                else if (function.equalsIgnoreCase(DELTA32)) {
                                    // ROLLOVER_32BIT is 2^32 - 1.
                                    e = new Delta(e1, e2, new MathScalar(Delta.ROLLOVER_32BIT));
                                }
                                else if (function.equalsIgnoreCase(DELTA64)) {
                                    // ROLLOVER_64BIT is 2^64 - 1 rounded to the nearest
                                    // double, which is 2^64 itself.
                                    e = new Delta(e1, e2, new MathScalar(Delta.ROLLOVER_64BIT));
                                }
                                else {
                                    // A name that matches neither list fails here, after both
                                    // arguments and the RPAREN have been consumed.
                                    throw new ParseException(token,
                                                             "Unknown function: "
                                                             + function);
                                }
                                break;
                            }
                            case RPAREN: {
                                consumeToken(RPAREN);
                                // One-argument names. ABS, CEILING, FLOOR, ROOT, ROUND and TRUNC
                                // are accepted only in this form.
                                if (function.equalsIgnoreCase(ABS)) {
                                    e = new Abs(e1);
                                }
                                else if (function.equalsIgnoreCase(AVERAGE)) {
                                    e = new Average(e1);
                                }
                                else if (function.equalsIgnoreCase(CEILING)) {
                                    e = new Ceiling(e1);
                                }
                                else if (function.equalsIgnoreCase(COUNT)) {
                                    e = new Count(e1);
                                }
                                else if (function.equalsIgnoreCase(FLOOR)) {
                                    e = new Floor(e1);
                                }
                                else if (function.equalsIgnoreCase(MAX)) {
                                    e = new Max(e1);
                                }
                                else if (function.equalsIgnoreCase(MEDIAN)) {
                                    e = new Median(e1);
                                }
                                else if (function.equalsIgnoreCase(MIN)) {
                                    e = new Min(e1);
                                }
                                else if (function.equalsIgnoreCase(PRODUCT)) {
                                    e = new Product(e1);
                                }
                                else if (function.equalsIgnoreCase(ROOT)) {
                                    e = new Root(e1);
                                }
                                else if (function.equalsIgnoreCase(SORT)) {
                                    e = new Sort(e1);
                                }
                                else if (function.equalsIgnoreCase(SUM)) {
                                    e = new Sum(e1);
                                }
                                else if (function.equalsIgnoreCase(ROUND)) {
                                    e = new Round(e1);
                                }
                                else if (function.equalsIgnoreCase(
                                        STDDEVIATION)) {
                                    e = new StdDeviation(e1);
                                }
                                else if (function.equalsIgnoreCase(
                                        GEOMETRICMEAN)) {
                                    e = new GeometricMean(e1);
                                }
                                else if (function.equalsIgnoreCase(TRUNC)) {
                                    e = new Trunc(e1);
                                }
                                else if (function.equalsIgnoreCase(DELTA32)) {
                                    // Uses the same rollover constants as the two-argument DELTA32
                                    // and DELTA64 branches, applied to a single argument.
                                    e = new Delta(e1, new MathScalar(Delta.ROLLOVER_32BIT));
                                }
                                else if (function.equalsIgnoreCase(DELTA64)) {
                                    e = new Delta(e1, new MathScalar(Delta.ROLLOVER_64BIT));
                                }
                                else {
                                    throw new ParseException(token,
                                                             "Unknown function: "
                                                             + function);
                                }
                                break;
                            }
                            default: {
                                errorTokens[26] = errorRepeatCounter;
                                consumeToken(-1);
                                throw new ParseException();
                            }
                        }
                        break;
                    }
                    case RPAREN: {
                        consumeToken(RPAREN);
                        // INTERVAL() is the only zero-argument function; any other name with empty
                        // parentheses is reported as unknown.
                        if (function.equalsIgnoreCase(INTERVAL)) {
                            e = new MathScalar(interval);
                        }
                        else {
                            throw new ParseException(token,
                                                     "Unknown function: " +
                                                     function);
                        }
                        break;
                    }
                    default: {
                        errorTokens[27] = errorRepeatCounter;
                        consumeToken(-1);
                        throw new ParseException();
                    }
                }
                break;
            }
            case REFERENCE: {
                e = anyReference();
                break;
            }
            case LPAREN: {
                consumeToken(LPAREN);
                // Plain parentheses here hold arithmetic only; boolean grouping is handled by
                // EqualExpression, which is reached only from the boolean levels.
                e = arithmeticExpression();
                consumeToken(RPAREN);
                break;
            }
            default: {
                errorTokens[28] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        return e;
    }

    final public String functionID() throws ParseException {
        Token si;
        // Returns the raw token text with its letter case unchanged; the caller compares it using
        // equalsIgnoreCase.
        si = consumeToken(FUNCTION_ID);
        return si.image;
    }

    final public String reference() throws ParseException {
        Token tok;
        // Returns the cell text, such as A3, for getLocation to turn into a Point.
        tok = consumeToken(REFERENCE);
        return tok.image;
    }

    final public Expression anyReference() throws ParseException {
        String col;
        String cellname;
        String cellname2;
        boolean lookahead;
        Expression e;
        // Looks two tokens ahead: a REFERENCE followed by COLON is a range such as A1:B3, and
        // anything else is a single reference. scanAnyReference returns false only when both
        // tokens match, so lookahead is true only for a range.
        lookaheadDepth = 2;
        lastPos = scanPos = token;
        lookahead = !scanAnyReference();
        // Slot 1 records this scan for replay by generateParseException.
        pushLookahead(1, 2);
        if (lookahead) {
            col = reference();
            consumeToken(COLON);
            cellname2 = reference();
            // Both ends use currentRow as the base, so with currentRow 10, A2:C5 gives location
            // (0, 8) and gotoPoint2 (2, 5).
            Point location = getLocation(currentRow, col);
            Point gotoPoint2 = getLocation(currentRow, cellname2);
            // With no model, or a model with no rows, the range becomes 0.0 at parse time; rows
            // added to the model later do not change the expression already built.
            if ( (tableModel != null) && (tableModel.getNumRows() != 0)) {
                // Arguments go rows first, then columns: for the example above they are 8, 5, 0
                // and 2, each wrapped in a MathScalar.
                e = new ArithmeticExpressionList(tableModel,
                                                 new MathScalar(location.
                        y),
                                                 new MathScalar(gotoPoint2.
                        y),
                                                 new MathScalar(location.
                        x),
                                                 new MathScalar(gotoPoint2.
                        x));
            }
            else {
                e = new MathScalar(Double.valueOf("0.0"));
            }
        }
        else {
            switch (diagnoseNextToken()) {
                case REFERENCE: {
                    cellname = reference();
                    Point location = getLocation(currentRow, cellname);
                    if ( (tableModel != null) && (tableModel.getNumRows() != 0)) {
                        // A single cell becomes an ExtTableReference to the computed Point; the
                        // same empty-model rule yields 0.0.
                        e = new ExtTableReference(tableModel, location);
                    }
                    else {
                        e = new MathScalar(Double.valueOf("0.0"));

                    }
                    break;
                }
                default: {
                    errorTokens[29] = errorRepeatCounter;
                    consumeToken(-1);
                    throw new ParseException();
                }
            }
        }
        return e;

    }

    final public Expression anyConstant() throws ParseException {
        Double d;
        d = realConstant();
        return new MathScalar(d);
    }

    final public Double realConstant() throws ParseException {
        Token iLit;
        switch (diagnoseNextToken()) {
            case INTEGER_LITERAL: {
                iLit = consumeToken(INTEGER_LITERAL);
                break;
            }
            case FLOATING_POINT_LITERAL: {
                iLit = consumeToken(FLOATING_POINT_LITERAL);
                break;
            }
            default: {
                errorTokens[30] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        try {
            // Integer literals are also read as Double, so 10 becomes 10.0; text that Double
            // cannot parse becomes a ParseException quoting it.
            return new Double(iLit.image);
        }
        catch (Exception e1) {
            throw new ParseException(token,
                                     "Can\'t parse \"" + iLit.image + "\"");
        }
    }

    final public Long integerConstant() throws ParseException {
        Token iLit;
        iLit = consumeToken(INTEGER_LITERAL);
        try {
            // A literal beyond the long range, such as 9223372036854775808, makes the Long
            // constructor throw and is reported as not an integer.
            return new Long(iLit.image);
        }
        catch (Exception e1) {
            throw new ParseException(token,
                                     "\"" + iLit.image +
                                     "\" is not an integer");
        }
    }

    final public String stringConstant() throws ParseException {
        Token sLit;
        switch (diagnoseNextToken()) {
            // OID tokens are accepted here as well as STRING_LITERAL, so a regex, format or
            // display hint may also be written as an OID token.
            case NUMERIC_OID: {
                sLit = consumeToken(NUMERIC_OID);
                break;
            }
            case NAMED_OID: {
                sLit = consumeToken(NAMED_OID);
                break;
            }
            case STRING_LITERAL: {
                sLit = consumeToken(STRING_LITERAL);
                break;
            }
            default: {
                errorTokens[31] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        // Removes one delimiter character from each side of the token text, so a three-letter
        // string with its two delimiters yields the three letters.
        return sLit.image.substring(1, sLit.image.length() - 1);
    }

    final public String oidConstant() throws ParseException {
        Token oLit;
        switch (diagnoseNextToken()) {
            case NUMERIC_OID: {
                oLit = consumeToken(NUMERIC_OID);
                break;
            }
            case NAMED_OID: {
                oLit = consumeToken(NAMED_OID);
                break;
            }
            default: {
                errorTokens[32] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
        // Same trimming as stringConstant: the first and last character of the token text are
        // dropped.
        return oLit.image.substring(1, oLit.image.length() - 1);
    }

    final public Expression formatExpression() throws ParseException {
        // FORMAT(expression, format) or FORMAT(expression, format, precision); precision stays
        // null when the third argument is absent, which selects the two-argument
        // NumberFormatExpression.
        Long precision = null;
        consumeToken(FORMAT);
        consumeToken(LPAREN);
        Expression n = arithmeticExpression();
        consumeToken(COMMA);
        String format = stringConstant();
        switch (diagnoseNextToken()) {
            case COMMA: {
                consumeToken(COMMA);
                precision = integerConstant();
                break;
            }
            default: {
                errorTokens[33] = errorRepeatCounter;
            }
        }
        consumeToken(RPAREN);
        if (precision != null) {
            // intValue keeps the low 32 bits, so a precision of 4294967297 arrives as 1.
            return new NumberFormatExpression(n, format, precision.intValue());
        }
        return new NumberFormatExpression(n, format);
    }

    final public Expression valueExpression() throws ParseException {
        String oid;
        // VALUEOF(oid) builds ValueOf with false as its last argument, whereas the VALUEOF branch
        // of oidStringExpression uses the constructor without that flag.
        consumeToken(VALUEOF);
        consumeToken(LPAREN);
        oid = oidConstant();
        consumeToken(RPAREN);
        return new ValueOf(rep, targetInformation, oid, false);
    }

    final public Expression oidStringExpression() throws ParseException {
        String oid;
        Token occ = null;
        String displayHint = null;
        switch (diagnoseNextToken()) {
            case NUMERIC_OID:
            case NAMED_OID: {
                oid = oidConstant();
                // A literal OID is wrapped together with the repository rep.
                return new OidConstant(rep, oid);
            }
            case VALUEOF: {
                consumeToken(VALUEOF);
                consumeToken(LPAREN);
                oid = oidConstant();
                consumeToken(RPAREN);
                return new ValueOf(rep, targetInformation, oid);
            }
            case INDEXOF: {
                // INDEXOF(oid, regex) or INDEXOF(oid, regex, occurrence) with an optional display
                // hint after it; the occurrence must be an INTEGER_LITERAL token.
                consumeToken(INDEXOF);
                consumeToken(LPAREN);
                oid = oidConstant();
                consumeToken(COMMA);
                String regEx = stringConstant();
                switch (diagnoseNextToken()) {
                    case COMMA: {
                        consumeToken(COMMA);
                        occ = consumeToken(INTEGER_LITERAL);
                        // The isRegex check runs only in the occurrence form; in the two-argument
                        // form, any constructor exception becomes the same message through the
                        // catch below.
                        if (!Regex.isRegex(regEx)) {
                            throw new ParseException(token,
                                                     "Illegal regular expression: " +
                                                     regEx);
                        }
                        switch (diagnoseNextToken()) {
                            case COMMA: {
                                consumeToken(COMMA);
                                displayHint = stringConstant();
                                break;
                            }
                            default: {
                                errorTokens[34] = errorRepeatCounter;
                            }
                        }
                        break;
                    }
                    default: {
                        errorTokens[35] = errorRepeatCounter;
                    }
                }
                consumeToken(RPAREN);
                try {
                    // Without an occurrence the four-argument ValueOf is used, and no display hint
                    // is passed.
                    if (occ == null) {
                        return new ValueOf(rep,
                                           targetInformation,
                                           oid,
                                           regEx);
                    }
                    int i = Integer.parseInt(occ.image);
                    // Occurrences count from 1, so 0 and negative numbers are rejected. A number
                    // beyond int range makes parseInt throw, and the general catch below reports
                    // it with the regex message.
                    if (i <= 0) {
                        throw new ParseException(token,
                                "Occurance parameter must be > 0!");
                    }
                    return new ValueOf(rep,
                                       targetInformation,
                                       oid,
                                       regEx,
                                       true,
                                       i,
                                       displayHint);

                }
                catch (ParseException pe) {
                    // Re-thrown unchanged so that the occurrence message is not replaced by the
                    // general catch that follows.
                    throw pe;
                }
                catch (Exception pse) {
                    throw new ParseException(token,
                                             "Illegal regular expression: " +
                                             regEx);
                }
            }
            default: {
                errorTokens[36] = errorRepeatCounter;
                consumeToken(-1);
                throw new ParseException();
            }
        }
    }

    // Lookahead scanners: each one returns true when the input does not match.

    final private boolean scanAddOperatorTail() {
        // Each alternative starts from the saved position; the result is true only when the next
        // token is neither PLUS nor MINUS.
        Token sp = scanPos;
        if (scanToken(PLUS)) {
            scanPos = sp;
            if (scanToken(MINUS)) return true;
        }
        return false;
    }

    final private boolean scanAdditiveExpression() {
        if (scanMultiplicativeExpression()) return true;
        // A lookaheadDepth of 0 with scanPos at lastPos means the budget is spent at the furthest
        // token read; every scan method then stops and reports a match.
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        // Repeatedly probes for another additive operator; the loop ends with a match either when
        // the operator is missing, after restoring the position, or when the budget runs out.
        do {
            Token sp = scanPos;
            if (scanAddOperatorTail()) {
                scanPos = sp;
                return false;
            }
        } while (lookaheadDepth != 0 || scanPos != lastPos);
        return false;
    }

    final private boolean scanPrimaryExpression() {
        // Alternatives are tried in order from start: integer, float, reference range, single
        // reference, a parenthesis with an additive expression, then SUMWHEN, COUNTWHEN, IF and
        // FUNCTION_ID, each followed by LPAREN while budget remains. The result is true only if
        // every alternative fails.
        Token start = scanPos;
        if (scanToken(INTEGER_LITERAL)) {
            scanPos = start;
            if (scanToken(FLOATING_POINT_LITERAL)) {
                scanPos = start;
                if (scanAnyReference()) {
                    scanPos = start;
                    if (scanIdentifier()) {
                        scanPos = start;
                        if (scanToken(LPAREN)
                                || ((lookaheadDepth != 0 || scanPos != lastPos) && scanAdditiveExpression())) {
                            scanPos = start;
                            if (scanToken(SUMWHEN)
                                    || ((lookaheadDepth != 0 || scanPos != lastPos) && scanToken(LPAREN))) {
                                scanPos = start;
                                if (scanToken(COUNTWHEN)
                                        || ((lookaheadDepth != 0 || scanPos != lastPos) && scanToken(LPAREN))) {
                                    scanPos = start;
                                    if (scanToken(IF)
                                            || ((lookaheadDepth != 0 || scanPos != lastPos) && scanToken(LPAREN))) {
                                        scanPos = start;
                                        if (scanToken(FUNCTION_ID)
                                                || ((lookaheadDepth != 0 || scanPos != lastPos) && scanToken(LPAREN))) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // optional power operator
        if (lookaheadDepth != 0 || scanPos != lastPos) {
            // After a match, a CARET is stepped over if one is present; otherwise the position is
            // restored.
            Token sp = scanPos;
            if (scanToken(CARET)) {
                scanPos = sp;
            }
        }
        return false;
    }

    final private boolean scanMultiplyOperator() {
        if (scanToken(STAR)) return true;
        return false;
    }

    final private boolean scanDivisionExpression() {
        // Fails only when the leading unary term fails; PERCENT and SLASH operators after it are
        // probed while budget remains, and each probe restores the position on a miss.
        if (scanUnaryExpression()) return true;
        if (lookaheadDepth != 0 || scanPos != lastPos) {
            do {
                Token sp = scanPos;
                if (scanToken(PERCENT)) {
                    scanPos = sp;
                    break;
                }
            } while (lookaheadDepth != 0 || scanPos != lastPos);
        }
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        do {
            Token sp = scanPos;
            if (scanToken(SLASH)) {
                scanPos = sp;
                return false;
            }
        } while (lookaheadDepth != 0 || scanPos != lastPos);
        return false;
    }

    final private boolean scanMultiplicativeExpression() {
        if (scanDivisionExpression()) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        do {
            Token sp = scanPos;
            if (scanMultiplyOperator()) {
                scanPos = sp;
                return false;
            }
        } while (lookaheadDepth != 0 || scanPos != lastPos);
        return false;
    }

    final private boolean scanNegation() {
        // A MINUS must be followed, while budget remains, by another unary term.
        if (scanToken(MINUS)) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        if (scanUnaryExpression()) return true;
        return false;
    }

    final private boolean scanPositive() {
        if (scanToken(PLUS)) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        if (scanUnaryExpression()) return true;
        return false;
    }

    final private boolean scanUnaryExpression() {
        Token sp;

        // Tries the PLUS-prefixed, MINUS-prefixed and plain primary forms from the same position;
        // the result is true only when all three fail.
        sp = scanPos;
        if (scanPositive()) {
            scanPos = sp;
            if (scanNegation()) {
                scanPos = sp;
                if (scanPrimaryExpression()) return true;
            }
        }
        return false;
    }

    final private boolean scanRelationalExpression() {
        Token sp = scanPos;
        // A parenthesized boolean group is tried first, and otherwise an additive operand
        // optionally followed by NE or EQ. LE, GE, LT and GT are then probed as optional
        // operators, so this scan fails only when neither the group nor an additive operand
        // matches.
        if (scanParenthesized()) {
            scanPos = sp;
            if (scanAdditiveExpression()) return true;
            if (lookaheadDepth != 0 || scanPos != lastPos) {
                Token opPos = scanPos;
                if (scanToken(NE)) {
                    scanPos = opPos;
                    if (scanToken(EQ)) scanPos = opPos;
                }
            }
        }
        if (lookaheadDepth != 0 || scanPos != lastPos) {
            Token opPos = scanPos;
            if (scanToken(LE)) {
                scanPos = opPos;
                if (scanToken(GE)) scanPos = opPos;
            }
        }
        // With budget left, a trailing LT or GT is probed; like the other operators here it is
        // optional and never makes this scan fail.
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        Token opPos = scanPos;
        if (scanToken(LT)) {
            scanPos = opPos;
            if (scanToken(GT)) scanPos = opPos;
        }
        return false;
    }

    final private boolean scanNotExpression() {
        // True only when neither a relational expression nor NOT followed by one matches.
        Token sp = scanPos;
        if (scanRelationalExpression()) {
            scanPos = sp;
            if (scanToken(NOT)) return true;
            if (lookaheadDepth == 0 && scanPos == lastPos) return false;
            if (scanRelationalExpression()) return true;
        }
        return false;
    }

    final private boolean scanAnyReference() {
        // True when the first token is not a REFERENCE or, with budget left, the second is not
        // COLON: with a budget of 2, A1:B3 returns false and A1 + 2 returns true.
        if (scanIdentifier()) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        if (scanToken(COLON)) return true;
        return false;
    }

    final private boolean scanParenthesized() {
        // Matches LPAREN, a boolean expression and RPAREN in turn; once the budget is spent at the
        // frontier, the remaining steps are skipped and the scan counts as a match.
        if (scanToken(LPAREN)) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        if (scanBooleanExpression()) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        if (scanToken(RPAREN)) return true;
        return false;
    }

    final private boolean scanIdentifier() {
        if (scanToken(REFERENCE)) return true;
        return false;
    }

    final private boolean scanLogicalOperator() {
        Token sp;

        // True only when the next token is neither AND nor OR.
        sp = scanPos;
        if (scanToken(AND)) {
            scanPos = sp;
            if (scanToken(OR)) return true;
        }
        return false;
    }

    final private boolean scanBooleanExpression() {
        // Fails only when the first operand fails; further AND or OR operators are optional.
        if (scanNotExpression()) return true;
        if (lookaheadDepth == 0 && scanPos == lastPos) return false;
        do {
            Token sp = scanPos;
            if (scanLogicalOperator()) {
                scanPos = sp;
                return false;
            }
        } while (lookaheadDepth != 0 || scanPos != lastPos);
        return false;
    }

    /**
     * Supplies tokens on demand; consumeToken, scanToken, getToken and diagnoseNextToken each
     * append what it returns to the shared chain, so a token read during lookahead is reused
     * rather than read again.
     */
    public FormulaParserTokenManager token_source;
    /**
     * Character source behind token_source; only the stream constructors set it, and the stream
     * ReInit overloads reuse it.
     */
    private SimpleCharStream jj_input_stream;
    /**
     * token is the last consumed token and the head of the chain of tokens already read, linked
     * through next; jj_nt is the token peeked by diagnoseNextToken.
     */
    public Token token, jj_nt;
    /**
     * Kind of the peeked token, reset to -1 whenever the parser advances.
     */
    private int jj_ntk;
    /**
     * scanPos is the lookahead cursor and lastPos the furthest token the current scan has read;
     * the two are equal whenever the scan is at its frontier.
     */
    private Token scanPos, lastPos;
    /**
     * Number of tokens the current scan may still read past the frontier; scanToken lowers it by
     * one for each new token it reads.
     */
    private int lookaheadDepth;

    /**
     * Chooses whether getToken counts from scanPos or from token.
     */
    public boolean lookingAhead = false;
    /**
     * Number of tokens consumed since the last reset. It doubles as a generation stamp:
     * errorTokens entries and lookahead record gen values are compared against it.
     */
    private int errorRepeatCounter;
    /**
     * One slot per decision point in the grammar methods, holding the consumed count from the last
     * time that decision ran its no-match or error path, or -1 after a reset so that no slot
     * matches the starting count of 0.
     */
    final private int[] errorTokens = new int[37];
    /**
     * Per decision point, a bit mask over token kinds 0 to 31 that the decision accepts;
     * generateParseException reads row i when errorTokens[i] equals the current count.
     */
    final private int[] jj_la1_0 = {
            -1006520299, -1006503915, -1004423147, 1729, 1572864, 1572864,
            -1004423148, 12582912, 12582912, 50331648, 50331648, 805306368,
            805306368, -1006520300, 1073741824, -1073741824, -1073741824, 0, 0,
            0, -1006520300, 0, 0, 0, 0, 0, 134217728, -872302572, 67221524,
            65536, 20, 448, 192, 0, 0, 0, 1728};
    /**
     * Companion masks for higher token kinds, where bit j marks kind 32 + j.
     */
    final private int[] jj_la1_1 = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 4, 0, 8,
            16, 16, 16, 16, 16, 0, 0, 0, 0, 0, 0, 16, 16, 16, 0};
    /**
     * Heads of two lookahead record chains: slot 0 for the parenthesis scan in EqualExpression and
     * slot 1 for the range scan in anyReference.
     */
    final private LookaheadRecord[] jj_lastrec = new LookaheadRecord[2];
    /**
     * Set only during generateParseException; while set, scanToken reports each kind it tests to
     * addErrorToken.
     */
    private boolean jj_rescan = false;
    /**
     * Counts successful consumes; every 101st one prunes stale lookahead records.
     */
    private int jj_gc = 0;

    /**
     * Same setup as the Reader constructor, but reading from an InputStream.
     */
    public FormulaParser(InputStream stream) {
        jj_input_stream = new SimpleCharStream(stream, 1, 1);
        token_source = new FormulaParserTokenManager(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    /**
     * Points the existing character stream and token manager at new input and clears all per-parse
     * state, as the constructors do.
     */
    public void ReInit(InputStream stream) {
        jj_input_stream.ReInit(stream, 1, 1);
        token_source.ReInit(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    /**
     * Builds the character stream and token manager, starts the chain with an empty Token, sets
     * every errorTokens slot to -1 and gives both lookahead slots fresh records.
     */
    public FormulaParser(Reader stream) {
        jj_input_stream = new SimpleCharStream(stream, 1, 1);
        token_source = new FormulaParserTokenManager(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    public void ReInit(Reader stream) {
        jj_input_stream.ReInit(stream, 1, 1);
        token_source.ReInit(jj_input_stream);
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    /**
     * Only token_source is set here; jj_input_stream stays null.
     */
    public FormulaParser(FormulaParserTokenManager tm) {
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    /**
     * Swaps in the token manager and clears per-parse state; jj_input_stream is left as it was.
     */
    public void ReInit(FormulaParserTokenManager tm) {
        token_source = tm;
        token = new Token();
        jj_ntk = -1;
        this.errorRepeatCounter = 0;
        for (int i = 0; i < 37; i++) errorTokens[i] = -1;
        for (int i = 0; i < jj_lastrec.length; i++) jj_lastrec[i] = new LookaheadRecord();
    }

    final private Token consumeToken(int kind) throws ParseException {
        Token oldToken;
        // Reuses a token already read by lookahead or diagnoseNextToken if there is one; otherwise
        // it pulls a new one and links it into the chain.
        if ((oldToken = token).next != null) token = token.next;
        else token = token.next = token_source.getNextToken();
        jj_ntk = -1;
        // On a match the consumed count advances, which also makes every errorTokens stamp from
        // the previous position stale.
        if (token.kind == kind) {
            this.errorRepeatCounter++;
            if (++jj_gc > 100) {
                jj_gc = 0;
                for (int i = 0; i < jj_lastrec.length; i++) {
                    LookaheadRecord c = jj_lastrec[i];
                    while (c != null) {
                        // Records whose gen is below the consumed count describe scans that lie
                        // wholly behind the parser, so their first token reference is dropped.
                        if (c.gen < this.errorRepeatCounter) c.first = null;
                        c = c.next;
                    }
                }
            }
            return token;
        }
        // On a mismatch the cursor is restored, so the exception's token is the last token
        // matched, and the requested kind is kept in jj_kind for the expected list.
        token = oldToken;
        jj_kind = kind;
        throw generateParseException();
    }

    // Returns true if the next scanned token is not of the given kind.
    final private boolean scanToken(int kind) {
        // At the frontier a new token is read, or reused from the chain, and the budget drops by
        // one; behind the frontier the cursor only steps forward.
        if (scanPos == lastPos) {
            lookaheadDepth--;
            if (scanPos.next == null) {
                lastPos = scanPos = scanPos.next = token_source.getNextToken();
            }
            else {
                lastPos = scanPos = scanPos.next;
            }
        }
        else {
            scanPos = scanPos.next;
        }
        // During error rescanning, i becomes the position of scanPos counted from token (1 for the
        // next token), and the tested kind is recorded at that position.
        if (jj_rescan) {
            int i = 0;
            Token tok = token;
            while (tok != null && tok != scanPos) {
                i++;
                tok = tok.next;
            }
            if (tok != null) {
                addErrorToken(kind, i);
            }
        }
        if (scanPos.kind != kind) return true;
        return false;
    }

    /**
     * Advances with no kind check and counts the token as consumed.
     */
    final public Token getNextToken() {
        if (token.next != null) token = token.next;
        else token = token.next = token_source.getNextToken();
        jj_ntk = -1;
        this.errorRepeatCounter++;
        return token;
    }

    final public Token getToken(int index) {
        // getToken(0) returns the current token and getToken(1) the next one; tokens are fetched
        // and linked as needed.
        Token t = lookingAhead ? scanPos : token;
        for (int i = 0; i < index; i++) {
            if (t.next != null) t = t.next;
            else t = t.next = token_source.getNextToken();
        }
        return t;
    }

    final private int diagnoseNextToken() {
        // Peeks without advancing: the next token is fetched and linked if needed, but token
        // itself does not move.
        if ((jj_nt = token.next) == null) return (jj_ntk = (token.next =
                token_source.getNextToken()).kind);
        else return (jj_ntk = jj_nt.kind);
    }

    /**
     * Expected token sequences collected for the exception, each stored as an int array of kinds.
     */
    private Vector jj_expentries = new Vector();
    private int[] jj_expentry;
    /**
     * Kind requested by the consumeToken call that failed, or -1 when none is pending.
     */
    private int jj_kind = -1;
    /**
     * Sequence being built during rescanning, with jj_endpos as its length; it holds at most 100
     * positions.
     */
    private int[] jj_lasttokens = new int[100];
    private int jj_endpos;

    private void addErrorToken(int kind, int pos) {
        // Positions of 100 or more are ignored because jj_lasttokens has 100 slots.
        if (pos >= 100) return;
        // The next position in order extends the current sequence; after kinds at positions 1 and
        // 2, a kind at position 3 is appended.
        if (pos == jj_endpos + 1) {
            jj_lasttokens[jj_endpos++] = kind;
        }
        else if (jj_endpos != 0) {
            // Any other position closes the current sequence: it is copied and added only if no
            // equal array is listed yet, and a new sequence starts at pos, keeping the earlier
            // kinds before it.
            jj_expentry = new int[jj_endpos];
            for (int i = 0; i < jj_endpos; i++) {
                jj_expentry[i] = jj_lasttokens[i];
            }
            boolean exists = false;
            for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) {
                int[] oldentry = (int[])(e.nextElement());
                if (oldentry.length == jj_expentry.length) {
                    exists = true;
                    for (int i = 0; i < jj_expentry.length; i++) {
                        if (oldentry[i] != jj_expentry[i]) {
                            exists = false;
                            break;
                        }
                    }
                    if (exists) break;
                }
            }
            if (!exists) jj_expentries.addElement(jj_expentry);
            if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
        }
    }

    final public ParseException generateParseException() {
        // Starts from an empty expected list, with 38 flags, one for each token kind from 0 to 37.
        jj_expentries.removeAllElements();
        boolean[] la1tokens = new boolean[38];
        for (int i = 0; i < 38; i++) {
            la1tokens[i] = false;
        }
        // The kind from the failed consumeToken is added to the expected kinds; a pending -1 adds
        // nothing.
        if (jj_kind >= 0) {
            la1tokens[jj_kind] = true;
            jj_kind = -1;
        }
        // Only decision points stamped with the current count, that is, reached with no token
        // consumed since, add their masks.
        for (int i = 0; i < 37; i++) {
            if (errorTokens[i] == this.errorRepeatCounter) {
                for (int j = 0; j < 32; j++) {
                    if ((jj_la1_0[i] & (1 << j)) != 0) {
                        la1tokens[j] = true;
                    }
                    if ((jj_la1_1[i] & (1 << j)) != 0) {
                        la1tokens[32 + j] = true;
                    }
                }
            }
        }
        // Each flagged kind becomes a one-element expected sequence.
        for (int i = 0; i < 38; i++) {
            if (la1tokens[i]) {
                jj_expentry = new int[1];
                jj_expentry[0] = i;
                jj_expentries.addElement(jj_expentry);
            }
        }
        jj_endpos = 0;
        // Replays the recorded scans still ahead of the parser (gen above the consumed count) with
        // rescanning on, which adds multi-token expected sequences such as a REFERENCE followed by
        // COLON.
        jj_rescan = true;
        for (int i = 0; i < 2; i++) {
            LookaheadRecord p = jj_lastrec[i];
            do {
                if (p.gen > errorRepeatCounter) {
                    lookaheadDepth = p.arg;
                    lastPos = scanPos = p.first;
                    switch (i) {
                    case 0:
                        scanParenthesized();
                        break;
                    case 1:
                        scanAnyReference();
                        break;
                    }
                }
                p = p.next;
            } while (p != null);
        }
        jj_rescan = false;
        // Position 0 moves the sequence still being built into the expected list.
        addErrorToken(0, 0);
        int[][] exptokseq = new int[jj_expentries.size()][];
        for (int i = 0; i < jj_expentries.size(); i++) {
            exptokseq[i] = (int[])jj_expentries.elementAt(i);
        }
        // The exception carries the last matched token, the expected sequences and the token
        // images from which its message is built.
        return new ParseException(token, exptokseq, tokenImage);
    }

    /**
     * Tracing hooks that do nothing.
     */
    final public void enable_tracing() {
    }

    final public void disable_tracing() {
    }

    /**
     * One recorded lookahead: gen is the consumed count that the scanned tokens reach up to, first
     * is the token the scan started from, arg is its token budget, and next links further records
     * in the same slot.
     */
    static final class LookaheadRecord {
        int gen;
        Token first;
        int arg;
        LookaheadRecord next;
    }

    final private void pushLookahead(int index, int arg) {
        // Reuses the first record in the slot whose gen is no longer ahead of the consumed count,
        // and appends a new record if every one is still ahead.
        LookaheadRecord r = this.jj_lastrec[index];
        while (r.gen > this.errorRepeatCounter) {
            if (r.next == null) {
                r = r.next = new LookaheadRecord();
                break;
            }
            else {
                r = r.next;
            }
        }
        // arg - lookaheadDepth is the number of new tokens the scan read, so gen marks the last of
        // them: with a count of 4, a budget of 3 and 1 left, gen is 6.
        r.gen = this.errorRepeatCounter + arg - lookaheadDepth;
        r.first = token;
        r.arg = arg;
    }

}
