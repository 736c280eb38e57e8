/*
 * Wires MainActivity to its layout: the constructor looks up each required view by id, stores the
 * title and both switches into the activity's fields, and attaches listeners that forward check
 * changes and clicks to the matching activity methods. Each view that gets a listener is also kept
 * in a field of its own so that unbind can detach it later. unbind may run once: it nulls the
 * activity's fields, detaches every listener and drops the stored views, and a second call throws
 * IllegalStateException.
 */
package es.norvenor.app.user.lite.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.norvenor.app.user.lite.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewAutoAltas;
  private View viewTramaSemilla;
  private View viewEditarButtons;
  private View viewButton1;
  private View viewButton2;
  private View viewButton3;
  private View viewButton4;
  private View viewEditButton1;
  private View viewEditButton2;
  private View viewEditButton3;
  private View viewEditButton4;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view is used as the root, so any view in the activity's window can be
    // found; the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes the lookup throw with a message naming the
    // field or method, so a layout without these views fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title_textview, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_autoaltas, "field 'switchAutoAltas' and method 'onAutoAltasChecked'");
    target.switchAutoAltas = Utils.castView(view, R.id.switch_autoaltas, "field 'switchAutoAltas'", Switch.class);
    viewAutoAltas = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onAutoAltasChecked(Utils.castParam(p0, "onCheckedChanged", 0, "onAutoAltasChecked", 0, Switch.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_tramasemilla, "field 'switchTramaSemilla' and method 'onTramaSemillaChecked'");
    target.switchTramaSemilla = Utils.castView(view, R.id.switch_tramasemilla, "field 'switchTramaSemilla'", Switch.class);
    viewTramaSemilla = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTramaSemillaChecked(Utils.castParam(p0, "onCheckedChanged", 0, "onTramaSemillaChecked", 0, Switch.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.main_button_editbuttons, "method 'onEditarClicked'");
    viewEditarButtons = view;
    // Clicks are routed through DebouncingOnClickListener, which calls doClick and drops repeat
    // clicks arriving before it re-enables.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditarClicked();
      }
    });
    // Both views of each quadrant get listeners here; the visibility set later by updateButtons
    // decides which of the pair can actually be tapped.
    view = Utils.findRequiredView(source, R.id.main_cuadrante1_imageview, "method 'button1Clicked'");
    viewButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante2_imageview, "method 'button2Clicked'");
    viewButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante3_imageview, "method 'button3Clicked'");
    viewButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante4_imageview, "method 'button4Clicked'");
    viewButton4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button4Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante1_imageview_editmode, "method 'editButton1Clicked'");
    viewEditButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editButton1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante2_imageview_editmode, "method 'editButton2Clicked'");
    viewEditButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editButton2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante3_imageview_editmode, "method 'editButton3Clicked'");
    viewEditButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editButton3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_cuadrante4_imageview_editmode, "method 'editButton4Clicked'");
    viewEditButton4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editButton4Clicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that reads title or the switches, such as the quadrant handlers,
    // would see null.
    target.title = null;
    target.switchAutoAltas = null;
    target.switchTramaSemilla = null;

    ((CompoundButton) viewAutoAltas).setOnCheckedChangeListener(null);
    viewAutoAltas = null;
    ((CompoundButton) viewTramaSemilla).setOnCheckedChangeListener(null);
    viewTramaSemilla = null;
    viewEditarButtons.setOnClickListener(null);
    viewEditarButtons = null;
    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
    viewButton3.setOnClickListener(null);
    viewButton3 = null;
    viewButton4.setOnClickListener(null);
    viewButton4 = null;
    viewEditButton1.setOnClickListener(null);
    viewEditButton1 = null;
    viewEditButton2.setOnClickListener(null);
    viewEditButton2 = null;
    viewEditButton3.setOnClickListener(null);
    viewEditButton3 = null;
    viewEditButton4.setOnClickListener(null);
    viewEditButton4 = null;
  }
}
