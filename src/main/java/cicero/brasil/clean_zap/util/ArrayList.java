package cicero.brasil.clean_zap.util;

/**
 * The app's list type; it behaves as java.util.ArrayList.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {
}
