/*
 * Registers a helper when the agent is created, so Android's backup service saves and restores
 * three SharedPreferences files together under one key.
 */
package cicero.brasil.clean_zap.service;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import cicero.brasil.clean_zap.util.Log;

/**
 * Classe CleanBackupAgent
 * Classe para realizar o backup das configurações
 */
public class CleanBackupAgent extends BackupAgentHelper {
	
	static final String PREFS_BACKUP_KEY = "PREFERENCES";

	@Override
	public void onCreate() {
		Log.d("CleanBackupAgent.onCreate()");
		android.util.Log.d("CLEAN_BACKUP", "CleanBackupAgent.onCreate()");
		// Each string names a SharedPreferences file; a preferences file not listed here is
		// neither backed up nor restored.
		SharedPreferencesBackupHelper helper =
		            new SharedPreferencesBackupHelper(this, "CONFIGURACOES", "CONFIG_CLEAN_SERVICE",
                            "TIPS");

		addHelper(PREFS_BACKUP_KEY, helper);
	}

}
