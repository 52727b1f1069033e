/*
 * Supplies an adapter view with image tiles decoded from the app's assets. The static path array
 * drives both the item count and each position's content. Position 0 has no path and gets its own
 * layout with a fixed placeholder image; every other position inflates the column layout and
 * decodes the asset at its array path. Each getView call inflates a fresh view and ignores the one
 * passed in.
 */
package to.brarorex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundSelect extends BaseAdapter {
	private Context context;
	// the first entry is the "new image" item, shown with its own layout
	private static String[] imagearray={null,"preview/1.jpg","preview/2.jpg",
	                               "preview/3.jpg","preview/4.jpg","preview/5.jpg",
	                               "preview/6.jpg","preview/7.jpg","preview/8.jpg",
	                               "preview/9.jpg","preview/10.jpg",
	                               };

	public BackgroundSelect(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts the null placeholder slot too, so eleven entries give eleven items.
		return imagearray.length;
	}

	@Override
	public Object getItem(int pos) {
		// Position 0 yields null because that slot holds no path.
		return imagearray[pos];
	}

	@Override
	public long getItemId(int pos) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		if(pos == 0){
			try {
				view = LayoutInflater.from(context).inflate(R.layout.backgroundselectnewimage,null);
				ImageView imageview=(ImageView)view.findViewById(R.id.backgroundimage2);
				InputStream in = context.getAssets().open("preview/empty.png");
				imageview.setImageDrawable(Drawable.createFromStream(in,null));
				in.close();
			}catch (IOException e) {
		      	e.printStackTrace();
		    }
			
		}else{
		
			try {
				view = LayoutInflater.from(context).inflate(R.layout.backgroundselectcolumn,null);
				ImageView imageview=(ImageView)view.findViewById(R.id.backgroundimage);
				InputStream in = context.getAssets().open(imagearray[pos]);
				imageview.setImageDrawable(Drawable.createFromStream(in,null));
				in.close();
		    } catch (IOException e) {
		      	e.printStackTrace();
		    }
		}
		return view;
	}
}
