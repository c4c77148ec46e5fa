// Stand-in for the pager adapter of android.app.Fragment pages (android.support.c.a.b) the app extends.
package android.support.c.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class b extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public b(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** The fragment shown at this position. */
    public abstract Fragment a(int position);

    /** The page count. */
    public abstract int b();

    /** The position of an item, or POSITION_NONE to have it re-created. */
    public int a(Object object) {
        return POSITION_UNCHANGED;
    }

    /** The data changed: pages answering POSITION_NONE are re-created. */
    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
