/*
 * Persists the list of buttons as one JSON string in private shared preferences and reads it back.
 * Until a list has been saved, it falls back to four built-in defaults.
 */
package es.norvenor.app.user.lite.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.norvenor.app.user.lite.R;
import es.norvenor.app.user.lite.model.AppButton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPreferences {
    private static final String PREFS_NAME = "JMAPREFS";

    /**
     * Gson rebuilds AppButton objects by matching the JSON keys to the field names position, icon
     * and text, so renaming those fields stops saved lists from filling them.
     */
    public static ArrayList<AppButton> getButtons(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String buttonstext = settings.getString("buttons", null);
        ArrayList<AppButton> buttons;

        if (buttonstext != null) {
            Type listType = new TypeToken<ArrayList<AppButton>>() {
            }.getType();
            Gson gson = new Gson();
            buttons = gson.fromJson(buttonstext, listType);
        } else {
            // The defaults are built fresh on each call and are not written back. Their positions
            // run from 1 to 4, so position minus one is the list index.
            buttons = new ArrayList<>();
            buttons.add(new AppButton(1, AppButton.ICON_CASA, context.getString(R.string.button1)));
            buttons.add(new AppButton(2, AppButton.ICON_CASA, context.getString(R.string.button2)));
            buttons.add(new AppButton(3, AppButton.ICON_CASA, context.getString(R.string.button3)));
            buttons.add(new AppButton(4, AppButton.ICON_CASA, context.getString(R.string.button4)));
        }

        return buttons;
    }

    public static void setButtons(Context context, ArrayList<AppButton> buttons) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();

        String buttonstext = gson.toJson(buttons);

        editor.putString("buttons", buttonstext);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new string, so an immediate getButtons sees it.
        editor.apply();
    }
}
