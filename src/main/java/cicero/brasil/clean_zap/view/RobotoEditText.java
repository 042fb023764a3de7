/*
 * Edit text with a light or digital font that can act as a currency field. init reads the currency
 * and fontDigital attributes and picks the font. In currency mode it sets numeric input, shows a
 * formatted zero and attaches a watcher. The watcher rebuilds every edit from its digits, keeping
 * valor, digitos and the sign flag in step with the text. setValor goes the other way, setting
 * text that the watcher then re-reads.
 */
package cicero.brasil.clean_zap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;

public class RobotoEditText extends EditText {

    private boolean currency;
    private boolean fontDigital;
    private double valor = 0;
    private double valorAntes = 0;
    private String digitos = "";
    /**
     * Sign flag that stays set once a minus is typed, until the amount falls from nonzero to zero.
     */
    private boolean isNegative = false;
    private boolean negativeEnabled = true;

    public RobotoEditText(Context context) {
        super(context);
        init(null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RobotoEditText);
            // getIndexCount covers only attributes actually set in the XML, so unset ones keep
            // their false default.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    // Other attributes are ignored.
                    case R.styleable.RobotoEditText_currency:
                        currency = a.getBoolean(attr, false);
                        break;
                    case R.styleable.RobotoEditText_fontDigital:
                        fontDigital = a.getBoolean(attr, false);
                        break;
                }
            }
            a.recycle();
        }
        if (!isInEditMode()) {
            if (fontDigital) {
                setTypeface(Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/digital.ttf"));
            } else {
                setTypeface(Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/Roboto-Light.ttf"));
            }
            if (currency) {
                if (negativeEnabled)
                    setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else
                    setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Runs before the watcher is attached, so the formatted zero is shown without
                // being re-parsed.
                setValor(0);
                // Reformats every edit as a currency value built from the typed digits (in cents)
                addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The watcher detaches itself so its own setText does not call it again,
                        // and reattaches at the end.
                        removeTextChangedListener(this);
                        if (!isNegative && negativeEnabled)
                            isNegative = s.toString().contains("-");
                        digitos = s.toString().replaceAll("[^0-9]", "");
                        digitos = (digitos.equals("") ? "0" : digitos);
                        // Eleven or more digits reset the field to zero instead of growing
                        // further.
                        if (digitos.length() >= 11)
                            digitos = "0";
                        valorAntes = valor;
                        // The digits are read as cents: "1234" gives 12.34.
                        valor = Double.parseDouble(digitos) / 100;
                        // Clearing a nonzero amount to zero also drops the minus sign, so the next
                        // number starts positive.
                        if (valorAntes != 0 && valor == 0){
                            isNegative = false;
                        }
                        valor = (isNegative && negativeEnabled) ? valor * -1 : valor;
                        // The absolute value is formatted and the minus is added by hand, so
                        // negative amounts always show a leading "-".
                        String formatado = (valor < 0) ? "-" + App.currencyFormat.format(valor * -1) : App.currencyFormat.format(valor);
                        setText(formatado);
                        setSelection(formatado.length());
                        Log.i("VALOR_FORM", formatado);
                        Log.i("VALOR_STR", s.toString());
                        addTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    public String getDigitos() {
        return digitos;
    }

    /**
     * Only stores the string; the text and valor stay unchanged, and the next edit overwrites it.
     */
    public void setDigitos(String digitos) {
        this.digitos = digitos;
    }

    public double getValor() {
        return valor;
    }

    /**
     * In currency mode the attached watcher re-parses this text, so valor ends up rebuilt from the
     * formatted digits.
     */
    public void setValor(double valor) {
        this.valor = valor;
        isNegative = valor < 0;
        setText(App.currencyFormat.format(valor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean isCurrency() {
        return currency;
    }

    /**
     * The input type and watcher are set up only in init, so changing this later does not add or
     * remove them.
     */
    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    public boolean isNegativeEnabled() {
        return negativeEnabled;
    }

    /**
     * Affects how later edits handle the sign: when false, a typed minus is ignored and amounts
     * stay non-negative.
     */
    public void setNegativeEnabled(boolean negativeEnabled) {
        this.negativeEnabled = negativeEnabled;
    }
}
