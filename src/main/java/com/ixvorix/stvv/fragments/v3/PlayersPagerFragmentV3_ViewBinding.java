/*
 * Connects PlayersPagerFragmentV3's view fields to views found under a source view and wires the
 * back image's click to goBack, and unbind reverses both. The constructor must run before unbind,
 * and unbind works only once: a second call finds target null and throws.
 */
package com.ixvorix.stvv.fragments.v3;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvorix.stvv.R;

public class PlayersPagerFragmentV3_ViewBinding implements Unbinder {
  private PlayersPagerFragmentV3 target;

  /**
   * Kept so unbind can still detach the click listener after the target's ivBack field has been
   * cleared.
   */
  private View viewIvBack;

  public PlayersPagerFragmentV3_ViewBinding(final PlayersPagerFragmentV3 target, View source) {
    this.target = target;

    View view;
    target.playersPager = Utils.findRequiredViewAsType(source, R.id.players_pager, "field 'playersPager'", ViewPager.class);
    target.playersPagerStrip = Utils.findRequiredViewAsType(source, R.id.players_pager_title_strip, "field 'playersPagerStrip'", PagerTitleStrip.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'goBack'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // ButterKnife's debouncing listener filters out rapid repeat clicks, so a quick double tap
    // does not call goBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    PlayersPagerFragmentV3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playersPager = null;
    target.playersPagerStrip = null;
    target.ivBack = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
