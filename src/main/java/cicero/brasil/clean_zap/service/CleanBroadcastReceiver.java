package cicero.brasil.clean_zap.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.activity.MainActivity;
import cicero.brasil.clean_zap.configuracao.ConfigCleanService;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.file.MediaWhatsAppManager;
import cicero.brasil.clean_zap.model.ConfigCleanItem;
import cicero.brasil.clean_zap.model.FileItem;
import cicero.brasil.clean_zap.util.FileUtil;
import cicero.brasil.clean_zap.util.Futils;

import java.io.File;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CleanBroadcastReceiver extends BroadcastReceiver {


    /**
     * The buffer is static so text gathered by processCleaner is still there for saveLog. saveLog
     * then replaces it with an empty buffer.
     */
    private static StringBuilder log_save = new StringBuilder();

    /**
     * Executa a exclusão dos arquivos dos filter configurados
     *
     * @param tipoMidia      Tipo de midia que está sendo processada
     * @param context        Contexto
     * @param intervalo      Intervalo (em dias) de espera para processar
     * @param tamMax         Tamanho máximo dos arquivos a serem processados
     * @param prioridade     Prioridade de exclusão do arquivo: Tamanho ou Data
     * @param modoPastas     Modo de seleção das pastas: todas, recebidos ou enviados
     * @return o numero de arquivos excluídos e arquivos que apresentaram erro, ou null se a pasta não existe
     */
    private Integer[] deletePath(FileItem.TipoMidia tipoMidia, Context context, int intervalo, float tamMax,
                                 int prioridade, int modoPastas) {

        //Seleção dos arquivos: todos, recebidos ou enviados
        MediaWhatsAppManager.LoadMode loadModeAPI = MediaWhatsAppManager.LoadMode.All;
        // Any other value keeps LoadMode.All.
        switch (modoPastas) {
            case 0:
                loadModeAPI = MediaWhatsAppManager.LoadMode.All;
                break;
            case 1:
                loadModeAPI = MediaWhatsAppManager.LoadMode.OnlyReceive;
                break;
            case 2:
                loadModeAPI = MediaWhatsAppManager.LoadMode.OnlySend;
                break;
        }

        //Carrega dados de media
        FileItem fileItem = new MediaWhatsAppManager(context).getFileItemInfo(tipoMidia, loadModeAPI, true);
        // Returning null rather than zero counts lets the caller tell a missing folder from a
        // folder where nothing was deleted.
        if (!fileItem.isPathExists()) return null; //Path não existe!

        int arqExcluidos = 0;
        int arqComErro = 0;

        //Registra no log os detalhes de cada arquivo, se não estiver configurado para apenas totalizadores
        boolean logAll = !Configuracoes.getValueForPreferenceBoolean(App.getAppContext(), "APENAS_TOTALIZADORES", true);

        LocalDate dtHojeLocal = LocalDate.now();

        //Processa exclusão dos arquivos
        Futils futils = new Futils();
        for (int i = 0; i < fileItem.getFileList().size(); i++) {
            // Each file has its own try, so one failure is counted as an error and the loop goes
            // on with the next file.
            try {
                //Obtem file item a ser processado
                File fileProcess = fileItem.getFileList().get(i);

                //Calcula a diferença da data e da área para exlusão
                LocalDate dtFileLocal = new LocalDate(fileProcess.lastModified());
                // Whole days from the file's last-modified date to today. A file modified 3 days
                // ago meets intervalo 3 but not intervalo 4.
                Period period = new Period(dtFileLocal, LocalDate.now(), PeriodType.days());
                // -1 means no size limit. Otherwise the limit is compared directly with the length
                // in bytes, so tamMax is a byte count.
                boolean condArea = (tamMax == -1 || (fileProcess.length() >= tamMax));
                boolean condData = (period.getDays() >= intervalo);

                double sizePrintUnit = MediaWhatsAppManager.formatUnitSize(fileProcess.length());

                log(App.getAppContext().getString(R.string.arquivo) + " <b>" + fileProcess.getAbsolutePath() + "</b>", logAll);
                log(App.getAppContext().getString(R.string.file_size) + " <b>" + sizePrintUnit + MediaWhatsAppManager.formatUnitData(fileProcess.length()) + "</b>", logAll);
                log(App.getAppContext().getString(R.string.file_date) + " <b>" + App.simpleDateFormat.format(dtFileLocal.toDate()) + "</b>", logAll);
                log(App.getAppContext().getString(R.string.data_atual) + " <b>" + App.simpleDateFormat.format(dtHojeLocal.toDate()) + "</b>", logAll);
                log(App.getAppContext().getString(R.string.cond_tamanho) + " <b>" + (condArea ? App.getAppContext().getString(R.string.sim) : App.getAppContext().getString(R.string.nao)) + "</b>", logAll);
                log(App.getAppContext().getString(R.string.cond_data) + " <b>" + (condData ? App.getAppContext().getString(R.string.sim) : App.getAppContext().getString(R.string.nao)) + "</b>", logAll);
                log(App.getAppContext().getString(R.string.prioridade) + " <b>" + prioridade + "</b>", logAll);
                //Verifica condições de exclusão
                //0 - Tamanho e Data
                //1 - Data
                //2 - Tamanho
                if (
                        (prioridade == 0 && (condData && condArea))
                                || (prioridade == 1 && condData)
                                || (prioridade == 2 && condArea)
                        ) {
                    //Exclui o arquivo
                    if (FileUtil.deleteFile(fileProcess, App.getAppContext())) {
                        // Reached only when the priority rule matched. A prioridade outside 0 to 2
                        // never gets here, so those files are neither deleted nor counted.
                        arqExcluidos++;
                        //Scan file para atualizar lista de Media
                        futils.scanFile(fileProcess.getPath(), App.getAppContext());
                        log("<b>" + App.getAppContext().getString(R.string.arq_excluido) + "</b>", logAll);
                    } else {
                        arqComErro++;
                        log("<b>" + App.getAppContext().getString(R.string.erro_excluir) + "</b>", logAll);
                    }
                }
            } catch (Exception erroExc) {
                // Any exception counts as an error, even if it came before the deletion was
                // attempted, such as while building the log lines.
                arqComErro++;
                log("<b>" + App.getAppContext().getString(R.string.erro_excluir) + "</b>", logAll);
            }

        }

        // Index 0 holds the deleted count and index 1 the error count. processCleaner reads them
        // in this order.
        Integer[] qtdExcluidos = new Integer[2];
        qtdExcluidos[0] = arqExcluidos;
        qtdExcluidos[1] = arqComErro;

        // The totals are always kept in the saved log, even when per-file details are off.
        log(App.getAppContext().getString(R.string.excluidos) + "  " + qtdExcluidos[0], true);
        log(App.getAppContext().getString(R.string.erros) + "  " + qtdExcluidos[1], true);

        return qtdExcluidos;
    }

    /**
     * Every line goes to logcat. Only lines with exibirLog true go into the log that is saved.
     */
    private static void log(final String txt, boolean exibirLog) {
        Log.d("CLEAN_SERVICE", txt);
        if (exibirLog) {
            String txtLog = App.time.format(LocalDateTime.now().toDate()) + ": " + txt + "<br/>";
            log_save.append(txtLog);
        }
    }

    /**
     * Processa configurações do serviço de limpeza
     */
    private void processCleaner() {

        //Obtem contexto
        Context cont = App.getAppContext();

        //Carregas configurações do serviço
        ConfigCleanService configCleanService = new ConfigCleanService(cont);

        // Only enabled items are processed, and an empty list still produces the start and end
        // lines and a notification.
        List<ConfigCleanItem> configCleanItemList = configCleanService.getConfigCleanItemListEnabled();

        int prioridExclu = Configuracoes.getValueForPreference(cont, "PRIORIDADE_EXCLUSAO", 0);
        int totalArqExcluidos = 0;
        int totalArqExcluidosErro = 0;

        log_save.append("<b>" + App.getAppContext().getString(R.string.inicio_em) + " " + App.dtFormatMediumMedium.format(LocalDateTime.now().toDate()) + "</b><br/>");

        //Processa itens configurados
        for (int i = 0; i < configCleanItemList.size(); i++) {
            ConfigCleanItem item = configCleanItemList.get(i);
            // A null item is noted only in logcat and adds nothing to the totals.
            if (item == null) {
                log("Item " + i + " Null", false);
            } else {

                log("<b>" + App.getAppContext().getString(R.string.item) + "  " + App.getAppContext().getString(item.getIdTextTitle()) + "</b>", true);

                log(App.getAppContext().getString(R.string.midia) + " " + item.getTipoMidia().toString(), true);
                log("Intervalo: " + item.getIntervalo(), false);
                log("Tam. Max.: " + item.getTamMax(), false);
                log(App.getAppContext().getString(R.string.excluindo), true);


                // The same deletion priority applies to every item, while interval, size and
                // folder mode come from each item.
                Integer[] iExcluidos = deletePath(item.getTipoMidia(), cont, item.getIntervalo(), item.getTamMax(), prioridExclu, item.getOperacapPastasIndex());

                log("<b>" + App.getAppContext().getString(R.string.fim) + "  " + App.getAppContext().getString(item.getIdTextTitle()) + "</b>", true);

                //Pasta inexistente não contabiliza arquivos
                if (iExcluidos != null) {
                    // A missing folder adds nothing to the totals.
                    totalArqExcluidos += iExcluidos[0];
                    totalArqExcluidosErro += iExcluidos[1];
                }

            }
        }


        if (Configuracoes.getValueForPreferenceBoolean(App.getAppContext(), "NOTIFICAR_EXCLUSAO", true)) {
            log("<b>" + App.getAppContext().getString(R.string.notificacao_chamada) + "</b>\n\n", true);
            showNotification(totalArqExcluidos, totalArqExcluidosErro);
        } else {
            log("<b>" + App.getAppContext().getString(R.string.notificacao_desabilitada) + "</b>", true);
        }
        log_save.append("<b>" + App.getAppContext().getString(R.string.fim_em) + " " + App.dtFormatMediumMedium.format(LocalDateTime.now().toDate()) + "</b><br/><br/>");

    }

    /**
     * Processa o background e a verificação do ascure de memorial externa do cartão
     */
    private void processExecute() {
        log("Executando...", false);

        //Limpeza da midia
        processCleaner();

        // The log is saved before the storage check. Everything that check logs uses false, so
        // none of it reaches the saved log.
        saveLog();

        //Verifica o ascure do SDCARD
        //0 - Não Notificar, 1 - Adaptativo: 50% à 70%, 2 - Rigoroso: 71% à 90%, 3 - Emergência: > 90%
        int configNotificOcupacao = Configuracoes.getValueForPreference(App.getAppContext(), "NOTIFICAR_OCUPACAO_WAPP", 0);
        log("Conf. Notif. Ocup.:  " + configNotificOcupacao, false);
        // 0 turns the storage check off.
        if (configNotificOcupacao != 0) {
            verificarOcupacaoWpp(configNotificOcupacao);
        }

    }

    private void saveLog() {
        cicero.brasil.clean_zap.util.Log.saveLog(App.getAppContext(), log_save);
        log_save = new StringBuilder();
    }

    private void verificarOcupacaoWpp(int configNotificOcupacao) {
        log("Verificando espaço ocupado no sdcard...", false);
        MediaWhatsAppManager mediaWhatsAppManager = new MediaWhatsAppManager(App.getAppContext());
        // The used share is 100 minus the free percentage. With 35% free the result is 65, which
        // falls in the level 1 band.
        double ocupado = 100 - mediaWhatsAppManager.getPercFreeSpaceSdCard();
        log("Espaco: " + ocupado + "%", false);
        log("Config: " + configNotificOcupacao, false);

        // Levels 1 and 2 use inclusive bounds on a double. A value such as 70.5 matches neither
        // level, and at level 3 only values above 90 match.
        if ((configNotificOcupacao == 1 && (ocupado >= 50 && ocupado <= 70)) ||
                (configNotificOcupacao == 2 && (ocupado >= 71 && ocupado <= 90)) ||
                (configNotificOcupacao == 3 && (ocupado > 90))) {
            log("Show notification!", false);
            showNotificationAlert(ocupado);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Failures here are ignored so cleaning still runs.
        try {
            MediaWhatsAppManager.clearNomediaFiles();
            MediaWhatsAppManager.refreshExternalStorage(App.getAppContext());
        } catch (Exception ignore) {
        }

        // The cleaning scans and deletes files, so it runs off the main thread until it finishes.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                processExecute();
                pendingResult.finish();
                return null;
            }
        }.execute();

    }


    /**
     * Exibe notificação de janela para informar ao usuário a quantidade de arquivos processados
     *
     * @param excluido   Quantidade de arquivos excluídos
     * @param errorCount Quantidade de erros
     */
    public void showNotification(Integer excluido, Integer errorCount) {

        //Criar intenção para abrir o aplicativo
        Intent resultIntent = new Intent(App.getAppContext(), MainActivity.class);
        // MAIN with LAUNCHER makes the tap open the app the way the launcher icon does.
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_UPDATE_CURRENT means later notifications reuse and update the
        // same PendingIntent.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        App.getAppContext(),
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        String textMessage = String.format(App.getAppContext().getString(R.string.arquvos_excluidos), excluido);
        // The error suffix appears only when at least one error happened.
        String textError = (errorCount > 0) ? ". Errors: " + errorCount : "";


        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(App.getAppContext())
                        .setColor(App.getAppContext().getResources().getColor(R.color.accent))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notify_clean)
                        .setContentTitle(App.getAppContext().getString(R.string.app_name))
                        .setContentIntent(resultPendingIntent)
                        .setSound(Uri.parse(Configuracoes.getValueForPreferenceString(App.getAppContext(), "TOQUE_NOTIFICACAO", Settings.System.DEFAULT_NOTIFICATION_URI.toString())))
                        .setContentText(textMessage + textError);


        // Get an instance of the NotificationManager service

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(App.getAppContext());

        // A fixed id means each run's result replaces the previous notification.
        notificationManagerCompat.notify(
                App.NOTIFY_SERVICE_DELETE_FILES,
                builder.build());
    }


    /**
     * Exibe notificação de janela para informar ao usuário que o sdcard está próxima da capacidade
     *
     * @param percentOcupado Percentual ocupado da memória do sdcard
     */
    public void showNotificationAlert(double percentOcupado) {

        // The notification has its own id, separate from the deletion summary, so both can be
        // shown at once.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(App.getAppContext())
                        .setColor(App.getAppContext().getResources().getColor(R.color.orange_600))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_alerts_and_states_warning)
                        .setContentTitle(App.getAppContext().getString(R.string.app_name))
                        .setSound(Uri.parse(Configuracoes.getValueForPreferenceString(App.getAppContext(), "TOQUE_NOTIFICACAO", Settings.System.DEFAULT_NOTIFICATION_URI.toString())))
                        .setContentText(String.format(App.getAppContext().getString(R.string.perc_free_sdcard), App.numFormat.format(percentOcupado) + "%"));

        // Get an instance of the NotificationManager service

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(App.getAppContext());

        notificationManagerCompat.notify(
                App.NOTIFY_SERVICE_SDCARD_MEMORY,
                builder.build());
    }

}
