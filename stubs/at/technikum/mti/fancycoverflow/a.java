// Stand-in for the FancyCoverFlow adapter base: getView hands each cell over to a(...).
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class a extends BaseAdapter {

    /** The view of the cell at this position. */
    public abstract View a(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return a(position, convertView, parent);
    }
}
