/*
 * Hosts one page fragment chosen from the ForwardProps that the launching intent carries under
 * "EXTRA_KEY_PROPS". onCreate reads the props and finishes at once if there are none. Otherwise it
 * reuses a fragment already tagged with props.type, or resolves one through Router by that type,
 * falling back to the web routes and then a new WebFragment. It adds the fragment under that tag
 * and finishes the activity once that fragment's view is destroyed while the fragment is being
 * removed. instanceIds records the hash code of each created instance in onCreate and drops it in
 * onDestroy.
 */
package com.valdanor.tormero.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.base.factory.FragmentFactoryImpl;
import com.valdanor.tormero.easy_router.oldtable.RouterConfig;
import com.valdanor.tormero.ui_controller.activity.BaseActivity;
import com.valdanor.tormero.ui_controller.fragment.BaseFragment;
import com.valdanor.tormero.web.WebFragment;
import com.valdanor.router.Router;
import com.valdanor.router.annotation.Route;

import tormero.router.api.IRouter;
import app.route.props.ForwardProps;
import app.route.target.RealRouter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Route({"mms_pdd_new_page", "full_screen_page"})
public class NewPageActivity extends BaseActivity {

  // Same value that onCreate adds to instanceIds, so onDestroy removes exactly this instance's
  // entry.
  public int instanceId = this.hashCode();
  public ForwardProps props;
  // Static and shared by every instance; the copy-on-write list lets it be read while instances
  // add or remove entries.
  public static List<Integer> instanceIds = new CopyOnWriteArrayList<>();
  @Override
  public boolean isSearchHost() {
    return true;
  }

  @Override
  public void finish() {
    // Only for the task's root, the "main_frame_tab" route is opened before closing; a null router
    // skips that step but the activity still finishes.
    if (isTaskRoot()) {
      IRouter router =
          ((RealRouter) PlaybackStateCompatApi21.buildRouter("main_frame_tab")).buildRouter(this);
      if (router != null) {
        router.go(this);
      }
      Logger.i("jinbao.NewPageActivity", "root finish start main");
    }
    super.finish();
  }

  @Override
  public void onBackPressed() {
    // && binds tighter than ||, so Back is ignored when backToCaptchaPage() returns true or when
    // the current fragment requires login; otherwise the keyboard is hidden before default
    // handling.
    if (backToCaptchaPage() || this.fragment != null && this.fragment.isLoginRequired()) return;
    setKeyboardVisible(false);
    super.onBackPressed();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = findViewById(android.R.id.content);

    Intent intent = getIntent();
    Fragment createdFragment = null;
    if (intent != null) {
      Parcelable parcelable;
      try {
        // An exception while reading the extra is logged and treated as no props.
        parcelable = intent.getParcelableExtra("EXTRA_KEY_PROPS");
      } catch (Exception e) {
        Logger.e("common.IntentUtils", "getParcelableExtra exception:%s", Log.getStackTraceString(e));
        parcelable = null;
      }
      if (parcelable instanceof ForwardProps) {
        // Any parcelable that is not a ForwardProps leaves props null, which finishes the activity
        // below.
        this.props = intent.getParcelableExtra("EXTRA_KEY_PROPS");
      }
    }
    if (this.props == null) {
      finish();
    } else {
      // A fragment already registered under the props.type tag, such as one restored with the
      // activity, is reused instead of being added a second time.
      if (fragment == null && getSupportFragmentManager() != null) {
        fragment = ((BaseFragment) getSupportFragmentManager().findFragmentByTag(props.type));
      }
      if (fragment == null) {
        // resolve the fragment by route type, falling back to the web page
        FragmentFactoryImpl factory = FragmentFactoryImpl.FragmentFactoryImplEnum.INSTANCE.getInstance();
        ForwardProps forwardProps = this.props;
        if (forwardProps != null) {
          String type = forwardProps.type;
          // The factory keeps only a weak reference to this activity, and context is read back
          // from it.
          Context context = (factory.contextRef = new WeakReference<>(this)).get();
          if (context != null) {
            Logger.i("FragmentFactoryImpl", "FragmentFactoryImpl createFragment type: %s", type);
            // Resolution order is the props.type route, then the WEB tab route, then "web"; a
            // result that is not a Fragment leaves createdFragment null.
            Object routed = Router.build(type).getFragment(context);
            if (routed == null) {
              routed = Router.build(RouterConfig.FragmentType.WEB.tabName).getFragment(context);
            }
            if (routed == null) {
              createdFragment = (BaseFragment) Router.build("web").getFragment(context);
              Logger.i("PDD.Router", "FragmentFactoryImpl no type match , jump to web");
            } else if (routed instanceof BaseFragment) {
              createdFragment = (BaseFragment) routed;
            } else if (routed instanceof Fragment) {
              createdFragment = (Fragment) routed;
            }
          }
          if (createdFragment != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("EXTRA_KEY_PROPS", forwardProps);
            createdFragment.setArguments(arguments);
          }
        }
        // A plain Fragment that is not a BaseFragment is dropped here, so the WebFragment fallback
        // below takes over.
        if (createdFragment instanceof BaseFragment) {
          fragment = (BaseFragment) createdFragment;
          Intent currentIntent = getIntent();
          if (currentIntent != null && currentIntent.getExtras() != null) {
            // This replaces the arguments set above with all the intent's extras, which still
            // include "EXTRA_KEY_PROPS", since props was read from them.
            fragment.setArguments(currentIntent.getExtras());
          }
        }
      }
      if (fragment == null) {
        fragment = new WebFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_KEY_PROPS", props);
        fragment.setArguments(arguments);
      }
      if (fragment != null) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // On first display the fragment goes on a back stack entry and gets a tag, both named
        // props.type, so the tag lookup above finds it later; an already added fragment is only
        // shown.
        if (!fragment.isAdded()) {
          tx.addToBackStack(props.type);
          tx.add(android.R.id.content, fragment, props.type);
        } else {
          tx.show(fragment);
        }
        tx.commitAllowingStateLoss();
        // A page that closes itself (or that Back takes off) leaves nothing to show: the activity
        // goes with it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
          @Override
          public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            // isRemoving limits this to removal, so a view destroyed for any other reason does not
            // close the activity; false means child fragments are not watched.
            if (f == fragment && f.isRemoving()) finish();
          }
        }, false);
      } else {
        finish();
      }
    }
    // Runs on the finish path too, so an instance without props is still recorded until onDestroy.
    instanceIds.add(this.hashCode());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Integer.valueOf makes remove match by value, not treat instanceId as a list index.
    if(instanceIds.contains(instanceId)){
      instanceIds.remove(Integer.valueOf(instanceId));
    }
  }
}
