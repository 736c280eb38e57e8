/*
 * Shows a modal editor for one AppButton, with a text field for its label and six icon images, one
 * of which is highlighted as the current choice. The constructor inflates the layout, wires the
 * icon clicks to activarIcon, and preloads the field and highlight from the given button. Accept
 * copies the edits into that button, replaces its slot in the stored list, saves the list, and
 * then calls the supplied listener before closing. Cancel closes without touching the button or
 * storage.
 */
package es.norvenor.app.user.lite.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import es.norvenor.app.user.lite.R;
import es.norvenor.app.user.lite.model.AppButton;
import es.norvenor.app.user.lite.preferences.AppPreferences;

import java.util.ArrayList;

public class DialogCustomizeButton extends Dialog {
    private EditText input;
    private ImageView iv_iconcasa, iv_iconchalet, iv_iconverano, iv_iconplaya, iv_iconinvierno, iv_icontrabajo;
    /**
     * The icon code that accept will save. Only activarIcon sets it, first from the button's own
     * icon.
     */
    private int selectedIcon;

    /**
     * Shared by all six images, this listener maps the clicked view id to the matching icon code.
     */
    private final View.OnClickListener oclIcons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_casa:
                    activarIcon(AppButton.ICON_CASA);
                    break;
                case R.id.icon_chalet:
                    activarIcon(AppButton.ICON_CHALET);
                    break;
                case R.id.icon_verano:
                    activarIcon(AppButton.ICON_VERANO);
                    break;
                case R.id.icon_playa:
                    activarIcon(AppButton.ICON_PLAYA);
                    break;
                case R.id.icon_invierno:
                    activarIcon(AppButton.ICON_INVIERNO);
                    break;
                case R.id.icon_trabajo:
                    activarIcon(AppButton.ICON_TRABAJO);
                    break;
            }
        }
    };

    public DialogCustomizeButton(Context context, final AppButton button, final View.OnClickListener ocl) {
        super(context);

        // The title feature has to be requested before setContentView adds content, so these calls
        // must stay in this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's content visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.dialog_customize_button);

        input = this.findViewById(R.id.dialog_customize_button_edittext);
        iv_iconcasa = this.findViewById(R.id.icon_casa);
        iv_iconchalet = this.findViewById(R.id.icon_chalet);
        iv_iconverano = this.findViewById(R.id.icon_verano);
        iv_iconplaya = this.findViewById(R.id.icon_playa);
        iv_iconinvierno = this.findViewById(R.id.icon_invierno);
        iv_icontrabajo = this.findViewById(R.id.icon_trabajo);

        iv_iconcasa.setOnClickListener(oclIcons);
        iv_iconchalet.setOnClickListener(oclIcons);
        iv_iconverano.setOnClickListener(oclIcons);
        iv_iconplaya.setOnClickListener(oclIcons);
        iv_iconinvierno.setOnClickListener(oclIcons);
        iv_icontrabajo.setOnClickListener(oclIcons);


        input.setText(button.getText());

        // If the stored code is not one of the six, no image is highlighted but selectedIcon still
        // keeps that code, so accepting without picking an icon saves it unchanged.
        activarIcon(button.getIcon());

        this.findViewById(R.id.dialog_customize_button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setText(input.getText().toString());
                button.setIcon(selectedIcon);
                // The list is reloaded from storage rather than kept, and the entry at position
                // minus one is overwritten; for position 3 that is index 2.
                ArrayList<AppButton> buttons = AppPreferences.getButtons(getContext());
                buttons.set(button.getPosition() - 1, button);
                AppPreferences.setButtons(getContext(), buttons);
                // The listener runs after the save, so a caller that reloads the buttons there
                // sees the new values.
                ocl.onClick(v);
                dismiss();
            }
        });

        this.findViewById(R.id.dialog_customize_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Clears every image's background first so at most one stays highlighted, then records the
     * code and highlights the image that matches it.
     */
    private void activarIcon(int icon) {
        iv_iconcasa.setBackgroundColor(Color.TRANSPARENT);
        iv_iconchalet.setBackgroundColor(Color.TRANSPARENT);
        iv_iconverano.setBackgroundColor(Color.TRANSPARENT);
        iv_iconplaya.setBackgroundColor(Color.TRANSPARENT);
        iv_iconinvierno.setBackgroundColor(Color.TRANSPARENT);
        iv_icontrabajo.setBackgroundColor(Color.TRANSPARENT);

        selectedIcon = icon;

        switch (icon) {
            case AppButton.ICON_CASA:
                iv_iconcasa.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
            case AppButton.ICON_CHALET:
                iv_iconchalet.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
            case AppButton.ICON_VERANO:
                iv_iconverano.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
            case AppButton.ICON_PLAYA:
                iv_iconplaya.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
            case AppButton.ICON_INVIERNO:
                iv_iconinvierno.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
            case AppButton.ICON_TRABAJO:
                iv_icontrabajo.setBackgroundColor(Color.parseColor("#F0F0F0"));
                break;
        }
    }
}
