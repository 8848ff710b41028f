/*
 * ArrayAdapter that renders each tweet as a list row. getView reuses or inflates the row. It then
 * sets the tweet text with clickable web links, mentions and hashtags, and formats the tweet's
 * creation time. Every row shows the same user name, screen name and logo, which come from the
 * constructor rather than from the tweet.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class TwitterListAdapter extends ArrayAdapter<Tweet> {

  private ArrayList<Tweet> twitts;
  private Context context;
  private SimpleDateFormat sdf;
  private int listCount;
  private String viewUserName;
  private String viewScreenName;
  private String viewImageURL;
  private String[] urls;

  public TwitterListAdapter(final Context context, ArrayList<Tweet> twitts,
      String viewUserName, String viewImageURL, String viewScreenName) {
    // Resource id 0 is passed because getView inflates its own layout instead of relying on
    // ArrayAdapter's default view.
    super(context, 0, twitts);
    this.context = context;
    this.viewUserName = viewUserName;
    this.viewImageURL = viewImageURL;
    this.viewScreenName = viewScreenName;
    this.twitts = twitts;
    // Format is hour:minute, then weekday, month name, day and four-digit year, in the app's
    // default time zone.
    sdf = new SimpleDateFormat("HH:mm EEE MMM dd yyyy");
    sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    // If the list is null, listCount stays 0 and urls gets length 0.
    if (twitts != null) {
      listCount = twitts.size();
    }
    urls = new String[listCount];
    
    
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A null parent means the row's layout parameters are not taken from the list.
      v = vi.inflate(R.layout.twitter_listrow, null);
    }

    // text == the twitt
    TextView text = (TextView) v.findViewById(R.id.twitt_row_text);
    text.setText(twitts.get(position).getText());
    // Without LinkMovementMethod, the link spans added below would show but would not respond to
    // taps.
    text.setMovementMethod(LinkMovementMethod.getInstance());
    text.setClickable(true);
    text.setLinksClickable(true);
    // Returns only capture group 1, which is the name without its leading @ or #. That name is
    // appended to the base address. For example, "#delays" yields "delays" after the search base,
    // whose trailing %23 is the encoded '#'.
    final Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {

      @Override
      public final String transformUrl(final Matcher match, final String url) {
        return match.group(1);
      }
    };
    // This call must come first. Linkify with a mask removes existing URL spans, so running it
    // after the mention and hashtag passes would erase those links.
    Linkify.addLinks(text, Linkify.WEB_URLS);
    final Pattern mentionsPattern = Pattern.compile("@([A-Za-z0-9_-]+)");
    final String mentionsUrl = "http://www.twitter.com/";
    Linkify.addLinks(text, mentionsPattern, mentionsUrl, null, transformFilter);
    final Pattern hashTagsPattern = Pattern.compile("#([A-Za-z0-9_-]+)");
    final String hashTagUrl = "http://www.twitter.com/search/%23";
    Linkify.addLinks(text, hashTagsPattern, hashTagUrl, null, transformFilter);

    // Text == the user name
    TextView header = (TextView) v.findViewById(R.id.twitt_row_header);
    header.setText(viewUserName);

    // Text == the screen name
    TextView headerSmall = (TextView) v.findViewById(R.id.twitt_row_header_small);
    headerSmall.setText(viewScreenName);

    // Text == the date
    TextView date = (TextView) v.findViewById(R.id.twitt_row_date);
    // getCreatedAt is passed to Date(long), which treats it as milliseconds since the epoch.
    Date tmpDate = new Date(twitts.get(position).getCreatedAt());
    String newDate = sdf.format(tmpDate);

    date.setText(newDate);

    // Logo
    ImageView img = (ImageView) v.findViewById(R.id.twitt_row_logo);
    // The logo is requested only when a non-empty URL was given, with this row's ImageView as the
    // target.
    if ((viewImageURL != null) && (!TextUtils.isEmpty(viewImageURL))) {
      NREApp.drawableManager.fetchDrawableOnThread(viewImageURL, img);
    }
    return v;
  }

}
