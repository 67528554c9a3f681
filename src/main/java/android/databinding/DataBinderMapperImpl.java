/*
 * Maps the two login layouts to their generated binding classes and back again. getDataBinder
 * checks a view's root tag against the expected layout tag before building the binding, and
 * getLayoutId turns such a tag back into the layout resource id. convertBrIdToString looks up
 * binding field names by index.
 */
package android.databinding;

import android.view.View;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.databinding.FragmentLoginBinding;
import com.welvovio.apps.anilabx3.databinding.FragmentShikimoriLoginBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Any layoutId other than the two login layouts falls through the switch and gets null.
    switch(layoutId) {
      case R.layout.fragment_login: {
        final Object tag = view.getTag();
        // A view without a root tag cannot be matched to a layout variant, so it fails here before
        // the tag comparison.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_login_0".equals(tag)) {
          return new FragmentLoginBinding(bindingComponent, view);
        }
        // A tag that exists but names another variant fails with a different exception type than a
        // missing tag.
        throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
      }
      case R.layout.fragment_shikimori_login: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_shikimori_login_0".equals(tag)) {
          return new FragmentShikimoriLoginBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_shikimori_login is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Multi-view roots are not mapped for any layout, so this always returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The switch uses the string's hash to pick a candidate quickly, and equals confirms it, since
    // two different tags can share a hash.
    final int code = tag.hashCode();
    switch(code) {
      case -986431952: {
        if (tag.equals("layout/fragment_login_0")) {
          return R.layout.fragment_login;
        }
        break;
      }
      case 1151854044: {
        if (tag.equals("layout/fragment_shikimori_login_0")) {
          return R.layout.fragment_shikimori_login;
        }
        break;
      }
    }
    // Both null and unknown tags return 0.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only index 0, "_all", is valid; negative or larger ids return null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return (InnerBrLookup.sKeys[localId]);
    }
    return null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"
    };
  }
}
