/*
 * Shows the factorial of the whole number typed into a single field, and updates it on every edit.
 * A text watcher, attached in onCreate, recomputes the result through calcFactorial and writes "n!
 * = result" to the answer view. It also prepares a hidden breakdown, such as "1x2x3", in the
 * calculation view. Options menu items change which views are visible: help, the breakdown, or the
 * input with its answer. The views are looked up once in initialize, which must run before the
 * watcher is attached, because the watcher and the menu handlers use them.
 */
package com.dorvobex.factorialcalc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigInteger;
import java.text.NumberFormat;

public class FactorialActivity extends AppCompatActivity {

    private EditText number;
    private TextView help;
    private TextView answer;
    private TextView calculation;
    private ScrollView sv_answer;
    /**
     * Registered on the input field in onCreate, so it runs after each change to the text; only
     * onTextChanged does any work.
     */
    private TextWatcher numberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Formats the BigInteger with the locale's digit grouping, so an input of 10 shows as
            // 3,628,800 in an English locale.
            String n = NumberFormat.getIntegerInstance().format(calcFactorial());

            // build a calc string separate from the number string
            StringBuilder sb = new StringBuilder();
            String strNumber = number.getText().toString();
            String sNumber;
            String num0 = "0";
            String num1 = "1";
            String num00 = "00";
            String num01 = "01";
            String num000 = "000";
            String num001 = "001";
            String num0000 = "0000";
            String num0001 = "0001";

            // An empty field counts as zero for the breakdown, while the answer view is still
            // cleared below because the field length is zero.
            if (strNumber.equals("")) { strNumber = "0"; sNumber = "0"; } else { sNumber = strNumber; }

            int numberCalc = Integer.parseInt(sNumber); // main calc iteration
            int lengthUserInput = number.getText().length();
            int i = 0;
            // Starts at 0 so that each factor is followed by an x; for 3 this builds 0x1x2x, and
            // the append after the loop gives 0x1x2x3.
            for (i=0; i<numberCalc;i++){
                    sb.append(i + "x");
                }
                sb.append(i);

            // Removing two characters turns 0x1x2x3 into 1x2x3 and 0x1 into 1; for 0 the builder
            // holds only "0", which the next branch handles.
            if (sb.length()>=2) {

                sb.deleteCharAt(0); // drop the leading "0x" from the string concat
                sb.deleteCharAt(0);

            } else if (sb.length()>=1) {

                sb.deleteCharAt(0); // only a lone "0" is left, drop it
            }
            // number = 0 or .length() = 0
            if (numberCalc == 0){
                // 0! is 1, so the emptied breakdown becomes 1, which gives "0! = 1".
                sb.append("1");
            }

                // For 0 or 1 written with up to three leading zeros, the breakdown already equals
                // the result, so the grouped answer is not repeated.
                if (number.getText().toString().equals(num0) || number.getText().toString().equals(num1) || number.getText().toString().equals(num00) || number.getText().toString().equals(num01) || number.getText().toString().equals(num000) || number.getText().toString().equals(num001) || number.getText().toString().equals(num0000) || number.getText().toString().equals(num0001)) {
                    calculation.setText(number.getText().toString() + "! = " + sb);
                } else {
                    calculation.setText(number.getText().toString() + "! = " + sb + "  =  " + n);
                }

            // Hidden again after each edit; it becomes visible only through the calculation menu
            // item.
            calculation.setVisibility(TextView.INVISIBLE);

            // put the answer back in the answerView;
            if (lengthUserInput > 0) {

                try {
                    Integer.parseInt(number.getText().toString());
                } catch (NumberFormatException e) {}

                // Repeats the text as it was typed, leading zeros included, for example "05! =
                // 120".
                answer.setText(number.getText().toString() + "! = " + n);
            } else {
                answer.setText("");
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * The ids start at Menu.FIRST and are all different, so onOptionsItemSelected can tell the
     * four added items apart.
     */
    private final int EXIT_ID = Menu.FIRST;
    private final int HELP_ID = Menu.FIRST + 1;
    private final int BACK_ID = Menu.FIRST + 2;
    private final int CALC_ID = Menu.FIRST +3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factorial);

        initialize();
        number.addTextChangedListener(numberWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Finishes the activity and then ends the whole process; the exit menu item calls it.
     */
    public void onExit() {
        finish();
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        // A configuration change, such as a rotation, recreates the activity: end the app only
        // when it is not changing configurations.
        boolean recreating = isChangingConfigurations();
        if (!recreating) finish();
        super.onDestroy();
        if (!recreating) System.exit(0);
    }

    private void initialize() {

        help = findViewById(R.id.tv_help);
        number = findViewById(R.id.et_number);
        answer = findViewById(R.id.tv_answer);
        calculation = findViewById(R.id.tv_calculation);
        sv_answer = findViewById(R.id.sv_answer);

        calculation.setVisibility(TextView.INVISIBLE);

        help.setVisibility(TextView.GONE);
    }

    /**
     * Multiplies from the parsed value down to 1 using BigInteger, so results beyond the range of
     * long stay exact; for 4 this gives 4x3x2x1 = 24. Text that does not parse leaves num at 0,
     * and a zero or negative value skips the loop, so both cases return 1.
     */
    public BigInteger calcFactorial() {

        // break down factorial problem by each integer with BigInteger format
        BigInteger factorial = BigInteger.ONE;

        String numb = number.getText().toString();
        int num = 0;
        try {
            num = Integer.parseInt(numb);
        }

        catch (NumberFormatException e) {
        }
        for (int i = num; i > 0; i--)
        {
            factorial = factorial.multiply(BigInteger.valueOf(i));
        }

        return factorial;
    }

    public void afterTextChanged(Editable s) {
    }

    /** options and event listeners **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, BACK_ID, 0, R.string.menu_back);
        menu.add(0, CALC_ID, 0, R.string.menu_calc);
        menu.add(0, HELP_ID, 0, R.string.menu_help);
        menu.add(0, EXIT_ID, 0, R.string.menu_exit);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case HELP_ID:
                show();
                break;
            case EXIT_ID:
                onExit();
                break;
            case BACK_ID:
                hide();
                break;
            case CALC_ID:
                // Calls show first to hide the input and the answer, then swaps the help text for
                // the breakdown.
                show();
                help.setVisibility(TextView.GONE);
                calculation.setVisibility(TextView.VISIBLE);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Brings back the input screen and hides both the help text and the breakdown; the back menu
     * item uses it.
     */
    private void hide() {
        number.setVisibility(EditText.VISIBLE);
        sv_answer.setVisibility(ScrollView.VISIBLE);
        answer.setVisibility(TextView.VISIBLE);
        calculation.setVisibility(TextView.GONE);
        help.setVisibility(TextView.GONE);
    }

    /**
     * Hides the input and the answer and shows the help text; the calculation item reuses it
     * before revealing the breakdown.
     */
    private void show() {
        number.setVisibility(EditText.INVISIBLE);
        calculation.setVisibility(TextView.INVISIBLE);
        sv_answer.setVisibility(ScrollView.INVISIBLE);
        answer.setVisibility(TextView.INVISIBLE);
        help.setVisibility(TextView.VISIBLE);
    }
}
