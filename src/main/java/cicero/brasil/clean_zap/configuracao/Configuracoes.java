/*
 * Static read and write helpers for app-wide settings in the SharedPreferences file CONFIGURACOES,
 * along with the key names stored there. Each call opens the file again with MODE_MULTI_PROCESS
 * and keeps nothing cached. Writers commit one key at a time. CleanBaseActivity, for example,
 * reads KEY_TYPE_VERSION here to decide whether to show ads.
 */
package cicero.brasil.clean_zap.configuracao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Configuracoes {

    public static final String PREFERENCE_FILE = "CONFIGURACOES";
    public static final String KEY_INICIAR_PASTA_WAPP = "INICIAR_PASTA_WAPP";
    public static final String KEY_NOTIFICAR_OCUPACAO_WAPP = "NOTIFICAR_OCUPACAO_WAPP";
    public static final String KEY_PRIORIDADE_EXCLUSAO = "PRIORIDADE_EXCLUSAO";
    public static final String KEY_ENVIAR_COMENTARIO = "ENVIAR_COMENTARIO";
    public static final String KEY_SOBRE = "SOBRE";
    public static final String KEY_INTERVALO_EXECUCAO = "INTERVALO_EXECUCAO";
    public static final String KEY_NUM_TOTAL_FILES = "NUM_TOTAL_FILES";
    public static final String KEY_NOTIFICAR_EXCLUSAO = "NOTIFICAR_EXCLUSAO";
    public static final String KEY_TOQUE_NOTIFICACAO = "TOQUE_NOTIFICACAO";
    public static final String KEY_PRO_VERSION = "PRO_VERSION";
    public static final String KEY_ITEMS_SHOW = "ITEMS_SHOW";
    public static final String KEY_ORDENAR_ITENS = "ORDENAR_ITENS";
    public static final String KEY_MINHAS_FINANCAS = "MINHAS_FINANCAS";
    public static final String KEY_TA_CHEGANDO = "TA_CHEGANDO";
    /**
     * Holds a string; CleanBaseActivity shows ads only when it equals "TRY".
     */
    public static final String KEY_TYPE_VERSION = "TYPE_VERSION";
    public static final String KEY_APENAS_TOTALIZADORES = "APENAS_TOTALIZADORES";
    public static final String KEY_APENAS_LOG_ULTIMA_EXECUCAO = "APENAS_LOG_ULTIMA_EXECUCAO";
    public static final String KEY_CHANGE_LOG = "CHANGE_LOG";
    public static final String KEY_ONLY_WITH_FILES = "ONLY_WITH_FILES";

    /**
     * Reads a number stored as a string and parses it, and the default goes through String.valueOf
     * so that an absent key parses back to it. For example, a stored "30" gives 30. A non-numeric
     * string throws NumberFormatException, and an entry saved with setValueForPreferenceInteger
     * fails, since getString on an int entry throws ClassCastException.
     */
    public static int getValueForPreference(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
    }

    public static boolean getValueForPreferenceBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Reads an entry stored as an int, so it pairs with setValueForPreferenceInteger and not with
     * the string-parsing getValueForPreference.
     */
    public static int getValueForPreferenceInteger(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * The default is returned only when the key is absent.
     */
    public static String getValueForPreferenceString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, defaultValue);
    }

    /**
     * The default set is returned as it stands when the key is absent.
     */
    public static Set<String> getValuesForPreferenceStringSet(Context context, String key, Set<String> defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        return prefs.getStringSet(key, defaultValue);
    }

    /**
     * commit writes to disk on the calling thread before returning; its success result is ignored
     * here and in the other setters.
     */
    public static void setValueForPreferenceBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edito = prefs.edit();
        edito.putBoolean(key, value);
        edito.commit();
    }

    public static void setValueForPreferenceInteger(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edito = prefs.edit();
        edito.putInt(key, value);
        edito.commit();
    }

    /**
     * Strings written here are what getValueForPreference and getValueForPreferenceString read
     * back.
     */
    public static void setValueForPreferenceString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(Configuracoes.PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edito = prefs.edit();
        edito.putString(key, value);
        edito.commit();
    }
}
