/*
 * Builds the app's custom views and helpers against a plain activity, with attribute sets made in
 * code, and checks what each does with them. The checks cover fonts, a currency field, a spinner's
 * listener, tinting, one-time tips, the trial banner and the action bar colour. The banner and
 * action bar tests use the app's own activities instead, since those views live there.
 */
package cicero.brasil.clean_zap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cicero.brasil.clean_zap.activity.MainActivity;
import cicero.brasil.clean_zap.activity.MediaViewActivity;
import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.configuracao.Tips;
import cicero.brasil.clean_zap.view.ImageViewIon;
import cicero.brasil.clean_zap.view.RobotoButton;
import cicero.brasil.clean_zap.view.RobotoCheckBox;
import cicero.brasil.clean_zap.view.RobotoEditText;
import cicero.brasil.clean_zap.view.RobotoRadioButton;
import cicero.brasil.clean_zap.view.RobotoTextView;
import cicero.brasil.clean_zap.view.SpinnerCustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own views and helpers, each as the code uses it.
 */
public class ViewsTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    private static String font(TextView view) {
        // The shadow keeps the path the typeface was loaded from, so the assertions compare asset
        // paths.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void robotoViewsTakeTheirFontFromAssets() {
        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertEquals("Fonts/Roboto-Light.ttf", font(new RobotoTextView(activity, none)));
        assertEquals("Fonts/Roboto-Light.ttf", font(new RobotoButton(activity, none)));
        assertEquals("Fonts/Roboto-Light.ttf", font(new RobotoCheckBox(activity, none)));
        assertEquals("Fonts/Roboto-Light.ttf", font(new RobotoRadioButton(activity, none)));
        assertEquals("Fonts/Roboto-Light.ttf", font(new RobotoEditText(activity, none)));
        // With no attributes each view uses the light font; fontDigital set to true switches the
        // edit text to the digital font.
        assertEquals("Fonts/digital.ttf", font(new RobotoEditText(activity, attrs(R.attr.fontDigital, "true"))));
    }

    @Test
    public void currencyFieldBuildsCentsFromTypedDigits() {
        RobotoEditText edit = new RobotoEditText(activity, attrs(R.attr.currency, "true"));
        // Each typed digit shifts the amount one place: 1, 2, 3, 4 read as 1234 cents, that is
        // 12.34 in the app's currency format.
        for (String digit : new String[]{"1", "2", "3", "4"})
            edit.append(digit);
        assertEquals(App.currencyFormat.format(12.34), edit.getText().toString());
        assertEquals(12.34, edit.getValor(), 0);

        // Typing a minus sign after the digits negates the value and puts a minus before the
        // formatted text.
        edit.append("-");
        assertEquals(-12.34, edit.getValor(), 0);
        assertEquals("-" + App.currencyFormat.format(12.34), edit.getText().toString());
    }

    @Test
    public void spinnerPassesOnUserSelectionsOnly() {
        SpinnerCustom spinner = new SpinnerCustom(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        activity.setContentView(spinner);
        // Lets the layout and its first selection settle before the listener is set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Integer> selected = new ArrayList<>();
        spinner.setOnSelectionListener(selected::add);

        // setPostion and setSelection alternate, with an idle after each so the posted selection
        // callback runs; only the two setSelection calls, to 1 then 0, reach the listener.
        spinner.setPostion(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        spinner.setPostion(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        spinner.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 0), selected);
    }

    @Test
    public void imageViewIonTintsFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageColor, "#FF0000")
                .addAttribute(R.attr.imageBackgroundColor, "#00FF00")
                .addAttribute(android.R.attr.background, "@color/grey_500")
                .build();
        ImageViewIon view = new ImageViewIon(activity, attrs);
        // imageColor tints the image and imageBackgroundColor the background, each as a PorterDuff
        // colour filter; the background attribute supplies a drawable to tint. "#FF0000" parses to
        // the opaque 0xFFFF0000.
        assertEquals(0xFFFF0000, ((PorterDuffColorFilter) view.getColorFilter()).getColor());
        assertEquals(0xFF00FF00, ((PorterDuffColorFilter) view.getBackground().getColorFilter()).getColor());
    }

    @Test
    public void tipShowsOncePerKey() {
        // The first call for a key shows the dialog and returns false; after that it returns true
        // and shows nothing.
        assertFalse(Tips.show(activity, Tips.TIP_DELETE_FILES, true));
        assertEquals("Os arquivos excluídos não podem ser recuperados.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        assertTrue(Tips.show(activity, Tips.TIP_DELETE_FILES, true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerOnlyInTheTrialVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaViewActivity.class).putExtra("tipo_midia", "Image");
        // With no version stored, the ad area stays hidden.
        MediaViewActivity expired = Robolectric.buildActivity(MediaViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, expired.findViewById(R.id.linearADS).getVisibility());

        Configuracoes.setValueForPreferenceString(RuntimeEnvironment.getApplication(), Configuracoes.KEY_TYPE_VERSION, "TRY");
        // Storing TRY as the version type shows the ad area with an AdView as its first child;
        // this activity also passes through pause and resume before the check.
        LinearLayout ads = Robolectric.buildActivity(MediaViewActivity.class, intent).setup().pause().resume().get().findViewById(R.id.linearADS);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void actionBarTakesColourAndUpArrow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Colours the action bar and sets an up icon from a drawable resource.
        main.changeActionBarSchemeColor(R.drawable.ic_send, R.color.orange_800);
        View bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The container keeps its background in a private field, which is read by reflection.
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(main.getResources().getColor(R.color.orange_800), background.getColor());
        Toolbar toolbar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation icon must come from the resource that was passed in.
        assertEquals(R.drawable.ic_send, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }
}
