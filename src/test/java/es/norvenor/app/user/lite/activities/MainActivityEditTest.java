/*
 * Drives MainActivity's button-editing mode under Robolectric. An edit button swaps each
 * quadrant's normal image for an edit-mode overlay, and tapping an overlay opens
 * DialogCustomizeButton. Accepting that dialog saves the quadrant's label and icon to shared
 * preferences and redraws the quadrant. The tests also check that the saved choice survives
 * recreating the activity, that cancelling saves nothing, and that unbinding the view binding
 * clears fields and listeners once and throws on a second call.
 */
package es.norvenor.app.user.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import es.norvenor.app.user.lite.R;
import es.norvenor.app.user.lite.ui.DialogCustomizeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEditTest {

    /**
     * Runs the main looper until idle after the click, so any work the click posts, such as
     * showing a dialog, has happened before the caller asserts.
     */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(View view) {
        // Expects a plain ColorDrawable background; the customise dialog marks the selected icon
        // #F0F0F0 and the others transparent.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String label(MainActivity activity, int quadrant) {
        return ((TextView) activity.findViewById(quadrant)).getText().toString();
    }

    @Test
    public void editButtonTogglesEditMode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Button edit = activity.findViewById(R.id.main_button_editbuttons);

        // The first tap enters edit mode: the button shows the finish label, quadrant 1's normal
        // image is gone and quadrant 4's overlay shows. The second tap restores all three.
        tap(activity, R.id.main_button_editbuttons);
        assertEquals(activity.getString(R.string.editbuttons_finish), edit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.main_cuadrante1_imageview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_cuadrante4_imageview_editmode).getVisibility());

        tap(activity, R.id.main_button_editbuttons);
        assertEquals(activity.getString(R.string.editbuttons), edit.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_cuadrante1_imageview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_cuadrante4_imageview_editmode).getVisibility());
    }

    @Test
    public void acceptedCustomisationIsStoredDrawnAndKept() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity, R.id.main_button_editbuttons);
        // Quadrant 3's overlay opens the dialog prefilled with that quadrant's default label, with
        // ic_casa's icon highlighted as the current image.
        tap(activity, R.id.main_cuadrante3_imageview_editmode);

        DialogCustomizeButton dialog = (DialogCustomizeButton) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_customize_button_edittext);
        assertEquals(activity.getString(R.string.button3), input.getText().toString());
        assertEquals(Color.parseColor("#F0F0F0"), background(dialog.findViewById(R.id.icon_casa)));

        input.setText("Garaje");
        dialog.findViewById(R.id.icon_playa).performClick();
        // Picking another icon moves the highlight, so only one icon is marked at a time.
        assertEquals(Color.TRANSPARENT, background(dialog.findViewById(R.id.icon_casa)));
        assertEquals(Color.parseColor("#F0F0F0"), background(dialog.findViewById(R.id.icon_playa)));
        dialog.findViewById(R.id.dialog_customize_button_accept).performClick();

        assertFalse(dialog.isShowing());
        // Only the presence of the label under the "buttons" key of "JMAPREFS" is checked, not the
        // stored format.
        assertTrue(activity.getSharedPreferences("JMAPREFS", Context.MODE_PRIVATE).getString("buttons", "").contains("Garaje"));
        assertEquals("Garaje", label(activity, R.id.main_cuadrante3_textview_nombre));
        assertEquals(R.drawable.ic_playa, MainActivityTest.quadrantImage(activity, R.id.main_cuadrante3_mandoimageview));

        // recreate() builds a new activity instance, so the label and icon can only come back from
        // the stored preferences. Quadrant 2 keeps its default label, so only the edited quadrant
        // changed.
        activity = controller.recreate().get();
        assertEquals("Garaje", label(activity, R.id.main_cuadrante3_textview_nombre));
        assertEquals(R.drawable.ic_playa, MainActivityTest.quadrantImage(activity, R.id.main_cuadrante3_mandoimageview));
        assertEquals(activity.getString(R.string.button2), label(activity, R.id.main_cuadrante2_textview_nombre));
    }

    @Test
    public void cancelStoresNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity, R.id.main_button_editbuttons);
        tap(activity, R.id.main_cuadrante1_imageview_editmode);

        DialogCustomizeButton dialog = (DialogCustomizeButton) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_customize_button_edittext)).setText("Garaje");
        dialog.findViewById(R.id.icon_trabajo).performClick();
        dialog.findViewById(R.id.dialog_customize_button_cancel).performClick();

        assertFalse(dialog.isShowing());
        // Cancel leaves the "buttons" key absent, so getString returns the given null default, and
        // quadrant 1 keeps its default label and ic_casa icon.
        assertNull(activity.getSharedPreferences("JMAPREFS", Context.MODE_PRIVATE).getString("buttons", null));
        assertEquals(activity.getString(R.string.button1), label(activity, R.id.main_cuadrante1_textview_nombre));
        assertEquals(R.drawable.ic_casa, MainActivityTest.quadrantImage(activity, R.id.main_cuadrante1_mandoimageview));
    }

    @Test
    public void unbindClearsBindingsAndThrowsTheSecondTime() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Binding the already set-up activity again gives an Unbinder; its unbind nulls the bound
        // fields and removes the click listeners.
        Unbinder unbinder = new MainActivity_ViewBinding(activity);

        unbinder.unbind();
        assertNull(activity.title);
        assertNull(activity.switchAutoAltas);
        assertNull(activity.switchTramaSemilla);
        assertFalse(activity.findViewById(R.id.main_button_editbuttons).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.main_cuadrante2_imageview).hasOnClickListeners());
        try {
            unbinder.unbind();
            // Runs only when the second unbind returns normally; AssertionError is not an
            // IllegalStateException, so the catch lets it fail the test.
            throw new AssertionError("second unbind did not throw");
        } catch (IllegalStateException expected) {
        }
    }
}
