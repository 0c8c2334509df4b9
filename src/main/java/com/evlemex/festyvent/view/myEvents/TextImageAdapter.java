/*
 * Turns PostcardSquare items into cells for a horizontal list. Each cell is a UriTextImage: a
 * recycled view is reused or a new one is made, sized to an 80dp square, and filled with the
 * item's parsed color and its text. setSquaresColor stores a parsed color in the adapter's own
 * field.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlemex.festyvent.model.postcard.PostcardSquare;
import com.evlemex.festyvent.view.individualViews.UriTextImage;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class TextImageAdapter extends ArrayAdapter<PostcardSquare> {

    private int color;

    public TextImageAdapter(Context context, int resourceId, List<PostcardSquare> items)
    {
        super(context, resourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View toReturn = convertView;
        final PostcardSquare item = getItem(position);

        // Later casts assume any recycled convertView is a UriTextImage, because this adapter only
        // ever creates that type.
        if (null == toReturn)
        {
            toReturn = new UriTextImage(getContext());
        }

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 80dp to pixels, adding 0.5 to round. At density 1.5 this gives 80*1.5+0.5 =
        // 120.5, which the cast truncates to 120.
        int pixels = (int) (80 * scale + 0.5f);
        AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(pixels, pixels);
        // Params are rebuilt on every call, so recycled views get the square size too.
        // Color.parseColor on the next line throws on an item color it cannot parse, because
        // nothing here catches it.
        toReturn.setLayoutParams(params);
        ((UriTextImage) toReturn).setImage(Color.parseColor(item.getColor()));
        ((UriTextImage) toReturn).setText(item.getText(), true);
        return toReturn;
    }
    
    /**
     * If parsing throws, the method returns and the field keeps its previous value.
     */
    public void setSquaresColor(String s){
    	try{
    		this.color = Color.parseColor(s);
    	}catch(Exception e){
    		return;
    	}
    }
}
