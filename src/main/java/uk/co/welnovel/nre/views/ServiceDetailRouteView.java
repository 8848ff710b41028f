/*
 * Draws one station cell of a route diagram: a station icon centred in the view with a vertical
 * line above it, below it, or both. The icon and the line colours depend on stationStyle and
 * timeType, which callers set before drawing, and isPathDotted turns the lines into dashes. After
 * drawing, a dotAlign of 0 or more asks the attached ServiceDetailsFragment to draw its marker if
 * it has not drawn it yet. Because of that call, a fragment must be set whenever dotAlign is 0 or
 * more.
 */
package uk.co.welnovel.nre.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.welnovel.nre.fragments.ServiceDetailsFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class ServiceDetailRouteView extends ImageView
{

	Paint paint;
	private int stationStyle;
	private boolean isPathDotted;
	private int dotAlign;
	private int timeType;
	private ServiceDetailsFragment serviceDetailsFragment;

	/**
	 * Blue is used for every segment when timeType is 2 and below the icon when timeType is 1;
	 * gray is used for the rest.
	 */
	private static int COLOR_BLUE = 0xFF96BCD9;
	private static int COLOR_GRAY = 0xFFB5B5B5;

	public ServiceDetailRouteView(Context context) 
	{
		super(context);
		paint = new Paint();
		// Defaults: style-1 icon with lines both above and below, no marker (-1), and timeType 1.
		stationStyle = 1;
		dotAlign = -1;
		timeType = 1;
	}

	public ServiceDetailRouteView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		paint = new Paint();
		stationStyle = 1;
		dotAlign = -1;
		timeType = 1;
	}

	public ServiceDetailRouteView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		paint = new Paint();
		stationStyle = 1;
		dotAlign = -1;
		timeType = 1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		Bitmap image = null;
		// Values other than 0 and 2 fall into the default case and get the style-1 icon.
		switch(stationStyle)
		{
		case 0:
			if(timeType == 0)
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon1gray);
			}
			else
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon1);
			}
			break;
		case 1:
		default:
			if(timeType == 0)
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon3gray);
			}
			else
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon3);
			}
			break;
		case 2:
			if(timeType == 0)
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon5gray);
			}
			else
			{
				image = BitmapFactory.decodeResource(getResources(), R.drawable.detailslistcellrouteicon5);
			}
			break;
		}
		// Half the bitmap size, used to centre the icon and to stop some lines at its edge.
		float imageX = image.getWidth()/2;
		float imageY = image.getHeight()/2;
		
		int strokeSize = getResources().getDimensionPixelOffset(R.dimen.route_path_strokesize);
		int strokeInterval = getResources().getDimensionPixelOffset(R.dimen.route_path_strokeinterval);
		
		paint.setStrokeWidth(strokeSize);
		if(isPathDotted)
		{
			// Dashes and gaps are both strokeInterval long.
			paint.setPathEffect(new DashPathEffect(new float[] {strokeInterval,strokeInterval},0));
		}  
		else
		{
			paint.setPathEffect(null);
		}
		
		// timeType 0 draws all lines gray, 2 draws them all blue, and 1 draws gray above and blue
		// below. Other timeType values, and styles outside 0 to 2, draw no line but still draw the
		// icon.
		switch(timeType)
		{
		case 0:
			switch(stationStyle)
			{
			case 0:
				paint.setColor(COLOR_GRAY);
				// Starts at the icon's lower edge: with height 100 and an icon 20 high, the line
				// runs from 60 to 100.
				canvas.drawLine(width/2, height/2+imageY, width/2, height, paint);
				break;
			case 1:
				paint.setColor(COLOR_GRAY);
				canvas.drawLine(width/2 , 0, width/2, height/2, paint);
				paint.setColor(COLOR_GRAY);
				canvas.drawLine(width/2, height/2, width/2, height, paint);
				break;
			case 2:
				paint.setColor(COLOR_GRAY);
				canvas.drawLine(width/2, 0, width/2, height/2-imageY, paint);
				break;
			}
			break;
		case 1:
			switch(stationStyle)
			{
			case 0:
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2, height/2, width/2, height, paint);
				break;
			case 1:
				paint.setColor(COLOR_GRAY);
				canvas.drawLine(width/2 , 0, width/2, height/2, paint);
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2, height/2, width/2, height, paint);
				break;
			case 2:
				paint.setColor(COLOR_GRAY);
				canvas.drawLine(width/2, 0, width/2, height/2, paint);
				break;
			}
			break;
		case 2:
			switch(stationStyle)
			{
			case 0:
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2, height/2+imageY, width/2, height, paint);
				break;
			case 1:
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2 , 0, width/2, height/2, paint);
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2, height/2, width/2, height, paint);
				break;
			case 2:
				paint.setColor(COLOR_BLUE);
				canvas.drawLine(width/2, 0, width/2, height/2-imageY, paint);
				break;
			}
			break;
		}
		
		// Drawn after the lines so the icon covers any segment that reaches the centre.
		canvas.drawBitmap(image, width/2-imageX, height/2-imageY, null);
		// Only a cell with dotAlign set calls back, and only until the fragment reports the marker
		// drawn.
		if(dotAlign > -1 && !serviceDetailsFragment.isMarkerDrawn())
		{
			Logger.v("onDraw", "Marker set");
			serviceDetailsFragment.drawMarker();
		}
	}
	
	public void setStationStyle( int stationStyle )
	{
		this.stationStyle = stationStyle;
	}
	
	public void setDotAlign( int dotAlign )
	{
		this.dotAlign = dotAlign;
	}

	public void setTimeType(int timeType) 
	{
		this.timeType = timeType;
	}

	public void setDottedPath(boolean isPathDotted) 
	{
		this.isPathDotted = isPathDotted;
	}
	
	public void setServiceDetailsFragment(ServiceDetailsFragment serviceDetailsFragment)
	{
		this.serviceDetailsFragment = serviceDetailsFragment;
	}
}
