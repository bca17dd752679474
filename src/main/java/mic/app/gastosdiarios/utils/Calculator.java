/*
 * Runs a calculator dialog that edits an arithmetic expression held as a string. The constructor
 * seeds the expression from the target field when that field holds a plain number. It wires every
 * key to press, which edits the string and refreshes the display through show. OK writes
 * evaluate's result back to the field. evaluate parses the string itself, giving multiplication
 * and division precedence over addition and subtraction.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;

/**
 * Calculator dialog; OK writes the result of the typed expression into the target field.
 */
public class Calculator {

    private static final String OPERATORS = "+-*/";
    private static final int[] NUMBERS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonPoint};
    private static final int[] OPERATOR_KEYS = {R.id.buttonPlus, R.id.buttonMinus, R.id.buttonMultiply,
            R.id.buttonDivide, R.id.buttonEqual, R.id.buttonClear};

    private TextView textResult;
    private String expression = "";

    public Calculator(final EditText target, Context context, Activity activity) {
        final Dialog dlg = new CustomDialog(context, activity).buildDialog(R.layout.dialog_calculator);
        Theme theme = new Theme(context, dlg.getWindow().getDecorView());
        textResult = theme.setCalculatorTextResult(R.id.textResult);
        String value = target.getText().toString();
        // Only unsigned digits with an optional decimal part are taken over, e.g. "12.5"; anything
        // else starts from an empty expression.
        if (value.matches("\\d+(\\.\\d+)?")) expression = value;
        show();

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Keys are told apart by their button label, so press relies on the labels being
                // digits, ".", the operator signs, "=" and "C".
                press(((Button) v).getText().toString());
            }
        };
        for (int id : NUMBERS) theme.setCalculatorButtonNumber(id).setOnClickListener(listener);
        for (int id : OPERATOR_KEYS) theme.setCalculatorCalculatorOperator(id).setOnClickListener(listener);
        theme.setCalculatorImageDelete(R.id.imageDelete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!expression.isEmpty()) expression = expression.substring(0, expression.length() - 1);
                show();
            }
        });
        theme.setButton(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An expression that evaluate cannot use yields "", which clears the target field.
                target.setText(evaluate(expression));
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void press(String key) {
        char last = expression.isEmpty() ? ' ' : expression.charAt(expression.length() - 1);
        if (key.equals("C")) {
            expression = "";
        } else if (key.equals("=")) {
            expression = evaluate(expression);
        } else if (OPERATORS.contains(key)) {
            // A second operator replaces the first, so "5+" followed by "*" gives "5*". On an
            // empty expression only "-" is kept, as a leading sign.
            if (OPERATORS.indexOf(last) >= 0) expression = expression.substring(0, expression.length() - 1);
            if (!expression.isEmpty() || key.equals("-")) expression += key;
        } else if (key.equals(".")) {
            String number = expression.substring(lastOperator(expression) + 1);
            // A number gets at most one point. After an operator or on empty input it becomes
            // "0.", so "3+" gives "3+0.".
            if (!number.contains(".")) expression += number.isEmpty() ? "0." : ".";
        } else {
            // A lone "0" is replaced rather than extended, so no leading zeros build up.
            expression = expression.equals("0") ? key : expression + key;
        }
        show();
    }

    private void show() {
        textResult.setText(expression.isEmpty() ? "0" : expression);
    }

    private int lastOperator(String text) {
        int index = -1;
        // Starting at index 1 skips a leading minus, which belongs to the first number.
        for (int i = 1; i < text.length(); i++) {
            if (OPERATORS.indexOf(text.charAt(i)) >= 0) index = i;
        }
        return index;
    }

    /** Evaluates with * and / before + and -, returning plain number text ("21", "12.5"). */
    private String evaluate(String text) {
        // A trailing operator is dropped before parsing, so "7+" evaluates as "7".
        if (!text.isEmpty() && OPERATORS.indexOf(text.charAt(text.length() - 1)) >= 0) text = text.substring(0, text.length() - 1);
        if (text.isEmpty() || text.equals("-")) return "";
        List<Double> terms = new ArrayList<>();
        List<Character> signs = new ArrayList<>();
        int start = 0;
        char operator = '+';
        for (int i = 1; i <= text.length(); i++) {
            if (i < text.length() && OPERATORS.indexOf(text.charAt(i)) < 0) continue;
            double value = Double.parseDouble(text.substring(start, i));
            // Trace for "3+4*5": 3 and 4 go in as '+' terms, then 5 multiplies the last term into
            // 20, and the final sum is 23.
            if (operator == '*' || operator == '/') {
                int last = terms.size() - 1;
                terms.set(last, operator == '*' ? terms.get(last) * value : terms.get(last) / value);
            } else {
                terms.add(value);
                signs.add(operator);
            }
            if (i < text.length()) operator = text.charAt(i);
            start = i + 1;
        }
        double result = 0;
        for (int i = 0; i < terms.size(); i++) result += signs.get(i) == '-' ? -terms.get(i) : terms.get(i);
        // Division by zero gives an infinite or NaN result, which is returned as "".
        if (Double.isInfinite(result) || Double.isNaN(result)) return "";
        // Rounds half up to two decimals and strips trailing zeros, so 1/3 gives "0.33" and 20.0
        // gives "20".
        return BigDecimal.valueOf(result).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
