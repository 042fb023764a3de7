package cicero.brasil.clean_zap.fragment;

import android.app.Fragment;
import android.os.Bundle;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.activity.CleanBaseActivity;

/**
 * Base for the app's fragments. Subclasses must implement finish and onBackPressed, and their host
 * must be a CleanBaseActivity.
 */
public abstract class BaseFragmentClean extends Fragment  {

    // Objeto que receberá os eventos disparados por este fragmento
    private OnEventListener onEventListener;

    /**
     * Define o objeto que receberá os eventos disparados por este fragmento.
     * @param onEventListener Objeto a ser definido.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * Retorna o objeto que receberá os eventos disparados por este fragmento.
     * @return Objeto atualmente definido.
     */
    public OnEventListener getOnEventListener() {
        return onEventListener;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after super so the activity exists. Casting it to CleanBaseActivity fails for any
        // other host.
        super.onActivityCreated(savedInstanceState);
        ((CleanBaseActivity) getActivity()).elevationActionBar();
        // Uses the concrete subclass name, so each fragment reports as its own screen.
        App.getGaTracker().setScreenName(BaseFragmentClean.this.getClass().getName());
    }

    /**
     * Interface com os eventos disparados por este fragmento.
     */
    public static interface OnEventListener {
        /**
         * Disparado quando o fragmento deseja notificar um evento à activity ou classe que o chamou.
         * @param object Resultado especificado pela implementação do fragmento.
         */
        public void onEvent(Object object);
    }

    /**
     * Solicitar para o fragmento finalizar.
     *
     * @return true se o fragmento finalizou com sucesso, ou false se não pôde
     * finalizar agora.
     */
    public abstract boolean finish();

    /**
     * Chamado quando o botão BACK é pressionado.
     *
     * @return true para consumir o evento, ou false para permitir que o Android o processe
     */
    public abstract boolean onBackPressed();
}
