/*
 * A bottom toolbar fragment that passes button taps to one registered listener and can collapse or
 * expand itself. onCreateView inflates the layout and routes the clicks of every button to
 * onClick, which switches on the view id. The five edit buttons each call one listener method. The
 * hide/show button, the two placeholders and the line strip all toggle the bar, and the shared
 * barhidden flag decides which way the next toggle goes. No tap has any effect until
 * setGraffitiBarListener has supplied a listener.
 */
package to.brarorex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GraffitiBottomBar extends Fragment implements View.OnClickListener
{
	private GraffitiBarListener listener;
	/**
	 * True while the bar is collapsed. It starts false, so the first toggle collapses the bar.
	 */
	private boolean barhidden;
	interface GraffitiBarListener {
		public void onClickNewText();
		public void onClickFont();
		public void onClickColor();
		public void onClickShadow();
		public void onClickOutline();
	}
	
	public void setGraffitiBarListener (GraffitiBarListener l) {
		listener = l;
	}
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.bottombar,  null );
		view.findViewById(R.id.newtextbtn).setOnClickListener(this);
		view.findViewById(R.id.hideshowbarbtn).setOnClickListener(this);
		
		view.findViewById(R.id.placeholder1).setOnClickListener(this);
		view.findViewById(R.id.placeholder2).setOnClickListener(this);
		view.findViewById(R.id.linebar).setOnClickListener(this);
		
		
		view.findViewById(R.id.shadowbtn).setOnClickListener(this);
		
		view.findViewById(R.id.colorbtn).setOnClickListener(this);
		
		view.findViewById(R.id.fontbtn).setOnClickListener(this);
		view.findViewById(R.id.outlinebtn).setOnClickListener(this);
		
        return view;
    }

	@Override
	public void onClick(View v) 
	{
		// With no listener set, even the collapse/expand toggle is ignored.
		if (listener!=null) 
		{
			switch (v.getId()) 
			{
				case R.id.outlinebtn:
					listener.onClickOutline();
					break;
				case R.id.colorbtn:
					listener.onClickColor();
					break;
				case R.id.shadowbtn:
					listener.onClickShadow();
					break;
				case R.id.fontbtn:
					listener.onClickFont();
					break;
				case R.id.newtextbtn:
					listener.onClickNewText();
					break;
				case R.id.hideshowbarbtn:
				case R.id.placeholder1:
				case R.id.linebar:
				case R.id.placeholder2:
				{
					// Collapse the bar to a thin strip or expand it back to its content height
					View view = getView();
					if (view!=null) 
					{
						ImageView imgview = (ImageView) view.findViewById(R.id.linebar);
						if (!barhidden) {	
							float density = getResources().getDisplayMetrics().density;
							ViewGroup.LayoutParams params = view.getLayoutParams();
							// The strip height is 8 dp converted to pixels, for example 16 px at
							// density 2.0 or 12 px at density 1.5.
							params.height = Math.round(8.0f * density);
							view.setLayoutParams(params);
							// The line strip's arrow image swaps with the state, so it always
							// shows which way the next tap will move the bar.
							imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrowup));
							barhidden = true;
						} else {	
							ViewGroup.LayoutParams params = view.getLayoutParams();
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							view.setLayoutParams(params);
							imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrow));
							barhidden = false;
						}
					}
				}break;
			}
		}
	}
}
