/*
 * Holds one configurable button's 1-based position, icon code and label, and maps the icon code to
 * a drawable resource. Instances are stored as JSON by AppPreferences and edited by
 * DialogCustomizeButton.
 */
package es.norvenor.app.user.lite.model;

import es.norvenor.app.user.lite.R;

public class AppButton {
    private int position;
    private int icon;
    private String text;

    /**
     * The icon codes are what gets saved in the JSON, so changing a value would re-map buttons
     * that are already stored.
     */
    public static final int ICON_CASA = 1;
    public static final int ICON_CHALET = 2;
    public static final int ICON_INVIERNO = 3;
    public static final int ICON_VERANO = 4;
    public static final int ICON_PLAYA = 5;
    public static final int ICON_TRABAJO = 6;


    public AppButton(int position, int icon, String text) {
        this.position = position;
        this.icon = icon;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    /**
     * Translates the stored code into a drawable id. Any code outside 1 to 6, for example 0 or 7,
     * falls through to 0.
     */
    public int getIconResource() {
        switch (icon) {
            case ICON_CASA:
                return R.drawable.ic_casa;
            case ICON_CHALET:
                return R.drawable.ic_chalet;
            case ICON_INVIERNO:
                return R.drawable.ic_invierno;
            case ICON_VERANO:
                return R.drawable.ic_verano;
            case ICON_PLAYA:
                return R.drawable.ic_playa;
            case ICON_TRABAJO:
                return R.drawable.ic_trabajo;
        }

        return 0;
    }
}
