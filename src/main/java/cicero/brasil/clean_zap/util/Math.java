package cicero.brasil.clean_zap.util;

import java.math.BigDecimal;

public class Math {

    private static double round(
            double value,
            int places) {
        // The BigDecimal holds the exact binary value, so 2.675 sits just below the midpoint and
        // rounds to 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_EVEN);
        return bd.doubleValue();
    }

    public static double round(
            double number,
            int decimals,
            MidpointRounding mode) {

        double result;

        if (mode == MidpointRounding.TO_EVEN)
            result = round(number, decimals);
        else { // away-from-zero
            // For 2.345 with two decimals, forTest is 2345, digitInTest 5, and rest 234 becomes
            // 235, giving 2.35.
            // A negative number is rounded by its magnitude and given its sign back at the end.
            double forTest = round(
                    java.lang.Math.pow(10.0, decimals + 1) * java.lang.Math.abs(number)
                    , 10);
            int digitInTest = (int) (java.lang.Math.floor(forTest) -
                    (10 * java.lang.Math.floor(forTest / 10)));
            double rest = java.lang.Math.floor(forTest / 10);
            if (digitInTest >= 5)
                rest = rest + 1;
            result = java.lang.Math.signum(number) * rest /
                    java.lang.Math.pow(10.0, decimals);
        }

        return result;

    }

    /*
*    Emula o comportamento do metodo Truncate do .Net Framework
*/
    public static double truncate (Double number) {
        // Moves toward zero, so -2.7 gives -2.0. A null argument throws on unboxing.
        return number > 0 ? java.lang.Math.floor(number) : java.lang.Math.ceil(number);
    }

    public enum MidpointRounding {
        TO_EVEN,
        AWAY_FROM_ZERO
    }

}
