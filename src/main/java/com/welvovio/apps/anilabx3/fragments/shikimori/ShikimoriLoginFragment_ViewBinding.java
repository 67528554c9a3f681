/*
 * Binds the six view fields of ShikimoriLoginFragment to views found under a root view, and clears
 * them again through ButterKnife's Unbinder. The constructor does the binding, and unbind may run
 * only once after it.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvovio.apps.anilabx3.R;
import com.mikepenz.materialdrawer.view.BezelImageView;

public class ShikimoriLoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind sets it to null, which marks the bindings as cleared.
   */
  public ShikimoriLoginFragment target;

  public ShikimoriLoginFragment_ViewBinding(ShikimoriLoginFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or its view has another type; the quoted
    // field name goes into that error message.
    target.shikimoriLinksSpinner = Utils.findRequiredViewAsType(source, R.id.shikimori_links_spinner, "field 'shikimoriLinksSpinner'", Spinner.class);
    target.shikimoriLoggedAs = Utils.findRequiredViewAsType(source, R.id.shikimori_logged_as, "field 'shikimoriLoggedAs'", TextView.class);
    target.btnShikimoriLogin = Utils.findRequiredViewAsType(source, R.id.btnShikimoriLogin, "field 'btnShikimoriLogin'", Button.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.user_layout, "field 'userLayout'", LinearLayout.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", BezelImageView.class);
    target.userNickname = Utils.findRequiredViewAsType(source, R.id.user_nickname, "field 'userNickname'", TextView.class);
  }

  @Override
  public void unbind() {
    ShikimoriLoginFragment target = this.target;
    // A second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shikimoriLinksSpinner = null;
    target.shikimoriLoggedAs = null;
    target.btnShikimoriLogin = null;
    target.userLayout = null;
    target.userAvatar = null;
    target.userNickname = null;
  }
}
