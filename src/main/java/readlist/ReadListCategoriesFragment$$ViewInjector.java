/*
 * Binds the three view fields of ReadListCategoriesFragment from a source by resource id for
 * ButterKnife, and clears them again in reset.
 */
package readlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import net.midalor.evaristo.R;

import views.MySwipeRefreshLayout;

/** Member variable injections */
public class ReadListCategoriesFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent, and the quoted description names the field in
   * that error, so each binding is mandatory.
   */
  public static void inject(ButterKnife.Finder finder, final ReadListCategoriesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressbar'");
    target.progressbar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.refreshlayout, "field 'refreshLayout'");
    target.refreshLayout = (MySwipeRefreshLayout) view;
  }

  /**
   * Dropping the references lets the fragment stop holding views once its layout is released.
   */
  public static void reset(ReadListCategoriesFragment target) {
    target.progressbar = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
