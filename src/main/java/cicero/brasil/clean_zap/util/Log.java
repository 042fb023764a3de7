/*
 * Keeps a plain-text log in one fixed file: saveLog writes a caller's StringBuilder, readLog
 * returns the contents, clearLog empties the file, and d sends messages to the Android debug log
 * under one tag. I/O failures are caught and reported through d, not thrown.
 */
package cicero.brasil.clean_zap.util;

import android.content.Context;

import cicero.brasil.clean_zap.configuracao.Configuracoes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class Log {

    public static final String PATH_FILE_LOG = "/data/data/cicero.brasil.clean_zap/files/log.txt";
    private static String TAG = "CLEAN_WHATSAPP";

    public static void d(String string) {
        android.util.Log.d(TAG, string);
    }

    public static void saveLog(Context context, StringBuilder log) {
        try {
            File file = new File(PATH_FILE_LOG);

            if (!file.exists()) {
                file.createNewFile();
            }

            // Appends unless only the last run should be kept
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), (!Configuracoes.getValueForPreferenceBoolean(context, "APENAS_LOG_ULTIMA_EXECUCAO", true)));
            // Closing the BufferedWriter flushes its buffer; without that the log text could stay
            // unwritten.
            try (BufferedWriter bw = new BufferedWriter(fw)) {
                bw.write(log.toString());
            }
        } catch (IOException e) {
            d("ERRO AO GRAVAR LOG!!!");
            d(e.getMessage());
        }

    }

    public static StringBuilder readLog() {
        StringBuilder stringBuilder = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(PATH_FILE_LOG))) {
            String sCurrentLine;
            // readLine strips line terminators and none are added back, so lines "a" and "b" come
            // back as "ab".
            while ((sCurrentLine = br.readLine()) != null) {
                stringBuilder.append(sCurrentLine);
            }
        } catch (IOException e) {
            d("ERRO AO LER LOG!!!");
            d(e.getMessage());
        }

        // On a read error, such as a missing file, whatever was read so far is returned, possibly
        // empty.
        return stringBuilder;
    }

    public static void clearLog() {
        try {
            File file = new File(PATH_FILE_LOG);

            if (!file.exists()) {
                file.createNewFile();
            }

            // Without the append flag FileWriter truncates the file to zero length, so writing the
            // empty string leaves it empty.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("");
            bw.close();
        } catch (IOException e) {
            d("ERRO AO LIMPAR LOG!!!");
            d(e.getMessage());
        }
    }

}
