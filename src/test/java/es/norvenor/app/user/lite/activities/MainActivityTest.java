package es.norvenor.app.user.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.norvenor.app.user.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTitleAndDefaultButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(activity.getString(R.string.app_name), activity.title.getText().toString());
        assertEquals(activity.getString(R.string.button2),
                ((TextView) activity.findViewById(R.id.main_cuadrante2_textview_nombre)).getText().toString());
        assertEquals(R.drawable.ic_casa,
                shadowOf(((ImageView) activity.findViewById(R.id.main_cuadrante2_mandoimageview)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cuadrante_2off,
                shadowOf(((ImageView) activity.findViewById(R.id.main_cuadrante2_imageview)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.main_cuadrante2_imageview_editmode).getVisibility());
    }
}
